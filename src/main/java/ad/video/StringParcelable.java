/*
 * Carries one String across a Parcel. writeToParcel writes value, and the Parcel constructor reads
 * it back with readString. CREATOR is how Android rebuilds instances and arrays when unparcelling.
 */
package ad.video;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringParcelable implements Parcelable {

    public String value;
    public StringParcelable(String value) {
        this.value = value;
    }

    public StringParcelable(Parcel parcel) {
        this.value = parcel.readString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.value);
    }

    public static final Creator<StringParcelable> CREATOR = new Creator<StringParcelable>() {
        @Override
        public final StringParcelable createFromParcel(Parcel parcel) {
            //may be null
            return new StringParcelable(parcel);
        }

        @Override
        public final StringParcelable[] newArray(int i) {
            return new StringParcelable[i];
        }
    };

    @Override
    public final int describeContents() {
        // Returns 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }
}
