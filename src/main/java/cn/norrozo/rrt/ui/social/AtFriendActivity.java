/*
 * Lists the signed-in user's follows page by page and hands the chosen person's user name back to
 * the calling screen. onCreate wires the title button, a tap-to-load footer and the row click,
 * then getData loads page 1 and replaces the list. Each footer tap raises pageindex, and
 * getMoreData then appends that page. Both requests share pageindex and peoples, and the row click
 * reads peoples to build the RESULT_OK intent. The back key returns RESULT_CANCELED.
 */
package cn.norrozo.rrt.ui.social;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.AtOtherAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.PeopleModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.ListViewMore;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AtFriendActivity extends BaseUMActivity {

    private ListViewMore lv;
    /**
     * People in list order: null until a page loads with a count above 0, replaced by getData and
     * extended by getMoreData.
     */
    private List<PeopleModel> peoples;
    private MyTitler myTitler;
    private View view;
    private LinearLayout moreLayout;
    /**
     * 1-based page number put into the follows URL; getMoreData raises and lowers it around each
     * request.
     */
    private int pageindex = 1;
    /**
     * Placeholder text shown instead of the list when the first load finds nothing.
     */
    private TextView jiazai;

    /**
     * Every key goes to super first. For the back key the launching intent is returned with
     * RESULT_CANCELED and the screen closes; true is returned for every key.
     */
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        super.dispatchKeyEvent(event);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                Intent i = getIntent();
                AtFriendActivity.this.setResult(RESULT_CANCELED, i);
                finish();
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.atfriend_activity);
        myTitler = (MyTitler) findViewById(R.id.mytitler);
        myTitler.setTextViewText("我的好友");
        // The title button closes without setting a result, so the caller sees Android's default
        // RESULT_CANCELED.
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtFriendActivity.this.finish();
            }
        });
        lv = (ListViewMore) findViewById(R.id.listview);
        // The footer is inflated without a parent and added after the list rows, so its row index
        // equals peoples.size().
        view = LayoutInflater.from(this).inflate(R.layout.getmore, null);
        moreLayout = (LinearLayout) view.findViewById(R.id.ll_gm_more);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is raised before the request. getMoreData lowers it again when the
                // response is empty, the status is not 0, the count is 0 or parsing throws, so the next tap asks for
                // the same page. For example, 1 becomes 2, and an empty page 2 sets it back to 1.
                pageindex++;
                getMoreData();
            }
        });
        lv.addFooterView(view);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // This check skips the footer row: with 10 people, index 10 is the footer and does
                // nothing, while index 3 returns peoples.get(3).
                if (index < peoples.size()) {
                    Intent i = getIntent();
                    // The caller reads the picked user name from the "myfriend" extra.
                    i.putExtra("myfriend", peoples.get(index).getUsername());
                    AtFriendActivity.this.setResult(RESULT_OK, i);
                    AtFriendActivity.this.finish();
                }

            }
        });
       jiazai = (TextView) findViewById(R.id.jiazai);
       getData();
    }

    /**
     * Fetches page pageindex and appends it to peoples. The progress dialog is dismissed at the
     * end of the callback whatever the outcome.
     */
    protected void getMoreData() {
        HttpRequest httpRequest = new HttpRequest(this);
        // GETFOLLOWS is a format template filled with the user id as text and the page number.
        String url = String.format(UrlConst.GETFOLLOWS, MyApplication.getInstance().getCurrentUser().getId() + "", pageindex);
        httpRequest.get(url, null, new RequestResultCallBack() {
            @Override
            public void onResult(int statusCode, Object response) {
                if (TextUtils.isEmptyString(response  + "")) {
                    pageindex--;
                    Toast.makeText(AtFriendActivity.this, "暂无更多!", Toast.LENGTH_SHORT).show();
                } else {
                    List<PeopleModel> addpeople = new ArrayList();
                    try {
                        // Expected shape is st, then msg holding count and list, each entry with
                        // PictureUrl, UserName, UserId and Roles. A missing key throws into the
                        // catch, so the whole page is dropped and the page number steps back.
                        JSONObject obj = new JSONObject(response  + "");
                        int st = obj.getInt("st");
                        if (st == 0) {
                            // msg, list and each entry are read as text and parsed again, so they
                            // are accepted whether the server nests them as JSON or as JSON
                            // strings.
                            JSONObject object = new JSONObject(obj.getString("msg"));
                            int count = object.getInt("count");
                            if (count > 0) {
                                JSONArray array = new JSONArray(object.getString("list"));
                                for (int i = 0; i < array.length(); i++) {
                                    String jobject = array.getString(i);
                                    JSONObject json = new JSONObject(jobject);
                                    PeopleModel model = new PeopleModel();
                                    model.setUserface(Nolq(json.getString("PictureUrl")));
                                    model.setUsername(json.getString("UserName"));
                                    model.setUserid(json.getLong("UserId"));
                                    model.setRoles(json.getString("Roles"));
                                    addpeople.add(model);
                                }
                                // peoples is still null if getData found no one, so the first
                                // appended page starts a new list.
                                if (peoples == null) {
                                    peoples = new ArrayList<PeopleModel>();
                                }
                                for (int i = 0; i < addpeople.size(); i++) {
                                    peoples.add(addpeople.get(i));
                                }
                                // A new adapter is built over the whole list on every page, and
                                // setSelection then moves to the row held in lv.firstVisiableItem
                                // instead of the top.
                                AtOtherAdapter adapter = new AtOtherAdapter(AtFriendActivity.this, peoples);
                                lv.setAdapter(adapter);
                                lv.setSelection(lv.firstVisiableItem);
                            } else {
                                pageindex--;
                                Toast.makeText(AtFriendActivity.this, "暂无更多!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            pageindex--;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pageindex--;
                    }
                }
                RoundDialog.cancelRoundDialog();
            }
        });
    }

    /**
     * Loads page 1 and replaces the list. Unlike getMoreData it shows the progress dialog itself
     * and never changes pageindex.
     */
    private void getData() {
        RoundDialog.showRoundProcessDialog(this);
        HttpRequest httpRequest = new HttpRequest(this);
        String url = String.format(UrlConst.GETFOLLOWS, MyApplication.getInstance().getCurrentUser().getId() + "", pageindex);
        httpRequest.get(url, null, new RequestResultCallBack() {
            @Override
            public void onResult(int statusCode, Object response) {
                RoundDialog.cancelRoundDialog();
                if (TextUtils.isEmptyString(response  + "")) {
                    // An empty body shows the placeholder and hides the list.
                    jiazai.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                } else {
                    try {
                        List<PeopleModel> people = new ArrayList();
                        JSONObject obj = new JSONObject(response + "");
                        int st = obj.getInt("st");
                        if (st == 0) {
                            JSONObject object = new JSONObject(obj.getString("msg"));
                            int count = object.getInt("count");
                            if (count > 0) {
                                JSONArray array = new JSONArray(object.getString("list"));
                                for (int i = 0; i < array.length(); i++) {
                                    String jobject = array.getString(i);
                                    JSONObject json = new JSONObject(jobject);
                                    PeopleModel model = new PeopleModel();
                                    model.setUserface(Nolq(json.getString("PictureUrl")));
                                    model.setUsername(json.getString("UserName"));
                                    model.setUserid(json.getLong("UserId"));
                                    model.setRoles(json.getString("Roles"));
                                    people.add(model);
                                }
                                // peoples is assigned only when the count is above 0, so after a
                                // failed first load it stays null until getMoreData creates it.
                                peoples = people;
                                AtOtherAdapter adapter = new AtOtherAdapter(AtFriendActivity.this, people);
                                lv.setAdapter(adapter);
                                jiazai.setVisibility(View.GONE);
                                lv.setVisibility(View.VISIBLE);
                            } else {
                                //暂无数据
                                jiazai.setText("暂无好友!");
                            }
                        } else {
                            jiazai.setText("暂无好友!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure gets the same no-friends text. In this branch and the
                        // other non-success branches only the text changes, and visibility is left
                        // as it was.
                        jiazai.setText("暂无好友!");
                    }
                }
            }
        });
    }

    /**
     * Cuts a picture URL at its first "?": "a/b.jpg?w=80" becomes "a/b.jpg", and a URL without "?"
     * is returned unchanged.
     */
    public static String Nolq(String picurl) {
        int index = picurl.indexOf("?");
        if (index != -1) {
            return picurl.substring(0, index);
        } else {
            return picurl;
        }
    }
}
