/*
 * Stand-in for Google Play services' Status: a status code that goes into a Parcel and back.
 */
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public final class Status implements SafeParcelable {
	private final int statusCode;

	public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
		@Override
		public Status createFromParcel(Parcel in) {
			return new Status(in.readInt());
		}

		@Override
		public Status[] newArray(int size) {
			return new Status[size];
		}
	};

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Only the code goes into the Parcel, whereas the Play services Status also writes its
		// message and resolution PendingIntent.
		out.writeInt(statusCode);
	}
}
