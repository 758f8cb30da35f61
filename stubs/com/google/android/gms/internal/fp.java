/*
 * Stand-in for Google Play services' writer of jg$a: its fields go into the Parcel in constructor order.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

public class fp {
	static void a(jg$a object, Parcel out, int flags) {
		out.writeInt(object.e());
		out.writeString(object.a());
		out.writeStringList(object.d());
		out.writeInt(object.b());
		out.writeString(object.c());
	}
}
