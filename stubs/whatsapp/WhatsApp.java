package whatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for WhatsApp, another program, not rebuilt here. install() adds "com.whatsapp" to
 * Robolectric's package manager and registers its whitelist provider. answer() reads the pack that
 * the app sent through the app's provider, adds it when all of it came through, and answers
 * RESULT_OK.
 */
public class WhatsApp extends ContentProvider {

    public static WhatsApp installed;
    public final Set<String> addedPacks = new HashSet<>();

    public static void install() {
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        installed = Robolectric.setupContentProvider(WhatsApp.class, "com.whatsapp.provider.sticker_whitelist_check");
    }

    public static void answer(Activity app) {
        final ShadowActivity.IntentForResult sent = shadowOf(app).getNextStartedActivityForResult();
        final Intent intent = Intent.ACTION_CHOOSER.equals(sent.intent.getAction())
                ? sent.intent.getParcelableExtra(Intent.EXTRA_INTENT) : sent.intent;
        final String authority = intent.getStringExtra("sticker_pack_authority");
        final String identifier = intent.getStringExtra("sticker_pack_id");
        final ContentResolver resolver = app.getContentResolver();
        final String base = "content://" + authority + "/";
        try (Cursor pack = resolver.query(Uri.parse(base + "metadata/" + identifier), null, null, null, null);
             Cursor stickers = resolver.query(Uri.parse(base + "stickers/" + identifier), null, null, null, null)) {
            final String files = base + "stickers_asset/" + identifier + "/";
            boolean complete = pack.moveToFirst()
                    && read(resolver, files + pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
            while (complete && stickers.moveToNext()) {
                complete = read(resolver, files + stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            }
            if (complete) {
                installed.addedPacks.add(authority + "/" + identifier);
            }
        }
        shadowOf(app).receiveResult(sent.intent, Activity.RESULT_OK, null);
    }

    private static boolean read(ContentResolver resolver, String file) {
        try (InputStream in = resolver.openInputStream(Uri.parse(file))) {
            return in.read() >= 0;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        final String pack = uri.getQueryParameter("authority") + "/" + uri.getQueryParameter("identifier");
        cursor.addRow(new Object[]{addedPacks.contains(pack) ? 1 : 0});
        return cursor;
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
