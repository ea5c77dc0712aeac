/*
 * Launcher that parses the bundled asset "contents.json" into packs, starts the list screen with
 * them as a parcelable array extra, and then closes itself.
 */
package com.prinerex.telugutextstickerswp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The launcher: opens the list with the packs bundled in "contents.json".
 */
public class EntryActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (JsonReader reader = new JsonReader(new InputStreamReader(getAssets().open("contents.json")))) {
            startActivity(new Intent(this, StickerPackListActivity.class)
                    .putParcelableArrayListExtra("extra_sticker_packs", data.StickerPackListReader.read(reader)));
        } catch (IOException e) {
            // An unreadable asset crashes the launch instead of opening an empty list.
            throw new IllegalStateException("contents.json cannot be read", e);
        }
        // Finishing after startActivity takes the launcher off the back stack, so Back from the
        // list does not return to it.
        finish();
    }
}
