package data;

import java.util.ArrayList;

/**
 * The pack list as Gson writes it: the format of "data.json" and of the bundled "contents.json".
 */
public class StickerPackListJson {

    /**
     * Gson names the JSON key after this field, "stickerPacks", and the reader looks for that
     * exact name.
     */
    public final ArrayList<StickerPack> stickerPacks;

    public StickerPackListJson(ArrayList<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }
}
