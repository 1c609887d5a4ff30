/*
 * Screen for writing an article (a title, a body and optional images) and publishing it either to
 * a class or to the user's personal space, depending on the inherited mode. checkInput validates
 * the form and picks one of three routes. A resend forwards the prefilled ForWardLogVM. With
 * images, it uploads them first and waits for the imagesUploaded callback. Without images, it goes
 * straight to forwardLog. The posting flag is shared by all routes: it is set on submit and
 * cleared in every network callback, so only one publish runs at a time.
 */
package cn.norrozo.rrt.ui.social;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.DynamicImagePost;
import cn.norrozo.rrt.data.bean.ForWardArchiveClassVM;
import cn.norrozo.rrt.data.bean.ForWardArchivePersonerVM;
import cn.norrozo.rrt.data.bean.ForWardLogVM;
import cn.norrozo.rrt.data.post.SdkArticleInput;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DynamicArticleActivity extends DynamicCreateActivity {

    /**
     * Success messages, chosen by the mode (class or community) at the time the server replies.
     */
    private String classTip = "发表班级网日志成功";
    private String communityTip = "发表个人空间日志成功";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before the layout is inflated and the image views are initialised, so the value
        // is already in place when the parent's setup code runs.
        postImages = false;
        addScreenStat("写日志");
        setContentView(R.layout.activity_dynamic_article);
        initInput();
        // The title-bar action sends taps to checkInput, which is the only entry point for
        // publishing.
        initTitle("写文章", () -> checkInput());
        initImageViews();
        initView();
        // Must run after initImageViews, because fillResend uses imageAdapter and showImage.
        fillResend();
    }

    private void initInput() {
        EditText editText = findViewById(R.id.input_content);
        editText.setOnTouchListener((v, event) -> {
            // Required to enable scroll vertically
            if (v.getId() != R.id.input_content)
                return false;
            // While a finger is down on the body field, the parent is told not to steal the
            // gesture, so a long body scrolls inside the EditText instead of moving the outer
            // scroll view.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // Interception is allowed again on finger-up so the page can scroll normally
                    // afterwards; returning false lets the EditText still handle the event itself.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return false;
        });
    }


    private void fillResend(){
        if (resend != null) {
            // In resend mode the title is made read-only by removing its key listener. The body
            // stays editable only when the item came from education; otherwise it is locked as
            // well.
            imageAdapter.controlInput = true;
            EditText title = findViewById(R.id.input_title);
            if (!TextUtils.isEmpty(resend.title))
                title.setText(resend.title);
            title.setKeyListener(null);
            EditText body = findViewById(R.id.input_content);
            body.setMinLines(1);
            body.setText(resend.content);
            if (!resend.fromEducation)
                body.setKeyListener(null);
            if (resend.images.size() > 0) {
                List<ImageInfo> images = new ArrayList<>();
                for (String path : resend.images) {
                    ImageInfo imageInfo = new ImageInfo();
                    // Each stored path is mapped through nmapiFilePath into an ImageInfo. maxSize
                    // is then set to the count, so a resend with 3 images allows exactly those 3.
                    imageInfo.setFilePath(StringUtils.nmapiFilePath(path));
                    images.add(imageInfo);
                }
                maxSize = images.size();
                showImage(images, false);
            }
        }else showImage(new ArrayList<>(), false);
    }

    private void checkInput() {
        String title = ((EditText)findViewById(R.id.input_title)).getText().toString();
        String content = ((EditText)findViewById(R.id.input_content)).getText().toString();
        Basket basket = currentBasket();
        // Checks run in order. Empty title or body is reported first, then a missing basket or
        // category, and only then the in-flight guard. A second tap while a post is pending
        // therefore shows the "please wait" toast instead of posting twice.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            toast("标题或文章内容不能为空");
        }
        else if (basket == null || basket.tag == null) {
            toast("请选择分类");
        }
        else if (!posting) {
            posting = true;

            List<ImageInfo> images = imageAdapter.images();
            // A resend reuses the existing ForWardLogVM. It replaces only the text and rebuilds
            // the target archive VM for the current mode and basket, then calls forwardLog
            // directly without uploading any images.
            if (resend != null) {
                ForWardLogVM forWardLogVM =resend.forWardLogVM;
                forWardLogVM.selfText = content;
                if (mode.isClassMode()){
                    forWardLogVM.toClass();
                    forWardLogVM.createArchiveClassVM = getForWardArchiveClassVM(currentBasket());
                }else {
                    forWardLogVM.toCommunity();
                    forWardLogVM.createArchivePersonerVM = getForWardArchivePersonerVM(currentBasket());

                }

                createNewItem(Network.getSdkDynamicApiV2().forwardLog(forWardLogVM));
            }
            else if (!images.isEmpty()) {
                List<String> paths = new ArrayList<>();
                for (ImageInfo image : images)
                    paths.add(image.getFilePath());
                // Loading is shown here, before the upload starts. The upload's completion arrives
                // later through imagesUploaded, which continues in forwardLog with the uploaded
                // paths.
                startLoading();
                if (mode.isClassMode()) {

                    uploadClassImages("Community_Dynamic",paths);
                }else {
                    DynamicImagePost dynamicImagePost =new DynamicImagePost();
                    dynamicImagePost.albumId = 1L;
                    dynamicImagePost.albumName = "hello";
                    dynamicImagePost.albumPrivacyStatus = 0;
                    dynamicImagePost.description = "";
                    // Each submission gets a fresh random batch id, so images from separate
                    // attempts are not grouped together.
                    dynamicImagePost.batchId = UUID.randomUUID().toString();
                    dynamicImagePost.isGeneratorDynamic = false;
                    dynamicImagePost.isLog = true;
                    uploadUserImages(dynamicImagePost,new ArrayList<>(),paths);
                }
            }
            else {
                // With no images, the upload step is skipped and the log is sent with an empty
                // attachment list.
                forwardLog(new ArrayList<>());
            }
        }
        else toast("正在发布，请稍候！");
    }

    private void forwardLog(List<String> featuredImages) {
        // The ForWardLogVM is built for both modes, but only class mode sends it through newLog.
        // Community mode builds its own SdkArticleInput from the same featured images.
        ForWardLogVM forwardLogInput = preparePlusInfo(featuredImages);
        if (mode.isClassMode()){

            Single<AeduResponse> cSingle =  Network.getNewApi().newLog(forwardLogInput);
            Echo.INSTANCE.api(JasonParsons.parseToString(forwardLogInput));
            createNewItem(cSingle);
        } else  createNewUserLog(featuredImages);
    }

    private void createNewUserLog(List<String> featuredImages) {
        SdkArticleInput sdkArticleInput = userInput(featuredImages);
        Echo.INSTANCE.api("user post article: "+JasonParsons.parseToString(sdkArticleInput));
        Network
                .getNewApi()
                .sdk_article_create(sdkArticleInput)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new SingleObserver<AeduResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {}

                            @Override
                            public void onSuccess(AeduResponse response) {
                                // Loading is cancelled and posting is reset before the result is
                                // checked, so the form is usable again on both success and
                                // failure.
                                cancelLoading();
                                posting = false;
                                if (response.succeed()) {
                                    String info = mode.isClassMode() ? classTip : communityTip;
                                    toast(info);
                                } else {
                                    // On a failed response, tokenExpired is handed the whole
                                    // response; the success tip and onNewLogCreated run only when
                                    // succeed() is true.
                                    tokenExpired(response);
                                }
                                if (response.succeed())
                                    onNewLogCreated("");
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // On a transport error, posting must be reset here as well, or
                                // every later tap would only show the "please wait" toast.
                                posting = false;
                                cancelLoading();
                                onNetError(throwable);
                            }
                        }
                );
    }
    /**
     * Shared completion path for class logs and forwards. The request runs on the IO scheduler and
     * its result is delivered on the main thread, so the callbacks may touch views and activity
     * state.
     */
    private void createNewItem(Single<AeduResponse> single) {
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse o) {
                        Echo.INSTANCE.api("forward log: "+o.toString());
                        posting = false;
                        if (o.succeed()) {
                            String info = mode.isClassMode() ? classTip : communityTip;
                            // The result is reported through unsubscribee under the "forward_log"
                            // tag with the mode's success text, instead of a direct toast.
                            unsubscribee("forward_log", info);
                            onNewLogCreated("");
                        }
                        else {
                            tokenExpired(o);
                            // After tokenExpired has handled the failure, error code 3 also closes
                            // the screen; any other failure code keeps the user on the form.
                            if (o.errorCode == 3)
                                finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        posting = false;
                        onNetError(e);
                        // Errors also go through unsubscribee under the same tag, but without a
                        // message.
                        unsubscribee("forward_log");
                    }
                });
    }

    /**
     * This assumes currentBasket() is non-null. checkInput checked this at submit time, but the
     * basket is read again here, possibly after an image upload finished.
     */
    private SdkArticleInput userInput( List<String> featuredImages){
        SdkArticleInput sdkArticleInput = new SdkArticleInput();
        Basket basket = currentBasket();
        if (basket.permission != null){
            // The permission id is sent as a string, so id 2 becomes "2"; if no permission is
            // chosen, privacyStatus is left unset.
            sdkArticleInput.privacyStatus = basket.permission.getId()+"";
        }
        if (basket.tag != null) sdkArticleInput.categoryId = basket.tag.getId();
        EditText editTextSubject = findViewById(R.id.input_title);
        EditText editTextBody = findViewById(R.id.input_content);
        String textSubject =  editTextSubject.getText().toString();
        String textBody= editTextBody.getText().toString();
        sdkArticleInput.subject = textSubject;
        sdkArticleInput.body = textBody;
        sdkArticleInput.isSetTop = true;
        sdkArticleInput.isDraft = false;
        sdkArticleInput.isAllowComment = true;
        sdkArticleInput.isAllowForward = true;
        // The first featured image doubles as the cover. With a null or empty list the cover
        // becomes "", and the list itself is passed as it is.
        if (featuredImages != null&&featuredImages.size()>0){
            sdkArticleInput.coverImage = featuredImages.get(0);
        }else {
            sdkArticleInput.coverImage = "";
        }
        sdkArticleInput.featuredImageList = featuredImages;

        return sdkArticleInput;

    }
    private ForWardLogVM preparePlusInfo(List<String> featuredImages) {
        ForWardLogVM forwardLogInput =new ForWardLogVM();

        Basket basket = currentBasket();


        // Only one of the two archive VMs is filled, and toClass() or toCommunity() is called to
        // match the current mode.
        if (mode.isClassMode()){
            classParameter(forwardLogInput,basket,featuredImages);
        }else {
            communityParameter(forwardLogInput, basket, featuredImages);
        }
        return forwardLogInput;
    }

    private void communityParameter( ForWardLogVM forwardLogInput,Basket basket,List<String> featuredImages) {
        ForWardArchivePersonerVM createArchivePersonerVM = getForWardArchivePersonerVM(basket);
        EditText editTextSubject = findViewById(R.id.input_title);
        EditText editTextBody = findViewById(R.id.input_content);
        String textSubject =  editTextSubject.getText().toString();
        String textBody= editTextBody.getText().toString();
        createArchivePersonerVM.body = textBody;
        createArchivePersonerVM.subject = textSubject;

        createArchivePersonerVM.attachments = featuredImages;
        forwardLogInput.createArchivePersonerVM=createArchivePersonerVM;
        forwardLogInput.toCommunity();
    }

    /**
     * Only the privacy and category that are present in the basket are copied; a missing
     * permission or tag leaves its field unset.
     */
    private ForWardArchivePersonerVM getForWardArchivePersonerVM(Basket basket) {
        ForWardArchivePersonerVM createArchivePersonerVM =new ForWardArchivePersonerVM();


        if (basket.permission != null)
            createArchivePersonerVM.privacyStatusType_Personer=basket.permission.getId()+"";
        if (basket.tag != null)
            createArchivePersonerVM.categoryId = (basket.tag.getId());
        return createArchivePersonerVM;
    }

    private void classParameter( ForWardLogVM forwardLogInput,Basket basket,List<String> featuredImages) {
        ForWardArchiveClassVM createArchiveClassVM =getForWardArchiveClassVM(basket);
        EditText editTextSubject = findViewById(R.id.input_title);
        EditText editTextBody = findViewById(R.id.input_content);
        String textSubject =  editTextSubject.getText().toString();
        String textBody= editTextBody.getText().toString();
        // The class archive uses its own field names (archiveText and archiveTitle), which differ
        // from the personal archive's body and subject.
        createArchiveClassVM.attachments=featuredImages;
        createArchiveClassVM.archiveText=textBody;
        createArchiveClassVM.archiveTitle=textSubject;
        forwardLogInput.createArchiveClassVM=createArchiveClassVM;

        forwardLogInput.toClass();
    }

    private ForWardArchiveClassVM getForWardArchiveClassVM(Basket basket) {
        // Requires choosedClass to be set, since its id goes into the constructor.
        ForWardArchiveClassVM createArchiveClassVM = new ForWardArchiveClassVM(choosedClass.getId());
        if (basket.permission != null) createArchiveClassVM.privacyStatusType_Class=basket.permission.getId()+"";
        if (basket.tag != null)
            createArchiveClassVM.categoryId = (basket.tag.getId());
        return createArchiveClassVM;
    }

    @Override
    void fillChoices() {
        LinearLayout choiceList = findViewById(R.id.container_list);
        // Clears the list before adding rows, so repeated calls rebuild the choices instead of
        // appending duplicates.
        choiceList.removeAllViews();
        Basket basket = currentBasket();
        if (basket != null) {
            // A missing tag or permission is shown as an empty label rather than hiding the row.
            String tag = basket.tag!=null?basket.tag.getLabel():"";
            String visibility = basket.permission!=null?basket.permission.getLabel():"";
            choiceList.addView(initItem(R.drawable.dynamic_tag, "选择分类", R.id.action_article_tag, tag, basket.tags));
            choiceList.addView(getDivider());
            choiceList.addView(initItem(R.drawable.dynamic_visibility, "谁可见", R.id.action_article_visibility, visibility, basket.permissions));
            // The class picker row, with its extra divider, appears only in class mode.
            if (mode.isClassMode()) {
                choiceList.addView(getDivider());
                choiceList.addView(initItem(R.drawable.dynamic_class, "选择班级", R.id.action_article_class, choosedClass.getLabel(), classes));
            }
        }
    }

    @Override
    void classChanged() {
       classArticlePrivacy();
    }

    @Override
    void imagesUploaded(List<String> featuredImages) {
        // Called once image uploading has finished, with the resulting image paths; publishing
        // continues with the same steps as a post without images.
        forwardLog(featuredImages);
    }
}
