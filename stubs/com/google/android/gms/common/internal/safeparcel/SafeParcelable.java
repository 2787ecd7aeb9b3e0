// Stand-in for Google Play services (not served): SafeParcelable, the parcelable kind of the
// objects that Play services hands back in intents.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public interface SafeParcelable extends Parcelable {
}
