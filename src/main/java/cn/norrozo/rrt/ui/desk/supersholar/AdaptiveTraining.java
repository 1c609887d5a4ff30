/*
 * Runs a quiz screen that fetches a batch of multiple-choice questions for the current user and
 * shows them one at a time on four option views. onCreate binds the views, then initDate requests
 * the questions. A tap goes from onClick to clickOption, which checks the tapped option's AnswerId
 * against the question's IsRight and flies a star from the option to the progress slot for the
 * current question. When the animation ends, initNextExercise advances to the next question, and
 * after the last one a popup offers to refetch or to close. The field number indexes both the
 * question list and the slot images, and each option view's tag holds its OptionModel for the
 * question on screen.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.norrozo.rrt.ui.widget.ContinueAdaptivePopup;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AdaptiveTraining extends BaseUMActivity {
    private TextView menu;
    private TextView title;
    private TextView optionOne, optionTwo, optionThree, optionFour;
    private TextView exerciseTitle;
    /**
     * Ten slot view ids, in order: id i becomes images[i] and marks question i, so this array
     * needs at least size entries for the loop in initView.
     */
    private int[] answerImageIds = {R.id.adaotive_choice_one, R.id.adaotive_choice_two, R.id.adaotive_choice_three, R.id.adaotive_choice_four, R.id.adaotive_choice_five, R.id.adaotive_choice_sex,
            R.id.adaotive_choice_seven, R.id.adaotive_choice_eight, R.id.adaotive_choice_nine, R.id.adaotive_choice_ten};
    /**
     * Holds the questions from the last accepted response and is replaced whole on each successful
     * fetch; it is empty until then.
     */
    private List<ExerciseModel> list = new ArrayList<ExerciseModel>();
    /**
     * Sets the question count sent in the request, the length of images and the denominator of the
     * counter text.
     */
    private int size = 10;
    /**
     * Zero-based index of the current question, shared by list, images and the counter; only
     * initNextExercise increments it and the restart listener resets it to 0.
     */
    private int number = 0;
    /**
     * Horizontal and vertical option padding in pixels (15dp and 10dp), set in initDate and
     * reapplied after every background change so each option's padding stays the same.
     */
    private int left = 0;
    private int top = 0;
    private ImageView selectImage;
    private ViewGroup viewGroup;
    /**
     * Subtracted from the star's starting Y offset for questions after the fifth.
     */
    private int imageHeight = 0;
    private ImageView[] images = new ImageView[size];
    /**
     * Supplies UserId for the request URL; it is read again on every call to initDate.
     */
    private SuperSholarUserModel userModel = null;

    @Override
    protected void onCreate() {
        setContentView(R.layout.supersholar_adaptive);
        initView();
        initDate();
    }

    private void initView() {
        menu = (TextView) findViewById(R.id.supersholar_title_menu);
        title = (TextView) findViewById(R.id.supersholar_title_name);
        exerciseTitle = (TextView) findViewById(R.id.adaptive_question);
        optionOne = (TextView) findViewById(R.id.answer_one);
        optionTwo = (TextView) findViewById(R.id.answer_two);
        optionThree = (TextView) findViewById(R.id.answer_three);
        optionFour = (TextView) findViewById(R.id.answer_four);
        // Binds slot views in the same order as answerImageIds, so images[number] is the slot for
        // question number.
        for (int i = 0; i < size; i++) {
            images[i] = (ImageView) findViewById(answerImageIds[i]);
        }
        imageHeight = images[0].getHeight();
        findViewById(R.id.supersholar_title_back).setOnClickListener(this);
        findViewById(R.id.answer_one).setOnClickListener(this);
        findViewById(R.id.answer_two).setOnClickListener(this);
        findViewById(R.id.answer_three).setOnClickListener(this);
        findViewById(R.id.answer_four).setOnClickListener(this);

    }

    /**
     * 初始化数据并请求服务器获取题目
     */
    private void initDate() {
        // initDate also runs on restart, so the title, counter and paddings are set again each
        // time.
        userModel = MyApplication.getInstance().getSuperSholarUser();
        menu.setVisibility(View.VISIBLE);
        title.setText("适应训练");
        menu.setText("1/" + size);
        // Converts dp to pixels for the current screen density before any option is styled.
        left = DipAndPx.dip2px(this, 15);
        top = DipAndPx.dip2px(this, 10);
        // The progress dialog stays up until the callback below runs, whatever the outcome.
        RoundDialog.showRoundProcessDialog(this);
        HttpRequest request = new HttpRequest(this);
        // Formats the URL with the user id as a string and the batch size, then parses the body
        // into ExerciseModel.ExerciseResult.
        request.get(String.format(UrlConst.GET_Question_Adaptive, userModel.UserId + "", size), ExerciseModel.ExerciseResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int tag, Object data) {
                RoundDialog.cancelRoundDialog();
                // No response disables the options and shows the no-data text. A response other
                // than status 200 with a list is treated the same way.
                if (data == null) {
                    setClick(false);
                    exerciseTitle.setText(getResources().getString(R.string.no_data));
                } else {
                    ExerciseModel.ExerciseResult model = (ExerciseModel.ExerciseResult) data;
                    // A batch is used only if status is 200 and the list is non-empty; it may hold
                    // fewer than size questions, in which case initNextExercise ends the round
                    // early.
                    if (model.status == 200 && model.list != null && !model.list.isEmpty()) {
                        list = model.list;
                        setClick(true);
                        initExcercise(list.get(0));
                    } else {
                        setClick(false);
                        exerciseTitle.setText(getResources().getString(R.string.no_data));
                    }
                }
            }

        });
    }

    private void clearOptionData() {
        optionOne.setText("");
        optionTwo.setText("");
        optionThree.setText("");
        optionFour.setText("");
    }

    /**
     * 初始化练习题
     *
     * @param exerciseModel
     */
    private void initExcercise(ExerciseModel exerciseModel) {
        // The question text is always replaced, but if AnswerList is null every option keeps its
        // previous text, tag and style.
        exerciseTitle.setText(exerciseModel.Question);
        List<OptionModel> option = exerciseModel.AnswerList;
        if (option != null) {
            clearOptionData();
            // Each block fills one option view only when the answer list reaches that position;
            // the OptionModel stored as the tag is what onClick and showRightAnswer read back.
            if (option.size() >= 1) {
                optionOne.setText(option.get(0).Answer);
                optionOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice, 0, 0, 0);
                optionOne.setBackgroundResource(R.drawable.shape_option_normal);
                optionOne.setTextColor(Color.BLACK);
                optionOne.setTag(option.get(0));
                optionOne.setGravity(Gravity.CENTER_VERTICAL);
                optionOne.setPadding(left, top, left, top);
            }

            if (option.size() >= 2) {
                optionTwo.setText(option.get(1).Answer);
                optionTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice, 0, 0, 0);
                optionTwo.setBackgroundResource(R.drawable.shape_option_normal);
                optionTwo.setTextColor(Color.BLACK);
                optionTwo.setTag(option.get(1));
                optionTwo.setGravity(Gravity.CENTER_VERTICAL);
                optionTwo.setPadding(left, top, left, top);
            }

            if (option.size() >= 3) {
                optionThree.setText(option.get(2).Answer);
                optionThree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice, 0, 0, 0);
                optionThree.setBackgroundResource(R.drawable.shape_option_normal);
                optionThree.setTextColor(Color.BLACK);
                optionThree.setTag(option.get(2));
                optionThree.setGravity(Gravity.CENTER_VERTICAL);
                optionThree.setPadding(left, top, left, top);
            }

            if (option.size() >= 4) {
                optionFour.setText(option.get(3).Answer);
                optionFour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice, 0, 0, 0);
                optionFour.setBackgroundResource(R.drawable.shape_option_normal);
                optionFour.setTextColor(Color.BLACK);
                optionFour.setTag(option.get(3));
                optionFour.setGravity(Gravity.CENTER_VERTICAL);
                optionFour.setPadding(left, top, left, top);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Each option branch reads the OptionModel tag set by initExcercise and passes its
        // AnswerId, with the tapped view, to clickOption.
        int id = v.getId();
        if (id == R.id.supersholar_title_back) {
            finish();
        } else if (id == R.id.answer_one) {//选项1
            OptionModel model = (OptionModel) optionOne.getTag();
            long optionId = model.AnswerId;
            clickOption(optionOne, optionId);
        } else if (id == R.id.answer_two) {//选项2
            OptionModel model = (OptionModel) optionTwo.getTag();
            long optionId = model.AnswerId;
            clickOption(optionTwo, optionId);
        } else if (id == R.id.answer_three) {//选项3
            OptionModel model = (OptionModel) optionThree.getTag();
            long optionId = model.AnswerId;
            clickOption(optionThree, optionId);
        } else if (id == R.id.answer_four) {//选项4
            OptionModel model = (OptionModel) optionFour.getTag();
            long optionId = model.AnswerId;
            clickOption(optionFour, optionId);
        }
    }

    /**
     * 选择选项并判断对错
     *
     * @param option
     * @param optionId
     */
    private void clickOption(TextView option, long optionId) {
        // Once number reaches size, taps are ignored, which stops further scoring while the
        // end-of-round popup is up.
        if (number < size) {
            option.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_choice, 0, 0, 0);
            option.setTextColor(Color.WHITE);
            option.setPadding(left, top, left, top);
            int[] start_location = new int[2];
            option.getLocationInWindow(start_location);
            // The match is a string comparison: AnswerId 42 becomes "42" and counts as right only
            // if IsRight is exactly "42".
            if (("" + optionId).equals(list.get(number).IsRight)) {
                option.setBackgroundResource(R.drawable.shape_option_checked);
                showAnimation(start_location, R.drawable.star_right, option);
            } else {
                // A wrong answer plays a sound, turns the option red, starts the error star and
                // swaps the drawable to the error mark.
                new MediaPlayHelper(this).playMedia(R.raw.wrong);
                option.setBackgroundResource(R.drawable.shape_option_erro_checked);
                showAnimation(start_location, R.drawable.star_error, option);
                option.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_choice, 0, 0, 0);
                // Runs after the tapped option is already marked wrong. The correct option is then
                // highlighted as well. Options without a tag are skipped.
                showRightAnswer();
            }
        }
    }

    /**
     * 答错时显示正确答案
     */
    private void showRightAnswer() {
        // Must run before number advances, which happens only when the animation ends, so IsRight
        // still belongs to the question on screen.
        String rightOptoinId = list.get(number).IsRight;
        OptionModel optionTag = (OptionModel) optionOne.getTag();
        if (optionTag != null && ("" + optionTag.AnswerId).equals(rightOptoinId)) {
            optionOne.setTextColor(Color.WHITE);
            optionOne.setBackgroundResource(R.drawable.shape_option_checked);
        }
        optionTag = (OptionModel) optionTwo.getTag();
        if (optionTag != null && ("" + optionTag.AnswerId).equals(rightOptoinId)) {
            optionTwo.setTextColor(Color.WHITE);
            optionTwo.setBackgroundResource(R.drawable.shape_option_checked);
        }

        optionTag = (OptionModel) optionThree.getTag();
        if (optionTag != null && ("" + optionTag.AnswerId).equals(rightOptoinId)) {
            optionThree.setTextColor(Color.WHITE);
            optionThree.setBackgroundResource(R.drawable.shape_option_checked);
        }

        optionTag = (OptionModel) optionFour.getTag();
        if (optionTag != null && ("" + optionTag.AnswerId).equals(rightOptoinId)) {
            optionFour.setTextColor(Color.WHITE);
            optionFour.setBackgroundResource(R.drawable.shape_option_checked);
        }
    }

    /**
     * 显示动画
     *
     * @param start_location
     */
    private void showAnimation(int[] start_location, int resourceId, TextView option) {
        // A new star view is made for every answer; its image, right or error, is also what the
        // slot keeps afterwards.
        selectImage = new ImageView(this);
        selectImage.setImageResource(resourceId);
        int[] end_location = new int[2];
        // The destination is the slot for the current question, and the bound check keeps
        // images[number] in range.
        if (number < images.length) {
            images[number].getLocationInWindow(end_location);
            setAnimation(selectImage, start_location, end_location, resourceId, option);
        }
    }

    /**
     * 设置动画
     *
     * @param v
     * @param start_location
     * @param end_location
     */
    private void setAnimation(final ImageView v, int[] start_location, int[] end_location, final int id, final TextView option) {
        // A new full-screen overlay replaces the previous one on the decor view for every answer.
        // The star is positioned on it at the tapped option's window coordinates.
        if (viewGroup != null) {
            ((ViewGroup) getWindow().getDecorView()).removeView(viewGroup);
        }
        viewGroup = createAnimationLayout();
        viewGroup.addView(v);
        // The star's left and top margins equal the option's window coordinates, so both
        // translations below are offsets from the option's top-left corner.
        final View view = addViewToAnimationLayout(viewGroup, v, start_location);
        // For example, an option at (100, 600) and a slot at (300, 200) give a start offset of
        // (20, 120) and an end offset of (200, -400), so the star ends on the slot's position.
        int distanceX = start_location[0] - 80;
        int distanceY = end_location[1] - 80;
        // From the sixth question on (number 5 and above), the Y start offset is reduced by
        // imageHeight.
        if (number > 4) {
            distanceY = distanceY - imageHeight;
        }
        TranslateAnimation translateAnimationX = new TranslateAnimation(distanceX, end_location[0] - start_location[0], 0,
                0);
        // X moves at constant speed while Y accelerates, so the star travels along a curve; this
        // works because the set below does not share one interpolator.
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, distanceY, end_location[1] - start_location[1]);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        // Both children run together and take the set's 800 ms duration; the set does not keep the
        // star at its end position once it finishes.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(800);
        view.startAnimation(set);
        // 给最终动画添加结束动画监听事件，并设置点选中之后点击不可再点击
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Options are disabled for the whole flight so a second tap cannot score the same
                // question twice.
                setClick(false);
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The slot keeps the star image for this question before number is advanced; the
                // tapped option is restyled after the next question is loaded.
                if (number < images.length) {
                    v.setVisibility(View.GONE);
                    setClick(true);
                    images[number].setImageResource(id);
                    initNextExercise();
                    option.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice, 0, 0, 0);
                    option.setBackgroundResource(R.drawable.shape_option_normal);
                    option.setTextColor(Color.BLACK);
                    option.setPadding(left, top, left, top);
                }
            }
        });
    }

    /**
     * 初始化下一题
     */
    protected void initNextExercise() {
        // Counter text is 1-based: after the third answer number becomes 3 and the menu shows
        // "4/10".
        number++;
        // The round ends after size answers or when the list runs out, whichever comes first.
        if (number == size || number >= list.size()) {
            continueTraining();
        } else {
            menu.setText((number + 1) + "/" + size);
            initExcercise(list.get(number));
        }
    }

    /**
     * 将View添加到LinearLayout中
     *
     * @param vg
     * @param v
     * @param location
     * @return
     */
    private View addViewToAnimationLayout(ViewGroup vg, View v, int[] location) {
        // Window coordinates become margins in the overlay's LinearLayout, placing the view's
        // top-left at the tapped option.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        v.setLayoutParams(lp);
        return v;
    }

    /**
     * 创建视图层
     *
     * @return
     */
    private ViewGroup createAnimationLayout() {
        // The overlay fills the decor view with no background so only the star shows; setAnimation
        // keeps it in viewGroup so the next answer can remove it.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animationLayout = new LinearLayout(this);
        animationLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        animationLayout.setId(Integer.MAX_VALUE);
        animationLayout.setBackgroundResource(0);
        rootView.addView(animationLayout);
        return animationLayout;
    }

    /**
     * 设置是否可点击
     *
     * @param isClick
     */
    private void setClick(boolean isClick) {
        // The same state goes to all four options, whether or not a question filled them.
        this.optionOne.setEnabled(isClick);
        this.optionTwo.setEnabled(isClick);
        this.optionThree.setEnabled(isClick);
        this.optionFour.setEnabled(isClick);
    }

    /**
     * 继续训练对话框
     */
    private void continueTraining() {
        // The popup is full-screen and focusable; its two listeners either start a new round or
        // close the screen.
        View layout = getLayoutInflater().inflate(R.layout.adaptive_dialog, null);
        ContinueAdaptivePopup continuePopup = new ContinueAdaptivePopup(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        continuePopup.setFocusable(true);
        continuePopup.setOnUltimateBeginListener(new OnUltimateBeginListener() {
            @Override
            public void onUltimateBegin() {
                // On restart, the options are enabled, number and the counter go back to the first
                // question, every slot is cleared to image_nochoice, and then initDate fetches a
                // new batch.
                setClick(true);
                number = 0;
                menu.setText("1/" + size);
                for (int i = 0; i < size; i++) {
                    images[i].setImageResource(R.drawable.image_nochoice);
                }
                initDate();
            }
        });

        continuePopup.setOnUltimateCancelListener(new OnUltimateCancelListener() {
            @Override
            public void onUltimateCancel() {
                // Cancelling the popup closes the whole activity.
                finish();
            }
        });

        if (continuePopup.isShowing()) {
            continuePopup.dismiss();
        } else {
            continuePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    }


}
