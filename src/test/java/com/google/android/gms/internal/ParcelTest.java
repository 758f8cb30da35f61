/*
 * Robolectric tests that write two objects to a Parcel and read the fields back in the order they
 * must be written.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
	@Test
	public void hlbWritesVersionStatusAndList() {
		Parcel parcel = Parcel.obtain();
		new hl$b(2, new Status(7), Arrays.asList(new hr(), new hr())).writeToParcel(parcel, 0);
		// Rewinds to the start; reading right after writing would begin past the written data.
		parcel.setDataPosition(0);
		assertEquals(2, parcel.readInt());
		assertEquals(7, ((Status) parcel.readParcelable(Status.class.getClassLoader())).getStatusCode());
		// After the version and the status, the test expects an int 2, matching the two-entry list
		// passed in.
		assertEquals(2, parcel.readInt());
	}

	@Test
	public void jgaWritesItsFieldsInOrderAndKeepsItsOwnList() {
		List<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		jg$a data = new jg$a(1, "label", list, 3, "tag");
		// Adding "c" after construction must not reach the parcel, so the object has to keep its
		// own copy of the list it was given.
		list.add("c");
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals(1, parcel.readInt());
		assertEquals("label", parcel.readString());
		assertEquals(Arrays.asList("a", "b"), parcel.createStringArrayList());
		assertEquals(3, parcel.readInt());
		assertEquals("tag", parcel.readString());
	}
}
