/*
 * Shows a user's albums and returns the chosen album's id and name to the caller, with row 0
 * opening CreateAlbumActivity instead. onCreate builds the views and adapter. getAlbums then picks
 * the user id, and getAlbumList fetches the albums and swaps them into the adapter. onRestart
 * repeats the fetch, so an album made in CreateAlbumActivity shows up on return. The title button
 * and the back key both finish with RESULT_CANCELED.
 */
package cn.norrozo.rrt.ui.social;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.AlbumListAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ClassAlbumModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAlbumActivity extends BaseUMActivity {

    private ListView listview;

    private MyTitler myTitler;

    private AlbumListAdapter adapter;

    /**
     * Replaced as a whole on each successful fetch; null before the first one.
     */
    private List<ClassAlbumModel> albums;
    /**
     * Comes from the "userId" extra when present, otherwise the signed-in user's id.
     */
    private String userId;

    @Override
    protected void onCreate() {
        setContentView(R.layout.choosealbum_activity);
        initView();
        getAlbums();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getAlbums();
    }

    private void initView() {
        myTitler = (MyTitler) findViewById(R.id.mytitler_choosealbum);
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = getIntent();
                ChooseAlbumActivity.this.setResult(RESULT_CANCELED, i);
                ChooseAlbumActivity.this.finish();
            }
        });
        myTitler.setTextViewText("相册列表");

        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Row 0 is handled as the create entry, so album rows are offset by one: position
                // 3 returns albums.get(2).
                if (position == 0) {
                    Intent i = new Intent(ChooseAlbumActivity.this, CreateAlbumActivity.class);
                    ChooseAlbumActivity.this.startActivity(i);
                } else {
                    //返回
                    Intent i = getIntent();
                    // The caller reads "albumid" and "albumname" from the returned intent.
                    i.putExtra("albumid", albums.get(position - 1).getAlbumid());
                    i.putExtra("albumname", albums.get(position - 1).getAlbumname());
                    ChooseAlbumActivity.this.setResult(RESULT_OK, i);
                    ChooseAlbumActivity.this.finish();
                }
            }
        });
        showAdapter();

    }

    /**
     * The first call comes from initView while albums is still null and creates and attaches the
     * adapter. Later calls reuse it, hand it the new list and refresh.
     */
    private void showAdapter() {
        if (adapter == null) {
            adapter = new AlbumListAdapter(this, albums);
            listview.setAdapter(adapter);
        } else {
            adapter.setAlbums(albums);
            adapter.notifyDataSetChanged();
        }
    }

    private void getAlbums() {
        Intent intent = getIntent();
        if (intent.hasExtra("userId")) {
            userId = intent.getStringExtra("userId");
        } else {
            userId = MyApplication.getInstance().getCurrentUser().getId() + "";
        }
        getAlbumList(userId);
    }

    /**
     * The parameter carries a user id and is sent as UserId alongside the current user's token.
     * The dialog is dismissed as soon as the callback runs.
     */
    private void getAlbumList(String classid) {
        UserModel user = MyApplication.getInstance().getCurrentUser();
        String url = UrlConst.ALBUMLIST + "?ToKen=" + user.getToken() + "&UserId=" + classid;
        RoundDialog.showRoundProcessDialog(this);
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.get(url, null, new RequestResultCallBack() {
            @Override
            public void onResult(int statusCode, Object response) {
                RoundDialog.cancelRoundDialog();
                if (!TextUtils.isEmptyString(response  + "")) {
                    try {
                        JSONObject jsonobject = new JSONObject(response + "");

                        int st = jsonobject.getInt("st");
                        // When st is not 0, or on a JSONException, the list keeps its previous
                        // contents.
                        if (st == 0) {
                            List<ClassAlbumModel> temp = new ArrayList<ClassAlbumModel>();
                            JSONObject msg = new JSONObject(jsonobject.getString("msg"));
                            JSONArray array = msg.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject albumjson = array.getJSONObject(i);
                                ClassAlbumModel model = jsontoAlbum(albumjson);
                                temp.add(model);
                            }
                            // Entries are collected in temp and swapped in only after all of them
                            // parse, so one bad entry leaves the shown list intact.
                            albums = temp;

                            showAdapter();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Maps one album entry and needs all seven keys, or a JSONException is thrown. The cover URL
     * is Prefix_Photo followed by CoverPatch.
     */
    public ClassAlbumModel jsontoAlbum(JSONObject json) throws JSONException {
        ClassAlbumModel album = new ClassAlbumModel();
        album.setAlbumid(json.getInt("AlbumId"));
        album.setAlbumname(json.getString("AlbumName"));
        album.setPhotocount(json.getInt("PhotoCount"));
        album.setCoverid(json.getLong("CoverId"));
        album.setCoverurl(UrlConst.Prefix_Photo + json.getString("CoverPatch"));
        album.setDescription(json.getString("Description"));
        album.setTime(json.getString("DateTime"));
        return album;
    }

    /**
     * Passes every key to super and returns true. The back key also returns RESULT_CANCELED with
     * the launching intent and closes.
     */
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        super.dispatchKeyEvent(event);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                Intent i = getIntent();
                ChooseAlbumActivity.this.setResult(RESULT_CANCELED, i);
                finish();
                break;

            default:
                break;
        }
        return true;
    }
}
