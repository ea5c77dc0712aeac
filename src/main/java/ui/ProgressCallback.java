/*
 * Implements the download task's callback interface but declares no members of its own.
 */
package ui;

import com.prinerex.telugutextstickerswp.StickerPackDetailsActivity;

public class ProgressCallback implements StickerPackDetailsActivity.StickerDownloadTask.DownloadCallback {
}
