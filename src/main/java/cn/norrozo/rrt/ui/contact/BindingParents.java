/*
 * Searches for a parent account by id and shows it in a result card. The card has a head image,
 * name, area, school and a bind button. The token is read once at setup, and each search sends it
 * with the typed id. A response whose "st" is 0 fills the card from the "msg" array; any other
 * response hides the card and shows "msg" as a toast. The button's state comes from the entry's
 * CanBinding value, and when binding is allowed it opens SendChecking for the searched id.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingParents extends BaseUMActivity {

    private static final String TAG = "BindingParents";
    private MyTitler myTitler;
    private Button search;
    private EditText editParentId;
    private LinearLayout searchResults;
    private ImageView imgHead;
    private TextView tvUserName, tvArea, tvSchool;
    /**
     * parentId is updated on every search tap and read again when the bind button is tapped.
     */
    private String token, parentId;
    private Button btnBindingParentOrAlreadyIs;
    /**
     * CanBinding values handled by searchSuccess; any other value leaves the button as it was.
     */
    private final int CAN_BINDING = 1;// 可以申请绑定
    private final int CAN_NOT_BINDING = 0;// 不能申请绑定
    private ImageLoadUtil util;

    @Override
    protected void onRestart() {
        super.onRestart();
        myTitler.setImageResource(((MyApplication) getApplication()).getTitleBackground());
    }

    protected void onCreate() {
        setContentView(R.layout.bindingparents);
        // Shows the default head drawable until a picture loads.
        util = new ImageLoadUtil(this, R.drawable.default_head);
        init();
        binding();
    }

    private void init() {
        myTitler = (MyTitler) findViewById(R.id.mytitler_bindingparents);
        search = (Button) findViewById(R.id.btn_search_binding_parents);
        token = MyApplication.getInstance().getCurrentUser().getToken();
        btnBindingParentOrAlreadyIs = (Button) findViewById(R.id.btn_binding_paerent_or_already_is);
        editParentId = (EditText) findViewById(R.id.edit_parent_id_binding_parents);
        searchResults = (LinearLayout) findViewById(R.id.ll_bindingparents);
        imgHead = (ImageView) findViewById(R.id.img_head_bindingparents);
        tvUserName = (TextView) findViewById(R.id.tv_username_bindingparents);
        tvArea = (TextView) findViewById(R.id.tv_area_bindingparents);
        tvSchool = (TextView) findViewById(R.id.tv_school_bindingparents);
    }

    private void binding() {
        myTitler.setTextViewText(getResources().getString(R.string.binding_parents));
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentId = editParentId.getText().toString();
                BindingParentTaskSearch(token, parentId);
            }

        });
    }

    /**
     * An empty response returns at once and leaves any earlier result card showing. A parse
     * failure hides the card without a message.
     */
    protected void BindingParentTaskSearch(String token, String parentId) {
        RoundDialog.showRoundProcessDialog(BindingParents.this);
        String url = String.format(UrlConst.BINDING_PARENT_SEARCH, token, parentId);

        HttpRequest request = new HttpRequest(BindingParents.this);

        request.get(url, null, new RequestResultCallBack() {

            @Override
            public void onResult(int code, Object object) {

                RoundDialog.cancelRoundDialog();
                if (TextUtils.isEmptyString("" + object)) {
                    return;
                }

                try {
                    JSONObject result = new JSONObject("" + object);
                    if (result.has("st") && result.getInt("st") == 0) {

                        searchResults.setVisibility(View.VISIBLE);
                        searchSuccess(result.getJSONArray("msg"));

                    } else {
                        searchResults.setVisibility(View.GONE);
                        Toast.showShortToast(BindingParents.this,
                                result.getString("msg"));
                    }
                } catch (JSONException e) {
                    searchResults.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each entry writes to the same views, so with several entries the last one is what remains
     * shown. A field holding JSON null comes back from getString as the text "null", and such
     * fields are skipped, which keeps the previous text on screen.
     */
    private void searchSuccess(JSONArray msg) throws JSONException {
        for (int i = 0; i < msg.length(); i++) {
            JSONObject result = msg.getJSONObject(i);
            String userName = result.getString("TrueName");
            if (userName != null && !userName.equals("null")) {
                tvUserName.setText(userName);
            }
            String picInfo = result.getString("PicInfo");
            Log.d(TAG, "PicInfo: " + picInfo);
            // The picture address is the third "|"-separated piece, for example "a|b|c" loads "c".
            // Fewer than three pieces leave the current image as it is.
            String[] url = picInfo.split("\\|");
            Log.d(TAG, "url: " + url);
            if (picInfo != null && !picInfo.equals("null") && url.length > 2) {
                util.display(imgHead, url[2]);
            }
            String areaStr = result.getString("NowAreaName");
            if (areaStr != null && !areaStr.equals("null")) {
                tvArea.setText(areaStr);
            }
            String schoolStr = result.getString("SchoolName");
            if (schoolStr != null && !schoolStr.equals("null")) {
                tvSchool.setText(schoolStr);
            }
            // A missing CanBinding key throws, and the search callback then hides the card.
            int canBinding = result.getInt("CanBinding");
            if (canBinding == CAN_BINDING) {
                btnBindingParentOrAlreadyIs.setClickable(true);
                btnBindingParentOrAlreadyIs.setBackgroundResource(R.drawable.selector_login_button);
                btnBindingParentOrAlreadyIs.setText("申请绑定为我的家长");
                // Opens the request screen with the id from the latest search tap and
                // "BindingParents" as its type.
                btnBindingParentOrAlreadyIs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BindingParents.this, SendChecking.class);
                        intent.putExtra("Type", "BindingParents");
                        intent.putExtra("object_id", parentId);
                        startActivity(intent);
                    }
                });
            } else if (canBinding == CAN_NOT_BINDING) {
                btnBindingParentOrAlreadyIs.setClickable(false);
                // When binding is not allowed, the button shows the server's ComTxt text, turns
                // grey and stops accepting taps.
                btnBindingParentOrAlreadyIs.setText(result.getString("ComTxt"));
                btnBindingParentOrAlreadyIs.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        }
    }

}
