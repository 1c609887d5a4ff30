/*
 * Creates an article column from a typed name. The title's save action runs post, which checks for
 * an empty name, a name already present in the optional JSON "list" extra, and a 15-character
 * limit. A valid name goes to the class endpoint when the classId extra is positive, and otherwise
 * to the personal endpoint. On success, either path puts the new ArticleColumn under "data", sets
 * RESULT_OK and finishes.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ArticleColumn;
import cn.norrozo.rrt.data.post.ClassColumnPost;
import cn.norrozo.rrt.data.post.PersonColumnPost;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ArticleColumnNewActivity extends BaseActivity {
  static final int title_max = 15;
  long classId;
  @BindView(R.id.item_input) EditText inputName;

  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    needLogin = true;
    classId = getIntent().getLongExtra("classId", 0);

    setContentView(R.layout.activity_article_column);
    setChildBody();
    // Binding must follow setContentView and setChildBody so the input view exists to be found.
    ButterKnife.bind(this);
    setMyTitle("新建栏目", "保存", this::post);
  }

  void post() {
    String name = inputName.getText().toString();
    // If the "list" extra is absent or empty, the duplicate check has nothing to compare and is
    // skipped.
    String rawList = getIntent().getStringExtra("list");
    List<String> names = new ArrayList<>();
    if (!TextUtils.isEmpty(rawList))
      names.addAll(JasonParsons.parseToList(rawList, String[].class));
    if (TextUtils.isEmpty(name)) {
      toast("请输入栏目名称");
    } else if (names.contains(name)) {
      toast("栏目名称重复");
    } else if (name.length() > title_max) {
      toast("最多可输入%d个字符", title_max);
    } else if (classId > 0) {
      postClassTag(name);
    } else postUserTag(name);
  }

  private void postUserTag(final String name) {

    addScreenStat("个人空间_新建栏目");

    PersonColumnPost post = new PersonColumnPost(name);

    hideKeyboard();
    Network.getNewApi().sdk_article_save_category(post).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<AeduResponse<String>>() {
          @Override public void onSubscribe(Disposable d) {
          }

          @Override public void onSuccess(AeduResponse<String> response) {
            cancelLoading();
            Echo.INSTANCE.api(JasonParsons.parseToString(response));
            if (response.succeed()) {
              String tagId = response.data;
              // The personal endpoint returns only the new id as a string; the column is rebuilt
              // locally from it. A non-numeric id leaves the screen open without a result.
              if (StringUtils.isDigits(tagId)) {
                ArticleColumn column = new ArticleColumn();
                column.categoryId = StringUtils.parseLong(tagId);
                column.categoryName = name;
                column.itemCount = 0;
                // A new column has no articles yet, hence itemCount 0.
                column.newCreated = true;
                toast("创建成功");
                setResult(RESULT_OK, new Intent().putExtra("data", column));
                finish();
              }
            } else tokenExpired(response);
          }

          @Override public void onError(Throwable e) {
            cancelLoading();
            onNetError(e);
            toast("创建失败");
          }
        });
  }

  private void postClassTag(final String name) {

    startLoading();
    addScreenStat("班级空间_新建栏目");
    ClassColumnPost post = new ClassColumnPost(classId, name);
    Network.getNewApi().classSaveCategories(post).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<AeduResponse<ArticleColumn>>() {
          @Override public void onSubscribe(Disposable d) {
          }

          @Override public void onSuccess(AeduResponse<ArticleColumn> response) {
            cancelLoading();
            if (response.succeed()) {
              toast("创建成功");
              // The class endpoint returns the full column object, which is passed back unchanged.
              setResult(RESULT_OK, new Intent().putExtra("data", response.data));
              finish();
            } else tokenExpired(response);
          }

          @Override public void onError(Throwable e) {
            cancelLoading();
            onNetError(e);
            toast("创建失败");
          }
        });
  }
}
