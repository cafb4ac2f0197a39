// Stand-in for the Gexin push SDK, which can't be had here: only the members the app calls.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Gexin (getui) push SDK. The real SDK connects to its push service, gets a
 * client id for this install and hands it, and later each pass-through message, to the app's
 * receiver as a broadcast with the action "com.igexin.sdk.action." + the app id of the manifest
 * meta-data PUSH_APPID, and the extras "action" = 10002 with "clientid" (String), or
 * "action" = 10001 with "payload" (byte[]).
 * This stand-in makes the client id itself (kept across starts) and sends the same broadcasts.
 * No push server is reached, so payloads come only through {@link #deliverPayload}.
 */
public class MessageManager {
	private static final String TAG = "MessageManager";
	private static final int GET_MSG_DATA = 10001;
	private static final int GET_CLIENTID = 10002;
	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	/**
	 * Starts push for this app: the client id reaches the app's receiver.
	 */
	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
		String clientId = sp.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", clientId).commit();
		}
		Bundle extras = new Bundle();
		extras.putInt("action", GET_CLIENTID);
		extras.putString("clientid", clientId);
		send(context, extras);
	}

	/**
	 * Delivers one pass-through message to the app's receiver, as the push service would.
	 */
	public static void deliverPayload(Context context, String payload) {
		Bundle extras = new Bundle();
		extras.putInt("action", GET_MSG_DATA);
		extras.putByteArray("payload", payload.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		send(context, extras);
	}

	private static void send(Context context, Bundle extras) {
		Object appId = null;
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			appId = metaData == null ? null : metaData.get("PUSH_APPID");
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (appId == null) {
			Log.w(TAG, "no PUSH_APPID meta-data in the manifest: nothing delivered");
			return;
		}
		Intent intent = new Intent("com.igexin.sdk.action." + appId);
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}
}
