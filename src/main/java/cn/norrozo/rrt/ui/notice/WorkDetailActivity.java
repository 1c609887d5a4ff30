/*
 * Displays one received notice, passed in as a serialized NoticeItem under "notice_item". It shows
 * the text, type icon, audio clips, attachments, images and sender, plus the user's own uploaded
 * feedback if any. onCreate sizes the image cells from the screen width, binds views into a
 * ViewHolder and fills each section. onResponded shows the feedback image or audio and hands the
 * respond button to showResponse. Taps are routed by view id through two listeners, one for
 * respond, chat, copy and feedback audio, the other for notice audio, attachments and the sender
 * avatar. One AudioPlayer is shared and stopped in onPause, and going back returns the NoticeItem
 * as the activity result.
 */
package cn.norrozo.rrt.ui.notice;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.norrozo.rrt.adapter.SendNoticeImageAdapter;
import cn.norrozo.rrt.data.bean.Attachment;
import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.notice.response.NoticeItem;
import cn.norrozo.rrt.utils.AudioPlayer;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class WorkDetailActivity extends NoticeReceiveBaseActivity {

    private ViewHolder viewHolder;
    private NoticeItem noticeItem;
    private AudioPlayer audioPlayer;

    /**
     * imageSize is the width of one of four grid cells, and gridHeight is one cell plus vertical
     * padding, so each image grid is one row high.
     */
    int imageSize;
    int gridHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set for anything the base class does in
        // its own onCreate.
        useSpecialBg = true;
        super.onCreate(savedInstanceState);
        audioPlayer = new AudioPlayer(activity);
        // The padding is 2 × 10dp + 2 × 5dp = 30dp. At density 3 on a 1080px screen that is 90px,
        // so imageSize = (1080 − 90) / 4 = 247px and gridHeight = 247 + 48 = 295px.
        int padding = DensityUtil.dip2px(activity, 10) * 2 + DensityUtil.dip2px(activity, 5) * 2;
        imageSize = (screenWidth - padding) / 4;
        int p = DensityUtil.dip2px(activity, 8) * 2;
        gridHeight = imageSize + p;
        View rootView = getLayoutInflater().inflate(R.layout.activity_notice_receive_detail_scroll, null);
        setContentView(rootView);

        if (getIntent().getBooleanExtra("notice_work", false)) {
            setMyTitle("作业详情");
        } else {
            setMyTitle("详情");
        }

        viewHolder = new ViewHolder();
        viewHolder.imageType = (ImageView) rootView.findViewById(R.id.image_type);
        viewHolder.labelTime = (TextView) rootView.findViewById(R.id.time);
        viewHolder.labelBody = (TextView) rootView.findViewById(R.id.label_body);
        // Only users who are not a teacher or leader get the copy popup when they tap the body
        // text.
        if (!UserManager.INSTANCE.isTeacherOrLeader()) {
            viewHolder.labelBody.setOnClickListener(onClickListener);
        }
        viewHolder.images = (GridView) rootView.findViewById(R.id.images);
        viewHolder.containerAudio = (LinearLayout) rootView.findViewById(R.id.container_audios);
        viewHolder.containerAsset = (LinearLayout) rootView.findViewById(R.id.container_assets);
        viewHolder.labelSender = (TextView) rootView.findViewById(R.id.label_send_from);
        viewHolder.imageSender = (ImageView) rootView.findViewById(R.id.image_send_from);

        viewHolder.respondContainer = rootView.findViewById(R.id.container_respond_image);
        viewHolder.respondImages = (GridView) rootView.findViewById(R.id.respond_images);
        viewHolder.respondAudio = rootView.findViewById(R.id.respond_audio);

        // The intent must carry this extra; every section below reads noticeItem without checking
        // it for null.
        this.noticeItem = (NoticeItem) getIntent().getSerializableExtra("notice_item");

        TextView actionRespond = (TextView) findViewById(R.id.action_respond);
        // The respond button and its divider are hidden when feedback is unknown or not needed.
        // The click listener is attached either way.
        if (noticeItem.feedbackUnknown() || noticeItem.feedbackNotNeed()) {
            actionRespond.setVisibility(View.GONE);
            findViewById(R.id.divider_vertical).setVisibility(View.GONE);
        } else {
            actionRespond.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_vertical).setVisibility(View.VISIBLE);
        }
        actionRespond.setOnClickListener(onClickListener);
        View chatView = findViewById(R.id.action_chat);

        // There is no point chatting with yourself, so the chat action is hidden when the current
        // user sent the notice.
        if(UserManager.INSTANCE.isMyself(noticeItem.senderId)){
            chatView.setVisibility(View.GONE);
        }
        chatView.setOnClickListener(onClickListener);

        viewHolder.labelTime.setText(TimeUtils.formatA(noticeItem.timeAndroid));

        // The default is the plain notice icon, and the first matching type check decides which
        // icon replaces it.
        int t = R.drawable.notice_type_notice;
        if (noticeItem.isHomework()) {
            t = R.drawable.notice_type_homework;
        } else if (noticeItem.isAttandence()) {
            t = R.drawable.notice_type_attandence;
        } else if (noticeItem.isEducation()) {
            t = R.drawable.notice_type_education;
        } else if (noticeItem.isSchool()) {
            t = R.drawable.notice_type_school;
        }

        viewHolder.imageType.setImageResource(t);
        viewHolder.labelBody.setText(noticeItem.text);
        // The text is also stored as the untagged view tag, which the label_body branch reads for
        // popCopy.
        viewHolder.labelBody.setTag(noticeItem.text);
        fillAudio(viewHolder, noticeItem.audios);
        fillAttachment(viewHolder, noticeItem.attachments);
        if (!TextUtils.isEmpty(noticeItem.images)) {
            showImages(viewHolder.images, noticeItem.images);
        }
        // Called here as well as through the base-class hook, so feedback that already exists
        // shows as soon as the screen opens.
        onResponded();
        viewHolder.labelSender.setText(noticeItem.senderName);
        showAvatar(viewHolder.imageSender, noticeItem.senderId);
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.action_respond == v.getId()) {
                respond(noticeItem);
            }else if (R.id.action_chat == v.getId()) {
                ChatAite chatAite = ChatAite.singleInstance(noticeItem.senderId);
                chatAite.name = noticeItem.senderName;
                chat(chatAite);
            }else if (R.id.label_body == v.getId()) {
                String v2 = (String) v.getTag();
                popCopy(v2);
            }else if(R.id.respond_audio == v.getId()){
                String path = (String) v.getTag(R.id.tag_first);
                // Feedback audio is passed through StringUtils.filePath before playing, while
                // notice clips in itemClick are played from their stored path as is.
                path = StringUtils.filePath(path);
                audioPlayer.playAudioFromUrl(path, v.findViewById(R.id.icon), R.drawable.anime_audio_notice);
            }
        }
    };


    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The image list must already be on the tapped cell under tag_second, because this
            // listener does not build it. The item id becomes the gallery's start index.
            List<String> images = (List<String>) v.getTag(R.id.tag_second);
            Intent intent = gallery((int) id, 2, images);
            startActivity(intent);
        }
    };

    View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.container_clickable == v.getId()) {
                String path = (String) v.getTag(R.id.tag_first);
                audioPlayer.playAudioFromUrl(path, v.findViewById(R.id.icon), R.drawable.anime_audio_notice);
            } else if (R.id.file == v.getId()) {
                Attachment attachment = (Attachment) v.getTag();
                openFile(attachment.url, attachment.name);
            } else if (R.id.image_send_from == v.getId()) {
                // showAvatar stores a long under tag_first, and here it is unboxed back to a long
                // to open that user's detail.
                long uid = (long) v.getTag(R.id.tag_first);
                toUserDetail(uid);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback on pause, so a clip started from this screen does not keep playing after
        // the user leaves it.
        audioPlayer.stopAudio();
    }

    @Override
    void onResponded() {

        // The section is shown only if either feedback string is non-empty, and the image case is
        // checked first. When the strings are set but neither boolean check passes, the container
        // is visible with nothing filled in.
        if (!TextUtils.isEmpty(noticeItem.feedbackImage) || !TextUtils.isEmpty(noticeItem.feedbackAudio)) {
            viewHolder.respondContainer.setVisibility(View.VISIBLE);
            TextView uploadLabel = (TextView) findViewById(R.id.label_upload);
            if (noticeItem.feedbackImage()) {
                uploadLabel.setText("我上传的图片");
                showImages(viewHolder.respondImages, noticeItem.feedbackImage);
            } else if (noticeItem.feedbackAudio()) {
                uploadLabel.setText("我上传的语音");
                showRespondAudio(viewHolder.respondAudio, noticeItem.feedbackAudio, noticeItem.audioDuration);
            }
        }

        TextView actionRespond = (TextView) findViewById(R.id.action_respond);
        showResponse(noticeItem, actionRespond);
    }

    /**
     * Puts the duration text on the view and stores the path under tag_first. Taps then reach the
     * respond_audio branch of onClickListener, which reads that tag.
     */
    private void showRespondAudio(View audioView, String audioPath, int time) {
        TextView t = (TextView) audioView.findViewById(R.id.audio_record_time);
        t.setText(String.valueOf(time));
        audioView.setVisibility(View.VISIBLE);
        audioView.setTag(R.id.tag_first, audioPath);
        audioView.setOnClickListener(onClickListener);
    }

    /**
     * Always returns RESULT_OK with the current NoticeItem, so the calling screen can pick up
     * feedback made here even if nothing changed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("notice_item", noticeItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Used for both the notice images and the feedback images. The fixed gridHeight allows only
     * one row of imageSize-wide cells.
     */
    protected void showImages(GridView images, String imagesStr) {
        images.setVisibility(View.VISIBLE);
        List<String> imageList = StringUtils.parseFileUri(imagesStr);
        SendNoticeImageAdapter adapter = new SendNoticeImageAdapter(activity, imageList, glide);
        adapter.setItemWidth(imageSize);
        images.setAdapter(adapter);

        images.setOnItemClickListener(onItemClickListener);
        images.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight));
        images.setVisibility(View.VISIBLE);
    }

    void fillAudio(ViewHolder holder, String audios) {
        if (!TextUtils.isEmpty(audios)) {
            holder.containerAudio.setVisibility(View.VISIBLE);
            showAudios(holder, audios);
        } else {
            holder.containerAudio.setVisibility(View.GONE);
        }
    }

    /**
     * The id is stored as the tag so the image_send_from branch of itemClick knows which user to
     * open.
     */
    private void showAvatar(ImageView im, long avatar) {
        GlideTools.avatar(glide, im, avatar);
        im.setOnClickListener(itemClick);
        im.setTag(R.id.tag_first, avatar);
    }


    private class ViewHolder {
        ImageView imageType;
        TextView labelTime;
        TextView labelBody;
        GridView images;
        LinearLayout containerAudio;
        LinearLayout containerAsset;
        TextView labelSender;
        ImageView imageSender;

        View respondContainer;
        GridView respondImages;
        View respondAudio;
    }

    protected void showAudios(ViewHolder holder, String audios) {
        // Each entry is split into a URL and a label, and only entries where both are non-empty
        // get a view.
        List<String> audioList = StringUtils.parsePaths(audios);
        String[] array;
        // Old views are cleared first, so calling this again does not show the same clips twice.
        holder.containerAudio.removeAllViews();
        List<String[]> audioArrays = new ArrayList<>();
        for (String v : audioList) {
            array = StringUtils.parseUrlAndLabel(v);
            if (!TextUtils.isEmpty(array[0]) && !TextUtils.isEmpty(array[1])) {
                audioArrays.add(array);
            }
        }

        if (audioArrays.size() > 0) {
            for (String[] as : audioArrays)
                showAudiosView(as, holder);
        }
    }

    protected void showAudiosView(String[] strs, ViewHolder holder) {

        View view = LayoutInflater.from(activity).inflate(R.layout.item_notice_audio, null);
        TextView tv = (TextView) view.findViewById(R.id.label);
        // The label is shown with two apostrophes as a seconds mark, so a label of 12 reads 12''.
        tv.setText(strs[1] + "''");
        view.setTag("");
        int w = DensityUtil.dip2px(activity, 120);
        view.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
        // itemClick plays audio only when this inflated root has the id container_clickable; it
        // then reads the URL stored under tag_first just below.
        view.setOnClickListener(itemClick);
        view.setTag(R.id.tag_first, strs[0]);
        holder.containerAudio.addView(view);
        // A 14dp white spacer follows each clip to separate consecutive audio rows.
        View v = new View(activity);
        int h = DensityUtil.dip2px(activity, 14);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
        int color = Color.parseColor("#ffffff");
        v.setBackgroundColor(color);
        holder.containerAudio.addView(v);
    }

    void fillAttachment(ViewHolder holder, String attachments) {

        // The container stays hidden when the string is empty or when no entry yields both a URL
        // and a name.
        boolean hide = true;
        List<String> atts;
        if (!TextUtils.isEmpty(attachments)) {
            atts = StringUtils.parsePaths(attachments);
            String[] temp;
            List<Attachment> attachmentList = new ArrayList<>();
            for (String att : atts) {
                temp = StringUtils.parseUrlAndLabel(att);
                // Unlike showAudios, this also checks that the split produced exactly two parts
                // before reading them.
                if (temp.length == 2 && (!TextUtils.isEmpty(temp[0])) && (!TextUtils.isEmpty(temp[1]))) {
                    attachmentList.add(new Attachment(temp[0], temp[1]));
                }
            }
            if (!attachmentList.isEmpty()) {
                hide = false;
                holder.containerAsset.setVisibility(View.VISIBLE);
                holder.containerAsset.removeAllViews();
                for (Attachment attachment : attachmentList) {
                    View noticeAttachmentView = getLayoutInflater().inflate(R.layout.item_notice_attachment, null);
                    // itemClick opens the file only when this inflated root has the id file, using
                    // the Attachment stored as its tag.
                    noticeAttachmentView.setOnClickListener(itemClick);
                    noticeAttachmentView.setTag(attachment);
                    TextView labelName = (TextView) noticeAttachmentView.findViewById(R.id.label);
                    labelName.setText(attachment.name);
                    holder.containerAsset.addView(noticeAttachmentView);
                }
            }
        }
        if (hide) {
            holder.containerAsset.setVisibility(View.GONE);
        }

    }

    /**
     * Offers a single "复制" (copy) option; choosing it closes the dialog and puts content on the
     * clipboard as plain text.
     */
    private void popCopy(final String content) {
        String[] ops = new String[]{"复制"};
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogTheme).setItems(ops, (dialog1, which) -> {
            dialog1.dismiss();
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("label", content));
        }).create();
        dialog.show();
    }
}
