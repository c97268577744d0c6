/*
 * Drives the main screen: it colors the action bar, keeps the screen on, schedules the repeating
 * background scan once, and builds a two-tab pager with an actions fragment and a junk fragment.
 * On create and on each refresh, fetchCache resets the public counters and starts a CacheFetcher
 * task. Its worker thread walks the app cache folders and thumbnail folders on external storage
 * and fills two lists of FileValues. When the task ends, both lists are appended to the list
 * backing MyAdapter, and both fragments are told to read the results. The fragments reach these
 * public lists and counters through this activity.
 */
package tortatec.apps.quickclean;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.ArrayList;

import tortatec.apps.utils.AlarmReceiver;
import tortatec.apps.utils.FileValues;
import tortatec.apps.utils.MyAdapter;
import tortatec.apps.utils.MyConstants;
import tortatec.apps.utils.SlidingTabLayout;
import tortatec.apps.utils.ViewPagerAdapter;

public class MainActivity extends ActionBarActivity implements View.OnClickListener{

    JunkFragment junkFragment;
    ActionsFragment actionsFragment;
    /**
     * Scan totals, reset by fetchCache before each scan. count covers files from both walks;
     * byteCount sums only system cache files and byteCountThumbnail only thumbnail-folder files.
     */
    public int count = 0;
    public long byteCount = 0;
    public long byteCountThumbnail = 0;
    /**
     * fileValues holds system cache entries and fileValuesThumbnails holds media entries.
     * fileValuesForAdapter is the list given to MyAdapter; it is only cleared and refilled in
     * place, never reassigned.
     */
    public ArrayList<FileValues> fileValuesThumbnails, fileValues, fileValuesForAdapter;
    SlidingTabLayout slidingTab;
    ViewPager viewPager;
    ViewPagerAdapter slidingAdapter;
    MyAdapter adapter;
    AlarmReceiver alrmReceiver;
    /**
     * Stored by fetchCache so CacheFetcher.onPreExecute can show them in its progress dialog.
     */
    private String curTitle, curMsg;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Any exception while coloring the action bar is ignored, so onCreate still goes on to
        // build the screen.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0B2F3A")));
        }catch (Exception e){}
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fileValues = new ArrayList<>();
        fileValuesThumbnails = new ArrayList<>();
        fileValuesForAdapter = new ArrayList<>();
        // The flag is written only after SetAlarm runs, so the alarm is registered on the first
        // launch and skipped on every later create.
        SharedPreferences pref = getSharedPreferences(MyConstants.PREF_NAME, MODE_PRIVATE);
        if(!pref.contains("tortatec.apps.alarmset")){
            alrmReceiver = new AlarmReceiver();
            alrmReceiver.SetAlarm(this);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("tortatec.apps.alarmset", true);
            edit.apply();
        }
        adapter = new MyAdapter(this, fileValuesForAdapter);
        actionsFragment = new ActionsFragment();
        junkFragment = new JunkFragment();
        slidingTab = (SlidingTabLayout)findViewById(R.id.tabs);
        slidingTab.setDistributeEvenly(true);
        viewPager = (ViewPager)findViewById(R.id.pager);
        // There are only two pages, so a limit of 3 keeps both fragments alive while the user
        // swipes between tabs.
        viewPager.setOffscreenPageLimit(3);
        slidingAdapter = new ViewPagerAdapter(getSupportFragmentManager(), actionsFragment, junkFragment);
        viewPager.setAdapter(slidingAdapter);
        slidingTab.setViewPager(viewPager);
        // The junk fragment gets this activity before the scan starts, so it can read the lists
        // and counters when initAdapter is called.
        junkFragment.activity = this;
        fetchCache(MyConstants.ALERT_TITLE_SCANNING, MyConstants.ALERT_MSG_SCANNING);
        // StatFs.getAvailableBytes and getTotalBytes exist only from API 18, which is why
        // getStorageData is guarded here and its lint warning is suppressed.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            getStorageData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Crouton.cancelAllCroutons();
    }

    @SuppressLint("NewApi")
    public void getStorageData(){
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long bytesfree = statFs.getAvailableBytes();
        long bytesTotal = statFs.getTotalBytes();
        // Both sizes go through getSize; for example, 1610612736 free bytes becomes 1572864, then
        // 1536, then 2 after rounding, which shows as "2GB".
        getSupportActionBar().setSubtitle(getSize(bytesfree, 0) + " / " + getSize(bytesTotal, 0) + " (Доступно/Всего)");
    }

    /**
     * Counters are reset here; the lists are cleared in onPreExecute on the UI thread, before the
     * worker starts appending.
     */
    public void fetchCache(String title, String message){
        curTitle = title;
        curMsg = message;
        count = 0;
        byteCount = 0;
        byteCountThumbnail = 0;
        new CacheFetcher().execute();
    }

    /**
     * Runs on the AsyncTask worker thread, so it must not touch views or the adapter's list. count
     * ends as the total of both scans. System cache is each app's Android/data/<app>/cache folder.
     */
    public void getCache(){
        File androidDir = new File(Environment.getExternalStorageDirectory().getPath()+"/Android/data");
        File[] appDirs = androidDir.listFiles();
        // listFiles returns null when the folder is missing or unreadable; in that case the system
        // cache walk is skipped and only the thumbnail walk runs.
        if (appDirs != null)
            for (int i = 0; i < appDirs.length; i++)
                walkdir(new File(appDirs[i], "cache"));
        File storageRoot = new File(Environment.getExternalStorageDirectory().getPath());
        // The whole storage root is walked, but only files inside thumbnail folders are counted.
        walkdirForThumbnails(storageRoot, false);
    }

    /**
     * The flag applies only to files directly inside a matching folder, because each subfolder is
     * re-tested by name. For example, DCIM/.thumbnails/a.jpg is counted, but
     * DCIM/.thumbnails/sub/b.jpg is not, since "sub" gets false.
     */
    public void walkdirForThumbnails(File dir, boolean isThumbnailFolder) {
        File[] listFile = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    // Names match case-insensitively, so ".Thumbnails" also qualifies; the second
                    // name is matched the same way.
                    if(listFile[i].getName().equalsIgnoreCase(".thumbnails") || listFile[i].getName().equalsIgnoreCase("Фото профиля"))
                        walkdirForThumbnails(listFile[i], true);
                    else
                        walkdirForThumbnails(listFile[i], false);
                } else {
                    if(isThumbnailFolder) {
                        byteCountThumbnail += listFile[i].length();
                        // This shares count with walkdir, so count ends as system files plus
                        // thumbnail files.
                        count++;
                        fileValuesThumbnails.add(new FileValues(listFile[i].getName(), getSize(listFile[i].length(), 0), listFile[i].getPath(), MyConstants.TYPE_MEDIA_CACHE));
                    }
                }
            }
        }
    }

    /**
     * Every regular file at any depth is counted and listed; a folder with a null listing is
     * skipped.
     */
    public void walkdir(File dir) {
        File[] listFile = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory())
                    walkdir(listFile[i]);
                else {
                    byteCount += listFile[i].length();
                    count++;
                    // The size is stored as preformatted text from getSize, not as a byte count.
                    fileValues.add(new FileValues(listFile[i].getName(), getSize(listFile[i].length(), 0), listFile[i].getPath(), MyConstants.TYPE_SYSTEM_CACHE));
                }
            }
        }
    }



    /**
     * Divides by 1024 with rounding until the value is below 1024; unit counts the steps. Example:
     * 1536 gives 1.5, rounded to 2, so "2KB". Past TB no unit is added.
     */
    public String getSize(long num, int unit){
        if(num < 1024)
            return unit == 0 ? num + "B" : unit == 1 ? num + "KB" : unit == 2 ? num + "MB" : unit == 3 ? num + "GB" : unit == 4 ? num + "TB" : num + "";
        // The float division is rounded before the next test, so 1048575 bytes gives 1023.999,
        // which rounds to 1024. That is not below 1024, so it takes one more step and shows as
        // "1MB".
        return getSize(Math.round(num / 1024.0f), unit + 1);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the lists are cleared before the walk and published after it.
     */
    private class CacheFetcher extends AsyncTask<Void, Void, Void>{
        SweetAlertDialog loadingSweet;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSweet = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            loadingSweet.setTitleText(curTitle);
            loadingSweet.setContentText(curMsg);
            // The adapter's own list is not cleared here; the refresh handler clears it before
            // calling fetchCache.
            fileValues.clear();
            fileValuesThumbnails.clear();
            loadingSweet.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            getCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingSweet.cancel();
            // Runs on the UI thread after the scan, so the adapter's list is filled here and the
            // fragments read the finished lists and counters.
            fileValuesForAdapter.addAll(fileValues);
            fileValuesForAdapter.addAll(fileValuesThumbnails);
            // Both fragments are called only after the adapter list holds the merged results.
            junkFragment.initAdapter();
            actionsFragment.initJunkVal();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item at index 0 of the inflated menu is hidden while the actions fragment reports
        // cleaning.
        if(!actionsFragment.cleaning)
            menu.getItem(0).setVisible(true);
        else
            menu.getItem(0).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        int id = item.getItemId();
        if (id == R.id.refresh) {
            // The adapter list is emptied and the adapter notified first, so the list shows
            // nothing while the rescan runs and then refills it in onPostExecute.
            fileValuesForAdapter.clear();
            adapter.notifyDataSetChanged();
            fetchCache(MyConstants.ALERT_TITLE_SCANNING, MyConstants.ALERT_MSG_SCANNING);
        }else if(id == R.id.rate){
            Uri rateUri = Uri.parse("market://details?id=tortatec.apps.quickclean");
            Intent goTomarket = new Intent(Intent.ACTION_VIEW, rateUri);
            // The market URI opens the store app. If no activity handles it,
            // ActivityNotFoundException leads to the web store page instead.
            try {
                startActivity(goTomarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=tortatec.apps.quickclean" )));
            }
        }else if(id == R.id.dispcalib){
            // Same pattern as the rate item, but for another app's store listing.
            Uri rateUri = Uri.parse("market://details?id=bully.games.displaycalibrationpro");
            Intent goTomarket = new Intent(Intent.ACTION_VIEW, rateUri);
            try {
                startActivity(goTomarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=bully.games.displaycalibrationpro" )));
            }
        }
        else
            success = super.onOptionsItemSelected(item);

        return success;
    }

}
