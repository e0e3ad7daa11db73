/*
 * Fills a list view with payment options, sizing each row from the stored height and width and
 * showing each option's logo. getView inflates or reuses a row, points the shared viewHolder at
 * it, lays it out by orientation, then calls downloadLogo. downloadLogo shows a logo already
 * cached under payLogoPath, or else starts an ImgDownloaderTask. That task downloads and scales
 * the image off the UI thread, writes it to payLogoPath, then sets the bitmap and calls
 * notifyDataSetChanged so the next pass reads the cached file. Layouts and ids are resolved by
 * name at run time and must exist in the host package.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.FileHelper;
import com.velrito.exception.SDNotEnouchSpaceException;
import com.velrito.exception.SDUnavailableException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

public class ObvaNiaItemAdapter extends VelritoBaseAdapter {
	
	public String TAG = "ObvaNiaItemAdapter";
	private List<ObvaNiaEntry> list;
	/**
	 * Logo cache directory, always ending in a slash. It is reassigned on every downloadLogo call
	 * and is read by the download task when saving and checking files.
	 */
	private String payLogoPath;
	
	// 构造函数
	public ObvaNiaItemAdapter(Context context, List<ObvaNiaEntry> list,
			int height, int width) {
		super(context, height, width);
		this.list = list;
		payLogoPath = Environment.getExternalStorageDirectory()
		.getAbsolutePath()
		+ "/velrito/"
		+ "NAYSQ"
		+ "/";
		File saveFileDir = new File(payLogoPath);
		if(!saveFileDir.exists()) {
			saveFileDir.mkdirs();
		}
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * One holder shared by getView and the helpers it calls. getView points it at the current row
	 * before setLandScape, setVertical, setPayTypeText and downloadLogo read it, so those helpers
	 * only make sense when called from inside getView.
	 */
	private ViewHolder viewHolder = new ViewHolder();
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// attachToRoot is false because the list view attaches the row itself.
			convertView = LayoutInflater.from(context).inflate( 
				context.getResources().getIdentifier("velrito_payitem_layout", "layout", context.getPackageName()),
				parent,false);
			viewHolder = new ViewHolder();
			viewHolder.rootLayout = (LinearLayout) convertView.findViewById(
					context.getResources().getIdentifier("eff_newpay_itemroot", "id", context.getPackageName()));
			viewHolder.payType = (TextView) convertView.findViewById(
					context.getResources().getIdentifier("eff_newpay_name", "id", context.getPackageName()));
			viewHolder.logo = (ImageView) convertView.findViewById(
					context.getResources().getIdentifier("eff_logo_newpay", "id", context.getPackageName()));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A taller-than-wide area uses portrait sizing; equal height and width fall to landscape.
		if (height > width) {
			setVertical(position);
		} else {
			setLandScape(position);
		}
		
		downloadLogo(position);
		
		return convertView;
	}
	
	protected void setLandScape(int position) {
		
		setPayTypeText(position);
		
		// Type 1 entries show only the logo; every other type shows the text too.
		if(list.get(position).getType() == 1) {
			viewHolder.payType.setVisibility(View.GONE);
		} else {
			viewHolder.payType.setVisibility(View.VISIBLE);
		}
		
		// 设置控件属性
		setViewLayoutParams(viewHolder.rootLayout,
				width * 96 / 100,
				height * 1 / 7);
		// Sizes are integer fractions of the area. For width 1920 and height 1080, the row is
		// 1843x154, the text is 576x154 and the logo is 154 high.
		setViewLayoutParams(viewHolder.payType,
				width * 30 / 100,
				height * 1 / 7);
		setViewLayoutByHeight(viewHolder.logo, height * 1 / 7);
		
	}

	/**
	 * 设置支付类别显示文本
	 */
	private void setPayTypeText(int position) {
		// Only type 0 entries get text, picked by gold code. An unmatched code leaves whatever
		// text a reused row already had.
		if(list.get(position).getType() == 0) {
		if("card".equals(list.get(position).getGold_code())) {
			viewHolder.payType.setText(getVelritoResString("eff_paytype_card"));
		}
		if("mpoint".equals(list.get(position).getGold_code())) {
			viewHolder.payType.setText(getVelritoResString("eff_paytype_mpoint"));
		}
		if("online".equals(list.get(position).getGold_code())) {
			viewHolder.payType.setText(getVelritoResString("eff_paytype_online"));
		} 
		if("creditcard".equals(list.get(position).getGold_code())) {
			viewHolder.payType.setText(getVelritoResString("eff_paytype_creditcard"));
		}
		if("atm".equals(list.get(position).getGold_code())) {
			viewHolder.payType.setText(getVelritoResString("eff_paytype_atm"));
		}
		}
	}

	public void setVertical(int position) {
		// 设置支付类别文本
		setPayTypeText(position);
		
		if(list.get(position).getType() == 1) {
			viewHolder.payType.setVisibility(View.GONE);
		} else {
			viewHolder.payType.setVisibility(View.VISIBLE);
		}
		
		// 设置控件属性
		setViewLayoutParams(viewHolder.rootLayout,
				width * 96 / 100,
				height * 104 / 1280);
		// Heights scale by 104/1280. For a 720x1280 area, the row is 691x104, the text is 288x104
		// and the logo is 104 high.
		setViewLayoutParams(viewHolder.payType,
				width * 40 / 100,
				height * 104 / 1280);
		setViewLayoutByHeight(viewHolder.logo, height * 104 / 1280);
	}

	private class ViewHolder {
		public LinearLayout rootLayout;
		public TextView payType;
		public ImageView  logo;
	}

	class ImgDownloaderTask extends AsyncTask<Object, Object, Bitmap> {
		/**
		 * A weak reference lets the ImageView be collected if its row goes away before the
		 * download ends.
		 */
		private WeakReference<ImageView> imageViewReference;
		private String path;
		private int position;
		ImageView image;

		public ImgDownloaderTask(ImageView imageView, String path,
				int position) {
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.path = path;
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			image = imageViewReference.get();
			// Download, scaling and caching all run on the worker thread; any failure yields null.
			return downloadImg(path, position);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Nothing is shown when the view is gone or the download failed.
			if (image != null && result != null) {
				image.setImageBitmap(result);
				// Refreshes only once the file is saved; without it the refresh would download again.
				if (FileHelper.isFileExist(new File(payLogoPath, path.substring(path.lastIndexOf("/") + 1)))) {
					notifyDataSetChanged();
				}
			}
			super.onPostExecute(result);
		}
	}

	protected void setVertical() {
	}

	protected void setLandScape() {
	}

	/**
	 * The cache file name is the text after the last slash of pic_url, so a URL ending in
	 * /pay/card.png is saved as payLogoPath + card.png. Any exception is logged and null returned.
	 */
	private Bitmap downloadImg(String path, int position) {
		Bitmap bitmap = null;
		String fileName = payLogoPath + list.get(position).getPic_url().substring(list.get(position).getPic_url().lastIndexOf("/") + 1,
				list.get(position).getPic_url().length());
		try {
			URL url = new URL(path);
			bitmap = compressImg(url, fileName, position);

		} catch (Exception e) {
			VelritoLog.e(TAG, "download image is exception"
					+ e.toString());
		}
		return bitmap;
	}
	
	private Bitmap compressImg(URL url, String fileName, int position) {
		Bitmap scaledBitmap = null;
		try {
			Bitmap srcBitmap = BitmapFactory.decodeStream(
					url.openStream(), null, null);
			int w = srcBitmap.getWidth();
			int h = srcBitmap.getHeight();
			int fw,fh;
			// The shorter side becomes a sixth of height and the aspect ratio is kept. With height
			// 1080, a 400x200 image gets fh 180 and fw 180*400/200 = 360.
			if(w > h) {
				fh = height * 1 / 6;
				fw = fh * w / h;
			} else {
				fw = height * 1 / 6;
				fh = fw * h / w;
			}
			scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, fw, fh, true);
			byte[] imgBytes = VelritoSDKUtil
					.bitmapToBytes(scaledBitmap);
			try {
				File file = new File(fileName);
				// An existing file is never overwritten. Storage errors are only logged, and the
				// scaled bitmap is still returned for display.
				if (!FileHelper.isFileExist(file)) {
					FileHelper.writeFile(
							imgBytes,
							fileName);
				}
			} catch (SDUnavailableException e) {
				VelritoLog.e(TAG,
						"compressImg image is exception "
								+ e.toString());
			} catch (SDNotEnouchSpaceException e) {
				VelritoLog.e(TAG,
						"compressImg image is exception "
								+ e.toString());
			}
		} catch (IOException e) {
			VelritoLog
					.e("VelritoGameListAdapter",
							"compressImg image is exception "
									+ e.toString());
		}
		return scaledBitmap;
	}
	
	/**
	 * 下载图片
	 */
	private void downloadLogo(int position) {
		// External storage is used when available, otherwise an internal path. The shared
		// payLogoPath is updated either way, so tasks started later save there.
		if(FileHelper.isSdCardAvailable()) {
			payLogoPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/velrito/"
					+ "NAYSQ"
					+ "/";
		} else {
			payLogoPath = "./data/data/com.velrito.app/files/velrito/NAYSQ/";
		}
		File saveFileDir = new File(payLogoPath);
		if(!saveFileDir.exists()) {
			saveFileDir.mkdirs();
		}
		// Entries whose picture URL is blank after trimming get no logo work.
		if (!"".equals(list.get(position).getPic_url().trim())) {
			String icon_name = list.get(position).getPic_url().substring(list.get(position).getPic_url().lastIndexOf("/") + 1,
					list.get(position).getPic_url().length());
			File saveFile = new File(payLogoPath, icon_name);
			// A missing file starts an asynchronous download bound to this row's logo view. A
			// cached file is decoded right away on the calling thread.
			if (!FileHelper.isFileExist(saveFile)) {
				ImgDownloaderTask imgTask = new ImgDownloaderTask(
						viewHolder.logo, list.get(position).getPic_url().trim(),position);
				imgTask.execute();
			} else {
				Bitmap bm = BitmapFactory.decodeFile(payLogoPath + "/"
						+ icon_name);
				if (null != bm) {
					// Any image bitmap is cleared and the cached logo is drawn as the background.
					// Type 1 logos then fill the whole row, whose text is hidden.
					viewHolder.logo.setImageBitmap(null);
					viewHolder.logo
							.setBackgroundDrawable(new BitmapDrawable(context
									.getResources(), bm));
					if(list.get(position).getType()==1){
						viewHolder.logo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}
			}
		}
	}
	
}
