/*
 * Parcelable creator that rebuilds FloatingActionsMenu.SavedState from a parcel and allocates
 * typed arrays of it.
 */
package com.selrara.fiinote.commonviews;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator
{
	
	public final Object createFromParcel(Parcel arg0)
	{
		return new FloatingActionsMenu.SavedState(arg0);
	}

	public final Object[] newArray(int size)
	{
		return new FloatingActionsMenu.SavedState[size];
	}
	


}
