/*
 * Shows one member's detail page from the ClassMember and ClassInfo passed in the starting intent,
 * and lets a class editor remove that member. fillData builds a header with avatar, name and role,
 * then appends one inflated row per field to the container layout. Removal calls the server and,
 * on success, returns the same member under "user" in the result intent and finishes, so the
 * caller can drop it from its list.
 */
package cn.norrozo.rrt.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ClassMemberActivity extends BaseActivity {
    ClassMember user;
    ClassInfo classInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_class_member);
        // Both extras must be present, because every later method dereferences user and classInfo.
        user = (ClassMember) getIntent().getSerializableExtra("user");
        classInfo = (ClassInfo) getIntent().getSerializableExtra("class_info");
        setMyTitle("详细资料");
        addScreenStat("我的班级_班级联系人详情资料");
        fillData(user);
    }

    View.OnClickListener onClickListener = view -> {
        if (R.id.remove_user == view.getId()) {
            removeMember();
        }
    };

    private void removeMember() {
        startLoading();
        // Runs the request on the IO scheduler and handles the result on the main thread, where
        // the UI calls below are allowed.
        Network.getNewApi().classMemberRemove(classInfo.classId, user.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse aeduResponse) {
                        Echo.INSTANCE.api("classMemberRemove, classId:%d, userId:%d, response:%s", classInfo.classId, user.userId, aeduResponse);
                        // The result intent carries the removed member so the caller can match it
                        // by userId.
                        if (aeduResponse.succeed()) {
                            toast("移除成功");
                            Intent intent = new Intent();
                            intent.putExtra("user", user);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            tokenExpired(aeduResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("classMemberRemove, classId:%d, userId:%d, response:%s", classInfo.classId, user.userId, e);
                        // On error it only logs and hides the loading indicator; no message is
                        // shown.
                        cancelLoading();
                    }
                });
    }

    void fillData(ClassMember user) {
        View infoView = findViewById(R.id.header);
        infoView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
        ImageView avatarView = (ImageView) infoView.findViewById(R.id.iv_avatar);
        // Tapping the avatar opens that user's space.
        avatarView.setOnClickListener(view1 -> toUserSpace(user.userId));
        GlideTools.avatar(glide, avatarView, user.userId);
        ((TextView) infoView.findViewById(R.id.label_name)).setText(user.userName);
        // Turns the 1-based role code into an index into UserType.values(), clamped to 0..3; e.g.
        // userRole 5 gives 4, clamped to 3, and userRole 0 gives -1, clamped to 0.
        int roleCode = user.userRole - 1;
        if (roleCode < 0) {
            roleCode = 0;
        } else if (roleCode > 3) {
            roleCode = 3;
        }
        String label = StringUtils.format("(%s)", UserType.values()[roleCode].getName());
        ((TextView) infoView.findViewById(R.id.label_info)).setText(label);
        // 联系方式
        LinearLayout layout = (LinearLayout) findViewById(R.id.container_edition);
        boolean notMyself = !UserManager.INSTANCE.isMyself(user.userId);
        // The remove button appears only for classes the viewer may edit, and never on the
        // viewer's own page.
        if (classInfo.editable() && notMyself) {
            findViewById(R.id.remove_user).setVisibility(View.VISIBLE);
            findViewById(R.id.remove_user).setOnClickListener(onClickListener);
        }

        // Province, city and area are joined by comma, skipping empty parts.
        List<String> strings = new ArrayList<>();
        addString(strings, classInfo.province);
        addString(strings, classInfo.city);
        addString(strings, classInfo.area);
        String loc = StringUtils.joinByComma(strings);
        // The phone row is added only for a teacher or leader viewer.
        if (UserManager.INSTANCE.isTeacherOrLeader())
            fillItem(layout, user.phone, "联系方式：", true);
        fillItem(layout, loc, "地区：", true);
        fillItem(layout, classInfo.schoolName, "学校：", true);
        // The last row is drawn without a divider.
        fillItem(layout, classInfo.classAlias, "班级：", false);
    }

    void fillItem(LinearLayout layout, String value, String name, boolean isDivider) {
        View item = activity.getLayoutInflater().inflate(R.layout.item_class_info, null);
        TextView labelView = (TextView) item.findViewById(R.id.label_name);
        TextView valueView = (TextView) item.findViewById(R.id.label_info);
        // A null key listener keeps the value from taking key input.
        valueView.setKeyListener(null);
        labelView.setText(name);
        valueView.setText(value);
        item.findViewById(R.id.divider).setVisibility(isDivider ? View.VISIBLE : View.INVISIBLE);
        layout.addView(item);
    }


    /**
     * Skips null and empty strings.
     */
    private void addString(List<String> strings, String name) {
        if (!TextUtils.isEmpty(name)) {
            strings.add(name);
        }
    }
}
