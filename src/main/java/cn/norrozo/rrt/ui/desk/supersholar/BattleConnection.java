/*
 * Runs the waiting screen before a quiz battle, showing the current user and the opponent and then
 * launching InBattle once both sides are ready. The "type" extra chooses the start: room mode
 * loads room questions, global or school mode sends a match request over the IoSession, and an
 * invitation with an "id" loads questions and messages the opponent. Replies arrive as JSON
 * broadcasts that BattleConnectionReceiver dispatches by "Type". The question list and the
 * isConnection flag are filled independently, and whichever arrives last calls startRoomBattle. A
 * handler counts timer messages and leaves the screen after totalTime of them.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import aedu.im.packet.BasePacket;
import aedu.im.packet.QKXB;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ExerciseModel;
import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.data.bean.User;
import cn.norrozo.rrt.enums.BattleType;
import cn.norrozo.rrt.enums.BettalMessageType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.supersholar.message.MessageUtils;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.ui.im.Connection;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.ui.widget.MyTimer;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleConnection extends BaseUMActivity {

	/**
	 * Broadcast action the receiver is registered for; senders must put the JSON message in a
	 * "data" extra.
	 */
	public static final String ACTION_BATTLE_CONNECTION = "com.norrozo.vi.ui.BATTLE_CONNECTION";
	private CircleImageView myHead;
	private TextView myName;
	private TextView myJifen;
	private CircleImageView opponentHead;
	private TextView opponentName;
	private TextView opponentJifen;
	private ImageLoadUtil utils = null;
	private User myUser;
	private User opponentUser;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BattleConnectionReceiver receiver;
	/**
	 * Taken from a successful question response and handed to InBattle as "challengeId".
	 */
	private String challengeId;
	/**
	 * Holds a BattleType value from the intent, or -1 when the extra is missing; the invitation
	 * branch may remap it from "category".
	 */
	private int type = 0;
	/**
	 * Room id, invitation id, or the "_id" from a MATCH_OWN message; set to "" right after a match
	 * request is written.
	 */
	private String id;
	private String pwd;
	/**
	 * Questions for the battle; startRoomBattle returns without doing anything while this is null
	 * or empty.
	 */
	private List<ExerciseModel> list;
	/**
	 * Set once a BATTLE_CONNECTION message arrives; question callbacks only launch the battle when
	 * it is already true.
	 */
	private boolean isConnection;
	// 是否为重新挑战
	private boolean isAgain;
	private MyTimer myTimer;
	/**
	 * Counts messages the handler has received.
	 */
	private int time = 0;
	// 等待总时间
	private int totalTime = 30;
	/**
	 * Each message adds one to time; when time reaches totalTime (the 30th message with the
	 * default) the timer stops, and setBack runs only if this screen is the top activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			time++;
			if (time >= totalTime) {
				stopTimer();
				if (BattleConnection.class.getName().equals(
						Tools.getTopActivityName(BattleConnection.this))) {
					setBack();
				}

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * initView must run before initData, which writes into the views; the receiver is registered
	 * first so replies to requests sent from initData are caught.
	 */
	@Override
	protected void onCreate() {
		this.setContentView(R.layout.battle_connection);
		utils = new ImageLoadUtil(this, R.drawable.default_head);
		receiver = new BattleConnectionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BATTLE_CONNECTION);
		registerReceiver(receiver, filter);
		myTimer = new MyTimer(handler);
		initView();
		initData();
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		// 初始化本人信息
		SuperSholarUserModel userModel = MyApplication.getInstance()
				.getSuperSholarUser();
		// Built from the super scholar profile plus the current user's id as rrtUserId, and passed
		// to InBattle as "myuser".
		myUser = new User();
		myUser.rrtUserId = "" + MyApplication.getInstance().getCurrentUser().getId();
		myUser.Integral = userModel.Integral;
		myUser.UserFace = userModel.UserFace;
		myUser.UserId = userModel.UserId;
		myUser.UserName = userModel.UserName;
		utils.display(myHead, userModel.UserFace);
		myName.setText(userModel.UserName);
		myJifen.setText(userModel.Integral + "");
		Intent intent = getIntent();
		// May be null for global or school matching; a MATCH_SUCCESS message fills it in later.
		opponentUser = (User) intent.getSerializableExtra("user");
		initOppoentUser();
		type = intent.getIntExtra("type", -1);
		if (type == BattleType.ROOM.getType()) {
			id = intent.getStringExtra("id");
			pwd = intent.getStringExtra("key");
			initQuestions(id, pwd);
		} else if (type == BattleType.GLOBLE.getType()) {
			initOppoent(BettalMessageType.BATTLE_GLOBLE.getValue());
		} else if (type == BattleType.SCHOOL.getType()) {
			initOppoent(BettalMessageType.BATTLE_SCHOOL.getValue());
		} else if (intent.hasExtra("id")) {
			id = intent.getStringExtra("id");
			int category = intent.getIntExtra("category", -1);
			if (category == 2) {
				type = BattleType.GLOBLE.getType();
			} else if (category == 3) {
				type = BattleType.SCHOOL.getType();
			} else if (category == 1) {
				type = BattleType.ROOM.getType();
			}
			if (!TextUtils.isEmpty(id)) {
				// Reads opponentUser.UserId, so the invitation intent needs a "user" extra.
				initQuestions(true);
			}
			startTimer();
		}

	}

	/**
	 * 显示对手信息
	 */
	private void initOppoentUser() {
		// Returns when there is no opponent yet; each view is checked separately before it is
		// written.
		if (opponentUser == null || opponentUser == null) {
			return;
		}
		if (opponentName != null) {
			opponentName.setText(opponentUser.UserName);
		}
		if (opponentJifen != null) {
			opponentJifen.setText(opponentUser.Integral + "");
		}
		if (opponentHead != null) {
			utils.display(opponentHead, opponentUser.UserFace);
		}
	}

	/**
	 * 开始服务器匹配
	 */
	private void initOppoent(int type) {
		// Builds {Type, SchoolId for school mode, Content:{user fields}} as JSON and sends it in a
		// QKXB packet to "MessageServer". The server answers through the receiver with MATCH_OWN,
		// MATCH_SUCCESS, BATTLE_EMPTY or MATCH_FAILURE.
		Map<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("Type", type);
		if (type == BettalMessageType.BATTLE_SCHOOL.getValue()) {
			// A school id of 0 shows a toast and returns before anything is sent.
			if (MyApplication.getInstance().getCurrentUser().getSchoolid() == 0) {
				Toast.showCustomToast(this, "你未加入任何班级", 1000);
				return;
			} else {
				tempMap.put("SchoolId", MyApplication.getInstance()
						.getCurrentUser().getSchoolid());
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", MyApplication.getInstance().getCurrentUser().getId());
		SuperSholarUserModel userModel = MyApplication.getInstance()
				.getSuperSholarUser();
		// Without a profile, Content carries only UserId.
		if (userModel != null) {
			map.put("QKXBUserId", userModel.UserId);
			map.put("UserFace", userModel.UserFace);
			map.put("UserName", userModel.UserName);
			map.put("Integral", userModel.Integral);
		}
		tempMap.put("Content", map);
		IoSession session = Connection.getSession();
		if (session != null) {
			BasePacket.Packet.Builder packetbuilder = BasePacket.Packet
					.newBuilder();
			packetbuilder.setFrom(""
					+ MyApplication.getInstance().getCurrentUser().getId());
			packetbuilder.setTo("MessageServer");
			QKXB.QKXBPacket.Builder buider = QKXB.QKXBPacket.newBuilder();
			buider.setQkxbjson(JasonParsons.parseToString(tempMap));
			packetbuilder.setQkxb(buider);
			BasePacket.Packet packet = packetbuilder.build();
			session.write(packet);
			id = "";
		} else {
			Toast.showShortToast(this, "对战创建失败，请重试!");
			BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
		}
	}

	/**
	 * 获取试题列表
	 */
	private void initQuestions(final boolean isSendMessageToConnection) {
		// The URL is filled with type, id, own UserId and opponent UserId. In the callback an
		// error toast appears when status is not 200 and a list is present; otherwise a non-empty
		// list continues and a null or empty one shows the same toast.
		String url = String.format(UrlConst.GET_Betall_Question, "" + type, id,
				"" + myUser.UserId, "" + opponentUser.UserId);
		HttpRequest request = new HttpRequest(this);
		request.get(url, ExerciseModel.ExerciseResult.class,
				new RequestResultCallBack() {
					@Override
					public void onResult(int code, Object object) {
						if (object != null) {
							ExerciseModel.ExerciseResult result = (ExerciseModel.ExerciseResult) object;
							if (result.status != 200
									&& result.questionList != null) {
								Toast.showShortToast(BattleConnection.this,
										getString(R.string.get_question_fail));
							} else {
								list = result.questionList;
								if (list != null && list.size() > 0) {
									challengeId = result.challengeId + "";
									// True on the invitation path: BATTLE_ACCEPT is sent unless
									// isAgain, then BATTLE_CONNECTION. False on the MATCH_SUCCESS
									// path, which sends nothing here.
									if (isSendMessageToConnection) {
										if (!isAgain) {
											MessageUtils.sendMessageToOpponentUser(
													BettalMessageType.BATTLE_ACCEPT.getValue(), opponentUser.rrtUserId);
										}
										MessageUtils.sendMessageToOpponentUser(
												BettalMessageType.BATTLE_CONNECTION.getValue(),
												opponentUser.rrtUserId);
									}
									// If the opponent's connection message has not arrived yet,
									// the receiver's BATTLE_CONNECTION branch starts the battle
									// instead.
									if (isConnection) {
										startRoomBattle();
									}
								} else {
									Toast.showShortToast(BattleConnection.this,
											getString(R.string.get_question_fail));
								}
							}
						}
					}
				});
	}

	/**
	 * 获取房间试题列表
	 */
	private void initQuestions(String roomId, String password) {
		// Slots are filled with a fixed "2", the room id, own UserId, opponent UserId and the
		// password.
		String url = String.format(
				UrlConst.GET_Betall_Room_Question,
				"2",
				roomId,
				""
						+ MyApplication.getInstance().getSuperSholarUser().UserId,
				"" + opponentUser.UserId, password);
		Log.e("initQuestions", url);
		HttpRequest request = new HttpRequest(this);
		request.get(url, ExerciseModel.ExerciseResult.class,
				new RequestResultCallBack() {
					@Override
					public void onResult(int code, Object object) {
						if (object != null) {
							ExerciseModel.ExerciseResult result = (ExerciseModel.ExerciseResult) object;
							if (result.status != 200
									&& result.questionList != null) {
								Toast.showShortToast(BattleConnection.this,
										getString(R.string.get_question_fail));
							} else {
								list = result.questionList;
								if (list != null && list.size() > 0) {
									challengeId = result.challengeId + "";
									// Room questions are loaded, so the opponent is told this side
									// is connected.
									sendTypeToService();
									if (isConnection) {
										startRoomBattle();
									}
								} else {
									Toast.showShortToast(BattleConnection.this,
											getString(R.string.get_question_fail));
								}
							}
						}
					}
				});
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		((TextView) findViewById(R.id.supersholar_title_name))
				.setText(getResources().getString(
						R.string.suppersholar_chanllage));
		myHead = (CircleImageView) findViewById(R.id.battle_connection_my_head);
		myName = (TextView) findViewById(R.id.battle_connection_my_name);
		myJifen = (TextView) findViewById(R.id.battle_connection_my_jifen);
		opponentHead = (CircleImageView) findViewById(R.id.battle_connection_opponent_head);
		opponentName = (TextView) findViewById(R.id.battle_connection_opponent_name);
		opponentJifen = (TextView) findViewById(R.id.battle_connection_opponent_jifen);
		findViewById(R.id.supersholar_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setBack();
					}
				});
	}

	/**
	 * 设置返回事件
	 */
	private void setBack() {
		// BATTLE_FINISH goes to the opponent's rrtUserId, or to "MessageServer" when no opponent
		// is known yet; the screen closes after sending.
		String toObject = "MessageServer";
		if (opponentUser != null) {
			toObject = String.valueOf(opponentUser.rrtUserId);
		}
		MessageUtils.sendMessageToOpponentUser(
				BettalMessageType.BATTLE_FINISH.getValue(), toObject);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is consumed and routed to setBack; repeated
		// back events and other keys go to the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// Unregistering and stopping the timer here keeps late broadcasts or ticks from acting on
		// a destroyed screen.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		stopTimer();
		super.onDestroy();
	}

	private void matchOpponentResult(Intent intent) {
	}

	/**
	 * 服务器没有返回用户信息
	 * @param type
	 */
	private void matchOpponentFailResult(int type) {
		// Shows the enum's name for empty or failed matching, waits one second on the calling
		// thread, then closes.
		if (type == BettalMessageType.BATTLE_EMPTY.getValue()) {
			Toast.showShortToast(this,
					BettalMessageType.BATTLE_EMPTY.getName());
		} else if (type == BettalMessageType.MATCH_FAILURE.getValue()) {
			Toast.showShortToast(this,
					BettalMessageType.MATCH_FAILURE.getName());
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * 向对手发送连接消息
	 */
	private void sendTypeToService() {
		// Same payload shape as the match request but with Type BATTLE_CONNECTION, addressed to
		// opponentUser.rrtUserId, so opponentUser must be set.
		Map<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("Type", BettalMessageType.BATTLE_CONNECTION.getValue());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", MyApplication.getInstance().getCurrentUser().getId());
		SuperSholarUserModel userModel = MyApplication.getInstance()
				.getSuperSholarUser();
		if (userModel != null) {
			map.put("QKXBUserId", userModel.UserId);
			map.put("UserFace", userModel.UserFace);
			map.put("UserName", userModel.UserName);
			map.put("Integral", userModel.Integral);
		}
		tempMap.put("Content", map);
		IoSession session = Connection.getSession();
		if (session != null) {
			BasePacket.Packet.Builder packetbuilder = BasePacket.Packet
					.newBuilder();
			packetbuilder.setFrom(""
					+ MyApplication.getInstance().getCurrentUser().getId());
			packetbuilder.setTo(opponentUser.rrtUserId);
			QKXB.QKXBPacket.Builder buider = QKXB.QKXBPacket.newBuilder();
			buider.setQkxbjson(JasonParsons.parseToString(tempMap));
			packetbuilder.setQkxb(buider);
			BasePacket.Packet packet = packetbuilder.build();
			session.write(packet);
		} else {
			Toast.showShortToast(this, "连接失败，请重试!");
			BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
			finish();
		}
	}

	/**
	 * 开始房间对战
	 */
	private void startRoomBattle() {
		// Questions not loaded yet; the question callback retries once isConnection is set.
		if (list == null || list.size() == 0) {
			return;
		}
		// Carries questions, both users, id, pwd, type and challengeId to InBattle, then finishes
		// so back does not return here.
		Intent temp = new Intent(this, InBattle.class);
		temp.putExtra("list", (Serializable) list);
		temp.putExtra("user", opponentUser);
		temp.putExtra("myuser", myUser);
		temp.putExtra("id", id);
		temp.putExtra("pwd", pwd);
		temp.putExtra("type", type);
		temp.putExtra("challengeId", challengeId);
		startActivity(temp);
		finish();
	}

	/*
	 * 对战消息广播接收器
	 */
	public class BattleConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Parses "data" as JSON and dispatches on "Type"; unknown types are ignored, and parse
			// or handler errors are only printed.
			if (intent != null && intent.hasExtra("data")) {
				String data = intent.getStringExtra("data");
				if (cn.norrozo.rrt.utils.TextUtils.isEmptyString(data)) {
					return;
				}
				try {
					JSONObject result = new JSONObject(data);
					if (result.has("Type")){
						int type = result.getInt("Type");
						if(type == BettalMessageType.BATTLE_CONNECTION.getValue()){
							// Stops the wait timeout and marks the opponent connected.
							// startRoomBattle launches now if questions are loaded, or later from
							// the question callback.
							stopTimer();
							if(!isConnection){
								isConnection = true;
							}
							startRoomBattle();
						}else if(type == BettalMessageType.BATTLE_GLOBLE.getValue()
								||type == BettalMessageType.BATTLE_SCHOOL.getValue()){
							matchOpponentResult(intent);
						}else if(type == BettalMessageType.BATTLE_EMPTY.getValue()
								||type == BettalMessageType.MATCH_FAILURE.getValue()){
							matchOpponentFailResult(type);
						}else if (type == BettalMessageType.MATCH_OWN.getValue()) {
							// The server assigned this side an id while waiting, so the wait
							// timeout starts.
							id = result.getString("_id");
							startTimer();
						}else if(type == BettalMessageType.MATCH_SUCCESS.getValue()){
							// Only the first match result is used; the opponent is parsed from the
							// whole message and questions are fetched without messaging the
							// opponent.
							if(opponentUser == null){
								opponentUser = User.getUserForJson(data);
								initOppoentUser();
								initQuestions(false);
							}
						}
						else if (type == BettalMessageType.BATTLE_ACCEPT
								.getValue()) {
							// The opponent accepted, so this side answers with its connection
							// message.
							sendTypeToService();
						} else if (type == BettalMessageType.BATTLE_REFUSE
								.getValue()) {
							Toast.showCustomToast(BattleConnection.this,
									getString(R.string.refuse_info),
									1000);
							// Tells the opponent the battle is over before closing.
							MessageUtils.sendMessageToOpponentUser(
									BettalMessageType.BATTLE_FINISH.getValue(),opponentUser.rrtUserId);
							finish();
						}else if(type == BettalMessageType.BATTLE_FINISH
								.getValue()){
							Toast.showCustomToast(BattleConnection.this,
									getString(R.string.cancel_refuse_info),
									1000);
							// setBack also sends BATTLE_FINISH back and closes the screen.
							setBack();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 开始计时
	 */
	private void startTimer() {

		// Started for invitations and after MATCH_OWN; the null check covers calls before onCreate
		// creates the timer.
		if (myTimer != null) {
			myTimer.startTimer();
		}

	}

	/**
	 * 结束计时
	 */
	private void stopTimer() {
		// Called on timeout, on a connection message and in onDestroy.
		if (myTimer != null) {
			myTimer.onDestory();
		}
	}

}
