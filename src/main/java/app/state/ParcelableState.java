/*
 * Parcelable form of VersionState, which holds an app version string and a preference version
 * string. CREATOR rebuilds instances from a Parcel through the Parcel constructor, and newArray
 * gives the framework typed arrays.
 */
package app.state;

import parcel.VersionState;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableState extends VersionState {

    public static final Parcelable.Creator<ParcelableState> CREATOR
            = new Parcelable.Creator<ParcelableState>() {
                @Override
                public ParcelableState createFromParcel(Parcel in) {
                    return new ParcelableState(in);
                }

                @Override
                public ParcelableState[] newArray(int size) {
                    return new ParcelableState[size];
                }
            };

    public ParcelableState(String mAppVersion, String mPrefVersion) {
        super(mAppVersion, mPrefVersion);
    }

    /**
     * CREATOR calls this constructor. All field reading is left to the VersionState(Parcel)
     * constructor.
     */
    public ParcelableState(Parcel in) {
        super(in);
    }
}
