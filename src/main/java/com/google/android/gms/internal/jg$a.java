/*
 * Holds a label, a list of strings, a priority, a tag and a version code as a parcelable value
 * that is fixed after construction and read back through getters. Parceling is handed off to a
 * static method of fp.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class jg$a implements SafeParcelable {
    public static final fp a;
    private final int e;
    private final List<String> d;
    private final String f;
    private final String c;
    private final int b;

    static {
        a = new fp();
    }

    jg$a(final int versionCode, final String label, final List<String> list, final int priority, final String tag) {
        this.d = new ArrayList<String>();
        this.b = versionCode;
        this.c = label;
        // The caller's list is copied into an owned ArrayList, so later changes to it do not reach
        // this object; a null list throws NullPointerException here.
        this.d.addAll(list);
        this.e = priority;
        this.f = tag;
    }

    public String a() {
        return this.c;
    }

    public int b() {
        return this.e;
    }

    public String c() {
        return this.f;
    }

    public List<String> d() {
        // Returns a fresh copy each call, so callers cannot alter the stored list.
        return new ArrayList<String>(this.d);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public int e() {
        return this.b;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        fp.a(this, parcel, n);
    }
}
