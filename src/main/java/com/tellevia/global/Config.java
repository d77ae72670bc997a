/*
 * Compile-time constants shared across the app: service and web base addresses, third-party app
 * identifiers, the API version, a hashing salt, SMS purpose codes and push credentials.
 */
package com.tellevia.global;

public class Config
{
    public final static String DOMAIN	 ="http://i.app.example/";
    public final static String H5DOMAIN   ="http://m.app.example/";
	public final static String WEIXIN_APP_ID="WEIXIN_APP_ID_PLACEHOLDER";
	public final static String ApiVersion="1.0";
	public final static String MD5_Yan="MD5_SALT_PLACEHOLDER";
	public final static int SMS_Register=1;
	public final static int SMS_Login=2;
	public final static int SMS_Update=3;
	/**小米推送 应用的信息 */
	public static final String MIPUSH_APPID = "MIPUSH_APPID_PLACEHOLDER";
	public static final String MIPUSH_APPKEY = "MIPUSH_APPKEY_PLACEHOLDER";

}
