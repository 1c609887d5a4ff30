/*
 * Runs one timed quiz battle against a matched opponent; the questions, both players, the room key
 * and the challenge id come from the launching intent. Questions are shown one at a time, each
 * answer changes the local score, and the score is sent to the opponent as JSON inside a protobuf
 * packet written to the shared MINA session. A countdown runnable on timeHandler ticks once a
 * second and records the score at each second. Timeout, reaching 100 points, the last answer, an
 * opponent win or an opponent escape each lead to one upload of the answers, which is retried
 * until accepted. The win/lose popup appears once both sides' results are known, and opponent
 * messages arrive through a broadcast receiver that lives from onCreate to onDestroy.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import aedu.im.packet.BasePacket;
import aedu.im.packet.QKXB;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.BattleSubmitModel;
import cn.norrozo.rrt.data.bean.CardGroupModel;
import cn.norrozo.rrt.data.bean.ExerciseModel;
import cn.norrozo.rrt.data.bean.OptionModel;
import cn.norrozo.rrt.data.bean.OwnCardModel;
import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.data.bean.User;
import cn.norrozo.rrt.enums.BattleResultType;
import cn.norrozo.rrt.enums.BattleType;
import cn.norrozo.rrt.enums.BettalMessageType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.supersholar.message.MessageUtils;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.ui.im.Connection;
import cn.norrozo.rrt.ui.widget.BlackPopup;
import cn.norrozo.rrt.ui.widget.PopupChanllageSuccess;
import cn.norrozo.rrt.ui.widget.dialog.DeleteAlertDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑战中的答题界面
 */

//挑战匹配成功，进入快学宝界面
public class InBattle extends BaseUMActivity implements View.OnClickListener {

	/**
	 * Extra set to true when the result popup's "again" action starts a new match.
	 */
	public static final String INTENT_PARAMS_IS_AGAIN = "is_again";//再来一盘的标志

	/**
	 * Key under which the super-scholar user id is added to each outgoing IM content map, beside
	 * the IM user id stored under "UserId".
	 */
	public final String GENERAL_LEARN_PA_ID = "QKXBUserId";

	private TextView titleView;
	private TextView exerciseTitle;//题目描述的字段
	//四个选项，到时候要从题目中取出
	private TextView optionOne, optionTwo, optionThree, optionFour;

	//四个道具卡
	private ImageView cardOne, cardTwo, cardThree, cardFour;

	private ProgressBar myProgress;//我的进度
	private ProgressBar oppoentProgress;//对方的进度
	private TextView inBattleTimeView;//挑战显示的剩余时间
	private int challengeResults;//挑战的结果

	/**
	 * Advanced by handler message 0, and forced to the last question when the score reaches 100.
	 */
	private int index = 0;//当前题目的数组下标
	/**
	 * Points so far: 10 per correct answer plus a speed bonus. Sent to the opponent as progress
	 * and replaced outright by some card effects.
	 */
	private int score = 0;
	/**
	 * Set to 2 by a type 6 card. submitAnswerResult applies it once to the uploaded experience and
	 * resets it to 1.
	 */
	private int multiple = 1;
	private List<ExerciseModel> exercises = new ArrayList<>();
	private TextView[] optionsTextView;
	private ImageView[] cardViews;
	private Handler timeHandler;
	/**
	 * Remaining seconds, decremented by each clockThread tick; it drops below zero once the
	 * timeout submission has run.
	 */
	private int time = 99;//规定在99秒
	/**
	 * Built as "questionId:mark," pairs, e.g. "12:1,15:0,", where the id is appended when a
	 * question is shown and the mark when it is answered or skipped.
	 */
	private String answers = "";
	/**
	 * Latest opponent progress from a BATTLE_ANSWER message; it is also passed as the score
	 * argument when a local card takes effect.
	 */
	private int oppoentScore;

	private LoadingDialog dialog;
	private ImageLoadUtil util;
	List<CardGroupModel> group = new ArrayList<CardGroupModel>();

	private int type;//挑战的类型

	private SuperSholarUserModel user;

	/**
	 * Value of time when the current question appeared, so startTime - time gives the seconds
	 * taken to answer.
	 */
	private int startTime;

	private User myUser;
	private User oppoentUser;
	/**
	 * A non-empty value means the match was joined with a room key, which decides which screen
	 * "again" opens.
	 */
	private String pwd;

	private ImageView myHead;
	private TextView myNameView;
	private ImageView oppoentHead;
	private TextView oppoentNameView;
	/**
	 * Main-thread dispatcher: 0 advances to the next question, 1 starts the countdown, 3 shows the
	 * black popup, and 2 is accepted without any action.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				index++;
				initNextQuestion();
			} else if (msg.what == 1) {
				// Posting at the front runs the first tick at once, so the score at 99 seconds is
				// recorded and "99" shown before any delay.
				timeHandler.postAtFrontOfQueue(clockThread);
			} else if (msg.what == 2) {
			} else if (msg.what == 3) {
				showBlackPopup();
			}
		}

		;
	};

	private PopupChanllageSuccess success;


	public static final String ACTION_IN_BATTLE = "com.norrozo.vi.ui.BATTLE_IN";
	private InBattleReceiver receiver;
	/**
	 * Set by the first submission so that later triggers (timeout, 100 points, last answer,
	 * opponent messages) do not upload again; cleared only when parsing the server reply throws.
	 */
	private boolean isSubmitScore = false;

	private String challengeId;

	/**
	 * init must run before initView, because initView reads type and both users from the intent
	 * values that init stores; the receiver is registered after the views exist because it updates
	 * oppoentProgress.
	 */
	@Override
	protected void onCreate() {
		setContentView(R.layout.supersholar_battle);
		timeHandler = new Handler();
		util = new ImageLoadUtil(this, R.drawable.card_default);
		init();
		initView();
		receiver = new InBattleReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_IN_BATTLE);
		registerReceiver(receiver, filter);
	}


	/**
	 * Effect of an opponent's type 3 card, reached through handler message 3: a full-screen
	 * popup_black view centred over the screen.
	 */
	protected void showBlackPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_black, null);
		final BlackPopup popup = new BlackPopup(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		if (popup.isShowing())
			popup.dismiss();
		else {
			popup.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}


	/**
	 * type defaults to -1, which matches no BattleType, so the title stays empty; the players,
	 * questions, key and challenge id are read only when a "list" extra is present.
	 */
	private void init() {
		if (user == null && MyApplication.getInstance() != null) {
			user = MyApplication.getInstance().getSuperSholarUser();
		}
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		if (intent != null && intent.hasExtra("list")) {
			// Unchecked cast: the extra must be a serializable List of ExerciseModel.
			exercises = (List<ExerciseModel>) intent.getSerializableExtra("list");
			myUser = (User) intent.getSerializableExtra("myuser");
			oppoentUser = (User) intent.getSerializableExtra("user");
			pwd = intent.getStringExtra("pwd");
			challengeId = intent.getStringExtra("challengeId");
		}
	}

	/**
	 * Binds all views and shows both players, then loads the cards asynchronously, shows question
	 * 0 and starts the clock through message 1.
	 */
	private void initView() {
		titleView = (TextView) findViewById(R.id.supersholar_title_name);

		exerciseTitle = (TextView) findViewById(R.id.in_battle_title);
		optionOne = (TextView) findViewById(R.id.answer_one);//四个选项
		optionTwo = (TextView) findViewById(R.id.answer_two);
		optionThree = (TextView) findViewById(R.id.answer_three);
		optionFour = (TextView) findViewById(R.id.answer_four);

		cardOne = (ImageView) findViewById(R.id.battle_card_one);//第一张卡
		cardTwo = (ImageView) findViewById(R.id.battle_card_two);//第二张卡
		cardThree = (ImageView) findViewById(R.id.battle_card_three);//第三张卡
		cardFour = (ImageView) findViewById(R.id.battle_card_four);//第四张卡

		myProgress = (ProgressBar) findViewById(R.id.my_record);//我的进度
		oppoentProgress = (ProgressBar) findViewById(R.id.her_record);//对方的进度
		inBattleTimeView = (TextView) findViewById(R.id.in_battle_time);//游戏结束倒计时的显示控件

		myNameView = (TextView) findViewById(R.id.in_battle_my_name);
		oppoentNameView = (TextView) findViewById(R.id.in_battle_opponent_name);
		myHead = (ImageView) findViewById(R.id.in_battle_my_head);
		oppoentHead = (ImageView) findViewById(R.id.in_battle_opponent_head);

		// Needs myUser and oppoentUser, which init fills only when the intent carries a "list"
		// extra.
		myNameView.setText(myUser.UserName);
		oppoentNameView.setText(oppoentUser.UserName);

		util.display(myHead, myUser.UserFace, util.optionsForImage(this, R.drawable.default_head));
		util.display(oppoentHead, oppoentUser.UserFace, util.optionsForImage(this, R.drawable.default_head));

		//返回
		findViewById(R.id.supersholar_title_back).setOnClickListener(this);
		//四个选项，设置点击事件
		optionOne.setOnClickListener(this);
		optionTwo.setOnClickListener(this);
		optionThree.setOnClickListener(this);
		optionFour.setOnClickListener(this);

		//四张卡，设置点击事件
		cardOne.setOnClickListener(this);
		cardTwo.setOnClickListener(this);
		cardThree.setOnClickListener(this);
		cardFour.setOnClickListener(this);
		// Arrays let clearOptions and clearOptionClickable loop over the four options and cards.
		optionsTextView = new TextView[]{optionOne, optionTwo, optionThree, optionFour};
		cardViews = new ImageView[]{cardOne, cardTwo, cardThree, cardFour};

		String title = "";
		if (type == BattleType.ROOM.getType()) {
			title = getString(R.string.title_room);
		} else if (type == BattleType.GLOBLE.getType()) {
			title = getString(R.string.title_global_challenge);
		} else if (type == BattleType.SCHOOL.getType()) {
			title = getString(R.string.title_campus_brawl);
		}
		titleView.setText(title);
		index = 0;
		initCardData();
		initNextQuestion();
		handler.sendEmptyMessage(1);
	}


	/**
	 * Fetches the cards owned by the super-scholar user; only a non-null reply with status 200
	 * replaces group and binds the card views, so on any other reply the card views stay as laid
	 * out.
	 */
	private void initCardData() {
		HttpRequest request = new HttpRequest(this);
		request.get(UrlConst.GET_Own_Card + MyApplication.getInstance().getSuperSholarUser().UserId,
				OwnCardModel.OwnCardResult.class,
				new RequestResultCallBack() {
					@Override
					public void onResult(int code, Object object) {
						if (object != null) {
							OwnCardModel.OwnCardResult result = (OwnCardModel.OwnCardResult) object;
							if (result.status == 200) {
								group.clear();
								group.addAll(result.group);
								initCardGroup();
							}
						}
					}

				});
	}

	/**
	 * Binds at most four cards in order: with six owned cards only the first four show, and with
	 * two owned cards cards three and four are left untouched.
	 */
	protected void initCardGroup() {
		if (group != null && group.size() > 0) {
			int size = Math.min(group.size(), cardViews.length);
			if (size > 0) {
				initCard(cardOne, group.get(0));
			}
			if (size > 1) {
				initCard(cardTwo, group.get(1));
			}
			if (size > 2) {
				initCard(cardThree, group.get(2));
			}
			if (size > 3) {
				initCard(cardFour, group.get(3));
			}
		}
	}

	/**
	 * The tag holds the model that clickCard reads; useCard clears it, so each card takes effect
	 * once.
	 */
	private void initCard(ImageView cardView, CardGroupModel cardGroupModel) {
		util.display(cardView, cardGroupModel.ImageUrl);
		cardView.setTag(cardGroupModel);
		cardView.setClickable(true);
	}

	/**
	 * 初始化下一道题的内容
	 */
	private void initNextQuestion() {
		// Once index equals the list size, every question has been handled and the battle is
		// submitted.
		if (exercises == null) {
			handler.sendEmptyMessage(2);
		} else if (index >= exercises.size()) {
			//最后一道题目回答完毕的处理
			submitAnswerResult(true, null);
		} else {
			ExerciseModel exerciseModel = exercises.get(index);
			initQuestionContent(exerciseModel);
		}
	}

	/**
	 * Records startTime for the speed bonus and appends "id:" to answers; the mark after it comes
	 * from clickOption or a type 1 card.
	 */
	private void initQuestionContent(ExerciseModel exerciseModel) {
		startTime = time;
		answers += (exerciseModel.QuestionId) + ":";
		exerciseTitle.setText(exerciseModel.Question);
		List<OptionModel> options = exerciseModel.AnswerList;
		// Resets all four options first, so that options left over from a question with more
		// answers do not remain.
		clearOptions(options.size());
		int size = options.size();
		if (size > 0) {
			initOption(optionOne, options.get(0), exerciseModel.IsRight);
		}
		if (size > 1) {
			initOption(optionTwo, options.get(1), exerciseModel.IsRight);
		}
		if (size > 2) {
			initOption(optionThree, options.get(2), exerciseModel.IsRight);
		}
		if (size > 3) {
			initOption(optionFour, options.get(3), exerciseModel.IsRight);
		}
	}

	/**
	 * The tag carries the OptionModel whose AnswerId clickOption compares with the question's
	 * IsRight.
	 */
	private void initOption(TextView option, OptionModel optionModel, String rightAnswer) {
		option.setText(optionModel.Answer);
		option.setTag(optionModel);
		option.setClickable(true);
	}

	/**
	 * Restores the default look of all four options, then hides those beyond size: with size 2,
	 * the options at indices 2 and 3 become GONE; with size 4 or more, all stay visible.
	 */
	private void clearOptions(int size) {
		clearOption(optionOne);
		clearOption(optionTwo);
		clearOption(optionThree);
		clearOption(optionFour);
		for (TextView option : optionsTextView) {
			option.setVisibility(View.VISIBLE);
		}
		if (size < optionsTextView.length) {
			for (int i = 0; i < optionsTextView.length; i++) {
				if (i > size - 1) {
					optionsTextView[i].setVisibility(View.GONE);
				} else {
					optionsTextView[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void clearOption(TextView option) {
		option.setTextColor(Color.BLACK);
		option.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice, 0, 0, 0);
		option.setText("");
		option.setClickable(false);

	}

	/**
	 * Dispatches by view id: the four answers, the four cards, and the back arrow, which asks
	 * before leaving.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.answer_one) {
			clickOption(optionOne);
		} else if (id == R.id.answer_two) {
			clickOption(optionTwo);
		} else if (id == R.id.answer_three) {
			clickOption(optionThree);
		} else if (id == R.id.answer_four) {//点击事件
			clickOption(optionFour);
		} else if (id == R.id.battle_card_one) {
			clickCard(cardOne);
		} else if (id == R.id.battle_card_two) {
			clickCard(cardTwo);
		} else if (id == R.id.battle_card_three) {
			clickCard(cardThree);
		} else if (id == R.id.battle_card_four) {
			clickCard(cardFour);
		} else if (id == R.id.supersholar_title_back) {
			setResultFinish();
		}
	}

	/**
	 * Types 3 and 4 are sent to the opponent and take effect on their side; other types take
	 * effect here with oppoentScore as the score argument, so a type 5 card sets the own score to
	 * the opponent's progress. Either way the card is then consumed.
	 */
	private void clickCard(ImageView cardView) {
		CardGroupModel model = (CardGroupModel) cardView.getTag();
		if (model != null) {
			int type = model.Type;
			if (type != 3 && type != 4) {
				userCard(model, oppoentScore);
			} else {
				sendCardMessageToIM(model);
			}
			useCard(cardView, model);
		}
	}

	/**
	 * Sends {"Type": BATTLE_PROPERTY, "Content": {UserId, QKXBUserId, Card as JSON, Score}} to the
	 * opponent; the receiver applies the card with that Score. Without a session it shows a toast,
	 * broadcasts a reconnect request and closes the battle.
	 */
	private void sendCardMessageToIM(CardGroupModel model) {
		Map<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("Type", BettalMessageType.BATTLE_PROPERTY.getValue());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", MyApplication.getInstance().getCurrentUser()
				.getId());
		SuperSholarUserModel userModel = MyApplication.getInstance().getSuperSholarUser();
		if (userModel != null) {
			map.put(GENERAL_LEARN_PA_ID, userModel.UserId);
		}
		map.put("Card", JasonParsons.parseToString(model));
		map.put("Score", score);
		tempMap.put("Content", map);
		IoSession session = Connection.getSession();
		if (session != null) {
			BasePacket.Packet.Builder packetbuilder = BasePacket.Packet.newBuilder();
			packetbuilder.setFrom(MyApplication.getInstance()
					.getCurrentUser().getId() + "");
			packetbuilder.setTo(oppoentUser.rrtUserId);
			QKXB.QKXBPacket.Builder buider = QKXB.QKXBPacket.newBuilder();
			buider.setQkxbjson(JasonParsons.parseToString(tempMap));
			packetbuilder.setQkxb(buider);
			BasePacket.Packet packet = packetbuilder.build();
			session.write(packet);
		} else {
			Toast.showShortToast(this, "您已经掉线!");
			BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
			finish();
		}
	}

	/**
	 * All options are disabled first, so only one answer counts per question. The mark is
	 * appended, progress is sent, and one second later message 0 moves on, leaving the coloured
	 * choice visible for that second.
	 */
	private void clickOption(TextView option) {
		clearOptionClickable();
		OptionModel model = (OptionModel) option.getTag();
		if (model != null) {
			// 对的:
			String answerId = model.AnswerId + "";
			// AnswerId is turned into a string because IsRight holds the correct answer id as
			// text.
			if (answerId.equals(exercises.get(index).IsRight)) {
				option.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_choice, 0, 0,
						0);
				option.setTextColor(getResources().getColor(R.color.answer_success));
				answers += "1,";
				// 给分数
				addExtraScore();
			}
			// 错的:
			else {
				option.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_choice, 0, 0,
						0);
				option.setTextColor(getResources().getColor(R.color.bage_text));
				answers += "0,";
			}
			sendMessageToIM();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 到下一道题.
					handler.sendEmptyMessage(0);
				}
			}, 1000);
		}
	}

	/**
	 * 当用户回答正确时加上额外的时间分数
	 */
	private void addExtraScore() {
		// Bonus by seconds taken: at most 1 second gives +10, 2 gives +5, 3 gives +2, more gives
		// nothing. For example, shown at 80 and answered at 78 gives 10 + 5 = 15 points.
		int seconds = startTime - time;
		score += 10;
		if (seconds <= 1) {
			score += 10;
		} else if (seconds == 2) {
			score += 5;
		} else if (seconds == 3) {
			score += 2;
		}
		myProgress.setProgress(score);

		// 如果进度已经到了100则挑战成功
		if (score >= 100) {
			//设置当前的计算index为最后一题
			index = exercises.size() - 1;
			// With index on the last question, the delayed message 0 from clickOption moves index
			// to the list size, so initNextQuestion just calls submitAnswerResult again, which
			// isSubmitScore blocks.
			submitAnswerResult(true, null);
		}
	}

	//发送用户成绩给对方
	private void sendMessageToIM() {
		// Sends {"Type": BATTLE_ANSWER, "Content": {UserId, QKXBUserId, Progress}}; the opponent's
		// receiver stores Progress as its oppoentScore and moves its bar. Without a session it
		// shows a toast, asks for a reconnect and closes the battle.
		Map<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("Type", BettalMessageType.BATTLE_ANSWER.getValue());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", MyApplication.getInstance().getCurrentUser()
				.getId());
		SuperSholarUserModel userModel = MyApplication.getInstance().getSuperSholarUser();
		if (userModel != null) {
			map.put(GENERAL_LEARN_PA_ID, userModel.UserId);
		}
		map.put("Progress", score);
		tempMap.put("Content", map);
		IoSession session = Connection.getSession();
		if (session != null) {
			BasePacket.Packet.Builder packetbuilder = BasePacket.Packet.newBuilder();
			packetbuilder.setFrom(MyApplication.getInstance()
					.getCurrentUser().getId() + "");
			packetbuilder.setTo(oppoentUser.rrtUserId);
			QKXB.QKXBPacket.Builder buider = QKXB.QKXBPacket.newBuilder();
			buider.setQkxbjson(JasonParsons.parseToString(tempMap));
			packetbuilder.setQkxb(buider);
			BasePacket.Packet packet = packetbuilder.build();
			session.write(packet);
		} else {
			Toast.showShortToast(this, "您已经掉线!");
			BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
			finish();
		}
	}

	private void clearOptionClickable() {
		for (TextView textView : optionsTextView) {
			textView.setClickable(false);
		}
	}

	//倒计时，记录每一秒的成绩，时间到后上传
	Runnable clockThread = new Runnable() {
		@Override
		public void run() {
			// Stores the score under the current remaining second, e.g. key "62", so that a type 4
			// card can look it up later.
			timeScores.put(time + "", score + "");
			// Ticks continue while time is at least 0. After "00" is shown, the next tick sees -1
			// and submits without rescheduling, leaving time at -2.
			if (time >= 0) {
				timeHandler.postDelayed(clockThread, 1000);
				if (time < 10) {
					inBattleTimeView.setText("0" + time);
				} else {
					inBattleTimeView.setText("" + time);
				}
			} else {
				submitAnswerResult(true, null);
			}
			time--;
		}
	};


	/**
	 * Maps a remaining-second string to the score string recorded at that second, one entry per
	 * tick.
	 */
	private Map<String, String> timeScores = new HashMap<String, String>();

	/**
	 * Own result from the accepted upload; once it is set, an incoming BATTLE_RESULT shows the
	 * popup directly.
	 */
	private BattleSubmitModel myResult;//我的挑战结果
	/**
	 * Opponent result, taken from their BATTLE_RESULT message or from the server reply, whichever
	 * arrives first.
	 */
	private BattleSubmitModel oppoentResult;

	/**
	 * An empty key returns to BattleConnection with the same battle type, and a set key returns to
	 * MatchingKey; this screen is closed either way.
	 */
	private PopupChanllageSuccess.OnClickAgainListener onClickAgain = new PopupChanllageSuccess.OnClickAgainListener() {

		@Override
		public void onAgain() {
			Intent intent = new Intent();
			intent.putExtra(INTENT_PARAMS_IS_AGAIN, true);
			if (TextUtils.isEmpty(pwd)) {
				intent.putExtra("type", type);
				intent.setClass(InBattle.this, BattleConnection.class);
			} else {
				intent.setClass(InBattle.this, MatchingKey.class);
			}
			startActivity(intent);
			finish();
		}
	};
	/**
	 * Set by the first BATTLE_ESCAPE, so that the accepted upload shows the result at once with an
	 * opponent score of 0.
	 */
	private boolean isEscape = false;

	//上传答题结果
	private void submitAnswerResult(boolean isShowDialog, String loadingTip) {
		// Does nothing unless this activity is on top and nothing has been submitted yet.
		if (InBattle.class.getName().equals(Tools.getTopActivityName(this)) && !isSubmitScore) {
			isSubmitScore = true;
			if (TextUtils.isEmpty(loadingTip)) {
				loadingTip = "等待挑战结果...";
			}
			timeHandler.removeCallbacks(clockThread);
			if (!cn.norrozo.rrt.utils.TextUtils.isEmptyString(answers)) {
				// Trims a trailing comma, and completes an unanswered final question: "12:1,15:"
				// becomes "12:1,15:0", and "12:1,15:0," becomes "12:1,15:0".
				int idx = answers.lastIndexOf(",");
				if (idx != -1 && idx == answers.length() - 1) {
					answers = answers.substring(0, answers.length() - 1);
				}
				//没来得及回答。结束
				idx = answers.lastIndexOf(":");
				if (idx != -1 && idx == answers.length() - 1) {
					answers += "0";
				}
				// Elapsed seconds, clamped to 0..99: after a timeout time is -2, which gives 101,
				// and that is clamped to 99.
				int times = 99 - time; //设置答题时间的计算。

				if (times > 99) {
					times = 99;
				} else if (times < 0) {
					times = 0;
				}

				if (isShowDialog) {
					if (dialog == null) {
						dialog = new LoadingDialog(this);
					}
					dialog.setLoadingTip(loadingTip);
					// No loading dialog is shown while the result popup is already up.
					if (success == null || !success.isShowing()) {
						dialog.showDialog();
					}
				}
				// Experience is the score times a pending multiplier: 60 points with a type 6 card
				// give 120 experience, while Integral stays 60.
				int experience = score;
				if (multiple > 1) {
					experience *= multiple;
					multiple = 1;
				}
				// The exit path (isShowDialog false) uploads "0:0" with zero integral and
				// experience.
				if (!isShowDialog) {
					answers = "0:0";
					score = 0;
					experience = 0;
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("ChallengeId", challengeId);
				params.addBodyParameter("UserId", "" + MyApplication.getInstance().getSuperSholarUser().UserId);
				params.addBodyParameter("Answers", answers);
				params.addBodyParameter("Integral", score + "");
				params.addBodyParameter("Experience", experience + "");
				params.addBodyParameter("Time", times + "");
				submitAnswerResult(params, isShowDialog);
			}
		}
	}

	/**
	 * Posts the answers and retries every second while the reply is empty, the status is not 200,
	 * or Flage reports SUBMIT_FAILURE. When accepted, it stores the own result and sends it to the
	 * opponent. If the opponent's result is already known, it shows the popup; otherwise it keeps
	 * the server's result.other and waits, unless the opponent escaped.
	 */
	private void submitAnswerResult(final RequestParams params,
	                                final boolean isShowDialog) {
		HttpRequest request = new HttpRequest(this);
		request.post(UrlConst.POST_Battle_Answer, params, new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {
				if (cn.norrozo.rrt.utils.TextUtils.isEmptyString(object + "")) {
					timeHandler.postDelayed(() -> submitAnswerResult(params, isShowDialog), 1000);
				} else {
					//解析
					try {
						BattleSubmitModel.BattleSubmitResult result = JasonParsons.parseToObject(
								object + "", BattleSubmitModel.BattleSubmitResult.class);

						if (result.status == 200) {

							if (result.result.Flage == BattleResultType.SUBMIT_FAILURE
									.getValue()) {
								timeHandler.postDelayed(() -> submitAnswerResult(params, isShowDialog), 1000);
							} else {

								myResult = result.own;
								sendBattleResultToIM(JasonParsons.parseToString(result.own));

								if (oppoentResult != null) {
									if (isShowDialog) {
										if (dialog != null) {
											dialog.dismissDialog();
										}
										// The only place challengeResults is set; on every other
										// path it stays 0 and showBattleResult compares scores.
										challengeResults = result.result.Flage;
										showBattleResult(oppoentScore);
									}
								} else {
									oppoentResult = result.other;
									if (isEscape) {
										showBattleResult(0);
									}
								}

							}
						} else {
							timeHandler.postDelayed(() -> submitAnswerResult(params, isShowDialog), 1000);
						}
					} catch (Exception e) {
						// A reply that cannot be parsed dismisses the dialog and clears
						// isSubmitScore so that a later trigger can upload again.
						if (isShowDialog && dialog != null) {
							dialog.dismissDialog();
							dialog = null;
						}
						isSubmitScore = false;
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Sends {"Type": BATTLE_RESULT, "Content": {UserId, QKXBUserId, Result, Score}}. A multiplier
	 * still pending at this point is folded into score itself, so the score later shown in the
	 * popup includes it.
	 */
	protected void sendBattleResultToIM(String result) {
		Map<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("Type", BettalMessageType.BATTLE_RESULT.getValue());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", MyApplication.getInstance().getCurrentUser()
				.getId());
		SuperSholarUserModel userModel = MyApplication.getInstance().getSuperSholarUser();
		if (userModel != null) {
			map.put(GENERAL_LEARN_PA_ID, userModel.UserId);
		}
		map.put("Result", result);

		if (multiple > 1) {
			score = score * multiple;
			multiple = 1;
		}
		map.put("Score", score);
		tempMap.put("Content", map);
		IoSession session = Connection.getSession();
		if (session != null) {
			BasePacket.Packet.Builder packetbuilder = BasePacket.Packet.newBuilder();
			packetbuilder.setFrom(MyApplication.getInstance()
					.getCurrentUser().getId() + "");
			packetbuilder.setTo(oppoentUser.rrtUserId);
			QKXB.QKXBPacket.Builder buider = QKXB.QKXBPacket.newBuilder();
			buider.setQkxbjson(JasonParsons.parseToString(tempMap));
			packetbuilder.setQkxb(buider);
			BasePacket.Packet packet = packetbuilder.build();
			session.write(packet);
		} else {
			Toast.showShortToast(this, "您已经掉线!");
			BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
			finish();
		}

	}

	//显示
	protected void showBattleSuccess(List<BattleSubmitModel> result,
	                                 boolean isSuccess) {
		// Dismisses the loading dialog and shows the result popup with the own score and both
		// results; its "again" action goes to onClickAgain.
		if (dialog != null) {
			dialog.dismissDialog();
		}
		View view = this.getLayoutInflater().inflate(R.layout.popup_challage_success, null);
		success = new PopupChanllageSuccess(this, isSuccess, score, result, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		success.setListener(onClickAgain);
		if (success.isShowing())
			success.dismiss();
		else {
			success.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Stops the clock, unregisters the receiver and closes the popup, then sends BATTLE_FINISH to
	 * the opponent on every exit.
	 */
	@Override
	protected void onDestroy() {
		timeHandler.removeCallbacks(clockThread);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (success != null) {
			success.dismiss();
			success = null;
		}
		MessageUtils.sendMessageToOpponentUser(BettalMessageType.BATTLE_FINISH.getValue(), oppoentUser.rrtUserId);
		super.onDestroy();
	}

	/**
	 * The list is [own, opponent]. With challengeResults 0, the battle counts as won only if the
	 * own score is strictly higher, so 80 against 80 is a loss; BATTLE_SUCCESS wins,
	 * BATTLE_FAILURE loses, and any other value leaves it lost.
	 */
	public void showBattleResult(int score) {
		List<BattleSubmitModel> list = new ArrayList<>();
		list.add(myResult);
		list.add(oppoentResult);
		boolean flag = false;
		if (challengeResults == 0) {
			if (this.score > score) {
				flag = true;
			} else {
				flag = false;
			}
		} else if (challengeResults == BattleResultType.BATTLE_SUCCESS
				.getValue()) {
			flag = true;
		} else if (challengeResults == BattleResultType.BATTLE_FAILURE
				.getValue()) {
			flag = false;
		}
		showBattleSuccess(list, flag);
	}

	/**
	 * Handles JSON messages from the opponent carried in the "data" extra, and dispatches them by
	 * Type to progress updates, card effects, results and escapes.
	 */
	class InBattleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.hasExtra("data")) {
				String str = intent.getStringExtra("data");
				if (!cn.norrozo.rrt.utils.TextUtils.isEmptyString(str)) {
					try {
						JSONObject result = new JSONObject(str);
						if (result.has("Type")) {
							int type = result.getInt("Type");
							JSONObject content = null;
							if (result.has("Content")) {
								content = result.getJSONObject("Content");
							}

							if (type == BettalMessageType.BATTLE_ANSWER
									.getValue()) {
								if (content.has("Progress")) {
									oppoentScore = content.getInt("Progress");
									oppoentProgress.setProgress(oppoentScore);
								}
							} else if (type == BettalMessageType.BATTLE_PROPERTY
									.getValue()) {
								userCard(content);
							} else if (type == BettalMessageType.BATTLE_RESULT
									.getValue()) {
								// If the own result already exists, both results are known and the
								// popup shows with the opponent's score; otherwise the opponent
								// having reached 100 makes this side upload now.
								oppoentResult = JasonParsons.parseToObject(
										content.getString("Result"),
										BattleSubmitModel.class);
								int challengeScore = content.getInt("Score");
								if (myResult != null) {
									showBattleResult(challengeScore);
								} else {
									if (challengeScore >= 100) { // 成功了的话，向服务器传分数，在传递。
										submitAnswerResult(true, "对方胜利,上传当前成绩...");
									}
								}
							} else if (type == BettalMessageType.BATTLE_ESCAPE
									.getValue()) {
								// Only the first escape message triggers an upload.
								if (!isEscape) {
									isEscape = true;
									submitAnswerResult(true, "对方掉线或逃跑,上传成绩...");
								}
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
	}

	/**
	 * Applies a card played by the opponent, using the Score that the opponent sent with it as the
	 * score argument.
	 */
	private void userCard(JSONObject content) {
		try {
			CardGroupModel model = JasonParsons.parseToObject(
					content.getString("Card"), CardGroupModel.class);
			if (model != null) {
				userCard(model, content.getInt("Score"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 按道具卡的类型生效
	private void userCard(CardGroupModel model, int score) {
		// Effects: 1 marks the current question wrong and skips it; 2 sets the score to the given
		// score plus a random 5 to 10 percent (60 gives 63 to 65 after truncation); 3 shows the
		// black popup; 4 restores the score from 12 seconds earlier; 5 sets the score to the given
		// value; 6 sets a double multiplier.
		int type = model.Type;
		if (type == 1) {
			clearOptionClickable();
			answers += "0,";
			handler.sendEmptyMessage(0);
		} else if (type == 2) {
			int i = (int) (score + score * (((Math.random() * 5) + 5) * 0.01)); // 再加5到
			// 10的百分比随机数。
			this.score = i;
			myProgress.setProgress(this.score);
			sendMessageToIM();
		} else if (type == 3) {
			handler.sendEmptyMessage(3);
		} else if (type == 4) { //当前是几秒，恢复到几秒的进度。
			// At 50 seconds remaining this reads key "62". During the first 12 seconds no such key
			// exists (above 99), so the score falls to 0.
			String sco = timeScores.get((time + 12) + "");
			if (!cn.norrozo.rrt.utils.TextUtils.isEmptyString(sco)) {
				this.score = Integer.parseInt(sco);
			} else {
				this.score = 0;
			}
			myProgress.setProgress(this.score);
			sendMessageToIM();
		} else if (type == 5) {
			this.score = score;
			myProgress.setProgress(this.score);
			sendMessageToIM();
		} else if (type == 6) {
			multiple = 2;
		}
	}

	/**
	 * Reports use of the card to the server without waiting for a reply, then clears the card view
	 * so it cannot be clicked again.
	 */
	private void useCard(ImageView cardView, CardGroupModel model) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", myUser.UserId + "");
		params.addBodyParameter("activateId", model.ActivateId + "");
		HttpRequest request = new HttpRequest(this);
		request.post(UrlConst.POST_Use_Card, params);
		cardView.setTag(null);
		cardView.setImageResource(R.drawable.card_default);
		cardView.setClickable(false);
	}


	/**
	 * Asks for confirmation; on confirm, sends BATTLE_ESCAPE to the opponent, uploads a zero
	 * result and closes the battle.
	 */
	private void setResultFinish() {
		final DeleteAlertDialog finishDialog = new DeleteAlertDialog(this);
		finishDialog.setOnTouchOutside(false);
		finishDialog.setTitle(getString(R.string.title_exit));
		finishDialog.setContent(getString(R.string.content_exit));
		finishDialog.setConfirm(getString(R.string.ensure));
		finishDialog.setOnDeleteListener(new DeleteAlertDialog.OnDeleteListener() {

			@Override
			public void onDeleteListener() {
				MessageUtils.sendMessageToOpponentUser(BettalMessageType.BATTLE_ESCAPE.getValue(), oppoentUser.rrtUserId);
				submitAnswerResult(false, null);
				finish();
			}
		});
		finishDialog.showDialog();
	}

	/**
	 * While the result popup shows, any key closes the screen; otherwise a first (non-repeated)
	 * back press asks for confirmation instead of leaving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (success != null && success.isShowing()) {
			finish();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResultFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
