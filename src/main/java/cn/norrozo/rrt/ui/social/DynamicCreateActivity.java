/*
 * Base screen for composing a post, either to a class or to the user's personal space. The mode
 * comes from the intent or defaults to class mode. Switching mode loads the class list and
 * per-mode tag and permission choices (a Basket), which subclasses render through fillChoices.
 * Picked images fill a four-column grid whose height is recomputed after each change. Chooser
 * screens report back through onActivityResult, which updates the matching Basket and its row
 * label. Images are then uploaded, and subclasses receive the resulting ids in imagesUploaded.
 */
package cn.norrozo.rrt.ui.social;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.ImageInputAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ArticleChoice;
import cn.norrozo.rrt.data.bean.ArticleColumn;
import cn.norrozo.rrt.data.bean.ArticlePrivacyVM;
import cn.norrozo.rrt.data.bean.ClassItem;
import cn.norrozo.rrt.data.bean.DynamicImagePost;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.transfer.UploadItem;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.dec.SpaceMixedActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public abstract class DynamicCreateActivity extends BaseActivity {
    /**
     * Set only when the intent supplied a mode; null means the user may switch between class and
     * personal space freely.
     */
    DynamicMode fixedMode;
    DynamicMode mode;

    protected Resend resend;

    public CameraUtils cameraUtils;

    View optionCommunity;
    View optionClass;

    /**
     * Stays null until initClasses succeeds with a non-empty list; onModeChanged uses that null to
     * decide whether to fetch.
     */
    List<SingleChoiceItem> classes;
    SingleChoiceItem choosedClass;

    /**
     * Each mode keeps its own Basket, so switching back and forth reuses choices already loaded
     * instead of requesting them again.
     */
    Basket classBasket;
    Basket communityBasket;
    /**
     * Upper bound on selected images; checkPermissions subtracts the current count from it to
     * limit how many more the camera dialog may add.
     */
    protected int maxSize = 9;
    ImageInputAdapter imageAdapter;
    protected boolean postImages;
    GridView gridView;
    private LinearLayout microblogImagesLayout;
    private int itemWidth;
    /**
     * Set elsewhere while a post is in progress; cleared by imageUploadFailure so the user can try
     * again.
     */
    protected boolean posting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        // 图片选择
        imageAdapter = new ImageInputAdapter(this, glide, maxSize);

        // A missing extra falls back to class mode, and fixedMode stays null so onClassEmpty may
        // later move to user mode.
        mode = (DynamicMode) getIntent().getSerializableExtra("mode");
        if (mode == null) {
            mode = new DynamicMode();
            mode.setClassMode();
        } else {
            fixedMode = mode;
        }

        // An optional preselected class; initClasses keeps it instead of defaulting to the first
        // fetched class.
        ClassItem clazz = (ClassItem) getIntent().getSerializableExtra("class");
        if (clazz != null) {
            choosedClass = new SingleChoiceItem(clazz);
        }

        resend = (Resend) getIntent().getSerializableExtra("resend");

        cameraUtils = new CameraUtils(activity);
    }

    void initImageViews() {
        /// images
        gridView = findViewById(R.id.gridView);
        // The adapter's add-icon cell opens the picker after permission checks; any other cell
        // opens the preview gallery at that position.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            ImageInfo info = imageAdapter.getItem(position);
            if (info.addIcon) {
                checkPermissions();
            } else {
                intentImageShow(position);
            }
        });
        gridView.setAdapter(imageAdapter);

        microblogImagesLayout = findViewById(R.id.ll_microblog_images_layout);
        // Must run after microblogImagesLayout is found, because the item width depends on that
        // layout's horizontal padding.
        calculateImage();

        // bottom
        // private
        CheckBox checkbox = findViewById(R.id.checkbox);
        checkbox.setOnCheckedChangeListener((view, isCheck) -> {

        });
    }

    protected void showImage(List<ImageInfo> list, boolean append) {
        if (append) {
            imageAdapter.addData(list);
        } else {
            imageAdapter.setList(list);
        }
        reckonGridHeight();
    }

    /**
     * Called once a post succeeds: callers that started from home are sent on to
     * SpaceMixedActivity; otherwise the caller gets RESULT_OK. Either way this screen closes.
     */
    public void onNewLogCreated(String msg) {
        cancelLoading(msg);

        if (getIntent().getBooleanExtra("fromHome", false)) {
            startActivity(new Intent(activity, SpaceMixedActivity.class));
        } else {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    private void calculateImage() {
        // The arguments 5 and 4 match the 5dp gap and four items per row that reckonGridHeight
        // assumes.
        itemWidth = ViewTool.reckonItemWidth(this, 5, 4,
                microblogImagesLayout.getPaddingLeft(), microblogImagesLayout.getPaddingRight());
        imageAdapter.setItemWidth(itemWidth);
    }

    /**
     * Sizes the grid to show every row without scrolling. Example: 6 items gives row = 5/4+1 = 2,
     * so height = one 5dp gap + 2 × itemWidth. With 0 items, Java's -1/4 is 0, so one row is still
     * reserved.
     */
    private void reckonGridHeight() {
        int size = imageAdapter.getCount();
        int row = (size - 1) / 4 + 1;
        int dp = DensityUtil.dip2px(this, 5);
        int space = (row - 1) * dp;
        // Recovers when the width was computed as 0, for instance before the layout had its
        // padding values.
        if (itemWidth == 0) {
            calculateImage();
        }

        int gridHeight = space + row * itemWidth;
        ViewGroup.LayoutParams gridLayoutParams = gridView.getLayoutParams();

        gridLayoutParams.height = gridHeight;
        microblogImagesLayout.getLayoutParams().height = gridHeight + microblogImagesLayout.getPaddingTop()
                + microblogImagesLayout.getPaddingBottom();
    }

    private void intentImageShow(int position) {
        List<ImageInfo> images = imageAdapter.images();
        // A resend opens the gallery with flag 0 and waits for no result. Otherwise it passes 1
        // and waits under Image_Preview, so onActivityResult can apply deletions made in the
        // gallery.
        if (resend != null) {
            startActivity(gallery(images, position, 0));
        } else {
            startActivityForResult(gallery(images, position, 1), RequestCode.Image_Preview);
        }
    }

    void initTitle(String title, MyTitle.ActionCallback callback) {
        setMyTitle(title, "发布", callback);
    }

    void initView() {
        optionClass = findViewById(R.id.tag_class);
        optionCommunity = findViewById(R.id.tag_community);
        ((TextView) optionClass.findViewById(R.id.label)).setText("班级网");
        ((TextView) optionCommunity.findViewById(R.id.label)).setText("个人空间");
        optionClass.setOnClickListener(onClickListener);
        optionCommunity.setOnClickListener(onClickListener);

        // The personal-space tab is shown unless the intent fixed the mode to class; the class tab
        // becomes visible only once initClasses finds classes.
        if (fixedMode == null || fixedMode.isUserMode()) {
            optionCommunity.setVisibility(View.VISIBLE);
        }

        // performClick goes through onClickListener, so the first onModeChanged runs here and the
        // matching settings start loading.
        if (mode.isClassMode()) {
            optionClass.performClick();
        } else {
            optionCommunity.performClick();
        }
    }

    /**
     * Fetches the classes the user can post to. A non-empty list switches to class mode and
     * re-enters onModeChanged, which now goes to checkClassSettings because classes is set. An
     * empty list, a failed response or a network error goes to onClassEmpty.
     */
    void initClasses() {
        Network
                .getNewApi()
                .dynamicClasses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassItem>> resp) {

                        Echo.INSTANCE.api("dynamic classes: %s", resp);

                        boolean classOk = false;
                        if (resp.succeed()) {
                            classOk = !resp.data.isEmpty();
                        } else {
                            // A failed response still leaves classOk false, so onClassEmpty runs
                            // afterward as well.
                            tokenExpired(resp);
                        }

                        if (classOk) {
                            optionClass.setVisibility(View.VISIBLE);
                            classes = new ArrayList<>();
                            for (ClassItem item : resp.data) {
                                classes.add(new SingleChoiceItem(item));
                            }

                            if (choosedClass == null) {
                                choosedClass = classes.get(0);
                            }

                            mode.setClassMode();
                            onModeChanged();
                        } else {
                            onClassEmpty();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        onNetError(e);
                        onClassEmpty();
                    }
                });
    }

    /**
     * Only a mode not fixed by the intent falls back to personal space; with a fixed class mode
     * nothing further is loaded.
     */
    void onClassEmpty() {
        if (fixedMode == null) {
            mode.setUserMode();
            onModeChanged();
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.tag_class == id) {
                mode.setClassMode();
                onModeChanged();
            } else if (R.id.tag_community == id) {
                mode.setUserMode();
                onModeChanged();
            }
        }
    };

    void checkTag(View optionView, boolean select) {
        optionView.findViewById(R.id.arrow).setVisibility(select ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Moves the arrow marker to the selected tab. Class mode fetches classes lazily the first time
     * and afterwards goes straight to the class settings.
     */
    void onModeChanged() {
        if (mode.isClassMode()) {
            checkTag(optionClass, true);
            checkTag(optionCommunity, false);
            if (classes == null) {
                initClasses();
            } else {
                checkClassSettings();
            }
        } else {
            checkTag(optionClass, false);
            checkTag(optionCommunity, true);
            checkCommunitySettings();
        }
    }

    //************************
    class Basket {
        List<SingleChoiceItem> tags;
        SingleChoiceItem tag;

        List<SingleChoiceItem> permissions;
        SingleChoiceItem permission;
    }

    /**
     * Wraps the server's categories and privacy options as SingleChoiceItems and preselects the
     * first of each. Null or empty lists give empty lists with a null selection.
     */
    Basket initBasket(ArticleChoice choice) {
        Basket basket = new Basket();

        // tags
        basket.tags = new ArrayList<>();
        List<ArticleColumn> tags = choice.archiveCategories;
        if (tags != null && tags.size() > 0) {
            for (ArticleColumn tag : tags) {
                SingleChoiceItem item = new SingleChoiceItem(tag);
                basket.tags.add(item);
            }
        }
        if (basket.tags.size() > 0) {
            basket.tag = basket.tags.get(0);
        }

        // permission
        List<ArticlePrivacyVM> permission = choice.articlePrivacys;
        basket.permissions = new ArrayList<>();
        if (permission != null && permission.size() > 0) {
            for (ArticlePrivacyVM p : permission) {
                basket.permissions.add(new SingleChoiceItem(p));
            }
        }
        if (basket.permissions.size() > 0) {
            basket.permission = basket.permissions.get(0);
        }

        return basket;
    }

    void checkClassSettings() {
        if (classBasket == null) {
            classArticlePrivacy();
        } else {
            fillChoices();
        }
    }

    /**
     * When postImages is set and no community basket exists yet, fillChoices runs without
     * fetching, so it sees a null communityBasket.
     */
    void checkCommunitySettings() {
        if (communityBasket == null) {
            if (postImages) {
                fillChoices();
            } else {
                userArticlePrivacy();
            }
        } else {
            fillChoices();
        }
    }

    /**
     * Subclasses build the settings rows, typically with initItem, from currentBasket().
     */
    abstract void fillChoices();

    private void userArticlePrivacy() {
        startLoading();
        Network
                .getNewApi()
                .sdk_article_settings(UserManager.INSTANCE.getMyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ArticleChoice>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ArticleChoice> resp) {
                        cancelLoading();
                        Echo.INSTANCE.api("user article settings:" + resp.toString());
                        if (resp.succeed()) {
                            communityBasket = initBasket(resp.data);
                            fillChoices();
                        } else {
                            tokenExpired(resp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Sends business type 1 in user mode and 2 in class mode. The class id is 0 outside class
     * mode; in class mode choosedClass must already be set.
     */
    protected void classArticlePrivacy() {
        int businessType = mode.isUserMode() ? 1 : 2;
        startLoading();
        long classId = mode.isClassMode() ? choosedClass.getId() : 0;

        Network
                .getNewApi()
                .articlePrivacy(businessType, UserManager.INSTANCE.getMyId(), classId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ArticleChoice>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ArticleChoice> resp) {
                        cancelLoading();
                        if (resp.succeed()) {
                            classBasket = initBasket(resp.data);
                            fillChoices();
                        } else {
                            // A failed response or a network error still yields an empty basket,
                            // so fillChoices always runs and the screen is not left without rows.
                            onClassColumnEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                        onClassColumnEmpty();
                    }
                });
    }

    void onClassColumnEmpty() {
        ArticleChoice choice = new ArticleChoice();
        choice.archiveCategories = new ArrayList<>();
        choice.articlePrivacys = new ArrayList<>();
        classBasket = initBasket(choice);
        fillChoices();
    }

    //************************
    View.OnClickListener choiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String data = (String) v.getTag();
            Intent intent = new Intent(activity, SingleChoiceActivity.class);
            intent.putExtra("data", data);

            int requestCode = -1;

            int cId = v.getId();
            if (R.id.action_article_visibility == cId) {
                requestCode = RequestCode.Dynamic_Permission;
                intent.putExtra("title", "对谁可见");
            } else if (R.id.action_article_tag == cId) {
                requestCode = RequestCode.Dynamic_Tag;

                // The tag chooser gets the class id as a string only in class mode with a class
                // chosen.
                if (mode.isClassMode() && choosedClass != null) {
                    intent.putExtra("classId", "" + choosedClass.getId());
                }

                intent.putExtra("title", "文章栏目");
            } else if (R.id.action_article_class == cId) {
                requestCode = RequestCode.Dynamic_Class;
                intent.putExtra("title", "选择班级");
            }

            if (requestCode != -1) {
                startActivityForResult(intent, requestCode);
            }
        }
    };

    /**
     * Builds a full-width horizontal rule 0.5dp tall, converted to pixels for the current screen
     * density.
     */
    View getDivider() {
        View view = new View(activity);
        int h = DensityUtil.dip2px(activity, 0.5f);

        ViewGroup.LayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        view.setLayoutParams(lp);
        view.setBackgroundColor(Color.parseColor("#ffd9d9d9"));
        return view;
    }

    /**
     * Inflates one settings row. The album row calls the caller's listener and carries no tag.
     * Every other row uses choiceListener and stores the serialized choices as its tag, which
     * choiceListener reads back when the row is tapped.
     */
    View initItem(int icon, String labelText, int id, String value, List<SingleChoiceItem> choices, View.OnClickListener listener) {
        View settings = activity.getLayoutInflater().inflate(R.layout.item_article_settings, null);
        settings.setId(id);

        if (R.id.action_image_album == id) {
            settings.setOnClickListener(listener);
        } else {
            settings.setOnClickListener(choiceListener);
            settings.setTag(JasonParsons.parseToString(choices));
        }

        ImageView iconView = settings.findViewById(R.id.icon);
        iconView.setImageResource(icon);

        TextView labelView = settings.findViewById(R.id.label);
        labelView.setText(labelText);

        TextView valueView = settings.findViewById(R.id.label_value);
        valueView.setText(value);
        return settings;
    }

    View initItem(int icon, String labelText, int id, String value, List<SingleChoiceItem> choices) {
        return initItem(icon, labelText, id, value, choices, choiceListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from the three chooser screens are applied to the current Basket and the row
        // label.
        if (RESULT_OK == resultCode && (requestCode == RequestCode.Dynamic_Permission || requestCode == RequestCode.Dynamic_Class || requestCode == RequestCode.Dynamic_Tag)) {
            SingleChoiceItem item = (SingleChoiceItem) data.getSerializableExtra("item");
            // A changed item, for instance a renamed or newly created one, is always treated as a
            // tag: the tag list is updated first, and the item is then selected on the tag row,
            // whatever the request code.
            if (item.getChanged()) {
                updateTags(item);
                updateSetting(item, R.id.action_article_tag);
            } else {
                int viewId;
                if (requestCode == RequestCode.Dynamic_Permission) {
                    viewId = R.id.action_article_visibility;
                } else if (requestCode == RequestCode.Dynamic_Class) {
                    viewId = R.id.action_article_class;
                } else {
                    viewId = R.id.action_article_tag;
                }

                updateSetting(item, viewId);
            }
        } else if (requestCode == RequestCode.Image_Preview && data != null) { // 图片删减
            ImageGalleryBundle b = (ImageGalleryBundle) data.getSerializableExtra("images");
            List<ImageInfo> l = imageAdapter.images();
            if (b.images.size() != l.size()) {
                List<ImageInfo> news = new ArrayList<>();
                for (String path : b.images) {
                    ImageInfo info = new ImageInfo();
                    info.setFilePath(path);
                    news.add(info);
                }
                showImage(news, false);
            }
        } else if (cameraUtils != null && cameraUtils.fromCamera(requestCode) && resultCode != RESULT_CANCELED) {
            cameraUtils.resultCamera(requestCode, resultCode, data, files -> {
                if (!files.isEmpty()) {
                    showImage(files, true);
                }
            });
        }
    }

    /**
     * Items are matched by id: a match only takes the new label, and every duplicate with that id
     * is renamed. An unmatched item created in the chooser is inserted first; any other is
     * appended. The tag row's JSON is then rebuilt so the next chooser opens with the updated
     * list.
     */
    void updateTags(SingleChoiceItem source) {
        Basket basket = currentBasket();
        List<SingleChoiceItem> tags = basket.tags;
        boolean added = false;
        for (SingleChoiceItem tag : tags) {
            if (tag.getId() == source.getId()) {
                tag.setLabel(source.getLabel());
                added = true;
            }
        }

        if (!added) {
            if (source.getNewCreated()) {
                basket.tags.add(0, source);
            } else {
                basket.tags.add(source);
            }
        }

        String json = JasonParsons.parseToString(basket.tags);
        findViewById(R.id.action_article_tag).setTag(json);
    }

    /**
     * User mode reads communityBasket and every other mode reads classBasket; either may still be
     * null before its settings load.
     */
    Basket currentBasket() {
        return mode.isUserMode() ? communityBasket : classBasket;
    }

    /**
     * Class rows change choosedClass and call the subclass hook. Visibility rows set the
     * permission, and any other id sets the tag. The row with that id then shows the new label.
     */
    void updateSetting(SingleChoiceItem source, int viewId) {
        Basket basket = currentBasket();
        if (viewId == R.id.action_article_class) {
            choosedClass = source;
            classChanged();
        } else if (viewId == R.id.action_article_visibility) {
            basket.permission = source;
        } else {
            basket.tag = source;
        }

        View view = findViewById(viewId);
        TextView labelView = view.findViewById(R.id.label_value);
        labelView.setText(source.getLabel());
    }

    abstract void classChanged();

    /**
     * An empty list of uploaded ids counts as failure; otherwise the ids go to imagesUploaded.
     */
    protected void uploadClassImages(String albumId, List<String> images) {
        FileUtil.INSTANCE.uploadImages(albumId, images, list -> {
            if (list.isEmpty()) {
                imageUploadFailure();
            } else {
                imagesUploaded(list);
            }
        }, true);
    }

    /**
     * Uploads one compressed image per call and then recurses on the rest, so images go strictly
     * in order and the first failure stops the chain. Ids collect in photoIds. Example: for three
     * images, isGeneratorDynamic is false on calls one and two and true on call three, unless
     * isLog is set.
     */
    protected void uploadUserImages(DynamicImagePost postBean, List<String> photoIds, List<String> images) {
        if (ListUtils.isNotEmpty(images)) {
            String path = images.get(0);
            List<String> sub = images.subList(1, images.size());
            postBean.isGeneratorDynamic = sub.isEmpty() && !postBean.isLog;
            BitmapUtil.luban(activity, path, file -> {
                UploadItem item = new UploadItem(file.getAbsolutePath());
                MultipartBody.Part part = FileUtil.INSTANCE.multipart(item);

                Network
                        .getNmApi()
                        .sdk_photo_upload(postBean.albumId, postBean.albumName,
                                postBean.albumPrivacyStatus, postBean.batchId,
                                postBean.description, postBean.isGeneratorDynamic, part)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<AeduResponse<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(AeduResponse<String> resp) {
                                Echo.INSTANCE.api(resp.toString());

                                if (resp.succeed()) {
                                    photoIds.add(resp.data);
                                    // Only after the last image's id arrives is the full list
                                    // handed to imagesUploaded.
                                    if (sub.isEmpty()) {
                                        imagesUploaded(photoIds);
                                    } else {
                                        uploadUserImages(postBean, photoIds, sub);
                                    }
                                } else {
                                    imageUploadFailure();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                onNetError(e);
                                imageUploadFailure();
                            }
                        });
            });
        }
    }

    abstract void imagesUploaded(List<String> images);

    /**
     * Resets posting and hides the loading indicator so another attempt can start.
     */
    void imageUploadFailure() {
        posting = false;
        cancelLoading();
        toast("图片上传失败！");
    }

    /**
     * Asks for storage permission first and camera second, one request at a time. Once both are
     * granted, the dialog's limit is what remains; for example, 9 - 3 selected = 6.
     */
    @Override
    protected void checkPermissions() {
        checkStoragePermission();
        checkCameraPermission();

        if (storagePermitted && cameraPermitted) {
            int selected = imageAdapter.images().size();
            int leftSize = maxSize - selected;
            cameraUtils.showCameraDialog(leftSize);
        } else {
            if (!storagePermitted) {
                requestStoragePermission();
            } else {
                requestCameraPermission();
            }
        }
    }

}
