package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prinerex.telugutextstickerswp.EntryActivity;
import com.prinerex.telugutextstickerswp.R;
import com.prinerex.telugutextstickerswp.StickerPackDetailsActivity;
import com.prinerex.telugutextstickerswp.StickerPackListActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stickerserver.StickerServer;
import whatsapp.WhatsApp;

/**
 * The start, not a test; Robolectric stands in for the device. With the other stand-ins running,
 * it opens the launcher, then the first pack, prints each screen and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        final HttpServer server = StickerServer.start(new File("stubs/stickers"));
        WhatsApp.install();
        final Activity entry = Robolectric.setupActivity(EntryActivity.class);
        final Activity list = show(Robolectric.buildActivity(StickerPackListActivity.class,
                shadowOf(entry).getNextStartedActivity()).setup().get(), "list");
        list.<RecyclerView>findViewById(R.id.recyclerView).getChildAt(0).performClick();
        show(Robolectric.buildActivity(StickerPackDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get(), "details");
        server.stop(0);
    }

    private static Activity show(AppCompatActivity activity, String name) throws Exception {
        // Three seconds for the background checks and the images
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + name + " screen: " + activity.getSupportActionBar().getTitle());
        final View root = activity.getWindow().getDecorView();
        print(root.findViewById(android.R.id.content));
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
