/*
 * Lists the junk files through the adapter owned by MainActivity, shows a styled empty view when
 * the list has nothing, and toasts a file's path on tap. The `activity` field is public and
 * nothing in this class assigns it, so it must hold the host before initAdapter or an item click
 * runs.
 */
package tortatec.apps.quickclean;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tortatec.apps.utils.FileValues;
import tortatec.apps.utils.MyConstants;

public class JunkFragment extends Fragment implements AdapterView.OnItemClickListener {

private Context context;
private ListView junkList;
public MainActivity activity;
@Override
	public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		
		View rootView = inflater.inflate(R.layout.junk_layout, container, false);
		context = getActivity();
		junkList = (ListView)rootView.findViewById(R.id.junkFilesList);
		// The empty view is shown while no adapter is set or the adapter has no items.
		junkList.setEmptyView(rootView.findViewById(R.id.empty));
		junkList.setOnItemClickListener(this);
		Typeface font1 = Typeface.createFromAsset(context.getAssets(), MyConstants.FONT_QUATTR);
		TextView empty = (TextView)rootView.findViewById(R.id.empty);
		empty.setTypeface(font1);
		
		return rootView;
	}
	/**
	 * Any exception is swallowed, such as a null junkList before onCreateView or a null activity,
	 * leaving the list without an adapter.
	 */
	public void initAdapter(){
		try{
		junkList.setAdapter(activity.adapter);
		}catch(Exception e){}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes activity.adapter directly; its item must be a FileValues, or the
		// cast throws.
		Toast.makeText(getActivity(), ((FileValues)activity.adapter.getItem(position)).filePath, Toast.LENGTH_SHORT).show();
		
	}


}
