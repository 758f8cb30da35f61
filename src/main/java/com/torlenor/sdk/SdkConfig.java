/*
 * Static settings read by PaySdk and the listeners: the billing key, the Chartboost ids, the debug
 * flag, and the JSON key names and values used in results sent to the game.
 */
package com.torlenor.sdk;

public class SdkConfig {
	public static String rsaPublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	public static String chartboostAppId = "YOUR_CHARTBOOST_APP_ID";
	public static String chartboostSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
	public static boolean debugLogging = false;
	
	/**
	 * Key under which the developer payload is reported in purchase results.
	 */
	public static String orderKey = "order";
	
	public static String stateKey = "state";
	public static String successValue = "success";
	public static String failedValue = "failed";
	public static String typeKey = "type";
	public static String uidKey = "uid";
	public static String tokenKey = "token";
}
