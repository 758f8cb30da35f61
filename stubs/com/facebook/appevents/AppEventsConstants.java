/*
 * Stand-in for the app events SDK's constants: the event and parameter names the game logs.
 */
package com.facebook.appevents;

public class AppEventsConstants {
	public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
	public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved";
	public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}
