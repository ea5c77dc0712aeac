/*
 * Parcelable pack model that carries packs between screens as intent extras, while the reader
 * fills its public fields from JSON. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, one for one.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A sticker pack as "contents.json" and "data.json" list it. isWhitelisted is the added state,
 * which the list's check sets and JSON does not store.
 */
public class StickerPack implements Parcelable {

    public String identifier;
    public String name;
    public String publisherInfo;
    public String credits;
    public String publisherWebsite;
    public String trayIconFile;
    public ArrayList<Sticker> stickers = new ArrayList<>();
    /**
     * It is not written to the parcel either, so a pack received through an intent starts as false
     * until the check runs again.
     */
    public transient boolean isWhitelisted;

    public StickerPack() {
    }

    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisherInfo = in.readString();
        credits = in.readString();
        publisherWebsite = in.readString();
        trayIconFile = in.readString();
        // The field initializer has already created an empty list, so readTypedList fills that
        // list.
        in.readTypedList(stickers, Sticker.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisherInfo);
        dest.writeString(credits);
        dest.writeString(publisherWebsite);
        dest.writeString(trayIconFile);
        dest.writeTypedList(stickers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}
