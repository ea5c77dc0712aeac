/*
 * Streams a pack-list JSON object into StickerPack objects with android.util.JsonReader. It reads
 * only the "stickerPacks" array and skips every other key. read walks the outer object and passes
 * each array element to readPack, which fills the known fields and descends into "stickers". The
 * caller opens and closes the reader.
 */
package data;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads back the pack list JSON that Gson writes from {@link StickerPackListJson}.
 */
public final class StickerPackListReader {

    /**
     * Returns an empty list when the key is absent; if the key appears twice, the packs of both
     * arrays are appended. A token of the wrong type, such as a pack that is not an object,
     * throws.
     */
    public static ArrayList<StickerPack> read(JsonReader reader) throws IOException {
        final ArrayList<StickerPack> packs = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.nextName().equals("stickerPacks")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    packs.add(readPack(reader));
                }
                reader.endArray();
            } else {
                // Unknown keys are skipped together with their whole value, so extra fields in the
                // JSON do not break reading.
                reader.skipValue();
            }
        }
        reader.endObject();
        return packs;
    }

    private static StickerPack readPack(JsonReader reader) throws IOException {
        final StickerPack pack = new StickerPack();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                // A key that is absent leaves its field null, and a JSON null here throws because
                // nextString accepts only strings and numbers.
                case "identifier": pack.identifier = reader.nextString(); break;
                case "name": pack.name = reader.nextString(); break;
                case "publisherInfo": pack.publisherInfo = reader.nextString(); break;
                case "credits": pack.credits = reader.nextString(); break;
                case "publisherWebsite": pack.publisherWebsite = reader.nextString(); break;
                case "trayIconFile": pack.trayIconFile = reader.nextString(); break;
                case "stickers":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        final Sticker sticker = new Sticker();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            if (reader.nextName().equals("fileName")) {
                                sticker.fileName = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        pack.stickers.add(sticker);
                    }
                    reader.endArray();
                    break;
                default: reader.skipValue();
            }
        }
        reader.endObject();
        return pack;
    }
}
