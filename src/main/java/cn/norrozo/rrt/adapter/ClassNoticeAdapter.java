/*
 * Binds class-notice rows (sender, time, title, text, picture, voice clip, viewer avatars and an
 * unread badge) into list items and plays a row's voice clip on tap. getView fills a recycled row
 * view from one map in data, and the voice click listeners pass the clip URL to the playVoice
 * task. That task downloads the file off the UI thread and hands it to playMusic, which runs the
 * single shared MediaPlayer. The last clicked icon (play), the Handler and the pending restore
 * Runnable are shared between those calls. A broadcast receiver registered in the constructor
 * stops playback once, then unregisters itself.
 */
package cn.norrozo.rrt.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DownLoadFile;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassNoticeAdapter extends BaseAdapter {

    /**
     * One map per notice. getView reads sendUserName, createTime, title and txtContent without
     * null checks, so each row must carry them. When role is above 2, notAcceptCount must also be
     * present.
     */
    public List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    public LayoutInflater mInflater;
    /**
     * Icon of the row whose voice clip was tapped last. Each click listener sets it before
     * starting playVoice, and playMusic animates it.
     */
    private ImageView play;
    private AnimationDrawable animationDrawable;
    private Activity activity;
    /**
     * One player for all rows, so starting any clip ends the one playing before it.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Overwritten on every bind, so after scrolling it only holds the last bound row's value; the
     * click listeners read voicePath from data by the view tag instead.
     */
    private String voicePath;
    private ImageLoadUtil imageLoader;
    /**
     * Together with updateThread, holds the delayed task that resets the play icon; playMusic
     * creates both and cancels them before the next clip.
     */
    private Handler handler;
    private Runnable updateThread;

    /**
     * Compared with 2 in getView: role 2 triggers alreadyAccept, and a role above 2 shows the
     * notAcceptCount badge.
     */
    private int role;
    private String userId;
    private String token;


    /**
     * Registers the receiver right away, so activity must be non-null here. mBroadcastReceiver is
     * already assigned, because field initializers run before the constructor body.
     */
    public ClassNoticeAdapter(List<Map<String, String>> data, Context context, ListView listView, Activity activity, int role, String userId, String token) {
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
        this.activity = activity;
        this.userId = userId;
        this.role = role;
        this.token = token;
        imageLoader = new ImageLoadUtil(context, R.drawable.default_head);
        registerBoradcastReceiver();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row map itself; a position outside data throws IndexOutOfBoundsException.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Built fresh on every call, unlike viewHolder, and captured by the click listeners so
        // that a tap animates the play icon of the view this call bound.
        final ViewHolder viewHolder2 = new ViewHolder();
        // Rows are recycled: findViewById runs only when a new row is inflated, and the tag
        // carries the holder to later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.classnotice_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_username_classnotice);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_classnotice);
            viewHolder.tvPlayTime = (TextView) convertView.findViewById(R.id.tv_voicetime_classnotice_item);
            viewHolder.tvPlayTimeSinggle = (TextView) convertView.findViewById(R.id.tv_voicetime_singgle_classnotice_item);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title_classnotice);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_text_content_classnotice);
            viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.img_head_classnotice);
            viewHolder.imgContent = (ImageView) convertView.findViewById(R.id.img_content_classnotice);
            viewHolder.imgVoice = (RelativeLayout) convertView.findViewById(R.id.img_voice_classnotice);
            viewHolder.rlPicAndVoice = (RelativeLayout) convertView.findViewById(R.id.rl_picandvoice_classnotice);
            viewHolder.imgVoiceSingle = (RelativeLayout) convertView.findViewById(R.id.img_voice_single_classnotice);
            viewHolder.btnMsgSize = (Button) convertView.findViewById(R.id.btn_newmessagesize_classnotice);
            viewHolder.tvLookupCount = (TextView) convertView.findViewById(R.id.tv_lookupcount_classnotice_item);
            viewHolder.tvLookupTotal = (TextView) convertView.findViewById(R.id.tv_lookuptotal_classnotice_item);
            viewHolder.gv = (GridView) convertView.findViewById(R.id.gv_classnotice_item);
            viewHolder.imgHeadMore = (ImageView) convertView.findViewById(R.id.img_headmore_classnotice_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both play icons are looked up on every bind because they are held in viewHolder2, not in
        // the cached holder.
        viewHolder2.play = (ImageView) convertView.findViewById(R.id.img_play_classnotice_item);
        viewHolder2.play_singgle = (ImageView) convertView.findViewById(R.id.img_playsinggle_classnotice_item);

        final String msgId = data.get(position).get("msgId");

        viewHolder.tvName.setText(data.get(position).get("sendUserName").toString());
        viewHolder.tvTime.setText(data.get(position).get("createTime").toString());
        viewHolder.tvTitle.setText(data.get(position).get("title").toString());
        String playTime = data.get(position).get("playTime");
        // The literal string "null" is treated as missing. For example, playTime "12" shows 12" in
        // both duration labels.
        if (playTime != null && playTime.length() > 0 && !playTime.equals("null")) {
            viewHolder.tvPlayTime.setText(playTime + "\"");
            viewHolder.tvPlayTimeSinggle.setText(playTime + "\"");
        } else {
            viewHolder.tvPlayTime.setText("");
            viewHolder.tvPlayTimeSinggle.setText("");
        }
        
        // Shown after the viewer count; for example, totalCount 30 gives "/30".
        viewHolder.tvLookupTotal.setText("/" + data.get(position).get("totalCount"));

        String lookupCount = data.get(position).get("lookupCount");
        // No viewers yet: the count shows 0 and the avatar grid is hidden.
        if (lookupCount == null || lookupCount.equals("0") || lookupCount.equals("null") || lookupCount.length() < 1) {
            viewHolder.tvLookupCount.setText("0");
            viewHolder.gv.setVisibility(View.GONE);

            if (role == 2) {
                // Called on every bind of such a row, so scrolling it back into view sends the
                // request again.
                alreadyAccept(userId, msgId, token);
            }

        } else {
            viewHolder.tvLookupCount.setText(lookupCount);

            List<Map<String, String>> lookUpList = new ArrayList<Map<String, String>>();
            Map<String, String> lookupMap = new HashMap<String, String>();
            // GridView 最多显示 5 个头像
            int len = Integer.parseInt(lookupCount);
            // A lookupCount of 7 shows the more-icon and keeps len at 5. A count that is not a
            // number makes parseInt throw NumberFormatException.
            if (len > 5) {
                viewHolder.imgHeadMore.setVisibility(View.VISIBLE);
                len = 5;
            } else {
                viewHolder.imgHeadMore.setVisibility(View.GONE);
            }

            // Collects the flattened keys lookupUserId0 through lookupUserId(len-1); a missing key
            // puts a null id into the list.
            for (int i = 0; i < len; i++) {
                lookupMap = new HashMap<String, String>();
                lookupMap.put("lookupUserId", data.get(position).get("lookupUserId" + i));
                lookUpList.add(lookupMap);
            }

            // Only the first five viewer ids are checked, so a role-2 user beyond them still
            // triggers alreadyAccept.
            if (role == 2) {
                boolean viewed = false;
                for (Map<String, String> lookup : lookUpList) {
                    if (userId != null && userId.equals(lookup.get("lookupUserId"))) {
                        viewed = true;
                    }
                }
                if (!viewed) {
                    alreadyAccept(userId, msgId, token);
                }
            }

            // A new grid adapter is made on each bind, because the viewer list differs per row.
            gvAdapter adapter = new gvAdapter(lookUpList, viewHolder.gv);
            viewHolder.gv.setAdapter(adapter);
            viewHolder.gv.setVisibility(View.VISIBLE);
            viewHolder.gv.setPressed(false);
            // Disabling the grid keeps the avatars from reacting to presses.
            viewHolder.gv.setEnabled(false);
        }

        // txtContent must be non-null, because length() is called on it; an empty value or the
        // string "null" hides the text view.
        if (data.get(position).get("txtContent").length() > 0 && !data.get(position).get("txtContent").equals("null")) {
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setText(data.get(position).get("txtContent").toString());
        } else {
            viewHolder.tvContent.setVisibility(View.GONE);
        }

        // Avatar URL is the head prefix plus the sender id plus .jpg, the same form gvAdapter uses
        // for viewer avatars.
        String headPath = UrlConst.Prefix_Head + data.get(position).get("sendUserId") + ".jpg";
        imageLoader.display(viewHolder.imgHead, headPath);

        // Visibility is reset on each bind because a recycled view may still hold the previous
        // row's state.
        viewHolder.rlPicAndVoice.setVisibility(View.VISIBLE);
        String imgPath = data.get(position).get("imgPath");
        voicePath = data.get(position).get("voicePath");
        // With a picture, picture and voice share rlPicAndVoice through imgVoice. Without one,
        // that block is hidden and imgVoiceSingle stands alone. A given row shows at most one of
        // the two voice views.
        if (imgPath != null) {
            imgPath = UrlConst.SEND_NOTICE_PICTURE_PRE + imgPath;

            viewHolder.imgContent.setVisibility(View.VISIBLE);
            imageLoader.display(viewHolder.imgContent, imgPath, new BitmapLoadCallBack<View>() {

                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                        BitmapLoadFrom from) {
                    ImageView imageView = (ImageView) container;
                    // A load that completes with a null bitmap hides the picture view.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {

                }
            });

            if (voicePath != null) {
                viewHolder.imgVoice.setVisibility(View.VISIBLE);
                viewHolder.imgVoiceSingle.setVisibility(View.GONE);
            } else {
                viewHolder.imgVoice.setVisibility(View.GONE);
                viewHolder.imgVoiceSingle.setVisibility(View.GONE);
            }

        } else {
            viewHolder.rlPicAndVoice.setVisibility(View.GONE);
            viewHolder.imgContent.setVisibility(View.GONE);

            if (voicePath != null) {
                viewHolder.imgVoiceSingle.setVisibility(View.VISIBLE);
                viewHolder.imgVoice.setVisibility(View.GONE);
            } else {
                viewHolder.imgVoiceSingle.setVisibility(View.GONE);
                viewHolder.imgVoice.setVisibility(View.GONE);
            }

        }

        // 设置新消息的条目
        if (role > 2) {
            if (data.get(position).get("notAcceptCount").equals("0")) {
                viewHolder.btnMsgSize.setVisibility(View.GONE);
            } else {
                viewHolder.btnMsgSize.setVisibility(View.VISIBLE);
                viewHolder.btnMsgSize.setText(data.get(position).get("notAcceptCount").toString());
            }
        }

        // The position is stored on the view so each listener reads the row the view is bound to
        // at tap time, not the one it was created for.
        viewHolder.imgVoice.setTag(position);
        viewHolder.imgVoiceSingle.setTag(position);

        viewHolder.imgVoice.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Points the shared play field at this row's icon before the download starts, so
                // playMusic animates this icon.
                play = viewHolder2.play;
                // The first argument is the download URL, made of the picture prefix plus
                // voicePath; the second is the local fileName the clip is saved under.
                new playVoice().execute(new String[] {
                    UrlConst.SEND_NOTICE_PICTURE_PRE + data.get((int) v.getTag()).get("voicePath"),
                    data.get((int) v.getTag()).get("fileName") });
            }
        });

        viewHolder.imgVoiceSingle.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                play = viewHolder2.play_singgle;
                new playVoice().execute(new String[] {
                    UrlConst.SEND_NOTICE_PICTURE_PRE + data.get((int) v.getTag()).get("voicePath"),
                    data.get((int) v.getTag()).get("fileName") });
            }
        });

        return convertView;
    }

    /**
     * Sends a GET request to CLASSNOTICEALREADYACCEPT, formatted with user id, message id and
     * token in that order, through HttpRequest bound to activity.
     */
    private void alreadyAccept(String userId, String msgId, String token) {
        HttpRequest httpRequest = new HttpRequest(activity);

        String url = String.format(UrlConst.CLASSNOTICEALREADYACCEPT, userId, msgId, token);
        httpRequest.get(url, null, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object content) {
                // Concatenating with "" means a null content becomes the string "null" rather than
                // throwing.
                if (!TextUtils.isEmptyString(content + "")) {
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(content + "");
                        if (jsonObject.has("result")) {
                            jsonObject.getInt("result");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shows a progress dialog, downloads the clip off the UI thread, then dismisses the dialog and
     * plays the clip if the download did not return -1.
     */
    private class playVoice extends AsyncTask<String, Void, String> {

        private String voiceName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RoundDialog.showRoundProcessDialog(activity);
        }

        @Override
        protected String doInBackground(String... path) {

            DownLoadFile downLoad = new DownLoadFile();
            voiceName = path[1];
            // The downloader's return value is turned into a string so onPostExecute can compare
            // it with "-1".
            return downLoad.downLoadFile(path[0], path[1]) + "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            RoundDialog.cancelRoundDialog();
            if (!result.equals("-1")) {
                // Plays from the local media path for voiceName, not from the URL, so the file
                // must already be saved under that name.
                playMusic(FileUtil.getMediaPath(voiceName, 1));
            }
        }
    }

    private void playMusic(String path) {
        try {
            // A clip still pending its restore has its restore run at once, so the earlier icon
            // stops animating before the new clip takes over.
            if (updateThread != null) {
                handler.removeCallbacks(updateThread);
                updateThread.run();
                updateThread = null;
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // reset returns the player to idle, which is required before setDataSource on a reused
            // MediaPlayer.
            mMediaPlayer.reset();
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            try {
                // The player takes the file descriptor, so the stream can be closed once
                // setDataSource returns.
                mMediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            // Swaps the icon for the animation resource and starts it; the cast assumes media_left
            // is an AnimationDrawable.
            play.setImageResource(R.anim.media_left);
            animationDrawable = (AnimationDrawable) play.getDrawable();
            animationDrawable.start();
            handler = new Handler();
            // Duration in milliseconds; for example, a 3000 ms clip restores the icon 3 seconds
            // after start.
            int times = mMediaPlayer.getDuration();
            // Final copies pin this clip's icon and animation, so the restore stays correct after
            // play points to another row.
            final ImageView playIcon = play;
            final AnimationDrawable anim = animationDrawable;
            updateThread = new Runnable() {
                public void run() {
                    anim.stop();
                    playIcon.setImageResource(R.drawable.classnotice_play);
                }
            };
            handler.postDelayed(updateThread, times);

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        } catch (Exception e) {
            // Any failure along the way, such as a missing file or a player in the wrong state, is
            // only logged; the icon is not animated in that case.
            e.printStackTrace();
        }

    }

    /**
     * Shows one avatar per viewer map, built from lookupUserId.
     */
    private class gvAdapter extends BaseAdapter {
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();

        private gvAdapter(List<Map<String, String>> maps, GridView gv) {
            this.maps = maps;
        }

        @Override
        public int getCount() {
            return maps != null ? maps.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated each time without recycling; the grid holds at most five
            // items.
            convertView = mInflater.inflate(R.layout.classnotice_gv_item, null);

            ImageView img = (ImageView) convertView.findViewById(R.id.img_classnotice_gv_item);

            String headPath = UrlConst.Prefix_Head + maps.get(position).get("lookupUserId") + ".jpg";
            imageLoader.display(img, headPath);

            return convertView;
        }

    }

    /**
     * Listens for the classnotice action on the activity's context.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("cn.norrozo.v1.ui.classnotice");

        // 注册广播
        activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 新建一个类继承BroadcastReceiver
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.norrozo.v1.ui.classnotice")) {
                // The player is stopped but not reset; playMusic resets it before the next clip.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            }
            try {
                // After the first broadcast the receiver removes itself, so later broadcasts do
                // not stop playback. An exception here, for example from an earlier unregister, is
                // ignored.
                activity.unregisterReceiver(this);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Caches row views per recycled convertView. play and play_singgle are filled only on the
     * per-bind viewHolder2.
     */
    class ViewHolder {
        public ImageView imgHead;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvTitle;
        public TextView tvContent;
        public ImageView imgContent;
        public RelativeLayout imgVoice;
        public TextView tvPlayTime;
        public TextView tvPlayTimeSinggle;
        public RelativeLayout rlPicAndVoice;
        public RelativeLayout imgVoiceSingle;
        public Button btnMsgSize;

        public TextView tvLookupCount;
        public TextView tvLookupTotal;
        public GridView gv;

        public ImageView imgHeadMore;

        public ImageView play;
        public ImageView play_singgle;
    }
}
