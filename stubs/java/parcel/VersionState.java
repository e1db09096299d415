// Stand-in: an unidentified library Parcelable base class (two strings: app and preference version).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionState implements Parcelable {
    public final String mAppVersion;
    public final String mPrefVersion;

    public VersionState(String appVersion, String prefVersion) {
        this.mAppVersion = appVersion;
        this.mPrefVersion = prefVersion;
    }

    public VersionState(Parcel in) {
        this.mAppVersion = in.readString();
        this.mPrefVersion = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mAppVersion);
        out.writeString(mPrefVersion);
    }
}
