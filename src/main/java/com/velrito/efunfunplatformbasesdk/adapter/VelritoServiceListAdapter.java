/*
 * Feeds a list of server entries to an Android list for the change-service activity, one text row
 * per entry showing the server's name. Each row is inflated from a layout looked up by name at
 * runtime, and its text view is kept in a holder stored in the view's tag, so recycled rows skip
 * the lookup. Row and text sizes come from screen dimensions read through activity.su, using one
 * of two sets of fractions chosen by orientation.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.ui.VelritoChangeServiceActivity;

import java.util.List;

public class VelritoServiceListAdapter extends BaseAdapter {
	private VelritoChangeServiceActivity activity;
	private List<VelritoServerInfo> serverInfos;

	public VelritoServiceListAdapter(
			VelritoChangeServiceActivity velritoChangeServiceActivity,
			List<VelritoServerInfo> userServices) {
		activity = velritoChangeServiceActivity;
		this.serverInfos = userServices;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for one.
		return serverInfos != null ? serverInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reads the caller's list directly, so position must be below its current size.
		VelritoServerInfo serverInfo = serverInfos.get(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, activity.getResources()
					.getIdentifier("velrito_services_item", "layout",
							activity.getPackageName()), null);
			holder.service = (TextView) convertView.findViewById(activity
					.getResources()
					.getIdentifier("eff_service", "id",
							activity.getPackageName()));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.service.setText(serverInfo.getName());
		// Only rows after the first get this background; row 0 clears it, so a recycled view does
		// not carry it into row 0.
		if (position != 0) {
			holder.service.setBackgroundResource(activity.getResources()
					.getIdentifier("eff_hot_service", "drawable",
							activity.getPackageName()));
		} else {
			holder.service.setBackgroundResource(0);
		}

		// A screen taller than it is wide takes the first branch, and a square screen falls to the
		// second. For a 720-pixel-wide portrait screen the text is 720 × 0.041666668 = 30 pixels,
		// and a 720-pixel-high landscape screen also gives 30.
		if (activity.su.getScreenHeight() > activity.su.getScreenWidth()) {
			activity.su.setViewLayoutParams(holder.service, 0.41111112f,
					0.0671875f);
			holder.service.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.su.getScreenWidth() * 0.041666668f);
		} else {
			activity.su.setViewLayoutParams(holder.service, 0.23125f,
					0.119444445f);
			holder.service.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.su.getScreenHeight() * 0.041666668f);
		}

		return convertView;
	}

	/**
	 * Holds the row's text view so getView finds it again through the view's tag.
	 */
	private class ViewHolder {

		public TextView service;

	}
}
