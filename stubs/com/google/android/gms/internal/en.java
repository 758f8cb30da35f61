/*
 * Stand-in for Google Play services' writer of hl$b: its fields go into the Parcel in constructor order.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

public class en {
	static void a(hl$b object, Parcel out, int flags) {
		out.writeInt(object.d);
		out.writeParcelable(object.a, flags);
		out.writeTypedList(object.b);
	}
}
