/*
 * Robolectric helpers that reach each screen the way the app does. They set up the launcher, build
 * the list from the intent it started, then click a row and build the details screen from the
 * intent that click started. Each step takes the next started activity off the shadow's queue, so
 * the steps have to run in this order.
 */
package com.prinerex.telugutextstickerswp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Opens the screens as the app joins them: the launcher, its list, a tap on a pack. */
final class Screens {

    static ActivityController<StickerPackListActivity> list() {
        final Activity entry = Robolectric.setupActivity(EntryActivity.class);
        final ActivityController<StickerPackListActivity> list = Robolectric.buildActivity(
                StickerPackListActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
        // Runs the main-thread work queued during setup before callers look at the rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static StickerPackDetailsActivity details(int position) {
        return details(list(), position).get();
    }

    static ActivityController<StickerPackDetailsActivity> details(ActivityController<StickerPackListActivity> list, int position) {
        row(list.get(), position).performClick();
        return Robolectric.buildActivity(StickerPackDetailsActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
    }

    static View row(Activity list, int position) {
        // getChildAt indexes attached child views, which line up with adapter positions only while
        // the list is not scrolled.
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    /** Runs the main looper until the background work has brought the condition about. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 100 rounds of 50 ms, about five seconds, and the assert after the loop fails
        // the test if the condition never holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
