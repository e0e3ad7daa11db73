/*
 * Shows the customer service phone list, one row per VelritoCsPhoneInfo, and recycles rows through
 * a ViewHolder. Row views and ids are resolved by resource name at runtime. The text size is
 * scaled from the screen size given at construction.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;

import java.util.List;

/**
 * Rows of the customer service phone list: the area and its number. The cancel row the screens
 * append has an empty number and shows only its text.
 */
public class VelritoCsPhoneAdapter extends BaseAdapter {
	private Context context;
	private int height;
	private int width;
	private List<VelritoCsPhoneInfo> list;

	public VelritoCsPhoneAdapter(Context context, int height, int width, List<VelritoCsPhoneInfo> list) {
		this.context = context;
		this.height = height;
		this.width = width;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows; getItem and getView use the list without a check because they
		// are only asked for positions below this count.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VelritoCsPhoneInfo info = list.get(position);
		ViewHolder holder;
		// Layout and view ids are looked up by name, as in the other adapters.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, getId("velrito_cs_phone_item", "layout"), null);
			holder.area = (TextView) convertView.findViewById(getId("eff_cs_phone_area", "id"));
			holder.phone = (TextView) convertView.findViewById(getId("eff_cs_phone_number", "id"));
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its holder in its tag, so the name lookups run once for each
			// row created.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.area.setText(info.getArea());
		holder.phone.setText(info.getPhoneNumner());
		// Visibility is set on every bind because a recycled row may last have shown the cancel
		// row.
		holder.phone.setVisibility("".equals(info.getPhoneNumner()) ? View.GONE : View.VISIBLE);

		// Text is sized from the short side of the screen.
		float textSize = (height > width ? width : height) * 0.041666668f;
		holder.area.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return convertView;
	}

	private int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private class ViewHolder {
		public TextView area;
		public TextView phone;
	}
}
