package data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.prinerex.telugutextstickerswp.StickerContentProvider;

/**
 * Where the sticker files come from, and whether WhatsApp or WhatsApp Business has a pack.
 */
public final class StickerPackUtils {

    /**
     * The sticker server's base URL. The system property "stickers.url" points it at another
     * server, such as one on this machine.
     */
    public static String stickerFileUrlBase() {
        // The property is read on every call, so setting it changes the next URL built. The base
        // must end in "/", because file names are appended directly, e.g. base +
        // "greetings_1.webp".
        return System.getProperty("stickers.url", "https://stickers.example/apps/sticker-bro/");
    }

    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            // Only existence matters, so the flags are 0. A missing package throws
            // NameNotFoundException.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when WhatsApp or WhatsApp Business is installed and every installed one has the pack.
     */
    public static boolean isStickerPackAdded(Context context, String identifier) {
        final PackageManager packageManager = context.getPackageManager();
        final boolean whatsApp = isPackageInstalled(packageManager, "com.whatsapp");
        final boolean whatsAppBusiness = isPackageInstalled(packageManager, "com.whatsapp.w4b");
        // With only WhatsApp installed and the pack added there, the result is true. With both
        // installed but the pack added to just one, it is false. With neither installed, it is
        // false and no provider is queried.
        return (whatsApp || whatsAppBusiness)
                && (!whatsApp || isStickerPackAddedTo(context, identifier, "com.whatsapp"))
                && (!whatsAppBusiness || isStickerPackAddedTo(context, identifier, "com.whatsapp.w4b"));
    }

    /**
     * Asks the whitelist provider of the given WhatsApp package; false when none answers.
     */
    public static boolean isStickerPackAddedTo(Context context, String identifier, String packageName) {
        // Only the identifier is URI-encoded. For identifier "1" the query ends in
        // "&identifier=1".
        final Uri uri = Uri.parse("content://" + packageName + ".provider.sticker_whitelist_check/is_whitelisted?authority="
                + StickerContentProvider.AUTHORITY + "&identifier=" + Uri.encode(identifier));
        // try-with-resources skips close when the cursor is null.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor (no such provider), an empty cursor, or any result other than 1 all
            // count as not added.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
