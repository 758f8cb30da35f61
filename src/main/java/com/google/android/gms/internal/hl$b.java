/*
 * Parcelable holder pairing a Status with a list of hr entries and a version code, whose writing
 * to a Parcel is passed to en.a.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;

/*
 * Data class.
 */
public class hl$b implements SafeParcelable {

    public Status a;
    public List<hr> b;
    final int d;
    public static final en c = new en();

    /**
     * Fixes the version code at 1 and leaves the status and list null until assigned.
     */
    public hl$b(){

        d = 1;
    };

    /**
     * Takes the version code as given rather than defaulting to 1, and stores the list reference
     * without copying it.
     */
    hl$b(int versionCode, Status status, List<hr> mapList) {

        this.d = versionCode;
        this.a = status;
        this.b = mapList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        en.a(this, out, flags);
    }
}
