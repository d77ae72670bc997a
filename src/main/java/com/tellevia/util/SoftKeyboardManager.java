package com.tellevia.util;

/**
 * Only the type of the activities' softKeyboardManager field; nothing creates or calls it.
 */
public class SoftKeyboardManager {
}
