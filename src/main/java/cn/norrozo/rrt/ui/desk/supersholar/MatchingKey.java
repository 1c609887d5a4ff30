/*
 * Runs a four-digit room-key keypad for joining a room battle and handles the server's matching
 * replies. Each keypad press fills the next of four slots. The fourth press builds a MATCH_KEY
 * JSON message, writes it as a packet to "MessageServer" on the shared Mina session, and shortly
 * after shows a waiting popup. Replies come back as "com.norrozo.vi.ui.MATCH_KEY" broadcasts to
 * MatchKeyReceiver, which records the room id, builds the opponent and opens BattleConnection, or
 * dismisses the popup on failure. The key, slot index, room id, opponent and popup are shared
 * between the click handlers, the receiver and the popup handler.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.norrozo.rrt.adapter.MatchingKeyAdapter;
import cn.norrozo.rrt.data.bean.KeybordModel;
import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.data.bean.User;
import cn.norrozo.rrt.enums.BattleType;
import cn.norrozo.rrt.enums.BettalMessageType;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.supersholar.message.MessageUtils;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.ui.im.Connection;
import cn.norrozo.rrt.ui.widget.WaittingJoin;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchingKey extends BaseUMActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private GridView gridView;
	private List<KeybordModel> list = new ArrayList<>();
	private ImageView inputOne;
	private ImageView inputTwo;
	private ImageView inputThree;
	private ImageView inputFour;
	/**
	 * Index of the last filled slot in inputs: -1 means no digits are entered, and 3 means all
	 * four are filled and the key has been sent.
	 */
	private int inputItemId = -1;
	private ImageView[] inputs = null;
	/**
	 * Built from the four slot tags when the last slot fills. It is also passed to the waiting
	 * popup and to BattleConnection.
	 */
	private String key = "";
	private int width;
	private MatchKeyReceiver matchKeyReceiver;
	/**
	 * Waiting popup, created lazily by handler and dismissed on any match reply, on back press and
	 * in onDestroy.
	 */
	private WaittingJoin join;
	/**
	 * Room id taken from a MATCH_OWN reply. It is cleared each time a key is sent, so
	 * MATCH_SUCCESS is ignored until MATCH_OWN has set it.
	 */
	private String id = "";
	/**
	 * Opponent built from a MATCH_SUCCESS reply. It is nulled as soon as it has been handed to
	 * BattleConnection.
	 */
	private User user;

	@Override
	protected void onCreate() {
		setContentView(R.layout.matching_key);
		initView();
		timeHandler = new Handler();
		matchKeyReceiver = new MatchKeyReceiver();
		IntentFilter filter  = new IntentFilter();
		filter.addAction("com.norrozo.vi.ui.MATCH_KEY");
		registerReceiver(matchKeyReceiver, filter);
	}

	private void initView() {
		findViewById(R.id.matching_key_back).setOnClickListener(this);
		findViewById(R.id.key_delete).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.key_input);
		gridView.setSelection(-1);
		list = initKeyInput();
		gridView.setAdapter(new MatchingKeyAdapter(this,list));
		gridView.setOnItemClickListener(this);
		inputOne = (ImageView) findViewById(R.id.key_one);
		inputTwo = (ImageView) findViewById(R.id.key_two);
		inputThree = (ImageView) findViewById(R.id.key_three);
		inputFour = (ImageView) findViewById(R.id.key_four);

		// The same LayoutParams object is applied to all four slots, making each one a 60dp
		// square.
		width = DipAndPx.dip2px(this, 60);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputOne.getLayoutParams();
		if(null == params){
			params = new RelativeLayout.LayoutParams(width, width);
		}else{
			params.width = params.height = width;
		}
		inputOne.setLayoutParams(params);
		inputTwo.setLayoutParams(params);
		inputThree.setLayoutParams(params);
		inputFour.setLayoutParams(params);
		inputs = new ImageView[]{inputOne,inputTwo,inputThree,inputFour};

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		// width is reused here for the keypad, which is fixed at 220dp wide and fills the parent's
		// height.
		width = DipAndPx.dip2px(this, 220);
		if(null == layoutParams){
			layoutParams = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT);
		}else{
			layoutParams.width = width;
			layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		}
		gridView.setLayoutParams(layoutParams);
	}

	private List<KeybordModel> initKeyInput() {
		List<KeybordModel> list = new ArrayList<>();
		// List order is display order (7-8-9, 4-5-6, 1-2-3, then a blank cell and 0). tag is the
		// digit appended to the key, inputId is the image shown in a slot, and keyId is the key's
		// own face.
		KeybordModel model = new KeybordModel();
		model.tag = 7;
		model.inputId = R.drawable.input_seven;
		model.keyId = R.drawable.selector_icon_keybord_seven;
		list.add(model);
		model = new KeybordModel();
		model.tag = 8;
		model.inputId = R.drawable.input_eight;
		model.keyId = R.drawable.selector_icon_keybord_eight;
		list.add(model);
		model = new KeybordModel();
		model.tag = 9;
		model.inputId = R.drawable.input_nine;
		model.keyId = R.drawable.selector_icon_keybord_nine;
		list.add(model);
		model = new KeybordModel();
		model.tag = 4;
		model.inputId = R.drawable.input_four;
		model.keyId = R.drawable.selector_icon_keybord_four;
		list.add(model);
		model = new KeybordModel();
		model.tag = 5;
		model.inputId = R.drawable.input_five;
		model.keyId = R.drawable.selector_icon_keybord_five;
		list.add(model);
		model = new KeybordModel();
		model.tag = 6;
		model.inputId = R.drawable.input_six;
		model.keyId = R.drawable.selector_icon_keybord_six;
		list.add(model);
		model = new KeybordModel();
		model.tag = 1;
		model.inputId = R.drawable.input_one;
		model.keyId = R.drawable.selector_icon_keybord_one;
		list.add(model);
		model = new KeybordModel();
		model.tag = 2;
		model.inputId = R.drawable.input_two;
		model.keyId = R.drawable.selector_icon_keybord_two;
		list.add(model);
		model = new KeybordModel();
		model.tag = 3;
		model.inputId = R.drawable.input_three;
		model.keyId = R.drawable.selector_icon_keybord_three;
		list.add(model);
		// Blank cell with tag -1 and no inputId assigned, so onItemClick ignores it.
		KeybordModel bottomKey = new KeybordModel();
		bottomKey.tag = -1;
		list.add(bottomKey);
		bottomKey = new KeybordModel();
		bottomKey.tag = 0;
		bottomKey.inputId = R.drawable.input_zero;
		bottomKey.keyId = R.drawable.selector_icon_keybord_zero;
		list.add(bottomKey);
		return list;
	}
	
	@Override
	protected void onDestroy() {
		// The receiver was registered in onCreate and must be unregistered here so the activity is
		// not leaked.
		if(null != matchKeyReceiver){
			unregisterReceiver(matchKeyReceiver);
		}
		if(join!= null){
			join.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Backing out while the waiting popup is up tells the opponent the battle is finished. The
		// back event still goes on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && join != null && join.isShowing()){
			MessageUtils.sendMessageToOpponentUser(BettalMessageType.BATTLE_FINISH.getValue(), "MessageServer");
			join.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
		// The list is indexed by itemId rather than position, so the adapter's item ids must equal
		// list positions.
		KeybordModel model = list.get((int) itemId);
		// Ignores presses once all four slots are full, and ignores the blank cell, whose inputId
		// stays at its default of 0.
		if(inputItemId < inputs.length - 1 && model.inputId > 0){
			inputItemId ++;
			inputs[inputItemId].setImageResource(model.inputId);
			inputs[inputItemId].setTag(model);
			// Example: starting from -1, presses 7, 0, 4, 2 move the index to 0, 1, 2, 3. At 3 the
			// tags concatenate into key "7042".
			if(inputItemId == inputs.length - 1){
				key="";
				for (ImageView i : inputs) {
					KeybordModel m = (KeybordModel) i.getTag();
					key += m.tag;
				}
				// Outer map carries Type and Content. Content holds the key and the current user
				// id, plus the super-scholar profile fields when that profile exists.
				Map<String,Object> tempMap = new HashMap<String, Object>();
				tempMap.put("Type", BettalMessageType.MATCH_KEY.getValue());
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("Key",key);
				map.put("UserId",MyApplication.getInstance().getCurrentUser().getId());
				SuperSholarUserModel userModel = MyApplication.getInstance().getSuperSholarUser();
				if(userModel != null){
					map.put("QKXBUserId",userModel.UserId);
					map.put("UserFace",userModel.UserFace);
					map.put("UserName",userModel.UserName);
					map.put("Integral",userModel.Integral);
				}
				tempMap.put("Content", map);
				IoSession session = Connection.getSession();
				if (session != null) {
					// timeThread is posted as a Runnable, not started, so its run() executes on
					// timeHandler's looper and asks handler to show the popup.
					timeHandler.postDelayed(timeThread, 50);
					BasePacket.Packet.Builder packetbuilder = BasePacket.Packet.newBuilder();
					packetbuilder.setFrom("" + MyApplication.getInstance().getCurrentUser().getId());
					packetbuilder.setTo("MessageServer");
					QKXB.QKXBPacket.Builder buider = QKXB.QKXBPacket.newBuilder();
					buider.setQkxbjson(JasonParsons.parseToString(tempMap));
					packetbuilder.setQkxb(buider);
					BasePacket.Packet packet = packetbuilder.build();
					session.write(packet);
					// Clearing id here makes sure a stale room id from an earlier attempt cannot
					// satisfy the MATCH_SUCCESS check.
					id = "";
				}else{
					// The slots stay full and inputItemId stays at 3, so the user must delete a
					// digit and re-enter it to try again after reconnecting.
					Toast.showShortToast(this, "对战创建失败，请重试!");
					BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);// 重新连接
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.matching_key_back){
			finish();
		}else if(id == R.id.key_delete){
			deleteInput();
		}
	}
	
	/**
	 * 键盘删除字符串
	 */
	private void deleteInput(){
		// Does nothing when no digit is entered. The clamp keeps the index inside the array before
		// the slot is cleared.
		if(inputItemId >= 0){
			if(inputItemId  > inputs.length - 1){
				inputItemId = inputs.length - 1;
			}
			// Example: with four digits entered, the index is 3; the fourth slot is cleared and
			// the index drops to 2, so the next press refills that slot.
			inputs[inputItemId].setImageResource(0);
			inputs[inputItemId].setTag(null);
			inputItemId --;
		}
	}
	
	public class MatchKeyReceiver  extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replies carry a JSON string in the "data" extra. Its "Type" field selects the
			// branch, and malformed JSON is only logged.
			if(null != intent && intent.hasExtra("data")){
				String str = intent.getStringExtra("data");
				if(!TextUtils.isEmptyString(str)){
					JSONObject result;
					try {
						result = new JSONObject(str);
						int type = result.getInt("Type");
						if(type == BettalMessageType.MATCH_BATTLING.getValue()){
							Toast.showShortToast(MatchingKey.this, "该密室已经在对战中!");
							if(null != join){
								join.dismiss();
							}
						}else if(type == BettalMessageType.MATCH_FAILURE.getValue()){
							Toast.showShortToast(MatchingKey.this, "对战创建失败，请重试!");
							if(null != join){
								join.dismiss();
							}
						}else if(type == BettalMessageType.MATCH_OWN.getValue()){
							// Stores the room id first. A battle starts here only if an opponent
							// is already held; otherwise it waits for MATCH_SUCCESS.
							id = result.getString("_id");
							if(null != user){
								Intent temp = new Intent(MatchingKey.this, BattleConnection.class);
								temp.putExtra("user", user);
								temp.putExtra("id", id);
								temp.putExtra("key", key);
								temp.putExtra("type", BattleType.ROOM.getType());
								MatchingKey.this.startActivity(temp);
								if(null != join){
									join.dismiss();
								}
								user = null;
								finish();
							}
						}else if(type == BettalMessageType.MATCH_SUCCESS.getValue()){//建立成功，根据Id建立连接进入战斗
							// Requires the room id from MATCH_OWN. Numeric fields arrive as
							// strings and are parsed into the User's long and int fields.
							if(!android.text.TextUtils.isEmpty(id)){// 匹配密室成功建立长链接.
								String userId = result.getString("UserId");
								String qkxbuserId = result.getString("QKXBUserId");
								String userName = result.getString("UserName");
								String userFace = result.getString("UserFace");
								String  integral = result.getString("Integral");
								user = new User();
								user.rrtUserId = userId; 
								user.UserId = Long.parseLong(qkxbuserId);
								user.UserName = userName;
								user.UserFace = userFace;
								user.Integral = Integer.parseInt(integral);
								Intent temp = new Intent(MatchingKey.this, BattleConnection.class);
								temp.putExtra("user", user);
								temp.putExtra("id", id);
								temp.putExtra("key", key);
								temp.putExtra("type", BattleType.ROOM.getType());
								MatchingKey.this.startActivity(temp);
								// The opponent is cleared after launching, so a later MATCH_OWN
								// cannot relaunch with it.
								user = null;
								if(null != join){
									join.dismiss();
								}
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}
	}
	
	/**
	 * 加载中
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// join is built once, using the key current at its first showing, and then reused.
			View popupPanel = getLayoutInflater().inflate(R.layout.popup_waitting_join, null);
			if(join == null){
				join = new WaittingJoin(MatchingKey.this,key,popupPanel,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
			}
			// Each message toggles the popup: it hides it if it is showing, or shows it centred if
			// the activity is not finishing.
			if (join.isShowing()) {
				join.dismiss();
			} else {
				if(!MatchingKey.this.isFinishing() && null != join){
					join.showAtLocation(popupPanel, Gravity.CENTER, 0, 0);
				}
			}
		}

	};
	
	private Handler timeHandler;
	/**
	 * Only run() is used. Posting it to timeHandler delays the popup by 50ms after the packet is
	 * written.
	 */
	private Thread timeThread = new Thread(){
		public void run() {
			handler.sendEmptyMessage(0);
		};
	};
}
