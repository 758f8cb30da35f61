/*
 * Caps edited text at maxLen characters, 10 unless set, by trimming each insertion.
 */
package org.cocos2dx.lua;

import android.text.InputFilter;
import android.text.Spanned;

public class TorlenorInputFilter implements InputFilter {
	private int maxLen = 10;

	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Room left once the replaced range is gone: with maxLen 10, 8 characters present and
		// nothing replaced, typing "xyz" gives keep 2, so only "xy" goes in.
		int keep = maxLen - (dest.length() - (dend - dstart));
		if (keep <= 0) {
			return "";
		}
		// Returning null keeps the whole insertion unchanged.
		if (keep >= end - start) {
			return null;
		}
		return source.subSequence(start, start + keep);
	}
}
