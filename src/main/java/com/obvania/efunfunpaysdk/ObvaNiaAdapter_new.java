/*
 * Fills a list with purchase rows, each showing a money amount, an equals sign, a coin amount and
 * an optional bonus line, all taken by position from three parallel string arrays. getView
 * inflates or reuses a row found by resource name, fills its text, then sizes the row and its text
 * in pixels from screenW and screenH. The setters change those fields in place, so new sizes reach
 * only rows bound afterwards.
 */
package com.obvania.efunfunpaysdk;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ObvaNiaAdapter_new extends BaseAdapter {

	private Context context;
	private String[] coin_item;// 冒险币描述信息
	private String[] desc_item;// 冒险币赠送描述信息
	private String[] money_item;// 钱数信息
	private int screenH;
	private int screenW;
	private int orientation; // 方向

	public ObvaNiaAdapter_new(Context context, String[] coin_item, String[] desc_item, String[] money_item, int screenH, int screenW) {
		
		this.context = context;
		this.coin_item = coin_item;
		this.desc_item = desc_item;
		this.money_item = money_item;
		this.screenH = screenH;
		this.screenW = screenW;

	}

	@Override
	public int getCount() {

		// coin_item sets the row count. desc_item and money_item are read at the same index, so
		// each must be at least this long or getView throws ArrayIndexOutOfBoundsException.
		return coin_item.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, boxed, not the row's strings.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public int getScreenH() {
		return screenH;
	}

	public int getScreenW() {
		return screenW;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null){
			// A row is inflated only when no recycled view is offered. Passing parent with
			// attachToRoot false still gives the row layout params, which setViewLayoutParams
			// relies on.
			convertView = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier("velrito_googlepay_item", "layout", context.getPackageName()), parent, false);
			holder = new Holder();
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}

		holder.rootLayout = (LinearLayout) convertView.findViewById(context.getResources().getIdentifier("eff_google_item_root", "id", context.getPackageName()));
		holder.moneyText = (TextView) convertView.findViewById(context.getResources().getIdentifier("eff_google_item_money", "id", context.getPackageName()));
		holder.equalText = (TextView) convertView.findViewById(context.getResources().getIdentifier("eff_google_item_equal", "id", context.getPackageName()));
		holder.coinText = (TextView) convertView.findViewById(context.getResources().getIdentifier("eff_google_item_coin", "id", context.getPackageName()));
		holder.descText = (TextView) convertView.findViewById(context.getResources().getIdentifier("eff_google_item_coin_desc", "id", context.getPackageName()));
		LinearLayout deslayout = (LinearLayout) convertView.findViewById(context.getResources().getIdentifier("eff_google_item_coin_desc_linearlayout", "id", context.getPackageName()));

		//冒险币描述信息设置
		holder.coinText.setText(coin_item[position]);
		//冒险币赠送信息设置
		if (desc_item[position] == null || "".equals(desc_item[position]) || desc_item[position].isEmpty()) {
			deslayout.setVisibility(View.GONE);
		} else {
			// VISIBLE is set again because a recycled row may still be hidden from an earlier
			// position.
			deslayout.setVisibility(View.VISIBLE);
			holder.descText.setText(desc_item[position]);
		}
		//钱数显示设置
		holder.moneyText.setText(money_item[position]);
		holder.equalText.setText("=");
		
		// Sizes are integer pixels, multiplied before dividing so truncation happens once. With
		// screenW 1080 and screenH 1920 the row is 1080*96/100 = 1036 wide and 288 high.
		setViewLayoutParams(holder.rootLayout, screenW*96/100,screenH*15/100); 
		
		//UI 控件适配
		setViewLayoutParams(holder.moneyText, screenW*40/100,screenH*1/10); 
		setViewLayoutParams(holder.equalText, screenW*1/10,screenH*1/10); 
		setViewLayoutParams(holder.coinText, screenW*40/100,screenH*1/10); 
		
		// Width equal to height counts as portrait. Text sizes are raw pixels scaled from screenH:
		// landscape with screenH 1080 gives 51.84 px for money and coin, and portrait with screenH
		// 1920 gives 61.44 px.
		if (screenW > screenH) {//横屏状态
			holder.moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenH * (float) 0.048);
			holder.equalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenH * (float) 0.08);
			holder.coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenH * (float) 0.048);
			holder.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenH * (float) 0.03);
		} else {
			holder.moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenH * (float) 0.032);
			holder.equalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenH * (float) 0.06);
			holder.coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenH * (float) 0.032);
			holder.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenH * (float) 0.024);
		}
		
		return convertView;
	}

	public void setScreenH(int screenH) {
		this.screenH = screenH;
	}

	public void setScreenW(int screenW) {
		this.screenW = screenW;
	}

	/**
	 * Edits the view's existing params so their subclass still matches the parent. A view that has
	 * no params yields null here and throws.
	 */
	protected void setViewLayoutParams(View view, int width, int height) {
		android.view.ViewGroup.LayoutParams old = view.getLayoutParams();
		old.height = height;
		old.width = width;
		view.setLayoutParams(old);
	}
	
	class Holder {
		public LinearLayout rootLayout;
		public TextView moneyText;
		public TextView equalText;
		public TextView coinText;
		public TextView descText;
	}
}
