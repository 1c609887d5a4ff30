/*
 * Hosts a four-page pager (pass, challenge, ready, score) under a sliding side menu, and enters
 * the user into battle matchmaking. onCreate builds the menu, the tabs and the pages, registers a
 * receiver for ACTION_BATTLE, sends a login packet over the shared IoSession, and fetches the
 * score and voice settings over HTTP. The receiver carries id, category, opponentUser and isFinish
 * from one broadcast to the next. MATCH_OWN stores the match id and category, MATCH_SUCCESS parses
 * the opponent and opens an accept/refuse dialog, and BATTLE_FINISH marks the match over so
 * neither dialog button starts or refuses it. Tab clicks and page swipes both recolor the tabs and
 * allow sliding the menu only on the first page.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import aedu.im.packet.BasePacket;
import aedu.im.packet.QKXB;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.data.bean.SupersholarScoreModel;
import cn.norrozo.rrt.data.bean.SupersholarSmartModel;
import cn.norrozo.rrt.data.bean.User;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.enums.BettalMessageType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.supersholar.message.MessageUtils;
import cn.norrozo.rrt.ui.im.Connection;
import cn.norrozo.rrt.ui.im.MediaPlayHelper;
import cn.norrozo.rrt.ui.widget.dialog.DeleteAlertDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.ui.widget.slidingmenu.SlidingMenu;
import cn.norrozo.rrt.ui.widget.slidingmenu.app.SlidingFragmentActivity;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class SupersholarMain extends SlidingFragmentActivity implements View.OnClickListener {
	public static final String ACTION_BATTLE = "cn.norrozo.v1.ui.battle";
	/**
	 * Page indices. They must match the order in which initFragments adds pages, because onClick
	 * and onPageSelected both map tabs to pages through these values.
	 */
	private int PASS = 0;// 挑战
	private int CHANLLAGE = 1;// 比拼
	private int READY = 2;// 突击
	private int SCORE = 3;// 分数
	private ViewPager viewPager;
	private SupersholarSlidingMenu popup;
	private ImageView passImage, chanllageImage, readyImage, ScoreImage;
	private TextView passText, chanllageText, readyText, scoreText;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Latest score response, written by both the initData and initScore requests. It stays null
	 * until a non-null response arrives.
	 */
	public SupersholarScoreModel.SupersholarScoreModelResult result;
	private User opponentUser;
	/**
	 * Match id taken from the last MATCH_OWN broadcast and passed to BattleConnection. Refusing
	 * the match resets it to "".
	 */
	private String id = "";
	/**
	 * -1 means no pending match. showAgreeDialog leaves the title empty for any value other than 2
	 * or 3.
	 */
	private int category = -1; // 当前比赛类型GlobalChallenge = 2,CampusBrawl = 3
	/**
	 * Set by a BATTLE_FINISH broadcast and cleared by the next MATCH_OWN. While it is true, the
	 * dialog is not shown and its buttons send nothing.
	 */
	private boolean isFinish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlidingMenu(savedInstanceState);
		setContentView(R.layout.supersholar_main);
		initBroadcast();
		// initView finds its views in supersholar_main, so it has to run after setContentView.
		initView();
		initData();
		new MediaPlayHelper(this).playMedia(R.raw.keypk);
	}

	@Override
	protected void onStart() {
		// Set on every start because showAgreeDialog builds its dialog with MyApplication.context,
		// not with this.
		MyApplication.context = this;
		super.onStart();
	}

	/**
	 * 初始化广播接收器
	 */

	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BATTLE);
		// Paired with the unregister in onDestroy, so broadcasts reach this activity only while it
		// exists.
		registerReceiver(receiver, filter);
	}

	/**
	 * 初始化数据
	 */

	private void initData() {
		// The socket login is written before either HTTP request is issued.
		initBettal();
		// The loading dialog is closed in the callback whether or not a result came back. A null
		// object only skips storing the result.
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.showDialog();
		HttpRequest request = new HttpRequest(this);
		request.get(String.format(UrlConst.GET_Supersholar_Score,
				"" + MyApplication.getInstance().getSuperSholarUser().UserId),
				SupersholarScoreModel.SupersholarScoreModelResult.class, new RequestResultCallBack() {
					@Override
					public void onResult(int code, Object object) {
						dialog.dismissDialog();
						if (object != null) {
							result = (SupersholarScoreModel.SupersholarScoreModelResult) object;
						}
					}
				});
		// Issued right away, without waiting for the score request to finish.
		initSmartSet();
	}

	/**
	 * 初始化比拼socket服务器
	 */
	private void initBettal() {
		// Outer message is {Type: LOGIN value, Content: map}. Content gets school and user ids
		// when a current user exists, and profile fields when a scholar user exists.
		Map<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("Type", BettalMessageType.LOGIN.getValue());
		Map<String, Object> map = new HashMap<String, Object>();

		UserModel model = MyApplication.getInstance().getCurrentUser();
		if (model != null) {
			map.put("SchoolId", model.getSchoolid());
			map.put("UserId", model.getId());
		}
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
		// Without a session or a current user nothing is sent, and nothing is reported.
		if (session != null && model != null) {
			BasePacket.Packet.Builder packetbuilder = BasePacket.Packet
					.newBuilder();
			packetbuilder.setFrom("" + model.getId());
			packetbuilder.setTo("MessageServer");
			QKXB.QKXBPacket.Builder buider = QKXB.QKXBPacket.newBuilder();
			// The whole map is serialized to a JSON string and carried inside the QKXB part of the
			// packet, from the current user id to "MessageServer".
			buider.setQkxbjson(JasonParsons.parseToString(tempMap));
			packetbuilder.setQkxb(buider);

			BasePacket.Packet packet = packetbuilder.build();
			session.write(packet);
		}

	}

	/**
	 * 初始化小侠背影响变声参数
	 */
	private void initSmartSet() {
		HttpRequest request = new HttpRequest(this);
		request.get(String.format(UrlConst.GET_Settings, ""
				+ MyApplication.getInstance().getSuperSholarUser().UserId),
				SupersholarSmartModel.SupersholarSmartResult.class, new RequestResultCallBack() {

					@Override
					public void onResult(int code, Object object) {
						if (object != null) {
							SupersholarSmartModel.SupersholarSmartResult result = (SupersholarSmartModel.SupersholarSmartResult) object;
							// Settings are applied only on status 200. Other statuses leave the
							// stored user unchanged.
							if (result.status == 200) {
								SuperSholarUserModel model = MyApplication
										.getInstance().getSuperSholarUser();
								// Entries are read by position: 0 is DelayDisplay, 1 is
								// DelaySpell, 2 is SoundType. A list shorter than three entries
								// throws here.
								model.DelayDisplay = result.list.get(0).Value;
								model.DelaySpell = result.list.get(1).Value;
								model.SoundType = result.list.get(2).Value;
								MyApplication.getInstance().setSuperSholarUser(
										model);
							}
						}

					}
				});
	}

	/**
	 * Add order sets the page indices: 0 pass, 1 challenge, 2 ready, 3 score.
	 */
	private void initFragments() {

		fragments.add(new SupersholarPass());
		fragments.add(new SupersholarChanllage());
		fragments.add(new SupersholarReady());
		fragments.add(new SupersholarScore());
	}

	private void initView() {
		initTabView();
		initFragments();
		initViewPager();
	}

	private void initTabView() {
		passText = (TextView) findViewById(R.id.main_pass_text);
		chanllageText = (TextView) findViewById(R.id.main_chanllage_text);
		readyText = (TextView) findViewById(R.id.main_ready_text);
		scoreText = (TextView) findViewById(R.id.main_score_text);
		passImage = (ImageView) findViewById(R.id.main_pass_icon);
		chanllageImage = (ImageView) findViewById(R.id.main_chanllage_icon);
		readyImage = (ImageView) findViewById(R.id.main_ready_icon);
		ScoreImage = (ImageView) findViewById(R.id.main_score_icon);
		viewPager = (ViewPager) findViewById(R.id.supersholar_main_viewpager);
		initOnClickListener();
	}

	private void initOnClickListener() {
		findViewById(R.id.main_pass_linear).setOnClickListener(this);
		findViewById(R.id.main_chanllage_linear).setOnClickListener(this);
		findViewById(R.id.main_ready_linear).setOnClickListener(this);
		findViewById(R.id.main_score_linear).setOnClickListener(this);
	}

	private void initViewPager() {
		// getItem hands back the prebuilt instances from fragments and never creates new ones.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(PASS);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	protected void onDestroy() {
		// Nulling the field after unregistering keeps a second onDestroy call from unregistering
		// twice.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Every tab is first reset to black text and its normal icon, then only the selected
			// one is highlighted.
			initTabBackgroud();
			if (position == PASS) {
				passText.setTextColor(getResources().getColor(
						R.color.bage_text));
				passImage.setImageResource(R.drawable.tab_pass_checked);
				// Sliding the menu is enabled only on the pass page. The other three pages turn it
				// off.
				getSlidingMenu().setSlidingEnabled(true);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_MARGIN);
			} else if (position == CHANLLAGE) {
				chanllageText.setTextColor(getResources().getColor(
						R.color.bage_text));
				chanllageImage
						.setImageResource(R.drawable.tab_changllage_checked);
				getSlidingMenu().setSlidingEnabled(false);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_MARGIN);
			} else if (position == READY) {
				readyText.setTextColor(getResources().getColor(
						R.color.bage_text));
				readyImage.setImageResource(R.drawable.tab_ready_checked);
				getSlidingMenu().setSlidingEnabled(false);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_MARGIN);
			} else if (position == SCORE) {
				scoreText.setTextColor(getResources().getColor(
						R.color.bage_text));
				ScoreImage.setImageResource(R.drawable.tab_score_checked);
				getSlidingMenu().setSlidingEnabled(false);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_MARGIN);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	protected void initTabBackgroud() {
		passText.setTextColor(Color.BLACK);
		chanllageText.setTextColor(Color.BLACK);
		readyText.setTextColor(Color.BLACK);
		scoreText.setTextColor(Color.BLACK);
		passImage.setImageResource(R.drawable.tab_pass_normal);
		chanllageImage.setImageResource(R.drawable.tab_chanllage_normal);
		readyImage.setImageResource(R.drawable.tab_ready_normal);
		ScoreImage.setImageResource(R.drawable.tab_score_normal);
	}

	private void initSlidingMenu(Bundle savedInstanceState) {
		setBehindContentView(R.layout.sliding_menu_frame);
		// On a fresh start the menu fragment is created and added. After recreation the fragment
		// manager has already restored it, so it is looked up instead of being added a second
		// time.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			popup = new SupersholarSlidingMenu();
			t.replace(R.id.menu_frame, popup);
			t.commit();
		} else {
			popup = (SupersholarSlidingMenu) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shape_shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	public void onClick(View v) {
		// This local id hides the match-id field of the same name inside onClick.
		int id = v.getId();
		if (id == R.id.main_pass_linear) {
			passText.setTextColor(getResources().getColor(R.color.bage_text));
			passImage.setImageResource(R.drawable.tab_pass_checked);
			// When the page actually changes, setCurrentItem also triggers onPageSelected, which
			// resets the other tabs.
			viewPager.setCurrentItem(PASS);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		} else if (id == R.id.main_chanllage_linear) {
			chanllageText.setTextColor(getResources()
					.getColor(R.color.bage_text));
			chanllageImage
					.setImageResource(R.drawable.tab_changllage_checked);
			viewPager.setCurrentItem(CHANLLAGE);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else if (id == R.id.main_ready_linear) {
			readyText.setTextColor(getResources().getColor(R.color.bage_text));
			readyImage.setImageResource(R.drawable.tab_ready_checked);
			viewPager.setCurrentItem(READY);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else if (id == R.id.main_score_linear) {
			scoreText.setTextColor(getResources().getColor(R.color.bage_text));
			ScoreImage.setImageResource(R.drawable.tab_score_checked);
			viewPager.setCurrentItem(SCORE);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the score on every resume. On first launch this runs alongside the request
		// made in initData, so two score requests go out.
		initScore();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The farewell sound plays, then the back key is still passed on to the default
			// handling.
			new MediaPlayHelper(this).playMedia(R.raw.goodbye);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化积分排行榜数据
	 */
	private void initScore() {
		HttpRequest request = new HttpRequest(this);
		request.get(String.format(UrlConst.GET_Supersholar_Score,
				"" + MyApplication.getInstance().getSuperSholarUser().UserId),
				SupersholarScoreModel.SupersholarScoreModelResult.class, new RequestResultCallBack() {
					@Override
					public void onResult(int code, Object object) {
						if (object != null) {
							result = (SupersholarScoreModel.SupersholarScoreModelResult) object;
						}

					}
				});
	}

	/**
	 * 弹出确定Dialog是否接受比拼
	 */

	private void showAgreeDialog() {
		// Uses the context stored in onStart rather than this activity.
		DeleteAlertDialog deleteAlertDialog = new DeleteAlertDialog(
				MyApplication.context);
		deleteAlertDialog.setOnTouchOutside(false);
		// opponentUser has already been set by the MATCH_SUCCESS broadcast that led to this call.
		deleteAlertDialog.setContent(String.format(
				getString(R.string.accept_challenge), opponentUser.UserName));
		String title = "";

		if (category == 2) {
			title = getString(R.string.title_global_challenge);
		} else if (category == 3) {
			title = getString(R.string.title_campus_brawl);
		}

		deleteAlertDialog.setTitle(title);
		deleteAlertDialog.setConfirm(getString(R.string.accept));
		deleteAlertDialog.setCancel(getString(R.string.refuse));
		deleteAlertDialog
				.setOnDeleteListener(new DeleteAlertDialog.OnDeleteListener() {

					@Override
					public void onDeleteListener() {
						// isFinish is checked again at tap time because a BATTLE_FINISH broadcast
						// can arrive while the dialog is open.
						if (!isFinish) {
							startBattleConnection(id, category);
						}
					}
				});
		deleteAlertDialog.setOnCancelListener(new DeleteAlertDialog.OnCancelListener() {

			@Override
			public void onCancelListener() {
				// id and category are cleared, but opponentUser is kept so sendRefuseMessage can
				// still read its rrtUserId.
				id = "";
				category = -1;
				if (!isFinish) {
					sendRefuseMessage();
				}
			}
		});

		deleteAlertDialog.showDialog();
	}

	/**
	 * 启动比拼的连接
	 */

	private void startBattleConnection(String id, int category) {
		Intent intent = new Intent(this, BattleConnection.class);
		intent.putExtra("id", id);
		intent.putExtra("category", category);
		// putExtra with a User compiles only if User is Serializable or Parcelable.
		intent.putExtra("user", opponentUser);
		startActivity(intent);
	}

	/**
	 * 拒绝比赛,向对手发送拒绝比赛消息及场次结束消息
	 */

	private void sendRefuseMessage() {
		// Two messages go to the same opponent in order, first the refusal and then the finish.
		MessageUtils.sendMessageToOpponentUser(
				BettalMessageType.BATTLE_REFUSE.getValue(),
				opponentUser.rrtUserId);
		MessageUtils.sendMessageToOpponentUser(
				BettalMessageType.BATTLE_FINISH.getValue(),
				opponentUser.rrtUserId);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents with a non-empty "data" string are handled. Messages without a "Type"
			// key are ignored.
			if (intent != null && intent.hasExtra("data")) { // 获取广播所带数据
				String str = intent.getStringExtra("data");
				if (TextUtils.isEmptyString(str))
					return;

				try {
					JSONObject result = new JSONObject(str);
					if (result.has("Type")) {
						int type = result.getInt("Type");
						if (type == BettalMessageType.MATCH_OWN.getValue()) {// 比拼类型
							id = result.getString("_id");
							category = result.getInt("category");
							// A new match clears the finished flag left over from the previous
							// one.
							isFinish = false;
						} else if (type == BettalMessageType.MATCH_SUCCESS
								.getValue()) {// 参加比拼
							opponentUser = null;
							// The whole message string is parsed as the opponent and replaces any
							// earlier one.
							opponentUser = User.getUserForJson(str);
							if (!isFinish) {
								showAgreeDialog();
							}
						} else if (type == BettalMessageType.BATTLE_FINISH
								.getValue()) {
							isFinish = true;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

}
