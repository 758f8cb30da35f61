/*
 * Starts AppActivity through its create, start, resume and visible steps under Robolectric and
 * runs what the main looper has queued. It then prints the window's view tree and the two static
 * data strings. Nothing is asserted; the test only prints.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The host's part: starts AppActivity as Android does and prints what it shows and what Lua reads.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.getWindow().getDecorView(), "");
		System.out.println("getPackageData: " + AppActivity.getPackageData());
		System.out.println("getDeviceData: " + AppActivity.getDeviceData());
	}

	/**
	 * Prints one line per view, depth first: the class name, quoted text for a TextView, width x
	 * height, and hidden for INVISIBLE or GONE. Each level of children is indented two more
	 * spaces.
	 */
	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
