package tortatec.apps.quickclean;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import tortatec.apps.utils.FileValues;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private final PausedExecutorService background = new PausedExecutorService();
    private MainActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private File file(String path, int bytes) throws Exception {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), new byte[bytes]).toFile();
    }

    /** Runs the background tasks, then what they post to the main thread. */
    private void runTasks() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openingTheAppShowsTheScannedCacheFiles() throws Exception {
        file("Android/data/com.example/cache/a.tmp", 1536);
        file("Android/data/com.example/files/b.tmp", 2048);
        file("DCIM/.thumbnails/t.jpg", 1024);
        file("DCIM/photo.jpg", 4096);
        start();

        assertEquals("3", text(R.id.junkCount));
        assertEquals("5KB", text(R.id.junkSize));
        assertEquals("УДАЛИТЬ КЭШ СИСТЕМЫ (4KB)", text(R.id.cleanButton));
        assertEquals("УДАЛИТЬ КЭШ МЕДИА (1KB)", text(R.id.cleanThumbnailsButton));
        ListView list = (ListView) activity.findViewById(R.id.junkFilesList);
        assertEquals(3, list.getAdapter().getCount());
        FileValues thumbnail = (FileValues) list.getAdapter().getItem(2);
        assertEquals("t.jpg", thumbnail.fileName);
        assertEquals("1KB", thumbnail.fileSize);
    }
}
