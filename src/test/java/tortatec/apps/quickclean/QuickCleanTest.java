/*
 * Drives MainActivity, AlarmReceiver and their adapters under Robolectric, with a temporary folder
 * set as external storage. Each test writes zero-filled files there, starts the activity and then
 * releases the app's AsyncTasks by hand. setUp routes the tasks into a paused executor, so no
 * background work runs until runTasks or runNext, which lets a test check what is shown while work
 * is pending. After background work the main looper is idled, so results posted back are applied
 * before the asserts. Dialog buttons are tapped through the latest dialog, and stored state is
 * read from the MyPref preferences.
 */
package tortatec.apps.quickclean;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import cn.pedant.SweetAlert.SweetAlertDialog;
import tortatec.apps.utils.AlarmReceiver;
import tortatec.apps.utils.FileValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickCleanTest {

    /**
     * A fresh folder for each test, so files written by one test never appear in another's scan.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * Holds every task until the test runs it, which puts the order of background and main-thread
     * work under the test's control.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // Set before any activity is built, so the scan started during setup waits here too.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /**
     * Creates missing parent folders and writes exactly bytes zero bytes; for example, 1536 gives
     * a 1536-byte file.
     */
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
        // setup runs create, start and resume, which starts the first scan; runTasks then finishes
        // it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a button, then "Да" in the dialog that it opens. */
    private void confirm(int button) {
        activity.findViewById(button).performClick();
        // The latest dialog is taken to be the one the button just opened, and its confirm button
        // is found by the dialog library's own id.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void openingTheAppScansAndShowsTheCacheFiles() throws Exception {
        // Only a.tmp and t.jpg count as junk; photo.jpg sits beside the thumbnail folder, not
        // inside it.
        file("Android/data/com.example/cache/a.tmp", 1536);
        file("Android/data/com.example/files/b.tmp", 2048);
        file("DCIM/.thumbnails/t.jpg", 1024);
        file("DCIM/photo.jpg", 4096);
        // Counts resumes so the test can check that building the activity resumes it exactly once.
        final ArrayList<Activity> resumed = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity resumedActivity) { resumed.add(resumedActivity); }
            @Override public void onActivityCreated(Activity created, Bundle state) {}
            @Override public void onActivityStarted(Activity started) {}
            @Override public void onActivityPaused(Activity paused) {}
            @Override public void onActivityStopped(Activity stopped) {}
            @Override public void onActivitySaveInstanceState(Activity saved, Bundle state) {}
            @Override public void onActivityDestroyed(Activity destroyed) {}
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, resumed.size());
        // The scan is still held in the paused executor, so its progress dialog is the latest one
        // and is still up.
        SweetAlertDialog scanning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(scanning.isShowing());
        assertEquals("Scanning", ((TextView) scanning.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText());
        runTasks();

        // b.tmp is app data in files/, not cache.
        assertEquals("2", text(R.id.junkCount));
        // Sizes round to the nearest KB: 1536 + 1024 = 2560 bytes is 2.5KB, shown as 3KB, while
        // 1536 alone is 1.5KB, shown as 2KB.
        assertEquals("3KB", text(R.id.junkSize));
        assertEquals("УДАЛИТЬ КЭШ СИСТЕМЫ (2KB)", text(R.id.cleanButton));
        assertEquals("УДАЛИТЬ КЭШ МЕДИА (1KB)", text(R.id.cleanThumbnailsButton));
        assertTrue(activity.findViewById(R.id.cleanButton).isEnabled());
        ListView list = (ListView) activity.findViewById(R.id.junkFilesList);
        assertEquals(2, list.getAdapter().getCount());
        // Rows come system cache first, then thumbnails, so index 1 holds t.jpg.
        FileValues thumbnail = (FileValues) list.getAdapter().getItem(1);
        assertEquals("t.jpg", thumbnail.fileName);
        assertEquals("1KB", thumbnail.fileSize);
    }

    @Test
    public void subtitleShowsFreeAndTotalStorage() {
        // At the shadow's 4096-byte blocks, 512 × 1024 blocks make 2GB in total, and 256 blocks
        // make 1MB free and available.
        ShadowStatFs.registerStats(storage.getRoot(), 512 * 1024, 256, 256);
        start();
        assertEquals("1MB / 2GB (Доступно/Всего)", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void firstLaunchOnlySetsTheFiveDayAlarm() {
        start();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        // 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms, a five-day repeat.
        assertEquals(5L * 24 * 60 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // After the alarm is cancelled, a second start must not schedule it again, so it is set
        // only on the first launch.
        alarms().cancel(alarm.operation);
        start();
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void cleanSystemCacheDeletesItsFilesThenRescans() throws Exception {
        File cache = file("Android/data/com.example/cache/a.tmp", 2048);
        File data = file("Android/data/com.example/files/save.dat", 10);
        File thumbnail = file(".thumbnails/t.jpg", 1024);
        start();
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Confirming queues the delete task, which the paused executor holds, and idling shows the
        // in-progress state.
        confirm(R.id.cleanButton);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.cleanButton).isEnabled());
        assertFalse(activity.findViewById(R.id.cleanBrowserButton).isEnabled());
        assertFalse(bar.getMenu().findItem(R.id.refresh).isVisible());
        ArrayList<View> alert = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(alert, "НЕ ЗАКРЫВАЙТЕ ПРИЛОЖЕНИЕ", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, alert.size());
        // runNext runs only the delete, so the rescan it queues is still pending while the deleted
        // name, the toast and the date are checked.
        background.runNext();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(cache.exists());
        // Only cache under Android/data goes; app files and thumbnails are left.
        assertTrue(data.exists());
        assertEquals("a.tmp", text(R.id.deletingVal));
        assertTrue(thumbnail.exists());
        assertEquals("System cache deleted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(bar.getMenu().findItem(R.id.refresh).isVisible());
        // The date on screen must be the one stored under cleandate when the clean finished.
        String date = activity.getSharedPreferences("MyPref", 0).getString("cleandate", null);
        assertEquals(date, text(R.id.date));
        // The queued rescan now finds only the thumbnail, so the system cache button shows its
        // cleaned label and the date text gains its prefix.
        runTasks();
        assertEquals("1", text(R.id.junkCount));
        assertEquals("КЭШ СИСТЕМЫ ОЧИЩЕН", text(R.id.cleanButton));
        assertEquals("Последняя очистка: " + date, text(R.id.date));
    }

    @Test
    public void cleanMediaCacheDeletesOnlyThumbnails() throws Exception {
        File cache = file("Android/data/com.example/cache/a.tmp", 2048);
        File thumbnail = file(".thumbnails/t.jpg", 1024);
        start();
        confirm(R.id.cleanThumbnailsButton);
        // Here runTasks runs the delete and the rescan it queues in one go.
        runTasks();
        assertTrue(cache.exists());
        assertFalse(thumbnail.exists());
        assertEquals("Media cache deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanBrowserDataShowsProgressThenToast() {
        start();
        confirm(R.id.cleanBrowserButton);
        // While the task is held, the latest dialog is a progress dialog.
        assertEquals(SweetAlertDialog.PROGRESS_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
        runTasks();
        assertEquals("Данные браузера успешно удалены", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void junkTabToastsTheTappedFilesPath() throws Exception {
        file("Android/data/com.example/cache/a.tmp", 10);
        File second = file(".thumbnails/t.jpg", 10);
        start();
        ListView list = (ListView) activity.findViewById(R.id.junkFilesList);
        // Position and id 1 with no row view; the toast must carry the full path of the second
        // row, the thumbnail.
        list.performItemClick(null, 1, 1);
        assertEquals(second.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyStorageShowsTheEmptyViewAndDisablesBothCleanButtons() {
        // With no files the scan finds nothing, so both buttons end up disabled under their
        // cleaned labels.
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("КЭШ СИСТЕМЫ ОЧИЩЕН", text(R.id.cleanButton));
        assertFalse(activity.findViewById(R.id.cleanButton).isEnabled());
        assertEquals("КЭШ МЕДИА ОЧИЩЕН", text(R.id.cleanThumbnailsButton));
        assertFalse(activity.findViewById(R.id.cleanThumbnailsButton).isEnabled());
    }

    @Test
    public void refreshRescansWithoutRepeatingRows() throws Exception {
        file("Android/data/com.example/cache/a.tmp", 10);
        start();
        // Written after the first scan, so only the refresh can find it.
        file(".thumbnails/t.jpg", 10);
        ListView list = (ListView) activity.findViewById(R.id.junkFilesList);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        background.runAll();
        // The list is told of each change to its rows, and none is made off the main thread.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // Once the results reach the main thread, each file appears once, so the row count is 2
        // and not the first file twice plus the new one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(R.id.junkCount));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void menuLinksOpenTheMarketOrElseTheWeb() {
        start();
        shadowOf(activity).clickMenuItem(R.id.dispcalib);
        assertEquals("market://details?id=bully.games.displaycalibrationpro", shadowOf(activity).getNextStartedActivity().getDataString());
        String web = "http://play.google.com/store/apps/details?id=tortatec.apps.quickclean";
        // The only resolver registered, and only for the web link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // From here, starting an intent that nothing resolves throws, so the rate item can only
        // succeed by falling back to the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void alarmPostsANotificationThatOpensTheApp() throws Exception {
        // Junk is a.tmp plus t.jpg, 1536 + 10 = 1546 bytes, about 1.51KB; the notification
        // truncates this to 1KB, where the app would round it to 2KB.
        file("Android/data/com.example/cache/a.tmp", 1536);
        file("Android/data/com.example/files/save.dat", 10);
        file("DCIM/.thumbnails/t.jpg", 10);
        start();
        // Sending the alarm's pending intent delivers the broadcast to AlarmReceiver.
        shadowOf(alarms()).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The storage walk is left to the background, off the main thread.
        assertEquals(0, shadowOf(notifications()).size());
        runTasks();
        // Notification id 1 is the one the receiver posts under; its tap intent must target
        // MainActivity.
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("Нажмите, чтобы очистить 1KB", shadowOf(notification).getContentTitle());
        assertEquals("2 junk files detected.", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmPostsNothingForASingleFile() throws Exception {
        file("Android/data/com.example/cache/a.tmp", 10);
        // The receiver is reached directly, without the app being started; a single junk file must
        // post nothing.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class));
        runTasks();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void autoCleanToggleIsStoredAndRestored() {
        // Committed before start, so the activity reads true when it sets up the toggle.
        context.getSharedPreferences("MyPref", 0).edit().putBoolean("autoclean", true).commit();
        start();
        CompoundButton toggle = (CompoundButton) activity.findViewById(R.id.autoClean);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // The read defaults to true, so false proves that the click stored the new state.
        assertFalse(context.getSharedPreferences("MyPref", 0).getBoolean("autoclean", true));
    }

    @Test
    public void sizesRoundInTheAppAndTruncateInTheAlarm() {
        // 1536 bytes is 1.5KB: MainActivity rounds it to 2KB and AlarmReceiver drops the fraction;
        // both calls pass 0 as the second argument.
        assertEquals("2KB", new MainActivity().getSize(1536, 0));
        assertEquals("1KB", new AlarmReceiver().getSize(1536, 0));
    }

    @Test
    public void mediaCacheIsOnlyFilesDirectlyInThumbnailFoldersAndMissingAndroidDataIsSkipped() throws Exception {
        // Counted: a.jpg, because the folder name match ignores case, and b.jpg; c.jpg is one
        // folder too deep and d.jpg is outside any thumbnail folder.
        file("DCIM/.THUMBNAILS/a.jpg", 10);
        file("Фото профиля/b.jpg", 10);
        file("DCIM/.thumbnails/sub/c.jpg", 10);
        file("DCIM/d.jpg", 10);
        start();
        assertEquals("2", text(R.id.junkCount));
        // No Android/data folder exists here, so the system cache list ends up empty rather than
        // the scan failing.
        assertEquals(0, activity.fileValues.size());
        assertEquals(2, activity.fileValuesThumbnails.size());
    }
}
