package com.tellevia.util;

/**
 * Only the type of the activities' skm field; nothing creates or calls it.
 */
public class SoftKeyboardManager {
}
