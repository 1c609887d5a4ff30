/*
 * Runs a timed round of single-choice questions: it requests size (ten) questions over HTTP, shows
 * one at a time in four option views, and counts down a clock that starts at 60 seconds and gains
 * two seconds per correct answer. Each answer records the question id and a 1 or 0 result in two
 * parallel lists, marks the chosen option and flies a star icon into that question's progress
 * slot. The end of that animation moves on to the next question. After the last one the clock
 * stops and the pairs are posted as one string, and the reply picks a success, failure or
 * time-over popup. Each popup's continue action calls getQuestion(true), which resets the round
 * through comeAgain.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ExerciseModel;
import cn.norrozo.rrt.data.bean.OptionModel;
import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.interfaces.OnUltimateBeginListener;
import cn.norrozo.rrt.interfaces.OnUltimateCancelListener;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.MediaPlayHelper;
import cn.norrozo.rrt.ui.widget.ForceClosePopup;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.UltimateBeginPopup;
import cn.norrozo.rrt.ui.widget.UltimateFailurePopup;
import cn.norrozo.rrt.ui.widget.UltimateSuccessPopup;
import cn.norrozo.rrt.ui.widget.UltimateTimeoutPopup;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 极限单选题
 */
@SuppressLint("CutPasteId")
public class UltimateRadio extends BaseUMActivity implements View.OnClickListener {
    /**
     * Questions of the current round, in display order; number indexes into it. It stays null
     * until a fetch returns status 200 with a non-null list, and onWindowFocusChanged waits for it
     * before offering the begin popup.
     */
    private List<ExerciseModel> list = null;

    private TextView menu, clock, title, exerciseTitle, optionOne, optionTwo, optionThree, optionFour;
    /**
     * Stays true until the user confirms the begin popup, so each focus gain before then can show
     * that popup again.
     */
    private boolean isFirst = true;
    /**
     * Created in initDate; clockThread posts itself here, so it must exist before the first tick.
     */
    private Handler handler;
    /**
     * Questions per round, used in the request, the progress label and as the length of images;
     * answerImageIds must hold at least this many ids for initView's loop.
     */
    private int size = 10;
    /**
     * Seconds left on the clock; clockThread shows and decrements it, and a value below zero means
     * the time is over.
     */
    private int time = 60;
    /**
     * Index of the question being answered; it equals size once every question has been answered,
     * which the back handlers use to allow a plain finish.
     */
    private int number = 0;
    /**
     * Read once in initView and subtracted from the flight start height for the later progress
     * slots in setAnimation.
     */
    private int imageHeight = 0;
    /**
     * The overlay layer currently in the decor view, kept so the next animation can remove it
     * first.
     */
    private ViewGroup viewGroup;

    /**
     * 已答问题的id
     */
    private List<Long> questionIds = new ArrayList<Long>();
    /**
     * 提交后服务器返回的增加值
     */
    private int increace;
    /**
     * 提交后服务器返回的财富值
     */
    private int wealth;
    /**
     * 每道题是否答对（1 对，0 错）
     */
    private List<Integer> answerResults = new ArrayList<Integer>();
    /**
     * 动画效果显示图标
     */
    private ImageView selectImage;
    /**
     * 所有图标集合
     */
    private ImageView[] images = new ImageView[size];
    /**
     * Ids of the progress icons, one per question, looked up in order by initView.
     */
    private int[] answerImageIds = new int[]{R.id.adaotive_choice_one, R.id.adaotive_choice_two,
            R.id.adaotive_choice_three, R.id.adaotive_choice_four, R.id.adaotive_choice_five,
            R.id.adaotive_choice_sex, R.id.adaotive_choice_seven, R.id.adaotive_choice_eight,
            R.id.adaotive_choice_nine, R.id.adaotive_choice_ten
    };
    /**
     * Option padding in pixels, set in initDate from 15dp and 10dp and reapplied whenever an
     * option is restyled.
     */
    private int left = 0, top = 0;
    /**
     * 用户数据模型
     */
    private SuperSholarUserModel userModel;
    /**
     * Last fetched response; showBegin reads its rule text from here.
     */
    private ExerciseModel.ExerciseResult result;

    /**
     * initView must run first, because initDate writes to the menu, title and option views that it
     * looks up.
     */
    @Override
    protected void onCreate() {
        setContentView(R.layout.supersholar_adaptive);
        initView();
        initDate(false);
    }

    private void initView() {
        menu = (TextView) findViewById(R.id.supersholar_title_menu);
        clock = (TextView) findViewById(R.id.adaptive_clock);
        title = (TextView) findViewById(R.id.supersholar_title_name);

        exerciseTitle = (TextView) findViewById(R.id.adaptive_question);
        optionOne = (TextView) findViewById(R.id.answer_one);
        optionTwo = (TextView) findViewById(R.id.answer_two);
        optionThree = (TextView) findViewById(R.id.answer_three);
        optionFour = (TextView) findViewById(R.id.answer_four);
        // Fills images in slot order, so images[k] is the progress icon for question k.
        for (int i = 0; i < size; i++) {
            images[i] = (ImageView) findViewById(answerImageIds[i]);
        }
        imageHeight = images[0].getHeight();
        // Shows the full starting time before the clock has ticked, here 00:60.
        clock.setText("00:" + time);

        findViewById(R.id.supersholar_title_back).setOnClickListener(this);
        findViewById(R.id.answer_one).setOnClickListener(this);
        findViewById(R.id.answer_two).setOnClickListener(this);
        findViewById(R.id.answer_three).setOnClickListener(this);
        findViewById(R.id.answer_four).setOnClickListener(this);
    }

    private void initDate(boolean isComeAgain) {
        userModel = MyApplication.getInstance().getSuperSholarUser();
        setClick(false);
        handler = new Handler();
        menu.setVisibility(View.VISIBLE);
        title.setText("极限单选");
        // Progress label in the form current/total, starting at 1/10.
        menu.setText("1" + "/" + size);
        left = DipAndPx.dip2px(this,15);
        top = DipAndPx.dip2px(this,10);
        getQuestion(isComeAgain);
    }

    private void getQuestion(final boolean isComeAgain) {
        RoundDialog.showRoundProcessDialog(UltimateRadio.this);
        HttpRequest request = new HttpRequest(this);
        // String.format fills the URL template with the user id as text and size as the count; the
        // result is parsed into an ExerciseResult.
        request.get(String.format(UrlConst.GET_Question_Ultimate, userModel.UserId + "", size),
                ExerciseModel.ExerciseResult.class, new RequestResultCallBack() {
                    @Override
                    public void onResult(int stateCode, Object data) {
                        RoundDialog.cancelRoundDialog();
                        // A null result counts as a failed load: options stay disabled and the
                        // question area shows the no-data text.
                        if (data == null) {
                            setClick(false);
                            exerciseTitle.setText(getResources().getString(R.string.no_data));
                        } else {
                            result = (ExerciseModel.ExerciseResult) data;
                            // Any other status, or a null list, leaves the screen unchanged apart
                            // from the dismissed progress dialog.
                            if (result.status == 200) {
                                if (result.list == null)
                                    return;
                                list = result.list;
                                answerResults.clear();
                                questionIds.clear();
                                // On a replay comeAgain resets number, time and the icons before
                                // question 0 is shown. On the first load the clock waits for the
                                // begin popup instead.
                                if (isComeAgain) {
                                    comeAgain();
                                }
                                initExcercise(list.get(0));
                            }
                        }
                    }
                });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The begin popup needs both window focus and loaded questions; if the questions arrive
        // after focus is gained, it waits for the next focus gain.
        if (hasFocus && isFirst) {
            if (list != null && list.size() > 0)
                showBegin();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void initExcercise(ExerciseModel exerciseModel) {
        exerciseTitle.setText(exerciseModel.Question);
        // This local list shadows the field and holds the answer options of one question, not the
        // questions.
        List<OptionModel> list = exerciseModel.AnswerList;
        // Everything is disabled and blanked first, so only options that have data are enabled
        // again; a question with three answers leaves the fourth view empty and unclickable.
        clearOptionData();
        if (list != null) {
            if (list.size() >= 1) {
                optionOne.setText(list.get(0).Answer);
                optionOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice, 0, 0, 0);
                optionOne.setTextColor(Color.BLACK);
                optionOne.setTag(list.get(0));
                optionOne.setGravity(Gravity.CENTER_VERTICAL);
                optionOne.setPadding(left,top,left,top);
                optionOne.setEnabled(true);
            }
            if (list.size() >= 2) {
                optionTwo.setText(list.get(1).Answer);
                optionTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice, 0, 0, 0);
                optionTwo.setTextColor(Color.BLACK);
                optionTwo.setTag(list.get(1));
                optionTwo.setGravity(Gravity.CENTER_VERTICAL);
                optionTwo.setPadding(left,top,left,top);
                optionTwo.setEnabled(true);
            }
            if (list.size() >= 3) {
                optionThree.setText(list.get(2).Answer);
                optionThree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice, 0, 0, 0);
                optionThree.setTextColor(Color.BLACK);
                optionThree.setTag(list.get(2));
                optionThree.setGravity(Gravity.CENTER_VERTICAL);
                optionThree.setPadding(left,top,left,top);
                optionThree.setEnabled(true);
            }
            if (list.size() >= 4) {
                optionFour.setText(list.get(3).Answer);
                optionFour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice, 0, 0, 0);
                optionFour.setTextColor(Color.BLACK);
                optionFour.setTag(list.get(3));
                optionFour.setGravity(Gravity.CENTER_VERTICAL);
                optionFour.setPadding(left,top,left,top);
                optionFour.setEnabled(true);
            }
        }
    }

    /**
     * Used before each question is shown: disables all four options, empties their text and resets
     * their backgrounds to the normal shape.
     */
    private void clearOptionData() {
        setClick(false);
        optionOne.setText("");
        optionTwo.setText("");
        optionThree.setText("");
        optionFour.setText("");
        optionOne.setBackgroundResource(R.drawable.shape_option_normal);
        optionTwo.setBackgroundResource(R.drawable.shape_option_normal);
        optionThree.setBackgroundResource(R.drawable.shape_option_normal);
        optionFour.setBackgroundResource(R.drawable.shape_option_normal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.supersholar_title_back:
                // Leaving after all questions are answered finishes at once; leaving mid-round
                // asks for confirmation through forcedExit.
                if (number == size) {
                    finish();
                } else {
                    forcedExit();
                }
                break;
            case R.id.answer_one://A
                // The tag holds the OptionModel that initExcercise assigned to this view.
                clickOption(optionOne, ((OptionModel) optionOne.getTag()).AnswerId);
                break;
            case R.id.answer_two://B
                clickOption(optionTwo, ((OptionModel) optionTwo.getTag()).AnswerId);
                break;
            case R.id.answer_three://C
                clickOption(optionThree, ((OptionModel) optionThree.getTag()).AnswerId);
                break;
            case R.id.answer_four://D
                clickOption(optionFour, ((OptionModel) optionFour.getTag()).AnswerId);
                break;
        }
    }

    /**
     * The number < size guard matters because the last animation re-enables the options before
     * submission, and a click then would index past the end of list.
     */
    private void clickOption(TextView option, long answerId) {
        if (number < size) {
            option.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_choice, 0, 0, 0);
            option.setTextColor(Color.WHITE);
            option.setPadding(left,top,left,top);
            int[] startLocation = new int[2];
            // The option's position in the window becomes the start point of the flying star.
            option.getLocationInWindow(startLocation); //获取点击 ImageView 在窗口的坐标
            // The id is added before the result so both lists grow together and getAnswers can
            // pair them by index.
            questionIds.add(list.get(number).QuestionId);
            // IsRight holds the correct answer id as text, so the id is compared as a string; an
            // AnswerId of 95 matches only "95".
            if ((answerId + "").equals(list.get(number).IsRight)) {
                option.setBackgroundResource(R.drawable.shape_option_checked);
                // 生成一个新的 ImageView 作为动画图标
                showAnimation(startLocation, R.drawable.star_right);
                answerResults.add(1);
                // Correct answers buy time: with 30 seconds left the clock continues from 32.
                this.time += 2;
            } else {
                new MediaPlayHelper(this).playMedia(R.raw.wrong);
                option.setBackgroundResource(R.drawable.shape_option_erro_checked);
                // 生成一个新的 ImageView 作为动画图标
                showAnimation(startLocation, R.drawable.star_error);
                answerResults.add(0);
                option.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_choice, 0, 0, 0);
                // After a wrong pick the correct option is highlighted as well, so both show at
                // once.
                showRightAnswer();
            }
        }
    }

    /**
     * Must run before the animation ends, because it reads list at number and the animation's end
     * handler advances number.
     */
    private void showRightAnswer() {
        String right = list.get(number).IsRight;
        OptionModel tag = (OptionModel) optionOne.getTag();
        if (tag != null && (tag.AnswerId + "").equals(right)) {
            optionOne.setTextColor(Color.WHITE);
            optionOne.setBackgroundResource(R.drawable.shape_option_checked);
        }
        tag = (OptionModel) optionTwo.getTag();
        if (tag != null && (tag.AnswerId + "").equals(right)) {
            optionTwo.setTextColor(Color.WHITE);
            optionTwo.setBackgroundResource(R.drawable.shape_option_checked);
        }
        tag = (OptionModel) optionThree.getTag();
        if (tag != null && (tag.AnswerId + "").equals(right)) {
            optionThree.setTextColor(Color.WHITE);
            optionThree.setBackgroundResource(R.drawable.shape_option_checked);
        }
        tag = (OptionModel) optionFour.getTag();
        if (tag != null && (tag.AnswerId + "").equals(right)) {
            optionFour.setTextColor(Color.WHITE);
            optionFour.setBackgroundResource(R.drawable.shape_option_checked);
        }
    }

    /**
     * 提交答案
     */
    private void submitAnswer() {
        // Stops the clock so the time cannot run out while the answers are being sent.
        handler.removeCallbacks(clockThread);
        String answers = getAnswers();
        // The string is empty only when nothing was recorded, and then no request is made.
        if (TextUtils.isEmptyString(answers)) {
            Toast.showShortToast(UltimateRadio.this, "出错了");
        } else {
            HttpRequest request = new HttpRequest(this);
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", userModel.UserId + "");
            params.addBodyParameter("answer", answers);
            RoundDialog.showRoundProcessDialog(UltimateRadio.this);
            request.post(UrlConst.POST_Answer_Ultimate, params, new RequestResultCallBack() {
                @Override
                public void onResult(int stateCode, Object data) {
                    RoundDialog.cancelRoundDialog();
                    if (data == null) {
                        Toast.showShortToast(UltimateRadio.this, "提交失败！");
                        showTimeOver();
                    } else {
                        try {
                            // The reply is treated as JSON text; a missing increase, wealth or
                            // isSuccess makes getInt or getBoolean throw, which lands in the catch
                            // below.
                            JSONObject json = new JSONObject(data + "");
                            if (json.has("status") && json.getInt("status") == 200) {
                                // Stored in fields so success and failure can show them in their
                                // popups.
                                UltimateRadio.this.increace = json.getInt("increase");
                                UltimateRadio.this.wealth = json.getInt("wealth");
                                if (json.getBoolean("isSuccess")) {
                                    success();
                                } else {
                                    failure();
                                }
                            } else {
                                // Any status other than 200 ends the round with the time-over
                                // popup, which offers a restart.
                                showTimeOver();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showTimeOver();
                        }

                    }
                }
            });
        }
    }

    /**
     * 显示动画
     *
     * @param startLocation 动画起点在窗口中的坐标
     * @param drawable      星星背景
     */
    private void showAnimation(int[] startLocation, int drawable) {
        // A fresh icon is built for each answer; selectImage only keeps the latest one.
        selectImage = new ImageView(this);
        selectImage.setImageResource(drawable);
        int[] endLocation = new int[2];
        // The target is the progress slot of the current question, read before number advances.
        images[number].getLocationInWindow(endLocation);
        setAnimation(selectImage, startLocation, endLocation, drawable);
    }

    private void setAnimation(final ImageView view, final int[] startLocation, final int[] endLocation, final int drawable) {
        // Only one overlay layer is kept: the previous one is removed from the decor view before a
        // new one is added.
        if (viewGroup != null) {
            ((ViewGroup) getWindow().getDecorView()).removeView(viewGroup);
        }
        viewGroup = createAnimationLayout();
        viewGroup.addView(view);
        final View tempView = addViewToAnimationLayout(viewGroup, view, startLocation);
        // Start offsets for the flight, relative to the icon's laid-out spot at the option. With a
        // start of (100, 900), an end of (40, 200) and number 2, x = 20 and y = 120, so X runs
        // from 20 to -60 and Y from 120 to -700.
        int x = startLocation[0] - 80;
        int y = endLocation[1] - 80;
        // From the sixth question on (number 5 to 9), the start height is reduced by imageHeight.
        if (number > 4) {
            y = y - imageHeight;
        }
        // Horizontal part, moving at constant speed from x to the horizontal distance between the
        // end and start points.
        TranslateAnimation translateAnimationX = new TranslateAnimation(
                x, endLocation[0] - startLocation[0], 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行次数
        translateAnimationX.setFillAfter(true);

        // Vertical part with an accelerating interpolator; mixed with the linear horizontal part,
        // the icon follows a curve instead of a straight line.
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
                y, endLocation[1] - startLocation[1]);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行次数
        translateAnimationX.setFillAfter(true);

        // false keeps each child's own interpolator, which the curved path depends on.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // A duration set on the set is applied to both children, so the whole flight takes 800 ms.
        set.setDuration(800);// 动画的执行时间
        // The listener is attached after this call but still gets every callback, because the
        // animation only starts on a later drawn frame.
        tempView.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // Options are disabled during the flight, so only one answer counts per question.
                setClick(false);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.GONE);
                setClick(true);
                // The slot gets its star before initNextExercise increments number; reversing
                // these steps would mark the next slot and skip this one.
                images[number].setImageResource(drawable);
                initNextExercise();
            }
        });
    }

    /**
     * 拼装所有的答案
     *
     * @return 格式为 问题id:是否答对，以逗号分隔，如 191:1,95:0
     */
    private String getAnswers() {
        // Builds id:result pairs in answer order. Ids [191, 95] with results [1, 0] give
        // "191:1,95:0,", and the trailing comma is then cut to leave "191:1,95:0"; with no answers
        // the result is "".
        String postAnswer = "";
        // Only index-matched pairs are sent, even if one list is longer than the other.
        int len = Math.min(answerResults.size(), questionIds.size());
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                postAnswer += String.valueOf(questionIds.get(i)) + ":" + String.valueOf(answerResults.get(i)) + ",";
            }
            postAnswer = postAnswer.substring(0, postAnswer.length() - 1);
        }
        return postAnswer;
    }

    /**
     * load next question
     */
    protected void initNextExercise() {
        // Called at the end of each star animation. After question index 9, number becomes 10 and
        // the round is submitted; otherwise the label turns 1-based, so index 1 shows 2/10.
        number++;
        if (number >= size) {
            handler.removeCallbacks(clockThread);
            submitAnswer();
        } else {
            menu.setText((number + 1) + "" + "/" + size);
            initExcercise(list.get(number));
        }
    }

    /**
     * 将执行动画的view添加到动画层
     */
    private View addViewToAnimationLayout(ViewGroup vg, View view, int[] location) {
        // The layer fills the decor view, so window coordinates can be used directly as margins
        // that place the icon over the clicked option.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 创建动画层
     */
    private ViewGroup createAnimationLayout() {
        // Adds a full-size LinearLayout with no background on top of the decor view, so the icon
        // can fly over the whole screen; setAnimation removes it again before the next flight.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animationLayout = new LinearLayout(this);
        animationLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        animationLayout.setId(Integer.MAX_VALUE);
        animationLayout.setBackgroundResource(0);
        rootView.addView(animationLayout);
        return animationLayout;
    }

    /**
     * Turns all four options on or off together; it is used while loading, between questions and
     * during each flight.
     */
    private void setClick(boolean isClick) {
        optionOne.setEnabled(isClick);
        optionTwo.setEnabled(isClick);
        optionThree.setEnabled(isClick);
        optionFour.setEnabled(isClick);
    }

    /**
     * 显示开始弹窗
     */
    private void showBegin() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.limit_begin_dialog, null);
        // The popup shows the rule text from the last fetched result.
        final UltimateBeginPopup beginPopup = new UltimateBeginPopup(result.rule, layout,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        beginPopup.setFocusable(true);
        beginPopup.setOnUltimateBeginListener(new
                                                      OnUltimateBeginListener() {
                                                          @Override
                                                          public void onUltimateBegin() {
                                                              isFirst = false;
                                                              // Starting the clock from the popup marks the round
                                                              // as begun; posting at the front of the queue makes
                                                              // the first tick run ahead of other pending
                                                              // messages.
                                                              handler.postAtFrontOfQueue(clockThread);
                                                          }
                                                      }
        );
        beginPopup.setOnUltimateCancelListener(new
                                                       OnUltimateCancelListener() {
                                                           @Override
                                                           public void onUltimateCancel() {
                                                               finish();
                                                           }
                                                       }
        );
        beginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // A newly built popup is not showing yet, so the show branch is the one taken; the same
        // pattern follows in the other popups.
        if (beginPopup.isShowing()) {
            beginPopup.dismiss();
        } else {
            beginPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 显示限时结束弹窗
     */
    private void showTimeOver() {
        // Stops the clock before anything else, so no further tick can run while the popup is
        // open.
        handler.removeCallbacks(clockThread);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.limit_timeover_dialog, null);
        final UltimateTimeoutPopup timeoutPopup = new UltimateTimeoutPopup("0", layout,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        timeoutPopup.setFocusable(true);
        timeoutPopup.setOnUltimateBeginListener(new OnUltimateBeginListener() {
            @Override
            public void onUltimateBegin() {
                // Continuing empties both answer lists and fetches a new set; getQuestion(true)
                // then resets the round through comeAgain.
                answerResults.clear();
                questionIds.clear();
                getQuestion(true);
            }
        });
        timeoutPopup.setOnUltimateCancelListener(new OnUltimateCancelListener() {
            @Override
            public void onUltimateCancel() {
                finish();
            }
        });
        timeoutPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        if (timeoutPopup.isShowing()) {
            timeoutPopup.dismiss();
        } else {
            timeoutPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 限时 强制退出，题目未完成
     */
    private void forcedExit() {
        // Asks before abandoning an unfinished round: confirming finishes the activity, and
        // cancelling does nothing here.
        new MediaPlayHelper(this).playMedia(R.raw.foceclose);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.limit_forced_exit, null);
        final ForceClosePopup forceClosePopup = new ForceClosePopup(layout,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        forceClosePopup.setFocusable(true);
        forceClosePopup.setOnUltimateBeginListener(new OnUltimateBeginListener() {
            @Override
            public void onUltimateBegin() {
                finish();
                // finish does not cancel posted messages, so the clock callback is removed here to
                // stop further ticks.
                handler.removeCallbacks(clockThread);
            }
        });
        forceClosePopup.setOnUltimateCancelListener(new OnUltimateCancelListener() {
            @Override
            public void onUltimateCancel() {

            }
        });
        if (forceClosePopup.isShowing()) {
            forceClosePopup.dismiss();
        } else {
            forceClosePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 触发成功弹框
     */
    private void success() {
        // Plays the success sound and stops the clock, then shows the gained and total values
        // returned by the server.
        new MediaPlayHelper(this).playMedia(R.raw.success);
        handler.removeCallbacks(clockThread);
        // Leaves the clock expired; comeAgain sets it back to 60 before the clock restarts.
        time = -1;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.limit_enter_success, null);
        final UltimateSuccessPopup successPopup = new UltimateSuccessPopup(increace + "", wealth + "", layout,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        successPopup.setFocusable(true);
        successPopup.setOnUltimateBeginListener(new OnUltimateBeginListener() {
            @Override
            public void onUltimateBegin() {
                new MediaPlayHelper(UltimateRadio.this).playMedia(R.raw.contimue);
                // Continuing loads a new set and resets the round through comeAgain.
                getQuestion(true);
            }
        });
        successPopup.setOnUltimateCancelListener(new OnUltimateCancelListener() {
            @Override
            public void onUltimateCancel() {
                UltimateRadio.this.finish();
            }
        });
        if (successPopup.isShowing()) {
            successPopup.dismiss();
        } else {
            successPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 触发失败弹框
     */
    private void failure() {
        // Shows the increase from the server; the clock was already stopped in submitAnswer.
        new MediaPlayHelper(this).playMedia(R.raw.fail);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.limit_default_dialog, null);
        final UltimateFailurePopup failurePopup = new UltimateFailurePopup(increace + "", layout,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        failurePopup.setFocusable(true);
        failurePopup.setOnUltimateBeginListener(new OnUltimateBeginListener() {
            @Override
            public void onUltimateBegin() {
                new MediaPlayHelper(UltimateRadio.this).playMedia(R.raw.contimue);
                getQuestion(true);
            }
        });
        failurePopup.setOnUltimateCancelListener(new OnUltimateCancelListener() {
            @Override
            public void onUltimateCancel() {
                finish();
            }
        });
        if (failurePopup.isShowing()) {
            failurePopup.dismiss();
        } else {
            failurePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 再来一次
     */
    private void comeAgain() {
        // Resets the round state: time, question index, progress label and all progress icons. It
        // then restarts the clock at once, without a begin popup.
        time = 60;
        number = 0;
        menu.setText("1" + "/" + size);
        for (int i = 0; i < size; i++) {
            images[i].setImageResource(R.drawable.image_nochoice);
        }
        // With time just set to 60 the second branch runs, and the clock shows 00:60.
        if (time < size) {
            clock.setText("00:0" + time);
        } else {
            clock.setText("00:" + time);
        }
        handler.postAtFrontOfQueue(clockThread);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the title back button; super is not called, and false is returned for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (number == size) {
                finish();
            } else {
                forcedExit();
            }
        }
        return false;
    }

    //定时器，每秒刷新一次剩余时间，时间用完后弹出超时框
    Runnable clockThread = new Runnable() {
        @Override
        public void run() {
            // Each tick shows the current time, reschedules itself one second later and then
            // decrements. From 60, the ticks show 00:60 down to 00:00 (values under 10 are padded,
            // so 9 shows 00:09). The next tick finds -1, stops rescheduling and opens the
            // time-over popup.
            if (time >= 0) {
                handler.postDelayed(this, 1000);
                if (time < 10) {
                    clock.setText("00:0" + time);
                } else {
                    clock.setText("00:" + time);
                }
            } else {
                showTimeOver();
            }
            time--;
        }
    };
}
