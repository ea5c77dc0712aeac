/*
 * Shows the sticker packs passed in the "extra_sticker_packs" intent extra as a list with a banner
 * ad, and counts launches in shared preferences so it can show a rating dialog. On each resume
 * with at least one pack, PackStatusTask sets each pack's isWhitelisted flag in the background and
 * then refreshes the adapter; on pause, any running task is cancelled. The options menu opens
 * store, form and web pages, or a share chooser.
 */
package com.prinerex.telugutextstickerswp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ui.PackClickListener;
import ui.RateLaterListener;
import ui.RateNowListener;
import data.StickerPack;
import data.StickerPackUtils;

public class StickerPackListActivity extends androidx.appcompat.app.AppCompatActivity {

    public StickerPackListAdapter packAdapter;
    /**
     * The adapter and PackStatusTask share this one list object, so flags written by the task
     * appear after the adapter is notified.
     */
    public ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    public PackStatusTask statusLoadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);
        final AdManager adManager = new AdManager(this);
        final String bannerAdUnitId = getString(R.string.admobStickerPackListActivityBanner);
        final FrameLayout adViewContainer = findViewById(R.id.adViewContainer);
        // The banner is loaded once the container has been laid out
        adViewContainer.post(() -> adManager.loadBanner(adViewContainer, bannerAdUnitId));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Replaces the empty initial list with the list from the intent; the adapter is created
        // only after this so it holds the same list.
        stickerPacks = getIntent().getParcelableArrayListExtra("extra_sticker_packs");
        packAdapter = new StickerPackListAdapter(stickerPacks);
        recyclerView.setAdapter(packAdapter);
        packAdapter.clickListener = new PackClickListener(this);
        // The rating prompt is skipped for good once "dontShowAgain" is true. Otherwise the launch
        // count goes up on each onCreate, which also runs on recreation, and the first-launch time
        // is stored only once. On the third onCreate, the count is 3 and the dialog appears.
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        boolean show = prefs.getBoolean("dontShowAgain", false);
        if (!show) {
            SharedPreferences.Editor editor = prefs.edit();
            long launchCount = prefs.getLong("launchCount", 0) + 1;
            editor.putLong("launchCount", launchCount);
            long dateFirstLaunch = prefs.getLong("dateFirstLaunch", 0);
            if (dateFirstLaunch == 0) {
                editor.putLong("dateFirstLaunch", System.currentTimeMillis());
            }
            editor.apply();
            if (launchCount >= 3
                    && (System.currentTimeMillis() >= dateFirstLaunch + 0)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Rate this App");
                builder.setMessage("\u0c08 \u0c06\u0c2a\u0c4d \u0c2e\u0c40\u0c15\u0c41 \u0c28\u0c1a\u0c4d\u0c1a\u0c3f\u0c02\u0c26\u0c3e ! \u0c05\u0c2f\u0c3f\u0c24\u0c47 \u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c08 \u0c06\u0c2a\u0c4d \u0c15\u0c3f \u0c2a\u0c4d\u0c32\u0c47\u0c38\u0c4d\u0c1f\u0c4b\u0c30\u0c4d \u0c32\u0c4b \u0c30\u0c47\u0c1f\u0c3f\u0c02\u0c17\u0c4d \u0c07\u0c35\u0c4d\u0c35\u0c02\u0c21\u0c3f.\n\n(If you like our app, take a moment to rate it on Google Play Store!)");
                // Not cancelable, so the dialog closes only through one of its two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("RATE NOW", new RateNowListener(editor, this));
                builder.setNegativeButton("LATER", new RateLaterListener());
                builder.create().show();
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_rate_app:
                // The market URI uses this app's package name, so it opens this app's store
                // listing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                return true;
            case R.id.menu_more_apps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                return true;
            case R.id.menu_send_feedback:
            case R.id.menu_sticker_request:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.gle/FORM_ID")));
                return true;
            case R.id.menu_share_app:
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " App")
                        .putExtra(Intent.EXTRA_TEXT, "I use " + getString(R.string.app_name) + " App and I love it.\n" + "Download it at http://short.example/stickerBro"), "Share using"));
                return true;
            case R.id.menu_privacy_policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://stickers.example/apps/telugu-stickers-privacy-policy.html")));
                return true;
            case R.id.menu_disclaimer:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://stickers.example/apps/sticker-bro-disclaimer.html")));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Refreshes whether each listed pack is added. The flags are written onto the shared pack
     * objects in the background, and the adapter is notified on the UI thread afterwards; if the
     * activity has been collected, nothing happens.
     */
    public static final class PackStatusTask extends AsyncTask<Void, Void, Void> {
        public final WeakReference<StickerPackListActivity> activityRef;

        public PackStatusTask(StickerPackListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final Void doInBackground(Void... voids) {
            final StickerPackListActivity activity = activityRef.get();
            if (activity != null) {
                for (final StickerPack pack : activity.stickerPacks) {
                    pack.isWhitelisted = StickerPackUtils.isStickerPackAdded(activity, pack.identifier);
                }
            }
            return null;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public final void onPostExecute(Void result) {
            final StickerPackListActivity activity = activityRef.get();
            if (activity != null) {
                activity.packAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With no packs, no task is started.
        if (stickerPacks.size() > 0) {
            (statusLoadTask = new PackStatusTask(this)).execute();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A cancelled task skips onPostExecute, so the adapter is not notified after the activity
        // pauses.
        if ((statusLoadTask != null) && (!statusLoadTask.isCancelled())) {
            statusLoadTask.cancel(true);
        }
    }
}
