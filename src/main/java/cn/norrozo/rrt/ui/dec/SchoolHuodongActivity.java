/*
 * Shows one school activity and lets the current user sign up for it. onCreate reads activityId
 * from the intent, binds the views and calls loadData, which stores the result in model and calls
 * fillData. onSignIn posts the enlistment; on success it adds the current user to model.actors and
 * raises actorCount locally, then redraws without reloading. onActionRoll turns the stored actors
 * into CommonUser entries and opens the full participant list. Both click handlers read model, so
 * they depend on a successful load first.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.CommonUser;
import cn.norrozo.rrt.data.bean.SchoolActivityUser;
import cn.norrozo.rrt.data.bean.SchoolHuodong;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：校园活动详情
 */

public class SchoolHuodongActivity  extends BaseActivity {


    /**
     * From the "activityId" intent extra; 0 when the extra is missing.
     */
    long activityId;


    /**
     * Null until loadData succeeds; afterwards onSignIn changes it in place.
     */
    SchoolHuodong model;

    @BindView(R.id.label_intro)
    TextView labelIntro;
    @BindView(R.id.container_rolls)
    LinearLayout containerRolls;
    @BindView(R.id.action_sign_in)
    View actionSignIn;
    @BindView(R.id.action_roll)
    View actionRoll;
    @BindView(R.id.label_title)
    TextView labelTitle;
    @BindView(R.id.label_duration)
    TextView labelDuration;
    @BindView(R.id.label_end_time)
    TextView labelEndTime;
    @BindView(R.id.label_people_count)
    TextView labelPeopleCount;
    @BindView(R.id.general_list_item_title)
    TextView labelContent;

    /**
     * Wraps the converted users in an AeduResponse so the whole list travels as one extra,
     * together with the activity id and the total count. Needs model.actors to be present.
     */
    @OnClick(R.id.action_roll)
    void onActionRoll() {
        AeduResponse<List<CommonUser>> response = new AeduResponse<>();
        List<CommonUser> users = new ArrayList<>();
        for (SchoolActivityUser user : model.actors) users.add(new CommonUser(user));
        response.data = users;
        startActivity(new Intent(activity, SchoolUserListActivity.class)
                .putExtra("activityId", activityId)
                .putExtra("count",model.actorCount)
                .putExtra("users",response)
        );
    }

    @OnClick(R.id.action_sign_in)
    void onSignIn() {
        startLoading();
        Network.getNewApi().schoolActivityEnlist(activityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse r) {
                        cancelLoading();
                        if (r.succeed()) {
                            // The list may come back absent when nobody has joined yet, so it is
                            // created before the new user is added.
                            if (model.actors==null)model.actors=new ArrayList<>();
                            SchoolActivityUser user = new SchoolActivityUser();
                            user.userId = UserManager.INSTANCE.getMyId();
                            user.userName = UserManager.INSTANCE.getMyName();
                            // Inserting at index 0 puts the current user first in the avatar row.
                            // The matching actorCount++ keeps the count, the roll button and
                            // available() consistent without another request.
                            model.actors.add(0,user);
                            model.actorCount++;
                            fillData();

                        } else tokenExpired(r);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);

                    }
                });
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needLogin = true;
        activityId = getIntent().getLongExtra("activityId", 0);

        setContentView(R.layout.activity_school_activity);
        ButterKnife.bind(this);

        setMyTitle("活动详情");

        loadData();
    }

    void loadData() {
        startLoading();
        Network.getNewApi().schoolActivity(activityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<SchoolHuodong>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<SchoolHuodong> r) {
                        cancelLoading();
                        if (r.succeed()) {
                            model = r.data;
                            fillData();
                        } else tokenExpired(r);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);

                    }
                });
    }

    void fillData() {
        labelTitle.setText(model.activitiesName);
        labelDuration.setText(StringUtils.format("%s〜%s", model.beginDate, model.endDate));
        labelEndTime.setText(model.yuYueEndDate);
        labelPeopleCount.setText(StringUtils.format("已有%d人参与", model.actorCount));

        // Visibility is decided by actorCount, not by the size of actors.
        if (model.actorCount > 0) {
            actionRoll.setVisibility(View.VISIBLE);
            containerRolls.removeAllViews();

            // i is incremented before the check, so the loop stops when it reaches the fifth user
            // and at most four avatars are drawn; with 6 actors only users 1 to 4 are shown.
            int i = 0;
            for (SchoolActivityUser user : model.actors) {
                i++;
                if (i == 5) break;

                View au = getLayoutInflater().inflate(R.layout.item_user, null);
                ImageView face = au.findViewById(R.id.image);
                GlideTools.avatar(glide, face, user.userId);
                containerRolls.addView(au);
            }

        } else {
            actionRoll.setVisibility(View.GONE);
        }

        // The sign-up button is shown only while available() is true, so after a successful
        // sign-up it is hidden on redraw.
        actionSignIn.setVisibility(available() ? View.VISIBLE : View.GONE);

        labelIntro.setText(model.activitiesIntroduction);
        labelContent.setText(model.activitiesContent);
    }

    /**
     * Returns false once the yuYueEndDate deadline has passed. Otherwise it returns true when
     * there are no actors, or when the current user is not among them; contains() compares against
     * a probe that has only userId set, so the result depends on how SchoolActivityUser defines
     * equality.
     */
    boolean available() {
        if (TimeUtils.isExpired(TimeUtils.getTimeMiliA(model.yuYueEndDate))){
            //已经过期
            return false;
        }else {
            if (model.actorCount>0){
                SchoolActivityUser my=new SchoolActivityUser();
                my.userId=UserManager.INSTANCE.getMyId();
                return !model.actors.contains(my);
            }else return true;
        }

    }

}
