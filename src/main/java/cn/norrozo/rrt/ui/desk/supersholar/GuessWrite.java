/*
 * Runs a guess-the-word drill: it fetches a page of questions for the current user, fades each
 * sentence in under its question, and lets the learner tap the word that answers it. A tap goes
 * from onClick to textEvent, which finds the tapped word from the cursor offset, records a result
 * and colours the sentence through one of the setNewWord overloads. The fade-out that follows then
 * calls nextWord. Each graded or skipped question appends an "id:flag" entry to wordResult. That
 * string is posted once a full page is used up, after which initData fetches the next page, and it
 * is posted silently when the screen is left.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.GuessModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.MediaPlayHelper;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class GuessWrite extends BaseUMActivity {
    private TextView title,word,next;
    private EditText contentWord,context;
    /**
     * Questions of the current page; cleared before each fetch, so it is empty while a request is
     * pending.
     */
    private List<GuessModel> list = new ArrayList<>();
    /**
     * Item count of the current page, compared with size in nextWord to tell a short last page
     * from a full one.
     */
    private int dataNumber = 0;
    //分页的索引
    private int number = 0;
    /**
     * Page size sent with the fetch, and the threshold for a full page: a page with fewer items is
     * treated as the last one.
     */
    private int size = 10;
    //答的题目
    private String wordResult = "";
    //淡出动画进行中
    private boolean fading = false;

    @Override
    protected void onCreate() {
        setContentView(R.layout.guess_notes);
        initView();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.supersholar_title_name);
        word = (TextView) findViewById(R.id.guess_word);
        contentWord = (EditText) findViewById(R.id.guess_context_word);
        context = (EditText) findViewById(R.id.guess_context);
        // Both fields are multi-line and the keyboard is hidden for each; contentWord is disabled
        // and context hides its cursor, so the only input they give is a tap position.
        context.setSingleLine(false);
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(context.getWindowToken(), 0);
        InputMethodManager imms = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imms.hideSoftInputFromWindow(contentWord.getWindowToken(), 0);
        contentWord.clearFocus();
        contentWord.setEnabled(false);
        contentWord.setSingleLine(false);
        title.setText("边猜边记");
        findViewById(R.id.supersholar_title_back).setOnClickListener(this);
        context.setOnClickListener(this);
        next = (TextView) findViewById(R.id.guess_next);
        findViewById(R.id.guess_next).setOnClickListener(this);
        context.setCursorVisible(false);

    }
    /**
     * Fetches up to size questions and rebuilds the page; on a non-200 status or a null list only
     * the dialog is closed and the list stays empty.
     */
    private void initData() {
        RoundDialog.showRoundProcessDialog(this);
        list.clear();
        HttpRequest request = new HttpRequest(this);
        request.get(String.format(UrlConst.GET_Question_GuessWrite,(MyApplication.getInstance()
                .getSuperSholarUser().UserId)+"",size),
                GuessModel.GuessResult.class, new RequestResultCallBack() {
                    @Override
                    public void onResult(int status, Object object) {
                        RoundDialog.cancelRoundDialog();
                        if(object != null){
                            GuessModel.GuessResult result = (GuessModel.GuessResult)object;
                            if(result.status == 200 && result.list != null){
                                // Descrition keeps the '|' separators that textEvent splits on,
                                // while NewDescrition swaps each '|' for a space, so both have
                                // equal length and an offset in the shown text matches the same
                                // offset in Descrition.
                                for(GuessModel model : result.list){
                                    //过滤掉所有|
                                    model.NewDescrition = model.Descrition.replaceAll("[|]", " ");
                                    list.add(model);
                                }
                                // The index goes back to the first question of the new page before
                                // the fade-in shows it.
                                number = 0;
                                dataNumber = list.size();
                                if(dataNumber > 0){
                                    word.setText(list.get(number).Question);
                                }
                                contentWord.setFocusable(true);
                                context.setFocusable(true);
                                setAnimation();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.supersholar_title_back:
                //返回时提交数据
                submitResultNoBack();
                finish();
                break;
            case R.id.guess_next:
                // Next is ignored while an answer is fading out, because the end of that fade
                // already advances the question.
                if(fading){
                    break;
                }
                new MediaPlayHelper(this).playMedia(R.raw.next);
                if(number >=0 && number < list.size()){
                    // A skipped question is recorded with flag 0, e.g. WordId 12 appends ",12:0".
                    wordResult += ","+list.get(number).WordId+":"+0;
                }
                // Next stays unfocusable until the next fade-in ends or a short page turns it back
                // on.
                next.setFocusable(false);
                nextWord();
                break;
            case R.id.guess_context:
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(context.getWindowToken(), 0);
                context.requestFocusFromTouch();
                context.clearFocus();
                // The condition reduces to number < list.size() with a non-empty NewDescrition, so
                // taps are ignored after the last question or before data arrives.
                if((number>=list.size() || !TextUtils.isEmptyString(list.get(number).NewDescrition))
                        && number<list.size())
                textEvent(context);
                break;
        }
    }

    private void textEvent(EditText text) {
        context.setFocusable(false);
        contentWord.setFocusable(false);

        int selection = text.getSelectionStart();
        // A cursor at offset 0 is not treated as a tap on any word.
        if(selection <= 0){
            return;
        }
        if(list == null || number <= -1 || number >= list.size()){
            return;
        }
        if(list.get(number) == null){
            return;
        }
        GuessModel model = list.get(number);
        String sentence = model.NewDescrition;
        if(!TextUtils.isEmptyString(sentence) && selection < sentence.length() && !"".equals(sentence.charAt(selection))) {
        } else {
            return;
        }
        String word = "";
        int lenght = 0;
        // Each word adds its length plus one separator, so lenght is the offset just past that
        // word's trailing space, and the first word whose end reaches the offset is the tapped
        // one. E.g. for "I|like|apples" and offset 4, lenght is 2 after "I" and 7 after "like",
        // which is the first value at least 4, so "like" is chosen.
        String[] words = list.get(number).Descrition.split("[|]");
        //找到光标所在的单词
        for (String string : words) {
            lenght += string.length() + 1;
            word = string;
            if (lenght >= selection) {
                if(model.Answer.toLowerCase().equals(word.toLowerCase())){
                    setNewWord(word,words);
                }
                else{
                    // A wrong tap breaks out with word still holding the tapped word, which the
                    // second loop passes on as the wrong choice.
                    break;
                }
                return;
            }
        }
        // Reached only after a wrong tap. It marks the real answer beside the chosen word, and
        // setNewWord runs once, for the first word equal to Answer.
        for (String string: words){
            // If Answer matches no word, nothing is recorded and no fade starts, so the question
            // stays until Next.
            if(model.Answer.toLowerCase().equals(string.toLowerCase())){
                setNewWord(word,string,words);
                break;
            }
        }
    }
    /**
     * Records a correct answer (flag 1) and builds two HTML strings: sentence for context, with
     * the answer in red, and transSentence for contentWord, where the answer is red and every
     * other word goes through getTransWord.
     */
    private void setNewWord(String newWord,String[] words) {
        //将结果保存起来，以便给服务器提交
        wordResult += ","+list.get(number).WordId+":"+1;
        String sentence = "";
        String transSentence = "";
        for(String string : words){
            if(string.toLowerCase().equals(newWord.toLowerCase())){
                // newWord now holds markup, so later repeats of the word no longer match; only the
                // first occurrence is highlighted.
                newWord = "<font color=\"#f14e5b\">"+string+"</font>";
                sentence += newWord+" ";
                transSentence +=  newWord+" ";
            }else{
                sentence += string +" ";
                transSentence += getTransWord(string +" ");
            }
        }

        contentWord.setText(Html.fromHtml(transSentence));
        contentWord.setVisibility(View.VISIBLE);
        context.setText(Html.fromHtml(sentence));
        // The fade-out ends in nextWord, so the question advances without pressing Next.
        setcontentWordAnimation();
    }

    /**
     * Records a wrong answer (flag 0) and marks the correct word red and the tapped word blue in
     * both strings; reassigning each to markup again limits the highlight to the first occurrence.
     */
    private void setNewWord(String erroWord, String rightWord,String[] words) {
        //将结果保存起来，以便给服务器提交
        wordResult += ","+list.get(number).WordId+":"+0;
        String sentence = "";
        String transSentence = "";
        for(String string : words){
            if(string.toLowerCase().equals(rightWord.toLowerCase())){
                rightWord = "<font color=\"#f14e5b\">"+string+"</font>";
                sentence += rightWord+" ";
                transSentence +=  rightWord+" ";
            }else if(string.toLowerCase().equals(erroWord.toLowerCase())){
                erroWord = "<font color=\"#364cee\">"+string+"</font>";
                sentence += erroWord+" ";
                transSentence += erroWord+" ";
            }else{
                sentence += string +" ";
                transSentence += getTransWord(string +" ");
            }
        }
        contentWord.setText(Html.fromHtml(transSentence));
        contentWord.setVisibility(View.VISIBLE);
        context.setText(Html.fromHtml(sentence));
        setcontentWordAnimation();
    }

    private String getTransWord(String string) {
        return "<font color=\"#f4f4f4\">"+string+"</font>";
    }

    /**
     * Fades context from opaque to transparent over 2000 ms; fading blocks Next until
     * onAnimationEnd clears it, hides contentWord and calls nextWord.
     */
    private void setcontentWordAnimation() {
        AlphaAnimation alphaAnimation= new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setFillAfter(true);
        AnimationSet animationSetRuningTips = new AnimationSet(false);
        animationSetRuningTips.setFillAfter(false);
        animationSetRuningTips.addAnimation(alphaAnimation);
        animationSetRuningTips.setDuration(2000);
        fading = true;
        context.startAnimation(animationSetRuningTips);
        animationSetRuningTips.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fading = false;
                contentWord.setVisibility(View.GONE);
                context.setFocusable(true);
                nextWord();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Advances number and takes one of three paths. A page shorter than size is the last one: its
     * questions are shown directly with no fade-in, and once number reaches dataNumber (e.g. 4 on
     * a 4-item page) a toast appears and input is disabled. A full page fades in each question,
     * and when number equals list.size(), e.g. 10, the index resets and submitResult posts the
     * answers, whose callback fetches the next page.
     */
    private void nextWord() {
        number ++;
        if(dataNumber < size){
            next.setFocusable(true);
            if(number >= dataNumber){
                Toast.showLongToast(this,"已经是最后一条数据");
                context.setEnabled(false);
                contentWord.setEnabled(false);
            }else{
                word.setText(list.get(number).Question);
                context.setText(list.get(number).NewDescrition);
            }
        }else if(number >= 0 && number < list.size()){
            word.setText(list.get(number).Question);
            setAnimation();
        }else if(number == list.size()){
            number = 0;
            submitResult();
        }

    }

    private void submitResult(){
        //进行异步提交数据
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", (MyApplication.getInstance().getSuperSholarUser().UserId)+"");
        // substring(1) drops the leading comma each entry carries, e.g. ",12:1,15:0" is sent as
        // "12:1,15:0".
        params.addBodyParameter("answer", wordResult.substring(1,wordResult.length()));
        HttpRequest request = new HttpRequest(this);
        request.post(UrlConst.POST_Words, params, new RequestResultCallBack() {
            @Override
            public void onResult(int state, Object object) {
                // The callback ignores state: stored answers are cleared and the next page is
                // fetched whether or not the post succeeded.
                wordResult = "";
                initData();
            }
        });
    }
    /**
     * Clears context, then fades it in over 1500 ms; the sentence is set when the fade starts, and
     * both fields and Next regain focusability when it ends.
     */
    private void setAnimation() {
        context.setText("");
        AlphaAnimation alphaAnimation= new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setFillAfter(true);
        AnimationSet animationSetRuningTips = new AnimationSet(false);
        animationSetRuningTips.setFillAfter(false);
        animationSetRuningTips.addAnimation(alphaAnimation);
        animationSetRuningTips.setDuration(1500);
        context.startAnimation(animationSetRuningTips);
        animationSetRuningTips.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(number < list.size()){
                    context.setText(list.get(number).NewDescrition);
                }
                //                隐藏单词
                contentWord.setText("");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentWord.setFocusable(true);
                context.setFocusable(true);
                next.setFocusable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    //        重写后退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pending answers are posted before the superclass handles the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //按回退键时提交数据
            submitResultNoBack();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Posts pending answers with messages off and no callback, so wordResult is not cleared here;
     * with no stored answers nothing is sent.
     */
    private void submitResultNoBack(){
        //退出时提交尚未提交的答题结果
        if(!TextUtils.isEmptyString(wordResult)){
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", (MyApplication.getInstance().getSuperSholarUser().UserId)+"");
            params.addBodyParameter("answer", wordResult.substring(1,wordResult.length()));
            HttpRequest request = new HttpRequest(this);
            request.setShowMessage(false);
            request.post(UrlConst.POST_Words, params, null);
        }
    }
}
