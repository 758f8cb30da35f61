/*
 * Holds a fixed JSON reply for a successful logout, with empty uid and token.
 */
package org.cocos2dx.lua;

public class BaseDefine {
	public static final String CallbackLogoutSuccessStr = "{\"state\":\"success\",\"type\":\"logout\",\"uid\":\"\",\"token\":\"\"}";
}
