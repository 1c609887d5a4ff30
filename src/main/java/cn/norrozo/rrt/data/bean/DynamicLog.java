/*
 * Extends a dynamic with the log's line id, object type and a tenant type code, and opens a detail
 * screen for the log. Each is-check compares objectTenantypeId against one fixed code. source()
 * turns objectType into a source tag, and toDetail skips only logs tagged "Unknown". Equality and
 * hashing use lineId only.
 */
package cn.norrozo.rrt.data.bean;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.norrozo.rrt.ui.dec.LogDetailActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;

public class DynamicLog extends DynamicItem {
    public long lineId;
    public String objectImage;   // 从对方容器里面捞取带缩略图文章
    public String objectTenantypeId;
    private static final String typeClassArticle = "1";
    private static final String typeClassDynamicImage = "2";
    private static final String typeClassImage = "3";
    private static final String typeForward = "170426000000002";
    private static final String typeUserArticle = "11";
    private static final String typeUserDynamicImage = "100301";
    private static final String typeUserImage = "100300";

    public boolean isClassArticle() {
        // Like every is-check here, this returns false when objectTenantypeId is null, because
        // TextUtils.equals handles null.
        return TextUtils.equals(objectTenantypeId, typeClassArticle);
    }

    public String objectTitle;
    public boolean isClassDynamicImage() {
        return TextUtils.equals(objectTenantypeId, typeClassDynamicImage);
    }

    public boolean isClassImage() {
        return TextUtils.equals(objectTenantypeId, typeClassImage);
    }

    public boolean isForward() {
        return TextUtils.equals(objectTenantypeId, typeForward);
    }

    public boolean isUserArticle() {
        return TextUtils.equals(objectTenantypeId, typeUserArticle);
    }

    public boolean isUserDynamicImage() {
        return TextUtils.equals(objectTenantypeId, typeUserDynamicImage);
    }

    public boolean isUserImage() {
        return TextUtils.equals(objectTenantypeId, typeUserImage);
    }

    public String title;
    public String createTime;
    public int objectType;
    public String cP_ObjectId;
    public boolean isRead;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DynamicLog that = (DynamicLog) o;

        return lineId == that.lineId;
    }

    @Override
    public int hashCode() {
        // Folds lineId's high and low halves with XOR, consistent with equals.
        return (int) (lineId ^ (lineId >>> 32));
    }



    //以下是实体类操作方法区

    public boolean fromUnknown() {
        return TextUtils.equals(source, "Unknown");
    }

    public void sourceUnknown() {
        source = "Unknown";
    }

    public void source() {
        // For example, objectType 2 sets the source to "User", while objectType 0 or 3 both end up
        // "Unknown".
        if (this.objectType == 1) { // 班级
            sourceClass();
        } else if (this.objectType == 2) { // 个人
            sourceUser();
        } else {// 未知
            sourceUnknown();
        }
    }

    /**
     * Passes this log as the "data" extra and asks for RequestCode.Item_Detail, so the result
     * comes back to the calling activity's onActivityResult.
     */
    public void toDetail(Activity activity) {

        // The guard covers only the following call. A log whose source was never set is not
        // "Unknown", so it still opens.
        if (!fromUnknown())

            activity.startActivityForResult(new Intent(activity, LogDetailActivity.class).putExtra("data", this), RequestCode.Item_Detail);
    }

}
