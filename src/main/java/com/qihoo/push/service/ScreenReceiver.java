/*
 * Listens, for PushService, to screen on/off and time-tick broadcasts and uses them as triggers to
 * reconnect the session worker once it has dropped.
 */
package com.qihoo.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.push.util.Logger;
import com.qihoo.push.util.NetworkUtil;

/**
 * This class is just for the SDK inner use(receiver screen event)
 */
final class ScreenReceiver extends BroadcastReceiver {
	/**
	 * push service
	 */
	final PushService service;

	/**
	 * Construct method
	 *
	 * @param service PushService
	 */
	ScreenReceiver(PushService service) {
		super();
		this.service = service;
	}

	/**
	 * @param context Context
	 * @param intent  Intent
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		Logger.info("PushService", "接收到开屏锁屏消息 Action:" + intent.getAction());
		// Reconnects only when the worker reports no connection and the network is available, so a
		// live session is left alone.
		if (!service.worker.isConnected() && NetworkUtil.isNetworkAvailable(context)) {
			Logger.info("PushService", "收到时间变化消息,重新启动");
			service.worker.reconnect();
		}
	}
}
