/*
 * Shows the junk totals held by the hosting MainActivity and lets the user wipe the system cache,
 * the media cache or the browser history. Each of the three buttons first opens a confirmation
 * dialog, and only its confirm listener starts work on a background AsyncTask. CleanTask deletes
 * every file in one of the activity's lists while it reports progress. When it finishes, it clears
 * the activity's adapter data, asks the activity to fetch the cache again and stores the clean
 * date in shared preferences. initJunkVal reads the views and `sp`, so it can only be called after
 * onCreateView has run.
 */
package tortatec.apps.quickclean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.numberprogressbar.NumberProgressBar;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import tortatec.apps.utils.FileValues;
import tortatec.apps.utils.MyConstants;

/**
 * onCreateView binds every view field and `sp`; the other methods read them without null checks
 * and so depend on it having run.
 */
public class ActionsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
private Button clean, cleanHistory, cleanThumbnail;
private TextView junkCount,junkSize, junkCountTitle, junkSizeTitle,deletingVal,deletingTitle;
private TextView cleanDate;
private LinearLayout infoContainer;
private NumberProgressBar progressBar;
private MainActivity activity;
private SharedPreferences sp;
/**
 * Set to true for the whole time CleanTask runs. The options menu is invalidated when the task
 * starts and again when it ends, so a menu rebuilt at either point sees the current value.
 */
public boolean cleaning = false;
@Override
	public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		
		
		View rootView = inflater.inflate(R.layout.actions_layout, container, false);
		// One typeface is loaded from assets and applied to every text view and button below.
		final Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), MyConstants.FONT_QUATTR);
		junkCount = (TextView)rootView.findViewById(R.id.junkCount);
		junkCountTitle = (TextView)rootView.findViewById(R.id.junkCountTitle);
		junkSize = (TextView)rootView.findViewById(R.id.junkSize);
		junkSizeTitle = (TextView) rootView.findViewById(R.id.junkSizeTitle);
		deletingVal = (TextView)rootView.findViewById(R.id.deletingVal);
		deletingTitle = (TextView)rootView.findViewById(R.id.deletingTitle);
		progressBar = (NumberProgressBar)rootView.findViewById(R.id.progress_bar);
		cleanDate = (TextView)rootView.findViewById(R.id.date);
		infoContainer = (LinearLayout)rootView.findViewById(R.id.infoContainer);
		// The cast requires the host activity to be a MainActivity; any other host makes it throw
		// ClassCastException.
		activity = (MainActivity)getActivity();
		clean = (Button)rootView.findViewById(R.id.cleanButton);
		cleanHistory = (Button)rootView.findViewById(R.id.cleanBrowserButton);
		cleanThumbnail = (Button)rootView.findViewById(R.id.cleanThumbnailsButton);
		junkCount.setTypeface(font1);
		junkCountTitle.setTypeface(font1);
		junkSize.setTypeface(font1);
		junkSizeTitle.setTypeface(font1);
		clean.setTypeface(font1);
		cleanThumbnail.setTypeface(font1);
		cleanHistory.setTypeface(font1);
		deletingVal.setTypeface(font1);
		deletingTitle.setTypeface(font1);
		cleanDate.setTypeface(font1);
		
		
		// The clean date and the auto-clean toggle live in this file.
		sp = getActivity().getSharedPreferences(MyConstants.PREF_NAME, Context.MODE_PRIVATE);
		CompoundButton autoClean = (CompoundButton)rootView.findViewById(R.id.autoClean);
		// The toggle is off when the key is absent. The listener is attached only after
		// setChecked, so restoring the saved state does not write it back through
		// onCheckedChanged.
		autoClean.setChecked(sp.getBoolean(MyConstants.SP_AUTO_CLEAN, false));
		autoClean.setOnCheckedChangeListener(this);
		
		
		
		
		
		
clean.setOnClickListener(this);
cleanThumbnail.setOnClickListener(this);
cleanHistory.setOnClickListener(this);
		
		return rootView;
	}
	/**
	 * Rebuilds the labels from the activity's current counters. The junk size shown is the sum of
	 * both byte counts, and each clean button is disabled when its own count is 0. For example,
	 * byteCount 0 with a nonzero byteCountThumbnail disables the system button but still shows the
	 * thumbnail bytes in the total.
	 */
	public void initJunkVal(){
		
		activity= (MainActivity)getActivity();
		junkCount.setText(activity.count+"");
		junkSize.setText(activity.getSize(activity.byteCount+activity.byteCountThumbnail,0));
		if(activity.byteCount==0)
		{
			clean.setText("КЭШ СИСТЕМЫ ОЧИЩЕН");
			clean.setEnabled(false);
			
		}
		else{
			clean.setEnabled(true);
			clean.setText("УДАЛИТЬ КЭШ СИСТЕМЫ ("+activity.getSize(activity.byteCount,0)+")");
		}
		if(activity.byteCountThumbnail==0)
		{
			cleanThumbnail.setText("КЭШ МЕДИА ОЧИЩЕН");
			cleanThumbnail.setEnabled(false);
			
		}
		else{
			cleanThumbnail.setEnabled(true);
			cleanThumbnail.setText("УДАЛИТЬ КЭШ МЕДИА ("+activity.getSize(activity.byteCountThumbnail,0)+")");
		}
		// The date is shown only after a clean has been recorded. INVISIBLE rather than GONE keeps
		// its space in the layout.
		if(sp.contains(MyConstants.SP_CLEAN_DATE))
		{
			
			
			
			cleanDate.setText("Последняя очистка: "+sp.getString(MyConstants.SP_CLEAN_DATE, ""));
			
			cleanDate.setVisibility(View.VISIBLE);
		}
		else
		{
			cleanDate.setVisibility(View.INVISIBLE);
		}
		
	}
	@Override
	public void onClick(View view) {
		// Every button only opens a prompt; nothing is deleted until the user confirms with the
		// dialog's confirm button.
		switch(view.getId())
		{
			case R.id.cleanButton:
				showSweetPrompt("Кэш системы",activity.getSize(activity.byteCount, 0)+" будет очищено. Нажмите \"Да\", чтобы продолжить.",cleanSystemClickListener);
				break;
			case R.id.cleanThumbnailsButton:
				showSweetPrompt("Кэш медиа",activity.getSize(activity.byteCountThumbnail, 0)+" будет очищено. Нажмите \"Да\", чтобы продолжить.",cleanMediaClickListener);
				break;
			case R.id.cleanBrowserButton:
				showSweetPrompt("Данные браузера","Это действие удалит историю, кэш и cookies. Нажмите \"Да\", чтобы продолжить.",cleanBrowserListener);
				break;
		}
	}
	
	private void showSweetPrompt(String title, String message, SweetAlertDialog.OnSweetClickListener onSweetClickListener)
	{
		final  SweetAlertDialog  mDialog = new SweetAlertDialog(getActivity(),  SweetAlertDialog.NORMAL_TYPE);
		  
		  mDialog.setTitleText(title);
		
		  mDialog.setContentText(message);

		  mDialog.showCancelButton(true);
		
		  mDialog.setCancelText("Отмена");
		
		  mDialog.setConfirmText("Да");

		  // Only the confirm button gets a listener, so cancelling starts no task.
		  mDialog.setConfirmClickListener(onSweetClickListener);

		  mDialog.show();
	}
	private SweetAlertDialog.OnSweetClickListener cleanMediaClickListener = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			// The dialog is dismissed before the task starts. The date text is blanked here and
			// refilled with the new date in onPostExecute.
			sweetAlertDialog.cancel();
			cleanDate.setVisibility(View.VISIBLE);
			cleanDate.setText("");
			// TYPE_MEDIA_CACHE selects fileValuesThumbnails in doInBackground.
			new CleanTask().execute(MyConstants.TYPE_MEDIA_CACHE);
		}
	};
	private SweetAlertDialog.OnSweetClickListener cleanSystemClickListener = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.cancel();
			cleanDate.setVisibility(View.VISIBLE);
			cleanDate.setText("");
			// TYPE_SYSTEM_CACHE selects fileValues in doInBackground.
			new CleanTask().execute(MyConstants.TYPE_SYSTEM_CACHE);
		}
	};
	private SweetAlertDialog.OnSweetClickListener cleanBrowserListener = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.cancel();
			new BrowserCleaner().execute();
		}
	};
	/**
	 * params[0] must be TYPE_SYSTEM_CACHE or TYPE_MEDIA_CACHE. Any other value leaves the list null,
	 * and size() throws.
	 */
	private class CleanTask extends AsyncTask<Integer, String, Void>
	{
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes writes from the
		 * background step visible to onPostExecute.
		 */
		String toastText;
		@SuppressLint("NewApi") @Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			        // The infinite-duration Crouton stays up until cancelAllCroutons in
			        // onPostExecute.
			        Crouton.makeText(getActivity(), "НЕ ЗАКРЫВАЙТЕ ПРИЛОЖЕНИЕ", Style.ALERT,R.id.actionsContainer).setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build()).show();
			deletingTitle.setVisibility(View.VISIBLE);
			deletingVal.setVisibility(View.VISIBLE);
			cleaning = true;
			// All three buttons are disabled while deleting. onPostExecute re-enables only
			// cleanHistory, so the other two keep this state until initJunkVal sets them again.
			clean.setEnabled(false);
			cleanHistory.setEnabled(false);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			cleanThumbnail.setEnabled(false);
			try{
				// invalidateOptionsMenu exists only from Honeycomb on; older devices use the
				// support call. Any exception, such as a null activity after the fragment
				// detaches, is swallowed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) getActivity().invalidateOptionsMenu();
				else getActivity().supportInvalidateOptionsMenu();} catch(Exception ex){}
				
			
		}
		@SuppressLint("NewApi") @Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			cleaning = false;
			Crouton.cancelAllCroutons();
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setProgress(0);
			try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) getActivity().invalidateOptionsMenu();
			else getActivity().supportInvalidateOptionsMenu();}catch(Exception ex){}
			
			deletingTitle.setVisibility(View.INVISIBLE);
			deletingVal.setVisibility(View.INVISIBLE);
			cleanHistory.setEnabled(true);
			// The adapter data is emptied and the list notified before fetchCache, so deleted
			// files are no longer listed while the refresh runs.
			activity.fileValuesForAdapter.clear();
			activity.adapter.notifyDataSetChanged();
			activity.fetchCache(MyConstants.ALERT_TITLE_REFRESH,MyConstants.ALERT_MSG_REFRESH);
			
			// The date is formatted with the default locale's date-time style. The same string is
			// what initJunkVal shows later.
			String mydate =DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
			SharedPreferences.Editor edit = sp.edit();
			
			edit.putString(MyConstants.SP_CLEAN_DATE,mydate);
			
			edit.apply();
			
			cleanDate.setText(mydate);
			cleanDate.setVisibility(View.VISIBLE);
			infoContainer.setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
			
		
			
		
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			deletingVal.setText(values[0]);//file being deleted
			// Two values carry the file name plus a percent; a single value would update only the
			// name. doInBackground always sends two.
			if(values.length==2)
			{
				progressBar.setProgress(Integer.parseInt(values[1]));
			}
			
		}
	
		
		
		@Override
		protected Void doInBackground(Integer... params) {
			ArrayList<FileValues> tempListValues = null;
			
			if(params[0]==MyConstants.TYPE_SYSTEM_CACHE)
			{
				tempListValues= activity.fileValues;
				toastText = MyConstants.SYSTEM_CACHE_DELETED;
			}
			else if(params[0]==MyConstants.TYPE_MEDIA_CACHE)
			{
				tempListValues= activity.fileValuesThumbnails;
				toastText=MyConstants.MEDIA_CACHE_DELETED;
			}
			
			// With size 4 the published percents are 0, 25, 50 and 75; the bar never reaches 100
			// inside the loop and is hidden in onPostExecute.
			int size = tempListValues.size();
			for(int i=0;i<size;i++)
			{
				
				FileValues tempValue=tempListValues.get(i);
				// Progress is published before the delete, so the label names the file about to be
				// removed.
				publishProgress(tempValue.fileName,(""+(i*100)/size)); 
				File tempFile=new File(tempValue.filePath);
				tempFile.delete();
				
				try{
				// A 40 ms pause per file means 100 files take at least 4 seconds.
				Thread.sleep(40);
				}catch (Exception e){}
				
				
			}
			return null;
		}
		
	}
	private class BrowserCleaner extends AsyncTask<Void,Void,Void>{
	SweetAlertDialog progressDialog;
	/**
	 * Set only when one of the clear calls throws; onPostExecute uses it to choose the toast text.
	 */
	boolean failed;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog cannot be cancelled by the user and stays up until onPostExecute
			// closes it.
			progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
			progressDialog.setTitleText("Очистка");
			progressDialog.setCancelable(false);
			progressDialog.setContentText("Удаление истории и кэша браузера \nПожалуйста, подождите");
			
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try{
				// Keeps the dialog up at least about 1 s. An exception from either clear call is
				// reported by the toast in onPostExecute.
				Thread.sleep(1000);
				Browser.clearHistory(getActivity().getContentResolver());
				Browser.clearSearches(getActivity().getContentResolver());
			}catch(Exception e){failed = true;}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			progressDialog.cancel();
			Toast.makeText(getActivity(), failed ? "Не удалось удалить данные браузера" : "Данные браузера успешно удалены", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Writes the toggle state under SP_AUTO_CLEAN; apply() saves asynchronously.
		SharedPreferences.Editor edit = sp.edit();
		
		
		edit.putBoolean(MyConstants.SP_AUTO_CLEAN,isChecked);
		edit.apply();
		
	}
	
	
	
	

}
