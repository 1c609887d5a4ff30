/*
 * Shows a settings screen for one contact with two sliding switches, a block switch (BAN, read as
 * IsDisVisit and sent as IsForbid) and a hide-posts switch (PB, read as IsPbDyn and sent as IsPb),
 * plus a button that deletes the friend. onCreate runs init, which reads the contact id and name
 * from the intent and the current user's id and token, then getIsPbAndBan fetches both flags and
 * sets the switches without animation. A switch tap posts getParams, which carries the opposite of
 * the current flag, and slidingEvents animates the switch and flips isBan or isPb only when the
 * reply has result 1. Deleting posts both ids, broadcasts a contact update, removes the contact
 * from the application's list and finishes with result 10.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.CommonUtil;
import cn.norrozo.rrt.utils.TextUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置资料
 */
public class SetDataActivity extends BaseActivity {
    /**
     * Current user's id, converted to a string in init; sent as UserId and VUserId.
     */
    private String myUserId;
    private String objectUserId;
    private Button btnDeleteFriend;
    private MyTitle myTitle;
    private RelativeLayout check;
    /**
     * Each switch is drawn from two backgrounds and two knobs: circle is shown when the switch is
     * off and circle2 when it is on, while bg is only made visible for the fade during a change.
     */
    private ImageView bg;
    private ImageView bg2;
    private ImageView circle;
    private ImageView circle2;
    /**
     * Loaded once in init and swapped between bg and bg2 to show the off and on looks.
     */
    private Drawable checkOffDrawable;
    private Drawable checkOnDrawable;
    /**
     * alphaAnimation fades bg, leftToRightAnimation moves circle when turning on, and
     * rightToLeftAnimation moves circle2 when turning off.
     */
    private Animation alphaAnimation;
    private Animation leftToRightAnimation;
    private Animation rightToLeftAnimation;
    // check friendPb
    private RelativeLayout checkPb;
    private ImageView bgPb;
    private ImageView bgPb2;
    private ImageView circlePb;
    private ImageView circle2Pb;
    private String myToken;
    private String objectName;
    /**
     * State last accepted by the server, false until getIsPbAndBan answers; getParams sends the
     * negation, and slidingEvents flips the flag after a successful reply.
     */
    private boolean isPb = false;
    private boolean isBan = false;
    /**
     * BAN and PB select the request; IsForbid or IsPb carries the state the switch moves to.
     */
    private final int BAN = 0;
    private final int PB = 1;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the title background on return, so a change made in the application while this
        // screen was stopped shows up.
        myTitle.setImageResource(((MyApplication) getApplication())
                .getTitleBackground());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setdata);
        init();
        // Must follow init, because myUserId and objectUserId are only set there.
        getIsPbAndBan(myUserId, objectUserId);
    }

    /**
     * 获取屏蔽动态和拉黑状态
     */
    private void getIsPbAndBan(String vUserId, String oUserId) {
        HttpRequest request = new HttpRequest(this);
        request.get(String.format(UrlConst.GET_PB_BAN, vUserId, oUserId),
                null, new RequestResultCallBack() {
                    @Override
                    public void onResult(int code, Object object) {
                        // Closes any round progress dialog before the reply is handled.
                        RoundDialog.cancelRoundDialog();
                        if (TextUtil.isEmptyString(object + "")) {
                            Toast.showShortToast(SetDataActivity.this,
                                    R.string.checknetwrok);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(object
                                        + "");
                                // "st" equal to 0 marks success; any other value has its "msg"
                                // shown as a toast and leaves the switches unchanged.
                                if (jsonObject.has("st")
                                        && jsonObject.getInt("st") == 0) {
                                    JSONArray array = jsonObject
                                            .getJSONArray("msg");
                                    // Only the first element of the "msg" array is read. A missing
                                    // key makes getBoolean throw JSONException, which is caught
                                    // and printed, so the switches then keep their layout
                                    // defaults.
                                    JSONObject obj = array.getJSONObject(0);
                                    isPb = obj.getBoolean("IsPbDyn");
                                    isBan = obj.getBoolean("IsDisVisit");
                                    // Sets the views straight to the fetched state, with no
                                    // animation and no request.
                                    isPbState(isPb);
                                    isBanState(isBan);
                                } else {
                                    Toast.showShortToast(SetDataActivity.this,
                                            jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void init() {
        // Both extras are required by the requests; objectUserId is also the key that deleteFrom
        // matches against.
        objectName = getIntent().getStringExtra("object_name");
        objectUserId = getIntent().getStringExtra("object_id");
        btnDeleteFriend = (Button) findViewById(R.id.btn_delete_friend);
        checkOffDrawable = getResources().getDrawable(R.drawable.check_off);
        checkOnDrawable = getResources().getDrawable(R.drawable.check_on);
        myUserId = ((MyApplication) getApplication()).getCurrentUser().getId()
                + "";
        myToken = ((MyApplication) getApplication()).getCurrentUser().getToken();
        myTitle = (MyTitle) findViewById(R.id.mytitler_setdata);
        myTitle.setTextViewText(getResources()
                .getString(R.string.setdata));
        myTitle.setOnclickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SetDataActivity.this.finish();
            }
        });
        bg = (ImageView) findViewById(R.id.img_check_bg);
        bg2 = (ImageView) findViewById(R.id.img_check_bg2);
        bgPb = (ImageView) findViewById(R.id.img_check_bg_other);
        bgPb2 = (ImageView) findViewById(R.id.img_check_bg_other2);
        circle = (ImageView) findViewById(R.id.img_check_circle);
        circle2 = (ImageView) findViewById(R.id.img_check_circle2);
        circlePb = (ImageView) findViewById(R.id.img_check_circle_other);
        circle2Pb = (ImageView) findViewById(R.id.img_check_circle2_other);
        check = (RelativeLayout) findViewById(R.id.rl_check);
        checkPb = (RelativeLayout) findViewById(R.id.rl_check_other);
        check.setOnClickListener(checkClickListener);
        checkPb.setOnClickListener(checkOtherClickListener);
        btnDeleteFriend
                .setOnClickListener(deleteFriendListener);
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.choose_alpha);
        leftToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
        rightToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
    }

    View.OnClickListener deleteFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the positive button gets a listener, so the delete request is sent only after
            // the user confirms.
            CommonUtil.showTwoButtonAlert(SetDataActivity.this, "注意！", "确定要删除好友？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteFriend(getDeleteFriendParams());
                }
            }, "确定", "取消");
        }
    };

    private RequestParams getDeleteFriendParams() {
        RequestParams params = new RequestParams();
        // UserId is the current user and FollowUserId the contact being removed.
        params.addBodyParameter("UserId", myUserId);
        params.addBodyParameter("FollowUserId", objectUserId);
        return params;
    }

    /**
     * 删除好友
     */
    private void deleteFriend(RequestParams params) {
        // The dialog is closed in the callback whatever the reply holds.
        RoundDialog.showRoundProcessDialog(SetDataActivity.this);
        HttpRequest httpRequest = new HttpRequest(SetDataActivity.this);
        httpRequest.post(UrlConst.POSTDELETEFOLLOW, params, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                RoundDialog.cancelRoundDialog();
                if (!TextUtil.isEmptyString(object + "")) {
                    try {
                        JSONObject jsonObject = new JSONObject(object + "");
                        //删除好友
                        if (jsonObject.has("st") && jsonObject.getInt("st") == 0) {
                            Toast.showShortToast(SetDataActivity.this, "删除成功");
                            //更新本地好友数据
                            sendBroadcast(new Intent(ContactManager.Action_Update));
                            deleteFrom();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    OnClickListener checkClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The switch is not moved here; it only slides after the server accepts the change in
            // setPbActivitiesOrBan.
            int type = BAN;
            setPbActivitiesOrBan(getParams(BAN), type);
        }
    };

    /**
     * 滑块事件
     *
     * @param checked
     */
    private void slidingEvents(final int type, boolean checked, final ImageView iv_bg,
                               final ImageView iv_bg2, final ImageView iv_circle,
                               final ImageView iv_ciecle2, final RelativeLayout rl) {
        // checked is the state before the change. true turns the switch off: bg fades in with the
        // on look, circle2 slides right to left, and the flag becomes false; false does the
        // opposite with circle sliding left to right.
        if (checked) {
            iv_bg.setVisibility(View.VISIBLE);
            iv_bg2.setBackgroundDrawable(checkOffDrawable);
            iv_bg.setBackgroundDrawable(checkOnDrawable);
            iv_bg.startAnimation(alphaAnimation);
            iv_ciecle2.startAnimation(rightToLeftAnimation);
            if (type == BAN) {
                isBan = false;
            } else if (type == PB) {
                isPb = false;
            }
            // The switch stays unclickable for the 250 ms before the final knob is shown and bg
            // hidden again, so a second tap cannot start another change mid-slide.
            rl.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_circle.setVisibility(View.VISIBLE);
                    iv_ciecle2.setVisibility(View.GONE);
                    rl.setClickable(true);
                    iv_bg.setVisibility(View.GONE);
                }
            }, 250);
        } else {
            iv_bg.setVisibility(View.VISIBLE);
            iv_bg.setBackgroundDrawable(checkOffDrawable);
            iv_bg2.setBackgroundDrawable(checkOnDrawable);
            iv_bg.startAnimation(alphaAnimation);
            iv_circle.startAnimation(leftToRightAnimation);
            // Example: isBan false, tap sends IsForbid "1", reply result 1 calls this with checked
            // false, isBan becomes true and circle2 is left visible after 250 ms.
            if (type == BAN) {
                isBan = true;
            } else if (type == PB) {
                isPb = true;
            }
            rl.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_ciecle2.setVisibility(View.VISIBLE);
                    iv_circle.setVisibility(View.GONE);
                    rl.setClickable(true);
                    iv_bg.setVisibility(View.GONE);
                }
            }, 250);
        }
    }

    protected void setPbActivitiesOrBan(RequestParams params,
                                        final int type) { // type = 0:BAN 黑名单 type = 1:PB
        // 屏蔽动态
        String url = "";
        // A type other than BAN or PB leaves url as the empty string.
        if (type == PB) {
            url = UrlConst.PB_SOMEBODY_DT;
        } else if (type == BAN) {
            url = UrlConst.BAN_SOMEBODY_;
        }
        HttpRequest request = new HttpRequest(this);
        request.post(url, params, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                RoundDialog.cancelRoundDialog();
                if (!TextUtil.isEmptyString(object + "")) {
                    try {
                        JSONObject jsonObject = new JSONObject(object + "");
                        // This endpoint reports success as "result" equal to 1, not the "st" key
                        // used by the other requests; passing the current flag as checked makes
                        // the switch move to the state that was just sent.
                        if (jsonObject.has("result")
                                && jsonObject.getInt("result") == 1) {
                            if (type == BAN) {
                                slidingEvents(BAN, isBan, bg, bg2, circle,
                                        circle2, check);
                            } else {
                                slidingEvents(PB, isPb, bgPb, bgPb2,
                                        circlePb, circle2Pb, checkPb);
                            }
                        }
                        // The server's message is shown on success and on refusal alike; a missing
                        // "msg" throws JSONException, caught below.
                        Toast.showShortToast(SetDataActivity.this, jsonObject.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The flag sent is the state the switch moves to, "1" for on and "0" for off: BAN sends
     * IsForbid, PB sends IsPb together with OUserName.
     */
    protected RequestParams getParams(int type) {
        // Token, VUserId and OUserId go with both request types.
        RequestParams params = new RequestParams();
        params.addBodyParameter("Token", myToken);
        params.addBodyParameter("VUserId", myUserId);
        params.addBodyParameter("OUserId", objectUserId);
        if (type == BAN) {
            // Example: isBan true sends "0", asking the server to lift the block.
            params.addBodyParameter("IsForbid", isBan ? "0" : "1");
        } else if (type == PB) {
            params.addBodyParameter("OUserName", objectName);
            params.addBodyParameter("IsPb", isPb ? "0" : "1");
        }
        return params;
    }

    OnClickListener checkOtherClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int type = PB;
            // Same flow as checkClickListener, but for the PB switch and its url.
            setPbActivitiesOrBan(getParams(type), type);
        }
    };

    private void deleteFrom() {
        // Copies the application's contacts into a new list, removes the match from the copy, then
        // stores the copy with setContacts.
        List<ContactModel> list = new ArrayList<>();
        list.addAll(MyApplication.getInstance().getContacts());
        // With no contacts stored, returns without setResult or finish, leaving the screen open.
        if (list == null || list.size() == 0) return;
        int i = 0;
        // Removing inside the for-each is followed at once by break, so the iterator
        // never advances after the change. Only the first matching contact is removed.
        for (ContactModel model : list) {
            if (objectUserId.equals(model.userId)) {
                list.remove(model);
                MyApplication.getInstance().setContacts(list);
                // Result code 10 goes to the activity that started this one. When no contact
                // matches objectUserId, nothing is stored and the screen stays open.
                setResult(10);
                finish();
                break;
            }
            i++;
        }
    }

    /**
     * 屏蔽动态状态
     */
    private void isPbState(boolean isPb) {
        // On state: bgPb2 takes the on look and circle2Pb the knob; bgPb is hidden because it is
        // only shown during the slide fade.
        if (isPb) {
            bgPb2.setBackgroundDrawable(checkOnDrawable);
            bgPb.setBackgroundDrawable(checkOffDrawable);
            bgPb.setVisibility(View.GONE);
            circlePb.setVisibility(View.GONE);
            circle2Pb.setVisibility(View.VISIBLE);
        } else {
            bgPb2.setBackgroundDrawable(checkOffDrawable);
            bgPb.setBackgroundDrawable(checkOffDrawable);
            circlePb.setVisibility(View.VISIBLE);
            circle2Pb.setVisibility(View.GONE);
            bgPb.setVisibility(View.GONE);
        }
    }

    /**
     * 拉黑状态
     */
    private void isBanState(boolean isBan) {
        // Same layout as isPbState but for the BAN views; called with the IsDisVisit value from
        // getIsPbAndBan.
        if (isBan) {
            bg2.setBackgroundDrawable(checkOnDrawable);
            bg.setBackgroundDrawable(checkOffDrawable);
            bg.setVisibility(View.GONE);
            circle.setVisibility(View.GONE);
            circle2.setVisibility(View.VISIBLE);
        } else {
            bg2.setBackgroundDrawable(checkOffDrawable);
            bg.setBackgroundDrawable(checkOnDrawable);
            circle.setVisibility(View.VISIBLE);
            circle2.setVisibility(View.GONE);
            bg.setVisibility(View.GONE);
        }
    }
}
