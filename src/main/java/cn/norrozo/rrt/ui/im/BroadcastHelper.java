/*
 * Static helpers that wrap data in an Intent and broadcast it through MyApplication.context. Each
 * method logs an error and sends nothing when that context is null. The "type" value, usually one
 * of the int fields here, travels inside a "data" bundle. The exception is
 * sendBroadcastToInBattle, which puts a text string under "data".
 */
package cn.norrozo.rrt.ui.im;

import android.content.Intent;
import android.os.Bundle;

import cn.norrozo.rrt.ui.MyApplication;

import com.umeng.common.Log;

import java.io.Serializable;

/**
 * @描述 广播消息发送
 * 
 * 
 */
public class BroadcastHelper {

	/**
	 * Codes written under "type"; BaseChatMain.handleBundleData treats 1, the MESSAGE value, as an
	 * incoming packet.
	 */
	public static int RECONNECT = -1;
	public static int LOGIN = 0;
	public static int MESSAGE = 1;
	public static int NOTIFY = 3;
	public static int IOSESSION = 4;

	public static void sendBroadcast(String sdata, int type) {
		Intent intent = new Intent("com.norrozo.im.UPDATE_MESSAGE_TOP");
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("msg", sdata);
		intent.putExtra("data", bundle);
		if (MyApplication.context == null) {
			Log.e("BroadcastHelper", "BroadcastHelper null context");
		} else {
			// setPackage limits delivery to receivers in this app's own package.
			intent.setPackage(MyApplication.context.getPackageName());
			MyApplication.context.sendBroadcast(intent);
		}
	}

	public static void sendBroadcastToInBattle(int type, String action) {
		Intent intent = new Intent(action);
		// For example, type 3 gives the text "{Type:3}".
		String data = "{Type:" + type +"}";
		intent.putExtra("data", data);
		if (MyApplication.context == null) {
			Log.e("BroadcastHelper", "BroadcastHelper null context");
		} else {
			MyApplication.context.sendBroadcast(intent);
		}

	}

	/**
	 * A String argument such as "" picks the String overload above, not this one. object must
	 * implement Serializable or the cast throws ClassCastException.
	 */
	public static void sendBroadcast(Object object, int type) {
		if (MyApplication.context == null) {
			Log.e("BroadcastHelper", "BroadcastHelper null context");
		} else {
			Intent intent = new Intent("com.norrozo.im.UPDATE_MESSAGE_TOP");
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putSerializable("obj", (Serializable) object);
			intent.putExtra("data", bundle);
			intent.setPackage(MyApplication.context.getPackageName());
			MyApplication.context.sendBroadcast(intent);
		}
	}

	public static void sendMessageBroadcast(Bundle bundle, int type) {
		if (MyApplication.context == null) {
			Log.e("BroadcastHelper", "BroadcastHelper null context");
		} else {
            Intent intent = new Intent("com.norrozo.v1.ui.SEND_MESSAGE");
            intent.putExtra("data", bundle);
            MyApplication.context.sendBroadcast(intent);
		}
	}

	public static void sendBroadcast(Bundle bundle, int type) {
		if (MyApplication.context == null) {
			Log.e("BroadcastHelper", "BroadcastHelper null context");
		} else {
			Intent intent = new Intent("com.norrozo.im.UPDATE_MESSAGE_TOP");

			// Writes "type" into the caller's own bundle, which keeps it afterwards.
			bundle.putInt("type", type);
			intent.putExtra("data", bundle);
			intent.setPackage(MyApplication.context.getPackageName());
			MyApplication.context.sendBroadcast(intent);
		}
	}
}
