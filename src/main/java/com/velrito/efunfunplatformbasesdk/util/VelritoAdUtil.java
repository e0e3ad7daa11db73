/*
 * Sends an attribution request through VelritoAdAction on a repeating timer, and stops once the
 * action's observer callback reports success or the attempts run out. After stopping, it records a
 * flag in SharedPreferences so that later calls skip the work. The flow starts with sendAdRequest,
 * which registers this instance as the action's observer and schedules AdTask. AdTask sends
 * through the shared action and counter, and update() watches for the success response. Both paths
 * set isSend before calling stopAdTask, because stopAdTask does nothing unless that flag is set.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoAdAction;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class VelritoAdUtil implements Observer {

	private static VelritoAdUtil velritoAdUtil;
	private static int count = 0;
	private static final int maxTimes = 3;
	private final String tag = "VelritoAdUtil";
	private VelritoAdAction action;
	private String VELRITO = "velrito";
	private Context context;
	private boolean isSend;
	private Timer timer;// 定时器

	private VelritoAdUtil() {
		// The timer runs as a daemon thread. It is created only here and nulled after stopping, so
		// once stopped, this instance never schedules again.
		timer = new Timer(true);
	}

	public static VelritoAdUtil getInstance() {
		if (velritoAdUtil == null) {
			velritoAdUtil = new VelritoAdUtil();
		}
		return velritoAdUtil;
	}

	/**
	 * 查看安装是否已经被发送到后台，是则不在执行
	 * 
	 * @return
	 */
	private boolean isSendSuccess(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(VELRITO, context.MODE_PRIVATE);
		return preferences.getBoolean("isSend", false);
	}

	/**
	 * 停止定时发送并记录已发送状态
	 * 
	 * @param context
	 */
	private void stopAdTask(Context context) {
		// The timer is nulled at the end of this block, so any later call does nothing.
		if (isSend && timer != null) {
			timer.cancel();
			count = 0;
			SharedPreferences preferences = context.getSharedPreferences(VELRITO, context.MODE_PRIVATE);
			preferences.edit().putBoolean("isSend", true).commit();
			timer = null;
		}
	}

	/**
	 * 统计归因数据
	 * 
	 * @param context
	 */
	public void sendAdRequest(Context context) {
		String machineCode = VelritoSDKUtil.getMachineCode(context);
		action = new VelritoAdAction(context);
		action.addObserver(this);
		this.context = context;
		// If the preference flag is already true, nothing is scheduled.
		if (!isSendSuccess(context))
			if (timer != null) {
				// The first run is immediate (delay 0), then runs repeat every 1*60*60*1000 =
				// 3,600,000 ms, which is one hour.
				timer.schedule(new AdTask(context, machineCode), 0, 1 * 60 * 60 * 1000);
			}
	}

	class AdTask extends TimerTask {
		private Context context;

		private String machineId;

		public AdTask(Context context, String machineId) {
			this.context = context;
			this.machineId = machineId;
		}

		@Override
		public void run() {
			// With maxTimes 3, the runs at hour 0, 1 and 2 each send a request. The run at hour 3
			// sees count 3 and stops the timer.
			if (count < maxTimes) {
				count++;
				action.sendAdAction(machineId);
			} else {
				isSend = true;
				stopAdTask(context);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		Form form = (Form) data;
		// Only a request type of 21 with a code of 1000 stops the task, and every other form is
		// ignored. A non-numeric code makes Integer.valueOf throw NumberFormatException.
		if (form.getRequestType() == 21) {
			String code = form.getData().get("code").toString();
			if (Integer.valueOf(code) == 1000) {
				isSend = true;
				stopAdTask(context);
			}
		}
	}

}
