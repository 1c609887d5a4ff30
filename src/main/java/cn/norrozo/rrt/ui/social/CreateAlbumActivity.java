/*
 * A form that creates a new album for the signed-in user. initView makes this activity the click
 * handler for the create button and the title back action. onClick calls createalbum, which checks
 * the name and posts the form. When st is 0 it clears the fields and finishes, which lets
 * ChooseAlbumActivity reload in onRestart. Any other outcome leaves the form open and filled in.
 */
package cn.norrozo.rrt.ui.social;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAlbumActivity extends BaseUMActivity {
    public static final String Key = "key";

    private EditText name;

    private EditText description;

    private MyTitler myTitler;

    @Override
    protected void onCreate() {
        setContentView(R.layout.createalbum_activity);
        initView();
    }

    private void initView() {
        findViewById(R.id.click_create_class_album).setOnClickListener(this);
        name = (EditText) findViewById(R.id.input_album_name);
        description = (EditText) findViewById(R.id.input_album_description);
        myTitler = (MyTitler) findViewById(R.id.mytitler_createalbum);
        myTitler.setTextViewText("新建相册");
        myTitler.setOnBackListener(this);
    }


    /**
     * Only the name must be non-empty; the description may be blank. The progress dialog opens
     * before the post and is dismissed first thing in the callback.
     */
    private void createalbum() {
        String classname = name.getText() + "";
        String description = this.description.getText() + "";
        if (TextUtils.isEmptyString(classname)) {
            Toast.makeText(this, "请输入相册名称", 3000).show();
            return;
        }
        RoundDialog.showRoundProcessDialog(this);
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.post(UrlConst.CREATEALBUM, getParams(classname, description), new RequestResultCallBack() {
            @Override
            public void onResult(int statusCode, Object response) {
                RoundDialog.cancelRoundDialog();
                if (!TextUtils.isEmptyString(response  + "")) {
                    try {
                        JSONObject jsonobject = new JSONObject(response + "");
                        // A response without st, with st other than 0, or that fails to parse
                        // changes nothing apart from the dialog.
                        if (jsonobject.has("st")) {
                            int code = jsonobject.getInt("st");
                            if (code == 0) {
                                Toast.makeText(CreateAlbumActivity.this.getApplicationContext(), "操作成功!", Toast.LENGTH_SHORT).show();
                                name.setText("");
                                CreateAlbumActivity.this.description.setText("");
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the form body: UserId taken from the current user, AlbumsName and Description.
     */
    private RequestParams getParams(String albumname, String description) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserId", MyApplication.getInstance().getCurrentUser().getId() + "");
        params.addBodyParameter("AlbumsName", albumname);
        params.addBodyParameter("Description", description);
        return params;
    }

    /**
     * Only the create button is handled here; any other view id does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.click_create_class_album) {
            if (name.getText() != null && description.getText() != null) {
                createalbum();
            } else {
                Toast.makeText(getApplicationContext(), "请输入必要描述!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
