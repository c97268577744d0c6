/*
 * Runs a background scan when its broadcast arrives, and SetAlarm registers a repeating alarm that
 * sends that broadcast. onReceive calls getCache on a worker thread, which walks the same app
 * cache and thumbnail folders as MainActivity but keeps only a file count and a byte total. If
 * more than one file was found, it posts a notification whose tap opens MainActivity. getCache
 * adds to count and byteCount without resetting them.
 */
package tortatec.apps.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import java.io.File;

import tortatec.apps.quickclean.MainActivity;
import tortatec.apps.quickclean.R;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * A fixed id makes each new notification replace the previous one instead of stacking.
     */
    private int mNotificationId = 1;
    /**
     * Unlike MainActivity, both walks add to the same byte total, which becomes the size in the
     * notification title.
     */
    int count = 0;
    long byteCount;

    public void getCache(){
        File androidDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data");
        File storageRoot = new File(Environment.getExternalStorageDirectory().getPath());
        File[] appDirs = androidDir.listFiles();
        if (appDirs != null)
            for (int i = 0; i < appDirs.length; i++)
                walkdirAndroid(new File(appDirs[i], "cache"));
        walkdirThumb(storageRoot, false);
    }

    public void walkdirAndroid(File dir) {
        File[] listFile = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory())
                    walkdirAndroid(listFile[i]);
                else {
                    byteCount += listFile[i].length();
                    count++;
                }
            }
        }
    }

    public void walkdirThumb(File dir, boolean isThumbnailFolder) {
        File[] listFile = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    // Same rule as the activity: only files directly inside a matching folder are
                    // counted.
                    if(listFile[i].getName().equalsIgnoreCase(".thumbnails") || listFile[i].getName().equalsIgnoreCase("Фото профиля"))
                        walkdirThumb(listFile[i], true);
                    else
                        walkdirThumb(listFile[i], false);
                } else {
                    if(isThumbnailFolder) {
                        byteCount += listFile[i].length();
                        count++;
                    }
                }
            }
        }
    }

    public String getSize(long num, int unit){
        if(num < 1024)
            return unit == 0 ? num + "B" : unit == 1 ? num + "KB" : unit == 2 ? num + "MB" : unit == 3 ? num + "GB" : unit == 4 ? num + "TB" : num + "";
        // Integer division truncates here, so 1536 gives 1 and shows as "1KB", while
        // MainActivity's rounding shows "2KB".
        return getSize(num / 1024, unit + 1);
    }

    @SuppressLint("NewApi") @Override
    public void onReceive(final Context context, Intent intent) {
        // The walk reads all of the shared storage, so it runs off the main thread, and from API 11
        // goAsync keeps the broadcast open until it is done.
        final PendingResult result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? goAsync() : null;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                getCache();
                // A scan that finds zero or one file posts nothing.
                if(count > 1) {
                    String notification = count + " junk files detected.";
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.icon)
                                            .setDefaults(Notification.DEFAULT_ALL)
                                    .setAutoCancel(true)
                                    .setContentTitle("Нажмите, чтобы очистить " + getSize(byteCount, 0))
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(notification))
                                    .setContentText(notification);
                    Intent resultIntent = new Intent(context, MainActivity.class);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. Tapping it
                    // opens MainActivity, whose onCreate starts a fresh scan.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(resultPendingIntent);
                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(mNotificationId, mBuilder.build());
                }
                // result is null below API 11, so finish is called only when goAsync was used,
                // after the notification has been posted.
                if (result != null) result.finish();
                return null;
            }
        }.execute();
    }

    /**
     * Will be used to start alarm automatically
     */
    public void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Flags 0 with request code 0 give the same PendingIntent for the same intent, which the
        // alarm manager uses to identify this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        // RTC_WAKEUP fires even if the device is asleep. The first run is 5 days from now, then
        // every 5 days.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 5, AlarmManager.INTERVAL_DAY * 5, pi);
    }
}
