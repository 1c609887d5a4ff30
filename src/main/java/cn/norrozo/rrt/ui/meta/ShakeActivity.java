/*
 * Runs a classroom random picker: it loads the teacher's classes and each class's member list,
 * then on a strong accelerometer shake or a button tap rolls random names for two seconds and
 * settles on the next student from a shuffled list. The final pick is posted to the server as a
 * quiz record, and a pending Message for that student collects an optional star rating and
 * comment. Before the next roll, and whenever the activity pauses, the pending Message is sent as
 * a notice. Sending first looks up the current lesson period and then the subject. Sounds and the
 * sensor listener are set up in onResume and released in onPause.
 */
package cn.norrozo.rrt.ui.meta;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.NoticeInput;
import cn.norrozo.rrt.data.bean.XunkeCurrentSerial;
import cn.norrozo.rrt.data.bean.XunkeLesson;
import cn.norrozo.rrt.data.post.ShakeUserPost;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.notice.ClassInfo;
import cn.norrozo.rrt.ui.notice.ClassMember;
import cn.norrozo.rrt.ui.notice.ShakeUser;
import cn.norrozo.rrt.ui.widget.BasePopupPanel;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ShakeActivity extends BaseActivity implements SensorEventListener {

    @BindView(R.id.action_right_image)
    ImageView actionImage;
    @BindView(R.id.label_comment)
    TextView labelComment;
    @BindView(R.id.label_star)
    TextView labelStar;

    @BindView(R.id.container_comment)
    View containerComment;
    @BindView(R.id.label_text_count)
    TextView labelTextCount;
    @BindView(R.id.comment_panel)
    View commentPanel;
    @BindView(R.id.comment_text)
    EditText commentText;
    @BindView(R.id.send)
    TextView send;
    @BindView(R.id.star_a)
    View starA;
    @BindView(R.id.star_b)
    View starB;
    @BindView(R.id.star_c)
    View starC;

    private SensorManager sensorManager;
    private SoundPool soundPool;
    private Vibrator vibrator;
    /**
     * Sample ids returned by SoundPool.load; they only stay valid for the pool created in the
     * latest loadSounds call, because onPause releases that pool.
     */
    private int shakeId, shakeEndId;
    /**
     * Set when a roll starts and cleared by the timer's onFinish or by releaseResource; checkValid
     * reads it to refuse new rolls while one is running.
     */
    private boolean shaking;
    /**
     * Member lists cached by classId. Only successful, non-empty responses are stored, so a
     * missing key means not loaded yet, failed or empty. endShake shuffles these lists in place.
     */
    private Map<Long, List<ClassMember>> memberMap;
    private ClassInfo classInfo;
    private List<ClassInfo> classInfoList;
    /**
     * Cursor into the shuffled member list of the current class; endShake wraps it to 0 once it
     * reaches the list size, and that reshuffles the list.
     */
    private int index;
    private CountDownTimer countDownTimer;
    /**
     * Length of the name-rolling animation in milliseconds, assigned in onCreate.
     */
    private int shakeTime;
    int letterLeft;
    int letterNow;
    /**
     * Upper limit on comment length, enforced by textWatcher and shown as the denominator of the
     * counter.
     */
    int maxNum = 50;
    /**
     * Evaluation waiting to be sent for the latest pick. It is null until checkStar or endShake
     * creates one, and createNewItem sets it back to null after a successful send.
     */
    Message message;
    boolean noticeSoundOn;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {}

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Deleting from the Editable inside afterTextChanged calls this method again. For
            // example, a paste that makes 53 characters is cut back to 50, and the second call
            // then updates the counter to 50/50.
            int length = editable.length();
            if (length <= maxNum) {
                letterLeft = maxNum - length;
                letterNow = length;
                updateInputCount();
            }
            else {
                editable.delete(maxNum, length);
            }
        }
    };


    class Message {
        String userId;
        String comment;
        String starLevel;
        boolean hasPushed;
        long time = TimeUtils.now();


        @Override
        public boolean equals(Object o)
        {
            // Equality and the hash use only the creation timestamp, so two Messages created at
            // the same TimeUtils.now() value count as equal.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Message message = (Message) o;

            return time == message.time;

        }

        @Override
        public int hashCode()
        {
            // Folds the 64-bit timestamp into 32 bits by XOR-ing its high and low halves, the same
            // folding Long.hashCode uses.
            return (int) (time ^ (time >>> 32));
        }
    }

    @OnClick(R.id.action_right_image)
    void onActionImageClick() {
        // The new state is persisted first, and soundIcon then reads it back, so the field and the
        // icon always reflect the stored value.
        noticeSoundOn = !noticeSoundOn;
        SharedPreferences.setShakeSound(noticeSoundOn);
        soundIcon();
    }

    void soundIcon() {
        // Overwrites the field with the stored preference, which is why the true set in onCreate
        // is only a starting value.
        noticeSoundOn = SharedPreferences.shakeSoundB();
        actionImage.setImageResource(noticeSoundOn ? R.drawable.shake_notice_on : R.drawable.shake_notice_off);
    }

    @OnClick(R.id.action_right_label)
    void onActionRightLabel() {
        startActivity(new Intent(activity, ShakeHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The order matters here: the views must be bound before soundIcon touches actionImage.
        // The sensor service is only fetched here, and the listener is registered in onResume.
        needLogin = true;
        noticeSoundOn = true;
        setContentView(R.layout.activity_shake);
        ButterKnife.bind(this);
        soundIcon();
        findViewById(R.id.top).setOnClickListener(v -> hideInputPanel());
        commentText.addTextChangedListener(textWatcher);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        shakeTime = 2000;
        memberMap = new HashMap<>();
        // Starts the data chain: loadClasses, then onClassExsit or onClassEmpty, then
        // onClassChanged and loadClassMembers.
        loadClasses();
    }


    @OnClick(R.id.label_comment)
    void onLabelComment() {
        showInputPanel();
    }

    void showInputPanel() {
        commentPanel.setVisibility(View.VISIBLE);
        commentText.requestFocus();
        // Prefills the editor with the pending comment; with no Message the editor keeps whatever
        // text it already had.
        if (message != null) {
            commentText.setText(message.comment);
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(commentText, 0);
    }

    void hideInputPanel() {
        hideKeyboard();
        commentPanel.setVisibility(View.GONE);
    }

    @OnClick(R.id.send)
    void onSend() {
        // A comment that is empty after trimming is rejected with a toast. Without a pending
        // Message the panel still closes, but the text is not stored anywhere.
        String content = commentText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("评论内容不能为空");
        }
        else {
            hideInputPanel();
            if (message != null) {
                message.comment = content;
                labelComment.setText(message.comment);
            }
        }
    }

    void updateInputCount() {
        // Produces text such as "12/50" from letterNow and maxNum.
        String content = StringUtils.format("%d/%d", letterNow, maxNum);
        labelTextCount.setText(content);
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open comment panel and only leaves the activity when the panel is
        // already hidden.
        if (commentPanel.getVisibility() == View.VISIBLE) {
            hideInputPanel();
        }
        else {
            super.onBackPressed();
        }
    }

    void test() {
        // Reads a class list from a bundled asset and feeds it through the same onClassExsit path
        // as a successful network load.
        String content = JasonParsons.parseAsset(activity, "test_class_members.json");

        classInfoList = JasonParsons.parseToList(content, ClassInfo[].class);
        onClassExsit();
    }


    @OnClick(R.id.action_back)
    void onTitleBack() {
        finish();
    }

    @OnClick(R.id.star_a)
    void onStarA() {
        checkStar(1);
    }

    @OnClick(R.id.star_b)
    void onStarB() {
        checkStar(2);
    }

    @OnClick(R.id.star_c)
    void onStarC() {
        checkStar(3);
    }

    /**
     * Maps 0 to no rating, 1 and 2 to the two lower levels, and any other value to the top level.
     * It creates a Message if none exists, so a rating chosen before any pick is kept. starLevel
     * holds a ready-made clause that pushContent appends, or an empty string for 0.
     */
    void checkStar(int n) {
        String level;
        if (n == 0) {
            level = "";
        }
        else if (n == 1) {
            level = "好";
        }
        else if (n == 2) {
            level = "很好";
        }
        else {
            level = "棒极了";
        }
        if (message == null) {
            message = new Message();
        }
        if (!TextUtils.isEmpty(level)) {
            message.starLevel = StringUtils.format("，并被表扬回答得%s", level);
        }
        else {
            message.starLevel = "";
        }
        labelStar.setText(level);
        // Stars fill cumulatively; for example, n = 2 makes A and B solid and leaves C as an
        // outline.
        starA.setBackgroundResource(n > 0 ? R.drawable.shake_star_solid : R.drawable.shake_star_stroke);
        starB.setBackgroundResource(n > 1 ? R.drawable.shake_star_solid : R.drawable.shake_star_stroke);
        starC.setBackgroundResource(n > 2 ? R.drawable.shake_star_solid : R.drawable.shake_star_stroke);
    }

    private void loadSounds()
    {
        // The pool allows at most two simultaneous streams on the ring stream. It is rebuilt on
        // every onResume because releaseResource discards it.
        soundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
        shakeId = soundPool.load(activity, R.raw.shake, 1);
        shakeEndId = soundPool.load(activity, R.raw.shake_end, 1);
    }

    private void onClassEmpty()
    {
        findViewById(R.id.container_class_null).setVisibility(View.VISIBLE);
        // The create-class button is only shown and wired for teachers or leaders, while the
        // join-class button is wired for everyone.
        if (UserManager.INSTANCE.isTeacherOrLeader()) {
            View add = findViewById(R.id.action_add_class);
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(classClick);
        }
        findViewById(R.id.action_join_class).setOnClickListener(classClick);
    }


    private class Popup extends BasePopupPanel {

        public Popup(View contentView, int width, int height, boolean focusable)
        {
            super(contentView, width, height, focusable);
            // Builds one row per class, with a divider inserted before every row except the first.
            // Each row's tag carries its ClassInfo for itemClick. The popup is cached by filter,
            // so the rows reflect classInfoList as it was when the popup was first opened.
            LinearLayout container = (LinearLayout) contentView.findViewById(R.id.container);
            container.removeAllViews();
            for (ClassInfo info : classInfoList) {
                if (container.getChildCount() > 0) {
                    container.addView(getLayoutInflater().inflate(R.layout.item_filter_divider,null));
                }
                View item = getLayoutInflater().inflate(R.layout.item_shake_class, null);
                final TextView classText = (TextView) item.findViewById(R.id.action_class);
                classText.setText(info.classAlias);
                classText.setTag(info); // 记录班级信息
                classText.setOnClickListener(itemClick);
                container.addView(item);
            }
        }
    }

    private View.OnClickListener itemClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Dismisses first, then switches to the class stored in the tapped row's tag.
            popup.dismiss();
            final ClassInfo info = (ClassInfo) view.getTag();
            onClassChanged(info);
        }
    };

    private Popup popup;

    View.OnClickListener titleClick = v -> {
        filter();
    };

    void filter() {
        // The popup is created once and reused. A showing popup is dismissed and then shown again,
        // anchored 20 pixels below the pop view.
        if (popup == null) {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.popup_shake_filter, null);
            popup = new Popup(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        if (popup.isShowing()) {
            popup.dismiss();
        }
        View anchor = findViewById(R.id.pop);
        popup.showAsDropDown(anchor, 0, 20);
    }

    private void onClassChanged(ClassInfo classInfo)
    {
        this.classInfo = classInfo;
        ((TextView) findViewById(R.id.tv_title)).setText(classInfo.classAlias);
        // Members are only fetched when the class has no cached list; because empty results are
        // never cached, an empty class is fetched again each time it is selected.
        if (!memberMap.containsKey(this.classInfo.classId)) {
            loadClassMembers();
        }
    }

    private void onClassExsit()
    {
        // Switches the layout to the state with classes and makes the title open the class filter.
        // It selects the first class, so classInfoList must not be empty here.
        findViewById(R.id.container_class_null).setVisibility(View.GONE);
        findViewById(R.id.container_solid).setVisibility(View.VISIBLE);
        findViewById(R.id.container_notice).setVisibility(View.VISIBLE);
        findViewById(R.id.container_user).setVisibility(View.GONE);
        findViewById(R.id.action_right_image).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_title).setOnClickListener(titleClick);
        onClassChanged(classInfoList.get(0));
        // The shake hint keeps showing until hideNotice has recorded that it was dismissed.
        if (!SharedPreferences.readShakeNotice()) {
            findViewById(R.id.notice_shake).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.action_shake).setOnClickListener(onclick);
    }

    private void hideNotice() {
        // Persists the dismissal so the hint stays hidden on later visits.
        SharedPreferences.writeShakeNotice();
        findViewById(R.id.notice_shake).setVisibility(View.INVISIBLE);
    }


    private void shake(boolean isShaking)
    {
        // Switches from the hint card to the student card with a placeholder avatar before the
        // roll begins.
        shaking = true;
        findViewById(R.id.container_notice).setVisibility(View.GONE);
        findViewById(R.id.container_user).setVisibility(View.VISIBLE);
        // 头像
        ((ImageView)findViewById(R.id.avatar)).setImageResource(R.drawable.holder_avatar);
        startShake();
    }

    private void startShake()
    {
        // 留言和星级先隐藏
        containerComment.setVisibility(View.INVISIBLE);
        // Sends any unsent evaluation of the previous pick before endShake replaces message with a
        // new one.
        prepareToPushMessage();
        labelComment.setText("发布评价");
        // With a 2000 ms duration and 50 ms ticks, about 40 random names flash by. Picks drawn
        // here may repeat and are only for display; the real choice happens in endShake.
        countDownTimer = new CountDownTimer(shakeTime, 50) {
            @Override
            public void onTick(long l) {
                List<ClassMember> members = memberMap.get(classInfo.classId);
                int idx = new Random().nextInt(members.size());
                ClassMember member = members.get(idx);
                updateUserInfo(member);
            }

            @Override
            public void onFinish() {
                shaking = false;
                // The pick is only finalised when the activity's active flag is set; otherwise the
                // roll just ends.
                if (active) {
                    endShake();
                }
            }
        };
        countDownTimer.start();
    }

    private void prepareToPushMessage() {
        if (message != null && !message.hasPushed) {
            // Starts the sending chain: checkCurrentLesson, then checkTeacherAndSubject, then
            // pushMessage, then createNewItem.
            checkCurrentLesson();
        }
    }

    private void sound(int resId)
    {
        if (noticeSoundOn) {
            // Plays at 0.6 volume on both channels with priority 1, no loop and normal rate, and
            // stays silent when sound is switched off.
            soundPool.play(resId, 0.6f,
                    0.6f, 1, 0, 1f);
        }
    }

    private void endShake()
    {
        sound(shakeEndId);

        List<ClassMember> members = memberMap.get(classInfo.classId);
        // 如果已抽完一遍，重新洗牌
        if (index >= members.size()) {
            index = 0;
        }
        // 重新开始抽取
        if (index == 0) {
            Collections.shuffle(members);
        }
        ClassMember member = members.get(index);
        index ++;
        // Record of this pick, pairing the student with the signed-in teacher and the class, for
        // syncShakeUser.
        ShakeUser shakeUser = new ShakeUser();
        shakeUser.studentId = member.userId;
        shakeUser.studentName = member.userName;
        shakeUser.teacherId = UserManager.INSTANCE.getMyId();
        shakeUser.teacherName = UserManager.INSTANCE.getMyName();
        shakeUser.classId = classInfo.classId;
        shakeUser.classAlias = classInfo.classAlias;

        // 头像
        ImageView head = (ImageView) findViewById(R.id.avatar);
        GlideTools.avatar(glide, head, member.userId);

        // 设置可以留言和星级
        containerComment.setVisibility(View.VISIBLE);
        // 记录当前消息
        message = new Message();
        message.userId = String.valueOf(shakeUser.studentId);
        message.starLevel = "";
        message.comment = "";
        checkStar(0); // 清除星级选择
        // 同步抽查历史
        syncShakeUser(shakeUser);

        updateUserInfo(member);
    }

    private void updateUserInfo(ClassMember member) {
        TextView name = (TextView) findViewById(R.id.student_name);
        name.clearAnimation();
        name.setText(member.userName);
        // The student number label is set to INVISIBLE rather than GONE when the number is empty,
        // so the layout keeps its place.
        String no = member.getStudentNumber();
        TextView label_no = (TextView) findViewById(R.id.label_no);
        if (!TextUtils.isEmpty(no)) {
            label_no.setText(StringUtils.format("学号：%s", no));
            label_no.setVisibility(View.VISIBLE);
        }
        else {
            label_no.setVisibility(View.INVISIBLE);
        }
    }

    private void loadClasses()
    {
        startLoading();
        Network.getNewApi()
                .memberClasses(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassInfo>>>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassInfo>> classListAeduResponse)
                    {
                        // The list is only filled when the response succeeds with data. Every
                        // other success case falls through to the empty-class state; a network
                        // error instead resets the title and leaves that state hidden.
                        cancelLoading();
                        classInfoList = new ArrayList<>();
                        if (classListAeduResponse .succeed()) {
                            if (!classListAeduResponse.data.isEmpty()) {
                                classInfoList.addAll(classListAeduResponse.data);
                                onClassExsit();
                            }
                        }
                        if (classInfoList.isEmpty()) {
                            onClassEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        cancelLoading();
                        httpError();
                        onNetError(e);
                    }
                });
    }

    private void httpError()
    {
        ((TextView)findViewById(R.id.tv_title)).setText("课堂提问");
    }

    View.OnClickListener classClick = view -> {
        // Join-class and create-class each open their own web page through openUrlWithToken.
        if (view.getId() == R.id.action_join_class) {
            // 加班
            openUrlWithToken("http://newapi.school.example/apph5/html/jionClass/index.html");
        }
        else if (view.getId() == R.id.action_add_class) {
            // 创班
            openUrlWithToken("http://newapi.school.example/apph5/html/class/index.html?token=%s");
        }
    };

    private void loadClassMembers()
    {
        // Captures the id at request time, so a reply that arrives after the user switches class
        // is still stored under the class it was requested for. A failed or empty reply leaves the
        // map without the key, and checkValid then reports an empty class.
        final Long classId = classInfo.classId;
        Network.getNewApi()
                .classMembers(classInfo.classId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassMember>>>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassMember>> listAeduResponse)
                    {
                        if (listAeduResponse.succeed()) {
                            if (!listAeduResponse.data.isEmpty()) {
                                memberMap.put(classId,
                                        listAeduResponse.data);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        onNetError(e);
                        toast("加载失败，请稍后重试");
                    }
                });
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // All three axis values are read before the type check, so every event delivered here must
        // carry at least three values.
        int type = sensorEvent.sensor.getType();
        float[] values = sensorEvent.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // Any axis above 17 m/s² counts as a shake; gravity alone, about 9.8 on one axis,
            // stays below it. Every such event calls checkValid(true), and the shaking flag
            // absorbs repeats during a roll.
            if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
                checkValid(true);
            }
        }
    }

    private void checkValid(boolean isShaking)
    {
        // A class with no cached members cannot be rolled, whatever triggered the request.
        if (memberMap == null || classInfo == null || memberMap.get(classInfo.classId) == null) {
            // 需要提示
            toast("当前班级没有学生");
            return;
        }

        // isShaking is true for the sensor path and false for the button. Only the button path is
        // told that a roll is already running; repeated sensor events are dropped silently.
        if (shaking) {
            if (!isShaking) {
                toast("正在抽取学生，请稍候");
            }
            return;
        }

        if (isShaking) {
            vibrate();
        }
        else {
            shake(false);
        }
    }

    private void vibrate()
    {
        sound(shakeId);

        // Vibrates for 200 ms on the sensor path, after the shake sound and before the roll
        // starts.
        vibrator.vibrate(200);
        shake(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Sends any pending evaluation before pausing. releaseResource then cancels the timer, so
        // onFinish and endShake never run for a roll cut off by the pause.
        prepareToPushMessage();
        releaseResource();
    }

    private void releaseResource()
    {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Resets the flag because a cancelled timer never reaches onFinish; otherwise every later
        // roll would be refused.
        shaking = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {

    }

    private void syncShakeUser(ShakeUser shakeUser) {
        // Wraps the single record in a one-item list and sends it without acting on the result or
        // on errors.
        ShakeUserPost post = new ShakeUserPost();
        post.list = new ArrayList<>();
        post.list.add(shakeUser);
        Network.getNewApi().quizRecords(post)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onSuccess(AeduResponse aeduResponse)
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {

                    }
                });
    }

    private View.OnClickListener onclick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (R.id.action_shake == view.getId()) {
                // Tapping the shake button dismisses the hint for good and then takes the button
                // branch of checkValid.
                hideNotice();
                checkValid(false);
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        loadSounds();
        SensorManager sm = sensorManager;
        if (sm != null) {
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Registers for accelerometer events at the normal rate. This pairs with the
            // unregister in releaseResource, so the sensor is only listened to while the activity
            // is resumed.
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Returns to the hint card, because any roll in progress was cancelled in onPause.
        findViewById(R.id.container_notice).setVisibility(View.VISIBLE);
        findViewById(R.id.container_user).setVisibility(View.GONE);
    }

    private void checkCurrentLesson() {
        Network.getXunkeApi().xunke_currentSerial(UserManager.INSTANCE.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<XunkeCurrentSerial>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<XunkeCurrentSerial> response) {
                        Echo.INSTANCE.api("check current lesson: " + response.toString());
                        // Continues only when the current period is valid; on failure or outside
                        // lessons the evaluation stays pending.
                        if (response.succeed() && response.data.isValid()) {
                            checkTeacherAndSubject(response.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void checkTeacherAndSubject(XunkeCurrentSerial serial) {
        // Combines the weekday and period number with the school id and the current class to find
        // the lesson. It then builds a phrase from the period's daySection and text plus the
        // subject name.
        int weekDay = serial.weekDay.value;
        int serialNumber = serial.serial.value;
        long schoolid = UserManager.INSTANCE.getSignedInUser().getSchoolid();
        Network.getXunkeApi().xunke_Lesson(UserManager.INSTANCE.getToken(),
                classInfo.classId, weekDay, serialNumber, schoolid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<XunkeLesson>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<XunkeLesson> response) {
                        Echo.INSTANCE.api("checkTeacherAndSubject: " + response.toString());
                        if (response.succeed() && response.data.isValid()) {
                            String subject = response.data.subject.subjectName;
                            pushMessage(StringUtils.format("在%s%s%s课上", serial.serial.daySection, serial.serial.text, subject));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void pushMessage(String subject) {
        String content = pushContent(subject);
        Echo.INSTANCE.api("push content: " + content);
        List<String> ids = new ArrayList<>();
        // Addresses the notice to a single recipient, the student of the pending Message. That
        // Message must still be non-null when this asynchronous callback runs.
        ids.add(message.userId);
        createNewItem(content, "" + classInfo.classId, ids, 7, false, false,
                "", "", false, 0, "");
    }

    private void createNewItem(String message, String classIds, List<String> objectIds,
                               int msgType, boolean isSendName, boolean isPublishClassMaster,
                               String audioes, String pictures, boolean isAppendTeacherSuffix,
                               int feedbackType, String files) {
        NoticeInput input = new NoticeInput();
        input.message = message;
        input.classId = new ArrayList<>();

        // classIds is comma-separated, so "12,34" becomes [12, 34]; each entry and each object id
        // is parsed to a long through StringUtils.parseLong.
        String[] cids = classIds.split(",");
        for (String cidStr : cids) {
            input.classId.add(StringUtils.parseLong(cidStr));
        }

        input.objectIdList = new ArrayList<>();
        for (String oidStr : objectIds) {
            input.objectIdList.add(StringUtils.parseLong(oidStr));
        }

        input.messageType = msgType;
        // Two of the flags are sent as 1 or 0, while isAppendTeacherSuffix stays a boolean.
        input.isSendName = isSendName ? 1 : 0;
        input.isPublishToClassMaster = isPublishClassMaster ? 1 : 0;
        input.isAppendTeacherSuffix = isAppendTeacherSuffix;
        input.audioes = audioes;
        input.pictures = pictures;

        /*
         sendType 固定为2
         */
        input.sendType = 2;
        input.feedbackType = feedbackType;
        input.files = files;

        startLoading();
        Echo.INSTANCE.api("notice createNewItem input: %s", input);
        Network.getNewApi().studentNotice(input).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(AeduResponse response) {
                cancelLoading();
                Echo.INSTANCE.api("notice createNewItem output: %s", response);
                if (response.succeed()) {
                    // The parameter named message shadows the field, hence the qualified access.
                    // After a successful send the evaluation is marked sent and dropped, so it is
                    // never sent twice; a failure keeps it for the next attempt.
                    ShakeActivity.this.message.hasPushed = true;
                    ShakeActivity.this.message = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                cancelLoading();
                onNetError(e);
            }
        });
    }

    private String pushContent(String subject) {
        String comment = "";
        String star = "";
        if (message != null) {
            // The comment clause is left out when no comment was written, and star is the clause
            // built by checkStar, or empty.
            comment = !TextUtils.isEmpty(message.comment) ?
                    StringUtils.format("，教师评价：%s", message.comment) : "";
            star = message.starLevel;
        }
        // Uses only the first character of the teacher's name, or nothing when the name is empty.
        // The sentence places the lesson phrase, then the star clause, then the comment clause
        // after it.
        String myName = !TextUtils.isEmpty(UserManager.INSTANCE.getMyName()) ?
                UserManager.INSTANCE.getMyName().substring(0, 1) : "";
        return StringUtils.format("您的孩子被%s老师%s随机抽取回答问题%s%s。",
                myName, subject, star, comment);
    }
}
