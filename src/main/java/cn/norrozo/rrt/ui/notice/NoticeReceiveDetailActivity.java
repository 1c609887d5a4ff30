/*
 * Shows one received notice in full (type icon, time, body, audio clips, attachments, images and
 * sender) and lets the recipient answer it through the inherited respond flow. `onCreate` reads
 * notice_work and notice_item from the intent, sizes image grids from the screen width and fills a
 * `ViewHolder`. It then calls `onResponded` to draw the answer button and any reply already
 * uploaded. Clicks go through listeners keyed on view id, with their data carried in view tags.
 * Pressing back hands the item, possibly updated, to the caller with `RESULT_OK`.
 */
package cn.norrozo.rrt.ui.notice;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeReceiveDetailActivity extends NoticeReceiveBaseActivity {
    private ViewHolder viewHolder;
    private AudioPlayer audioPlayer;
    private NoticeItem noticeItem;
    /**
     * True for homework notices; it picks the title and, together with `isChild`, the
     * white-on-background styling.
     */
    private boolean notice_work;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        notice_work = getIntent().getBooleanExtra("notice_work", false);
        // Assigned before the base class's `onCreate` runs, so any use of it there sees the
        // intent's value.
        useSpecialBg = notice_work;
        super.onCreate(savedInstanceState);
        audioPlayer = new AudioPlayer(activity);

        // Four image columns fit the screen width less 2×10dp and 2×5dp of padding. Example at
        // density 3 on a 1080px screen: padding is 60+30=90, so `imageSize` is (1080−90)/4 = 247
        // after integer division.
        int padding = DensityUtil.dip2px(activity, 10) * 2;
        padding += DensityUtil.dip2px(activity, 5) * 2;
        imageSize = (screenWidth - padding) / 4;

        // The grid is sized for a single row: 247 plus 2×8dp (48px) gives a `gridHeight` of 295 in
        // the example above.
        int padding2 = DensityUtil.dip2px(activity, 8) * 2;
        gridHeight = imageSize + padding2;

        View container = getLayoutInflater().inflate(R.layout.activity_notice_receive_detail_scroll, null);
        setContentView(container);
        if (notice_work) {
            setMyTitle("作业详情");
            if (isChild){
                View containeContent = findViewById(R.id.container_content);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containeContent.getLayoutParams();
                int margin = DensityUtil.dp2px(10);
                params.setMargins(margin, margin, margin, margin);

                containeContent.setBackgroundResource(R.drawable.border_white_trans);
            }
        } else {
            setMyTitle("详情");
            if (isChild){
                container.findViewById(R.id.container_content).setBackgroundColor(Color.WHITE);
            }
        }

        viewHolder = new ViewHolder();
        viewHolder.imageType = container.findViewById(R.id.image_type);
        viewHolder.labelTime = container.findViewById(R.id.label_time);
        viewHolder.labelBody = container.findViewById(R.id.label_title);
        // Tapping the body offers copying only to users who are neither teacher nor leader.
        if (!UserManager.INSTANCE.isTeacherOrLeader()) {
            viewHolder.labelBody.setOnClickListener(onClickListener);
        }

        viewHolder.images = container.findViewById(R.id.grid_view);
        viewHolder.containerAudio = container.findViewById(R.id.container_audio);
        viewHolder.containerAsset = container.findViewById(R.id.container_assets);
        viewHolder.labelSender = container.findViewById(R.id.label_sender);
        viewHolder.imageSender = container.findViewById(R.id.image_avatar);
        viewHolder.respondContainer = container.findViewById(R.id.container_respond_image);
        viewHolder.respondImages = container.findViewById(R.id.respond_images);
        viewHolder.respondAudio = container.findViewById(R.id.respond_audio);

        // The notice comes from the intent and is dereferenced throughout, so the extra must be
        // present.
        noticeItem = (NoticeItem) getIntent().getSerializableExtra("notice_item");

        TextView actionHandle = findViewById(R.id.action_respond);
        TextView actionChat = findViewById(R.id.action_chat);

        if (isChild && notice_work){
            ViewUtils.setFontWhite(viewHolder.labelBody);
            ViewUtils.setFontWhite(viewHolder.labelSender);
            ViewUtils.setFontWhite(viewHolder.labelTime);

            findViewById(R.id.container_actionnn).setBackgroundResource(R.drawable.work_action);
            actionChat.setTextColor(Color.parseColor("#2f59d8"));
        }

        // The answer button and its divider are hidden when the feedback kind is unknown or not
        // needed.
        if (noticeItem.feedbackUnknown() || noticeItem.feedbackNotNeed()) {
            actionHandle.setVisibility(View.GONE);
            findViewById(R.id.divider_vertical).setVisibility(View.GONE);
        } else {
            actionHandle.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_vertical).setVisibility(View.VISIBLE);
        }
        actionHandle.setOnClickListener(onClickListener);

        // No chat with yourself: the button is hidden when the current user sent the notice,
        // though its listener is still attached.
        if (UserManager.INSTANCE.isMyself(noticeItem.senderId)){
            actionChat.setVisibility(View.GONE);
        } 
        actionChat.setOnClickListener(onClickListener);

        viewHolder.labelTime.setText(TimeUtils.formatA(noticeItem.timeAndroid));
        int imageTypeId;
        // The child homework look wins over the notice's own category; the generic notice icon is
        // the fallback.
        if (isChild && notice_work){
            imageTypeId = R.drawable.notice_type_child;
        } else if (noticeItem.isHomework()) {
            imageTypeId = R.drawable.notice_type_homework;
        } else if (noticeItem.isAttandence()) {
            imageTypeId = R.drawable.notice_type_attandence;
        } else if (noticeItem.isEducation()){
            imageTypeId = R.drawable.notice_type_education;
        } else if (noticeItem.isSchool()){
            imageTypeId = R.drawable.notice_type_school;
        } else {
            imageTypeId = R.drawable.notice_type_notice;
        }
        viewHolder.imageType.setImageResource(imageTypeId);
        viewHolder.labelBody.setText(noticeItem.text);
        viewHolder.labelBody.setTag(noticeItem.text);
        fillAudio(viewHolder, noticeItem.audios);
        fillAttachment(viewHolder, noticeItem.attachments);

        if (!TextUtils.isEmpty(noticeItem.images)) {
            showImages(viewHolder.images, noticeItem.images);
        }

        // Draws the initial button state and any earlier reply; the same method runs again after
        // each successful answer.
        onResponded();

        viewHolder.labelSender.setText(noticeItem.senderName);
        showAvatar(viewHolder.imageSender, noticeItem.senderId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground.
        audioPlayer.stopAudio();
    }

    /**
     * The reply section appears only when the item has a non-empty uploaded image or audio string,
     * and its label and content follow the feedback kind. The button is then refreshed through
     * `showResponse`; in child homework mode its text is white once answered and grey otherwise.
     */
    @Override
    void onResponded() {
        if (!TextUtils.isEmpty(noticeItem.feedbackImage) ||
                !TextUtils.isEmpty(noticeItem.feedbackAudio)) {
            viewHolder.respondContainer.setVisibility(View.VISIBLE);
            TextView labelMyUpload = findViewById(R.id.label_upload);
            if (notice_work && isChild){
                labelMyUpload.setTextColor(Color.WHITE);
            }
            if (noticeItem.feedbackImage()) {
                labelMyUpload.setText("我上传的图片");
                showImages(viewHolder.respondImages, noticeItem.feedbackImage);
            } else if (noticeItem.feedbackAudio()) {
                labelMyUpload.setText("我上传的语音");
                showRespondAudio(viewHolder.respondAudio, noticeItem.feedbackAudio, noticeItem.audioDuration);
            }
        }

        TextView actionHandle = findViewById(R.id.action_respond);
        boolean isResponded = showResponse(noticeItem, actionHandle);
        if (isChild && notice_work){
            if (isResponded){
                actionHandle.setTextColor(Color.WHITE);
            } else {
                actionHandle.setTextColor(Color.parseColor("#797979"));
            }
        }
    }

    /**
     * Shows the duration as a bare number. The path is kept in `tag_first`, and `onClickListener`
     * plays it through `StringUtils.filePath`.
     */
    private void showRespondAudio(View audioView, String audioPath, int duration) {
        TextView labelDuration = audioView.findViewById(R.id.audio_record_time);
        labelDuration.setText(String.valueOf(duration));
        audioView.setVisibility(View.VISIBLE);
        audioView.setTag(R.id.tag_first, audioPath);
        audioView.setOnClickListener(onClickListener);
    }

    /**
     * Returns the item with `RESULT_OK` whether or not it changed, so any answer recorded here
     * goes back with it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("notice_item", noticeItem);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Parses the image string into URLs, then fixes each cell at `imageSize` and the grid height
     * at `gridHeight`. Taps go to `onItemClickListener`.
     */
    protected void showImages(GridView listViewImages, String images) {
        listViewImages.setVisibility(View.VISIBLE);
        List<String> urls = StringUtils.parseFileUri(images);
        SendNoticeImageAdapter adapter = new SendNoticeImageAdapter(activity, urls, glide);
        adapter.setItemWidth(imageSize);
        listViewImages.setAdapter(adapter);
        listViewImages.setOnItemClickListener(onItemClickListener);

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                gridHeight);
        listViewImages.setLayoutParams(params);
        listViewImages.setVisibility(View.VISIBLE);
    }

    /**
     * An empty audio string hides the audio area entirely.
     */
    void fillAudio(ViewHolder viewHolder, String audios) {
        if (!TextUtils.isEmpty(audios)) {
            viewHolder.containerAudio.setVisibility(View.VISIBLE);
            showAudios(viewHolder, audios);
        } else {
            viewHolder.containerAudio.setVisibility(View.GONE);
        }
    }

    /**
     * The user id is stored boxed in `tag_first`; `itemClick` unboxes it as a long.
     */
    private void showAvatar(ImageView avatar, long userId) {
        GlideTools.avatar(glide, avatar, userId);
        avatar.setOnClickListener(itemClick);
        avatar.setTag(R.id.tag_first, userId);
    }

    /**
     * Splits the string into entries and each entry into URL and label, keeping only pairs where
     * both parts are non-empty. Old views are removed first, so filling twice does not duplicate
     * clips.
     */
    protected void showAudios(ViewHolder viewHolder, String audios) {
        List<String> audioSources = StringUtils.parsePaths(audios);
        viewHolder.containerAudio.removeAllViews();
        List<String[]> _audios = new ArrayList<>();
        for (String audioSource : audioSources) {
            String[] pair = StringUtils.parseUrlAndLabel(audioSource);
            if (!TextUtils.isEmpty(pair[0]) && !TextUtils.isEmpty(pair[1])) {
                _audios.add(pair);
            }
        }

        if (_audios.size() > 0) {
            for (String[] pair : _audios) {
                showAudiosView(pair, viewHolder);
            }
        }
    }

    /**
     * Each clip is a 120dp-wide row labelled with the pair's second part plus two apostrophes;
     * `tag_first` holds the public path of the first part. A 14dp spacer follows, transparent in
     * child mode and white otherwise.
     */
    protected void showAudiosView(String[] pair, ViewHolder viewHolder) {
        View audioView = LayoutInflater.from(activity).inflate(R.layout.item_notice_audio, null);
        TextView recordTime = audioView.findViewById(R.id.label_name);
        recordTime.setText(pair[1] + "''");
        // The plain tag and `tag_first` are separate slots, so this empty tag does not overwrite
        // the path set below.
        audioView.setTag("");
        int width = DensityUtil.dip2px(activity, 120);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        audioView.setLayoutParams(params);
        audioView.setOnClickListener(itemClick);
        audioView.setTag(R.id.tag_first, StringUtils.publicFilePath(pair[0]));
        viewHolder.containerAudio.addView(audioView);

        View verticalDivider = new View(activity);
        int height = DensityUtil.dip2px(activity, 14);
        LinearLayout.LayoutParams paramsDivider = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, height);
        verticalDivider.setLayoutParams(paramsDivider);
        if (isChild){
            verticalDivider.setBackgroundColor(Color.parseColor("#00ffffff"));
        } else {
            verticalDivider.setBackgroundColor(Color.parseColor("#ffffffff"));
        }
        viewHolder.containerAudio.addView(verticalDivider);
    }

    /**
     * Keeps only entries that split into exactly two non-empty parts. The container is hidden when
     * the string is empty or no entry survives; otherwise each row carries its `Attachment` as the
     * tag, and `itemClick` opens it.
     */
    void fillAttachment(ViewHolder viewHolder, String attachments) {
        boolean hideAsset = true;
        if (!TextUtils.isEmpty(attachments)) {
            List<String> assets = StringUtils.parsePaths(attachments);
            List<Attachment> attachmentList = new ArrayList<>();
            for (String asset : assets) {
                String[] pair = StringUtils.parseUrlAndLabel(asset);
                if (pair.length == 2 && !TextUtils.isEmpty(pair[0]) && !TextUtils.isEmpty(pair[1])) {
                    attachmentList.add(new Attachment(pair[0], pair[1]));
                }
            }

            if (!attachmentList.isEmpty()) {
                hideAsset = false;
                viewHolder.containerAsset.setVisibility(View.VISIBLE);
                viewHolder.containerAsset.removeAllViews();
                for (Attachment attachment : attachmentList) {
                    View view = getLayoutInflater().inflate(R.layout.item_notice_attachment, null);
                    view.setOnClickListener(itemClick);
                    view.setTag(attachment);

                    TextView labelName = view.findViewById(R.id.label_name);
                    labelName.setText(attachment.name);
                    viewHolder.containerAsset.addView(view);
                }
            }
        }

        if (hideAsset)
            viewHolder.containerAsset.setVisibility(View.GONE);
    }

    /**
     * A one-item dialog that copies the given text to the clipboard as plain text.
     */
    private void popCopy(String copy) {
        new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                .setItems(new CharSequence[]{"复制"}, (dialog, which) -> {
                    dialog.dismiss();
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("label", copy));
                })
                .create()
                .show();
    }

    /**
     * Views found once in `onCreate`; the `respond*` fields belong to the section showing the
     * user's own reply.
     */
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

    /**
     * Handles the answer button, chat, copying the body text stored in its tag, and playback of
     * the user's uploaded audio.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.action_respond == v.getId()){
                //响应
                respond(noticeItem);
            } else if (R.id.action_chat == v.getId()){
                // The chat target is built from the sender's id and display name.
                long userId = noticeItem.senderId;
                ChatAite chatAite = ChatAite.singleInstance(userId);
                chatAite.name = noticeItem.senderName;
                chat(chatAite);
            } else if (R.id.label_title == v.getId()) {
                String copy = (String) v.getTag();
                popCopy(copy);
            } else if (R.id.respond_audio == v.getId()) {
                String url = (String) v.getTag(R.id.tag_first);
                audioPlayer.playAudioFromUrl(StringUtils.filePath(url), v.findViewById(R.id.icon), R.drawable.anime_audio_notice);
            }
        }
    };

    /**
     * Opens the gallery at the tapped position, using the URL list found in the tapped cell's
     * `tag_second`.
     */
    AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> startActivity(gallery((int) id,
            2, (List<String>) view.getTag(R.id.tag_second)));

    /**
     * Views with id item play the URL in `tag_first`, file views open their tagged `Attachment`,
     * and the avatar opens the user whose id is in `tag_first`.
     */
    View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.item == v.getId()) {
                String url = (String) v.getTag(R.id.tag_first);
                audioPlayer.playAudioFromUrl(url, v.findViewById(R.id.icon), R.drawable.anime_audio_notice);
            } else if (R.id.file == v.getId()) {
                Attachment attachment = (Attachment) v.getTag();
                openFile(attachment.url, attachment.name);
            } else if (R.id.image_avatar == v.getId()) {
                long userId = (long) v.getTag(R.id.tag_first);
                toUserDetail(userId);
            }
        }
    };

    /**
     * Both are computed in `onCreate` before any grid is filled.
     */
    int imageSize;
    int gridHeight;
}
