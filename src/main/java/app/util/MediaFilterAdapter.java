/*
 * Backs a list of filter names and marks the chosen filter by dimming its row and setting it
 * selected. A click turns the row position into a filter index, stores that index in the shared
 * settings and asks the library fragment to show matching contents. The selection is read from
 * settings when the adapter is built. filterNames must be assigned before the list asks for its
 * count or views.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.etablet.contentcreator.MainActivity;
import com.samsung.etablet.contentcreator.R;

public final class MediaFilterAdapter extends BaseAdapter {

	 public String[] filterNames;
	 Context context;
	 ViewHolder holder = null;
	 AppSettings settings;
	 int selectedIndex;

	 /**
	  * Starts from the stored index, so a rebuilt adapter shows the previous choice.
	  */
	 public MediaFilterAdapter(Activity activity) {
		 context = activity;
		 settings = AppSettings.getInstance();
		 selectedIndex = settings.selectedFilterIndex;
	 }

	 @Override
	 public int getCount() {
		 return filterNames.length;
	 }

	 @Override
	 public Object getItem(int position) {
		 return null;
	 }

	 @Override
	 public long getItemId(int position) {
		 Log.d("MediaFilterListAdapter", "@getItemId()");

		 return 0;
	 }
	 static final class ViewHolder {
		 TextView  label;
	 }

	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) {


		 if (convertView == null) {
			 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 holder = new ViewHolder();
			 /*
             row view to be used for each item on the ListView
             */
			 convertView = inflater.inflate(R.layout.filter_list_row, null);
			 holder.label =(TextView) convertView.findViewById(R.id.mediaFilterTxt);
			 convertView.setTag(holder);
		 } else {
			 holder = (ViewHolder) convertView.getTag();
		 }

		 // A recycled row keeps its old alpha and selection, so both are reset before the checks
		 // below decide whether to highlight it.
		 holder.label.setText(filterNames[position]);
		 holder.label.setAlpha(1f);
		 holder.label.setSelected(false);

		 // An index of -1 means nothing has been chosen yet, so the row whose name matches the
		 // first entry is highlighted.
		 if((selectedIndex == -1)&&filterNames[position].equalsIgnoreCase(filterNames[0]))
		 {
			 holder.label.setAlpha(0.4f);
			 holder.label.setSelected(true);
		 }
		 else {
			 // Otherwise the stored index is turned into a label, and any row with that name,
			 // ignoring case, is highlighted.
			 String selectedFilter = AppUtils.getSidLabel(selectedIndex,context);
			 if (selectedFilter != null && selectedFilter.equalsIgnoreCase(filterNames[position]))
			 {
				 holder.label.setAlpha(0.4f);
				 holder.label.setSelected(true);
			 }
		 }
		 convertView.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // The clicked row's own holder: the adapter's field holds the last row bound.
				 ViewHolder holder = (ViewHolder) v.getTag();
				 // The stored index is not always the position. With more than three names, row 0
				 // maps to 5. With a single name, the index is 2. With two names, rows 0 and 1 map
				 // to 1 and 2. In all other cases the index is the position, so in a two-name list
				 // a tap on row 1 stores 2.
				 selectedIndex = position;
				 if ((filterNames.length > 3) && (position == 0))
				 {
					 selectedIndex = 5;
				     holder.label.setSelected(true);
				 }
				 else if(filterNames.length == 1)
				 {
					 selectedIndex = 2;
				 }
				 else if (filterNames.length == 2)
				 {
					 if (selectedIndex == 0)
						 selectedIndex = 1;
					 else
						 selectedIndex = 2;
				 }
				 // Stored in the shared settings so the next adapter built picks up this choice.
				 settings.selectedFilterIndex = selectedIndex;

				 holder.label.setAlpha(0.4f);
				 holder.label.setSelected(true);

				 AppUtils.logElapsedTime("Step 1::Gallery::START::Content Filter");

				 ((MainActivity)context).libraryFragment.showContents(selectedIndex);
			 }
		 });

		 return convertView;
	 }
}
