/*
 * Serves WhatsApp's sticker-provider queries from the pack list in "data.json" in the app's files
 * directory. That file is read again on every query and file open, so a pack that has just been
 * downloaded appears without a restart. A query returns metadata rows for all packs or for one, or
 * file-name rows for one pack. openFile streams a file only when the named pack lists it as its
 * tray icon or one of its stickers. Inserts, updates and deletes are unsupported.
 */
package com.prinerex.telugutextstickerswp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import data.Sticker;
import data.StickerPack;

/**
 * Hands WhatsApp the packs that "data.json" lists: their metadata, their sticker lists and the
 * downloaded files, through WhatsApp's documented sticker-provider queries.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * Must equal the authority this provider is registered under; the whitelist check and the add
     * request also pass it to WhatsApp.
     */
    public static final String AUTHORITY = "com.prinerex.telugutextstickerswp.stickercontentprovider";

    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The * wildcard matches exactly one path segment, so "metadata/1" selects a single pack
        // and "stickers_asset/1/greetings_1.webp" names pack 1 and one file; extra or missing
        // segments give NO_MATCH.
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    @Override
    public boolean onCreate() {
        // Nothing is loaded at startup, because every call reads data.json afresh.
        return true;
    }

    /** The downloaded packs; with an identifier, only that pack. */
    private List<StickerPack> packs(String identifier) {
        final List<StickerPack> packs = new ArrayList<>();
        final File file = new File(getContext().getFilesDir(), "data.json");
        // Before any download there is no data.json, so queries return empty cursors rather than
        // failing.
        if (file.exists()) {
            try (JsonReader reader = new JsonReader(new FileReader(file))) {
                for (final StickerPack pack : data.StickerPackListReader.read(reader)) {
                    // A null identifier keeps every pack; otherwise it must match exactly, so an
                    // unknown identifier yields an empty list.
                    if (identifier == null || identifier.equals(pack.identifier)) {
                        packs.add(pack);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("data.json cannot be read", e);
            }
        }
        return packs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = MATCHER.match(uri);
        if (match == STICKERS) {
            final MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            // The last segment is the pack identifier, so "stickers/1" lists the file names of
            // pack "1" in the order data.json stores them.
            for (final StickerPack pack : packs(uri.getLastPathSegment())) {
                for (final Sticker sticker : pack.stickers) {
                    // Every sticker gets an empty emoji string rather than null.
                    cursor.addRow(new Object[]{sticker.fileName, ""});
                }
            }
            return cursor;
        }
        // stickers_asset URIs are for openFile only, so they are rejected here along with
        // unmatched URIs.
        if (match != METADATA && match != METADATA_SINGLE_PACK) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // addRow maps values by position and throws on an array of a different length, so the 13
        // values below must stay in this column order.
        final MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier",
                "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon",
                "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
                "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website", "image_data_version",
                "whatsapp_will_not_cache_stickers", "animated_sticker_pack"});
        // METADATA lists every pack, while METADATA_SINGLE_PACK filters by the last segment;
        // "metadata/2" yields no rows when pack 2 was never downloaded.
        for (final StickerPack pack : packs(match == METADATA ? null : uri.getLastPathSegment())) {
            cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisherInfo,
                    pack.trayIconFile, "", "", "", pack.publisherWebsite, "", "", "1", 0, 0});
        }
        return cursor;
    }

    /** Opens a file that the pack lists; any other name is refused. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final List<String> segments = uri.getPathSegments();
        if (MATCHER.match(uri) == STICKERS_ASSET) {
            final String fileName = segments.get(2);
            for (final StickerPack pack : packs(segments.get(1))) {
                // The name must equal that pack's tray icon or one of its stickers, so
                // "stickers_asset/1/replies_1.webp" is refused when pack 1 does not list it.
                boolean listed = fileName.equals(pack.trayIconFile);
                for (final Sticker sticker : pack.stickers) {
                    listed |= fileName.equals(sticker.fileName);
                }
                if (listed) {
                    // Files are opened from the top of the files directory, where the download
                    // writes them, and always read-only, whatever mode is passed.
                    return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), fileName),
                            ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
        }
        // Unmatched URIs, unknown packs and unlisted names all end here.
        throw new FileNotFoundException("Not a file of a downloaded pack: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
