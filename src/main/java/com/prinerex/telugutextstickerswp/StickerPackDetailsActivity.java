/*
 * Shows one sticker pack as a grid of stickers with banner and interstitial ads, and keeps its add
 * button in step with whether the pack is already added, using a PackAddedCheckTask that starts on
 * each resume and is cancelled on pause. StickerDownloadTask copies any missing sticker and tray
 * files into app-private storage, adds the pack to a local data.json list, and then sends an
 * ENABLE_STICKER_PACK intent to the com.whatsapp or com.whatsapp.w4b package. That intent's
 * outcome comes back through onActivityResult under request code 200, where a cancelled result
 * with no data shows AddPackFailDialog. The nested tasks reach the activity only through weak
 * references and read or update its public fields directly.
 */
package com.prinerex.telugutextstickerswp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import ui.CancelDownloadListener;
import ui.DialogOkListener;
import ui.GridSpacingDecoration;
import ui.PlayLinkClickListener;
import ui.ProgressCallback;
import ui.StickerGridAdapter;
import ui.WebsiteClickListener;
import data.StickerPack;
import data.StickerPackListJson;
import data.StickerPackUtils;
import events.AddToWhatsAppListener;

/**
 * The public fields below are read and changed by the static nested tasks through their weak
 * references, so renaming or hiding them also affects those tasks.
 */
public class StickerPackDetailsActivity extends androidx.appcompat.app.AppCompatActivity {

    public AdManager adManager;
    /**
     * Comes from the "extra_sticker_pack_data" intent extra in onCreate; the title, grid, file
     * checks and add intents all assume it is not null.
     */
    public StickerPack stickerPackData;
    public StickerDownloadTask downloadTask;
    public PackAddedCheckTask addedCheckTask;
    public TextView alreadyAddedText;
    public Button addToWhatsAppButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        final AdManager manager = new AdManager(this);
        adManager = manager;
        final String bannerAdUnitId = getString(R.string.admobStickerPackDetailsActivityBanner);
        final FrameLayout adViewContainer = findViewById(R.id.adViewContainer);
        // The banner is loaded once the container has been laid out
        adViewContainer.post(() -> manager.loadBanner(adViewContainer, bannerAdUnitId));
        adManager.loadInterstitial(getString(R.string.admobStickerPackDetailsActivityInterstitial));
        stickerPackData = getIntent().getParcelableExtra("extra_sticker_pack_data");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(stickerPackData.name);
        }
        LinearLayout publisherInfoLayout = findViewById(R.id.llPublisherInfo);
        TextView publisherInfoText = findViewById(R.id.tvPublisherInfo);
        alreadyAddedText = findViewById(R.id.tvAlreadyAdded);
        addToWhatsAppButton = findViewById(R.id.btnAddToWhatsApp);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, (int)(getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density / 120f)));
        recyclerView.addItemDecoration(new GridSpacingDecoration((int)(getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density / 120f)));
        recyclerView.setAdapter(new StickerGridAdapter(stickerPackData));
        // An empty or null publisher string hides the whole publisher row instead of showing an
        // empty label.
        if (TextUtils.isEmpty(stickerPackData.publisherInfo)) {
            publisherInfoLayout.setVisibility(View.GONE);
        } else {
            publisherInfoText.setText(stickerPackData.publisherInfo);
        }
        addToWhatsAppButton.setOnClickListener(new AddToWhatsAppListener(1, this));
    }

    /**
     * Returns true only if the tray icon, every sticker file and data.json all exist in the files
     * directory, and stops at the first one missing. It is static and takes the activity so that
     * the download task can call it from its background thread. For a pack with no stickers, only
     * the tray icon and data.json are checked.
     */
    public static boolean isPackDownloaded(final StickerPackDetailsActivity activity) {
        if (!new File(activity.getFilesDir(), activity.stickerPackData.trayIconFile).exists()) {
            return false;
        } else {
            for (int i = 0, n = activity.stickerPackData.stickers.size(); i < n; i++) {
                if (!new File(activity.getFilesDir(), activity.stickerPackData.stickers.get(i).fileName).exists()) {
                    return false;
                }
            }
            if (!new File(activity.getFilesDir(), "data.json").exists()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Builds the credits dialog on demand; the website button is added only when the pack has a
     * publisher website, so without one the dialog has just OK.
     */
    public void onPublisherInfoClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.credits);
        // A pack with empty credits falls back to a fixed credit line.
        final String credits = TextUtils.isEmpty(stickerPackData.credits) ? "These stickers are created by Arun Rao" : stickerPackData.credits;
        builder.setMessage(credits);
        builder.setPositiveButton(android.R.string.ok, null);
        if (!TextUtils.isEmpty(stickerPackData.publisherWebsite)) {
            final WebsiteClickListener listener = new WebsiteClickListener(this);
            builder.setNegativeButton(R.string.visit_website, listener);
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public final void onResume() {
        // A new check starts on every resume, so the button and the "already added" text reflect
        // any change made while the activity was hidden, such as a pack added from the enable
        // request.
        super.onResume();
        (addedCheckTask = new PackAddedCheckTask(this)).execute(stickerPackData);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A cancelled AsyncTask does not run onPostExecute, so after a pause no late result
        // changes the button or the label.
        if ((addedCheckTask != null) && (!addedCheckTask.isCancelled())) {
            addedCheckTask.cancel(true);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code StickerDownloadTask uses for its enable-pack intents, so only
        // those results are handled here.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // Only a cancelled result that carries no data intent leads to the failure dialog.
                if (data != null) {
                    @SuppressWarnings("unused") final String validationError = data.getStringExtra("validation_error");
                } else {
                    // Shows the failure dialog through the activity's fragment manager
                    final DialogFragment dialog = new AddPackFailDialog();
                    dialog.show(getSupportFragmentManager(), "sticker_pack_not_added");
                }
            }
        }
    }

    /**
     * Checks in the background whether the pack is already added and then shows either the add
     * button or the "already added" text. The weak reference lets the activity be collected while
     * the check runs; if it is gone, the result is false and nothing is updated.
     */
    public static final class PackAddedCheckTask extends AsyncTask<StickerPack, Void, Boolean> {
        public final WeakReference<StickerPackDetailsActivity> activityRef;

        public PackAddedCheckTask(StickerPackDetailsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final Boolean doInBackground(StickerPack... packs) {
            // Only the first argument is used; onResume always passes the activity's own pack.
            final StickerPack pack = packs[0];
            final StickerPackDetailsActivity activity = activityRef.get();
            return activity != null && StickerPackUtils.isStickerPackAdded(activity, pack.identifier);
        }

        @Override
        public final void onPostExecute(Boolean isAdded) {
            final StickerPackDetailsActivity activity = activityRef.get();
            if (activity != null) {
                // The two branches always set opposite visibilities, so exactly one of the button
                // and the label is shown.
                if (isAdded) {
                    activity.addToWhatsAppButton.setVisibility(View.GONE);
                    activity.alreadyAddedText.setVisibility(View.VISIBLE);
                } else {
                    activity.alreadyAddedText.setVisibility(View.GONE);
                    activity.addToWhatsAppButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Downloads each missing file of the pack, records the pack in data.json, and then asks for it
     * to be enabled. Each file is written to a temporary name and renamed only when complete, so a
     * final name exists only for a finished file. Because existing files are skipped, running the
     * task again resumes where an earlier run stopped.
     */
    public static final class StickerDownloadTask extends AsyncTask<Void, Void, Boolean> {
        public final DownloadCallback callback;
        public final WeakReference<StickerPackDetailsActivity> activityRef;
        public ProgressDialog progressDialog;

        @SuppressLint("DefaultLocale")
        @Override
        public final Boolean doInBackground(Void... voids) {
            final StickerPackDetailsActivity activity = activityRef.get();
            if (activity == null) return false;
            // When every file and data.json already exist, no network request is made and
            // data.json is left unchanged.
            if (isPackDownloaded(activity)) return true;
            final String stickerFileUrlBase = StickerPackUtils.stickerFileUrlBase();
            File tempFile;
            File outputFile;
            // The last index downloads the tray icon, the others the stickers
            for (int i = 0, n = activity.stickerPackData.stickers.size() + 1; i < n; i++) {
                if (isCancelled()) break;
                // The label and the maximum are both set to the full count on every pass, so with
                // 30 stickers the bar runs to 31.
                progressDialog.setProgressNumberFormat(String.format("%1d/%2d", i + 1, activity.stickerPackData.stickers.size() + 1));
                progressDialog.setMax(activity.stickerPackData.stickers.size() + 1);
                try {
                    URL url;
                    if (i == n - 1) {
                        url = new URL(stickerFileUrlBase + activity.stickerPackData.trayIconFile);
                        tempFile = new File(activity.getFilesDir(), activity.stickerPackData.trayIconFile + "5");
                        outputFile = new File(activity.getFilesDir(), activity.stickerPackData.trayIconFile);
                    } else {
                        url = new URL(stickerFileUrlBase + activity.stickerPackData.stickers.get(i).fileName);
                        tempFile = new File(activity.getFilesDir(), activity.stickerPackData.stickers.get(i).fileName + "5");
                        outputFile = new File(activity.getFilesDir(), activity.stickerPackData.stickers.get(i).fileName);
                    }
                    // A file already present is skipped without calling setProgress.
                    if (outputFile.exists()) continue;
                    final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    try {
                        urlConnection.connect();
                        // Any response other than 200 ends the whole task with false; files
                        // finished earlier stay on disk for the next run.
                        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                        // try-with-resources closes both streams before the rename below. The loop
                        // copies 1 KB at a time until read returns -1 at end of stream.
                        try (FileOutputStream fileOutput = new FileOutputStream(tempFile);
                             InputStream inputStream = urlConnection.getInputStream()) {
                            byte[] buffer = new byte[1024];
                            int bufferLength;
                            while ((bufferLength = inputStream.read(buffer)) > 0) {
                                fileOutput.write(buffer, 0, bufferLength);
                            }
                        }
                    } finally {
                        urlConnection.disconnect();
                    }
                    if (!tempFile.renameTo(outputFile)) break;
                    progressDialog.setProgress(i + 1);
                } catch (Exception e) {
                    return false;
                }
            }
            // data.json holds a list of packs. The existing list is read, this pack is appended
            // only if no entry has the same identifier, and the whole list is written back as Gson
            // JSON wrapped in StickerPackListJson, so repeated downloads never add the same pack
            // twice.
            ArrayList<StickerPack> stickerPackList = new ArrayList<>();
            File newFile;
            newFile = new File(activity.getFilesDir(), "data.json");
            try {
                if (newFile.exists()) {
                    @SuppressWarnings("resource")
                    final FileInputStream fis = new FileInputStream(newFile);
                    // Closing the JsonReader closes the InputStreamReader and, through it, the
                    // FileInputStream.
                    try (JsonReader reader = new JsonReader(new InputStreamReader(fis))) {
                        stickerPackList = data.StickerPackListReader.read(reader);
                    }
                }
                boolean packExists = false;
                for (final StickerPack stickerPack : stickerPackList) {
                    if (activity.stickerPackData.identifier.equals(stickerPack.identifier)) {
                        packExists = true;
                        break;
                    }
                }
                // If the pack is already listed, the file is not written again.
                if (!packExists) {
                    stickerPackList.add(activity.stickerPackData);
                    final String listString = new com.google.gson.Gson().toJson(new StickerPackListJson(stickerPackList));
                    try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
                        fileOutputStream.write(listString.getBytes());
                    }
                }
            } catch (Exception e) {
                return false;
            }
            // The result is the full file check again, so it is true only if every sticker, the
            // tray icon and data.json are present at this point.
            return isPackDownloaded(activity);
        }

        public interface DownloadCallback {}

        public StickerDownloadTask(StickerPackDetailsActivity activity, ProgressCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            final StickerPackDetailsActivity activity = activityRef.get();
            if (activity == null) return;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(R.string.downloading_stickers);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new CancelDownloadListener(this));
            progressDialog.show();
        }

        @Override
        public final void onPostExecute(Boolean result) {
            final StickerPackDetailsActivity activity = activityRef.get();
            if (activity == null) return;
            progressDialog.cancel();
            if (result) {
                try {
                    if (StickerPackUtils.isPackageInstalled(activity.getPackageManager(), "com.whatsapp")
                            || StickerPackUtils.isPackageInstalled(activity.getPackageManager(), "com.whatsapp.w4b")) {
                        boolean whatsAppStickersAdded = StickerPackUtils.isStickerPackAddedTo(activity, activity.stickerPackData.identifier, "com.whatsapp");
                        boolean whatsAppBusinessStickersAdded = StickerPackUtils.isStickerPackAddedTo(activity, activity.stickerPackData.identifier, "com.whatsapp.w4b");
                        if (!whatsAppStickersAdded && !whatsAppBusinessStickersAdded) {
                            final StickerPack stickerPack = activity.stickerPackData;
                            String stickerPackIdentifier = stickerPack.identifier;
                            String stickerPackName = stickerPack.name;
                            Intent intent = new Intent();
                            // Each enable intent carries the pack identifier, the pack name and
                            // this app's sticker content provider authority as extras.
                            intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                            intent.putExtra("sticker_pack_id", stickerPackIdentifier);
                            intent.putExtra("sticker_pack_authority", "com.prinerex.telugutextstickerswp.stickercontentprovider");
                            intent.putExtra("sticker_pack_name", stickerPackName);
                            try {
                                // Request code 200 sends the outcome to onActivityResult.
                                activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.add_to_whatsapp)), 200);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(activity, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                            }
                        } else if (!whatsAppStickersAdded) {
                            final StickerPack stickerPack = activity.stickerPackData;
                            String stickerPackIdentifier = stickerPack.identifier;
                            String stickerPackName = stickerPack.name;
                            Intent intent = new Intent();
                            intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                            intent.putExtra("sticker_pack_id", stickerPackIdentifier);
                            intent.putExtra("sticker_pack_authority", "com.prinerex.telugutextstickerswp.stickercontentprovider");
                            intent.putExtra("sticker_pack_name", stickerPackName);
                            intent.setPackage("com.whatsapp");
                            try {
                                activity.startActivityForResult(intent, 200);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(activity, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                            }
                        } else if (!whatsAppBusinessStickersAdded) {
                            final StickerPack stickerPack = activity.stickerPackData;
                            String stickerPackIdentifier = stickerPack.identifier;
                            String stickerPackName = stickerPack.name;
                            Intent intent = new Intent();
                            intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                            intent.putExtra("sticker_pack_id", stickerPackIdentifier);
                            intent.putExtra("sticker_pack_authority", "com.prinerex.telugutextstickerswp.stickercontentprovider");
                            intent.putExtra("sticker_pack_name", stickerPackName);
                            intent.setPackage("com.whatsapp.w4b");
                            try {
                                activity.startActivityForResult(intent, 200);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(activity, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                }
            } else {
                // A false download result, including a failed final file check, shows a generic
                // retry message.
                Toast.makeText(activity, R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A DialogFragment, so the fragment manager restores the failure prompt after a configuration
     * change instead of losing it with the activity.
     */
    public static final class AddPackFailDialog extends DialogFragment {

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(R.string.add_pack_fail_prompt_update_whatsapp);
            builder.setCancelable(true);
            final DialogOkListener okListener = new DialogOkListener(this);
            builder.setPositiveButton(android.R.string.ok, okListener);
            final PlayLinkClickListener playLinkListener = new PlayLinkClickListener(this);
            builder.setNegativeButton(R.string.add_pack_fail_prompt_update_play_link, playLinkListener);
            return builder.create();
        }
    }
}
