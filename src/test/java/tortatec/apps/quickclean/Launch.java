/*
 * Runs the whole app under Robolectric against a real folder and reports what it ends up showing.
 * The folder becomes external storage, and the shadow file system is given that folder's actual
 * space figures. The activity is then built, and the main looper is pumped until the scanning
 * dialog closes. After that the subtitle, the visible texts of the actions fragment and each junk
 * row are printed, and the decor view is drawn into a bitmap saved as PNG.
 */
package tortatec.apps.quickclean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import tortatec.apps.utils.FileValues;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: mvn -q test -Dtest=Launch -Dstorage=FOLDER.
 * It does the device's part only: the external storage is FOLDER, with the figures of the file
 * system that it lies on. It prints what the app shows and writes the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        File storage = new File(System.getProperty("storage")).getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        int block = ShadowStatFs.BLOCK_SIZE;
        // The shadow counts in blocks of its own fixed size, so each byte figure is divided by it
        // and cast to the int that registerStats takes.
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / block),
                (int) (storage.getFreeSpace() / block), (int) (storage.getUsableSpace() / block));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop body runs at least once: sleeping gives the background scan time, and idling
        // delivers what it posted, until the latest dialog is hidden.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (ShadowDialog.getLatestDialog().isShowing());
        System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
        print(activity.actionsFragment.getView());
        ListAdapter rows = ((ListView) activity.findViewById(R.id.junkFilesList)).getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            FileValues row = (FileValues) rows.getItem(i);
            System.out.println("Row: " + row.fileName + "  " + row.fileSize);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first walk; visibility is tested only on the text view itself, so text inside a hidden
     * group is still printed.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        else if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            System.out.println("Actions: " + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
    }
}
