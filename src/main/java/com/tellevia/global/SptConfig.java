/*
 * String keys for stored values: a bearer token and the current person, face, group and picture.
 */
package com.tellevia.global;

public class SptConfig
{
	public static final String TOKEN="bearer_token";
	public static final String PERSON="CURRENT_PERSON";
	public static final String FACE="CURRENT_FACE";
	public static final String GROUP="CURRENT_GROUP";
	public static final String PICTURE="CURRENT_PICTURE";
}
