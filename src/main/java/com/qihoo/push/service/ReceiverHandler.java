/*
 * Handles the delayed register message from PushServiceReceiver by building an AppInfo for the
 * receiver's own package and starting PushService with it.
 */
package com.qihoo.push.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.qihoo.push.model.AppInfo;
import com.qihoo.push.model.PushIntent;
import com.qihoo.push.util.ApkUtils;

/**
 * This class is just for the SDK inner use(receive and handle message)
 */
final class ReceiverHandler extends Handler {

	/**
	 * The current context object
	 */
	final PushServiceReceiver receiver;

	/**
	 * Construct method
	 *
	 * @param receiver PushServiceReceiver
	 */
	ReceiverHandler(PushServiceReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	/**
	 * @param msg Message
	 */
	@Override
	public void handleMessage(Message msg) {
		// Uses the context stored by the latest onReceive; without a context nothing is sent.
		if (msg.what == PushServiceReceiver.registerWhat && receiver.context != null) {
			Intent intent = new Intent(PushIntent.ACTION_PUSHSERVICE);
			intent.setPackage(receiver.context.getPackageName());
			String packageName = receiver.context.getPackageName();
			// The app id comes from the QHPUSH_APPID meta-data and the register id from ApkUtils,
			// both looked up by the same package name.
			String appId = ApkUtils.getMetaData(receiver.context, packageName, "QHPUSH_APPID");
			String registerId = ApkUtils.getRegisterIdForApp(receiver.context, packageName);

			AppInfo appInfo = new AppInfo(packageName, appId, registerId);
			appInfo.registerTime = System.currentTimeMillis();
			intent.putExtra("activeApp", appInfo);

			// No op or online extra is added, so PushService treats this as OpCode.START and reads
			// online as its default true.
			intent.putExtra("mode", PushConfig.isEnabled());
			receiver.context.startService(intent);
		}
	}
}
