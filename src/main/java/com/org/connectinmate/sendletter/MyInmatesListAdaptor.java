/*
 * List adapter that shows one row per JSON object, the row text being its first_name and last_name
 * fields joined by a space. Rows reuse a ViewHolder stored in the view tag, and
 * setAdapterNewValues replaces the whole backing list.
 */
package com.org.connectinmate.sendletter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.org.connectinmate.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyInmatesListAdaptor extends BaseAdapter {

	private LayoutInflater layoutIflater;
	private ArrayList<JSONObject> arrayListInmates;

	public MyInmatesListAdaptor(Context context) {
		layoutIflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arrayListInmates = new ArrayList<JSONObject>();
	}

	@Override
	public int getCount() {
		return arrayListInmates != null ? arrayListInmates.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		public TextView tvName;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int positon, View convertedView, ViewGroup root) {
		final ViewHolder inmateViewHolder;
		if (convertedView == null) {
			convertedView = layoutIflater.inflate(R.layout.layout_item_letter,
					null);
			inmateViewHolder = new ViewHolder();

			inmateViewHolder.tvName = (TextView) convertedView
					.findViewById(R.id.tv_item_letter_name);

			convertedView.setTag(inmateViewHolder);
		} else {
			inmateViewHolder = (ViewHolder) convertedView.getTag();
			// A reused row is blanked first, so if the name lookup below throws, the row shows
			// nothing rather than an earlier entry's name.
			inmateViewHolder.tvName.setText("");

		}
		// A missing first_name or last_name makes getString throw JSONException, which is
		// swallowed, leaving the row blank.
		try {
			inmateViewHolder.tvName.setText(arrayListInmates.get(positon)
					.getString("first_name")
					+ " "
					+ arrayListInmates.get(positon).getString("last_name"));

		} catch (Exception e) {
		}

		return convertedView;
	}

	/**
	 * Clears and refills the same list instance, so later getCount and getView calls see only the
	 * new entries and none from an earlier call.
	 */
	public void setAdapterNewValues(final ArrayList<JSONObject> inmateArrayList) {
		if (arrayListInmates != null) {
			arrayListInmates.clear();
		}
		arrayListInmates.addAll(inmateArrayList);
	}
}
