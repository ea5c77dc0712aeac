package data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sticker of a pack: the name of its file on the sticker server and in the files directory.
 */
public class Sticker implements Parcelable {

    /**
     * This can stay null when a JSON entry has no fileName. A null name never matches a requested
     * file in the provider.
     */
    public String fileName;

    public Sticker() {
    }

    /**
     * This reads exactly the one string that writeToParcel writes. A field added to one side must
     * be added to the other at the same place.
     */
    protected Sticker(Parcel in) {
        fileName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
