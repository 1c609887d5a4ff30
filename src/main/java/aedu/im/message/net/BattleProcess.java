/*
 * Routes battle and match packets addressed to the current user to Android broadcasts, choosing
 * the action from the integer "Type" field of the qkxb JSON payload. A packet is dropped without a
 * broadcast if it has no qkxb part, is addressed to someone else, lacks "Type" or arrives while
 * the application context is null. Every broadcast carries the raw JSON string in the "data"
 * extra.
 */
package aedu.im.message.net;

import aedu.im.packet.BasePacket;

import android.content.Intent;
import android.util.Log;

import cn.norrozo.rrt.enums.BettalMessageType;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.supersholar.message.MessageUtils;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleProcess {

	public static void process(BasePacket.Packet packet, IoSession io) {
		if (packet.getQkxb() == null)
			return;
		// The "to" field is compared with the current user's id turned into a string, so any other
		// recipient ends processing here.
		if (!packet.getTo().equals(
				MyApplication.getInstance().getCurrentUser().getId() + ""))
			return;
		String result = packet.getQkxb().getQkxbjson();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.has("Type")) {
				return;
			}
			int type = jsonObject.getInt("Type");
			if (MyApplication.context == null) {
				Log.e("BroadcastHelper", "BroadcastHelper null context");
				return;
			}
			Intent intent;
			// BATTLE_CONNECTION goes to the battle action only when MessageUtils says messages go
			// to the main screen; otherwise the same type falls into the next branch.
			if (type == BettalMessageType.BATTLE_CONNECTION.getValue()
					&& MessageUtils.isSendMessageToSupersholarMain()) {
				intent = new Intent("cn.norrozo.v1.ui.battle");
			} else if (type == BettalMessageType.BATTLE_CONNECTION.getValue()
					|| type == BettalMessageType.BATTLE_GLOBLE.getValue()
					|| type == BettalMessageType.BATTLE_SCHOOL.getValue()
					|| type == BettalMessageType.BATTLE_EMPTY.getValue()) {
				intent = new Intent("com.norrozo.vi.ui.BATTLE_CONNECTION");
			} else if (type == BettalMessageType.BATTLE_ANSWER.getValue()
					|| type == BettalMessageType.BATTLE_PROPERTY.getValue()
					|| type == BettalMessageType.BATTLE_RESULT.getValue()
					|| type == BettalMessageType.BATTLE_ESCAPE.getValue()) {
				intent = new Intent("com.norrozo.vi.ui.BATTLE_IN");
			} else if (type == BettalMessageType.MATCH_OWN.getValue() || type == BettalMessageType.MATCH_SUCCESS.getValue()) {
				if (MessageUtils.isSendMessageToSupersholarMain()) {
					intent = new Intent("cn.norrozo.v1.ui.battle");
				} else {
					// getInt throws JSONException when "category" is absent; the catch below then
					// swallows it and nothing is broadcast.
					if(jsonObject.getInt("category") == 1){
						intent = new Intent("com.norrozo.vi.ui.MATCH_KEY");
					}else{
						intent = new Intent("com.norrozo.vi.ui.BATTLE_CONNECTION");
					}
				}
			} else {
				// Any type not matched above is broadcast twice with the same JSON: first to
				// BATTLE_CONNECTION right here, then to MATCH_KEY after the chain.
				intent = new Intent("com.norrozo.vi.ui.MATCH_KEY");
				Intent intentFail = new Intent("com.norrozo.vi.ui.BATTLE_CONNECTION");
                intentFail.putExtra("data", result);
                MyApplication.context.sendBroadcast(intentFail);
			}
			intent.putExtra("data", result);
			MyApplication.context.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
