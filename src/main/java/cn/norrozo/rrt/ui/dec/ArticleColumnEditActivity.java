/*
 * Edits the name of one article column passed as "data". It saves the column to a class when a
 * positive classId is passed, and to the user's personal columns otherwise. Only personal columns
 * can be deleted. Every success finishes with RESULT_OK and a column in the "data" extra. A
 * response that is not a success goes to tokenExpired, and a network failure goes to onNetError
 * plus a toast.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ArticleColumn;
import cn.norrozo.rrt.data.post.ClassColumnPost;
import cn.norrozo.rrt.data.post.PersonColumnPost;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ArticleColumnEditActivity extends BaseActivity {
    @BindView(R.id.inputName)
    EditText inputName;
    ArticleColumn articleColumn;
    /**
     * Counted in Java chars, so a 16-character name is rejected and a 15-character one is
     * accepted.
     */
    final static int title_max = 15;//文章栏目名称最大字数
    long classId;
    @BindView(R.id.remove)
    View actionRemove;

    /**
     * Reachable only when the remove view is visible, which onCreate allows only for personal
     * columns.
     */
    @OnClick(R.id.remove)
    void onRemove() {
        warnDelete();
    }

    /**
     * Asks for confirmation, then deletes the column by its categoryId.
     */
    private void warnDelete() {
        noticeWithCancel("确定删除栏目？", new BaseActivity.DialogCallback() {
            @Override
            public void onConfirm() {
                startLoading();
                Network.getNewApi().sdk_article_delete_category(articleColumn.categoryId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<AeduResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(AeduResponse result) {
                                Echo.INSTANCE.api(result.toString());
                                cancelLoading();
                                if (result.succeed()) {
                                    toast("删除成功");
                                    // The same column object is returned with removed set, so the
                                    // caller can tell a deletion apart from an edit.
                                    articleColumn.removed = true;
                                    setResult(RESULT_OK, new Intent().putExtra("data", articleColumn));
                                    finish();
                                } else {
                                    tokenExpired(result);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed delete hides the loading indicator and reports the
                                // error.
                                cancelLoading();
                                onNetError(e);
                                toast("删除失败");
                            }
                        });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        articleColumn = (ArticleColumn) getIntent().getSerializableExtra("data");
        classId = getIntent().getLongExtra("classId", 0);
        setContentView(R.layout.activity_article_column_edit);
        setChildBody();
        // The binding must come after setContentView and before actionRemove and inputName are
        // used below.
        ButterKnife.bind(this);
        // Class columns cannot be deleted from here, so the remove action is hidden for them.
        if (classId > 0) {
            actionRemove.setVisibility(View.GONE);
        } else {
            actionRemove.setVisibility(View.VISIBLE);
        }
        setMyTitle("栏目管理", "保存", () -> post());
        // articleColumn comes from the intent with no null check, so the caller must always pass
        // one.
        inputName.setText(articleColumn.categoryName);
    }

    /**
     * Validates the typed name before saving. An empty name and a name longer than title_max each
     * only show a toast.
     */
    void post() {
        String name = inputName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            toast("请输入文章栏目名称");
        } else if (name.length() > title_max) {
            toast("最多可输入%d个字符", title_max);
        } else {
            // The new name is stored in articleColumn first, because both save paths build their
            // request from that object.
            articleColumn.categoryName = name;
            if (classId > 0) {
                postClassTag();
            } else {
                postUserTag();
            }
        }
    }

    /**
     * Sends the column together with classId as a ClassColumnPost and records a class-space screen
     * statistic.
     */
    void postClassTag() {
        startLoading();
        addScreenStat("班级空间_编辑栏目");
        ClassColumnPost post = new ClassColumnPost(articleColumn, classId);
        Network.getNewApi().classSaveCategories(post)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ArticleColumn>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ArticleColumn> result) {
                        cancelLoading();
                        if (result.succeed()) {
                            toast("修改成功");
                            // Class saves return the server's copy of the column, not the locally
                            // edited one.
                            setResult(RESULT_OK, new Intent().putExtra("data", result.data));
                            finish();
                        } else {
                            tokenExpired(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed class save hides the loading indicator and reports the error,
                        // as the personal save does.
                        cancelLoading();
                        onNetError(e);
                        toast("修改失败");
                    }
                });
    }

    /**
     * Sends the column alone as a PersonColumnPost and records a personal-space screen statistic.
     */
    void postUserTag() {
        startLoading();
        addScreenStat("个人空间_编辑栏目");
        PersonColumnPost post = new PersonColumnPost(articleColumn);
        Network.getNewApi().sdk_article_save_category(post)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse result) {
                        cancelLoading();
                        Echo.INSTANCE.api(result.toString());
                        if (result.succeed()) {
                            toast("修改成功");
                            // The untyped response carries no column, so the locally edited
                            // articleColumn with its new name is returned.
                            setResult(RESULT_OK, new Intent().putExtra("data", articleColumn));
                            finish();
                        } else {
                            tokenExpired(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                        toast("修改失败");
                    }
                });
    }
}
