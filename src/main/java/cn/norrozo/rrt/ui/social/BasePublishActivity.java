/*
 * Builds the publishing settings panel that a subclass shows above its editor. initSettings
 * fetches a settings document from a URL and parses it into ArticleSetting; showSettings then
 * turns its privacy statuses and article categories into SingleChoiceItem lists. Each list is
 * stored as JSON in the tag of its settings row, and choiceListener opens SingleChoiceActivity
 * with that JSON. onActivityResult writes the returned item into permissionChoice or tagChoice,
 * which subclasses read when they publish. initSettings needs the content view already set,
 * because it looks up R.id.settings at once.
 */
package cn.norrozo.rrt.ui.social;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.framework.http.ApiResult;
import cn.norrozo.framework.http.CallBack;
import cn.norrozo.framework.http.HttpProvider;
import cn.norrozo.rrt.data.bean.ArticleSetting;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.Log;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class BasePublishActivity extends BaseActivity {

    /**
     * Request_Permission and Request_Tag are request codes passed by choiceListener, while
     * Result_Tag_Change is compared with the result code, so it is a separate channel from
     * RESULT_OK.
     */
    public static final int Request_Permission = 2038;
    public static final int Request_Tag = 2039;
    public static final int Result_Tag_Change = 2040;

    private static final String Type_Community = "community";
    private static final String Type_Class = "class";


    /**
     * Set by initSettings from the URL, to either Type_Class or Type_Community.
     */
    String type;
    String classId = "";

    /**
     * The current selections stay null until settings load or a picker returns, so subclasses must
     * check them before reading their ids.
     */
    protected ArticleSetting articleSetting;
    protected SingleChoiceItem permissionChoice;
    protected SingleChoiceItem tagChoice;
    /**
     * Kept as a field rather than a local so that updateTags can merge later category changes into
     * the same list that showSettings built.
     */
    List<SingleChoiceItem> tagChoices = new ArrayList<>();

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Starts the loading indicator and requests the settings asynchronously; the panel appears
     * only if the response parses and its Result flag is true.
     */
    protected void initSettings(final String url) {
        loading();
        // The match ignores case and looks anywhere in the URL, so any URL containing "class" as
        // text selects the class type.
        if (url.toLowerCase().contains(Type_Class)) {
            type = Type_Class;
        } else {
            type = Type_Community;
        }
        // Hidden until showSettings runs, so a failed or negative response leaves the panel
        // invisible.
        findViewById(R.id.settings).setVisibility(View.INVISIBLE);
        HttpProvider.instance.url(url)
                .get()
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        cancelLoading();
                        // The same JSON is parsed twice: first into the small Wrap to test its
                        // Result flag, and only on success into the full ArticleSetting.
                        ArticleSetting.Wrap wrap = JasonParsons.parseToObject(result.Result, ArticleSetting.Wrap.class);
                        if (wrap.Result) {
                            articleSetting = JasonParsons.parseToObject(result.Result, ArticleSetting.class);
                            // showSettings touches views, so it is posted to the UI thread
                            // whatever thread the callback runs on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSettings();
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Errors and failures only stop the loading indicator and log the URL; the
                        // settings stay null and hidden.
                        cancelLoading();
                        Log.rrte("on error: " + url);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        cancelLoading();
                        Log.rrte("on failure: " + url);
                    }
                });
    }

    void showSettings() {
        findViewById(R.id.settings).setVisibility(View.VISIBLE);
        List<SingleChoiceItem> permissionChocies = new ArrayList<>();

        // Every privacy status and category is wrapped in a SingleChoiceItem so that both rows
        // share one picker format.
        for (ArticleSetting.PrivacyStatus privacyStatus : articleSetting.Item.PrivacyStatus) {
            permissionChocies.add(new SingleChoiceItem(privacyStatus));
        }

        for (ArticleSetting.ArticleCategories articleCategories : articleSetting.Item.ArticleCategories) {
            tagChoices.add(new SingleChoiceItem(articleCategories));
        }

        // initPermission reads data.get(0) without a check, so it is only called for a non-empty
        // list.
        if (permissionChocies.size() > 0) {
            initPermission(permissionChocies);
        }
        // The tag row is always set up; with no categories it gets a label and an empty JSON list
        // but no default selection.
        initTag(tagChoices);
    }


    void initPermission(List<SingleChoiceItem> data) {
        String label = "谁能看见";
        View container = findViewById(R.id.setting_permission);
        ((TextView) container.findViewById(R.id.label_info)).setText(label);
        // The first privacy status becomes the default selection before the user opens the picker.
        SingleChoiceItem item = data.get(0);
        updateSetting(item, R.id.setting_permission);
        container.setOnClickListener(choiceListener);
        // The JSON list rides on the view tag so that choiceListener can hand it to the picker
        // without keeping separate state.
        String json = JasonParsons.parseToString(data);
        container.setTag(json);

    }

    void initTag(List<SingleChoiceItem> data) {

        View container = findViewById(R.id.setting_tag);
        String label = "文章栏目";
        if (data.size() > 0) {
            SingleChoiceItem item = data.get(0);
            updateSetting(item, R.id.setting_tag);
        }
        String json = JasonParsons.parseToString(data);
        container.setTag(json);
        ((TextView) container.findViewById(R.id.label_info)).setText(label);
        container.setOnClickListener(choiceListener);
    }


    /**
     * Any container id other than setting_permission is treated as the tag row.
     */
    void updateSetting(SingleChoiceItem item, int containerId) {
        if (containerId == R.id.setting_permission) {
            permissionChoice = item;
        } else {
            tagChoice = item;
        }
        ((TextView) findViewById(containerId).findViewById(R.id.label_value)).setText(item.getLabel());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        int containerId = R.id.setting_tag;
        super.onActivityResult(requestCode, resultCode, data);
        // For a normal pick, Request_Permission routes the item to the permission row, and any
        // other request code falls back to the tag row.
        if (resultCode == RESULT_OK) {
            SingleChoiceItem item = (SingleChoiceItem) data.getSerializableExtra("item");
            if (requestCode == Request_Permission) {
                containerId = R.id.setting_permission;
            }
            updateSetting(item, containerId);
        } else if (resultCode == Result_Tag_Change) {
            SingleChoiceItem tagItem = (SingleChoiceItem) data.getSerializableExtra("tag");
            updateTags(tagItem);
            updateSetting(tagItem, R.id.setting_tag);
        }

    }

    /**
     * Items are matched by id: every match takes the new label, and an unmatched tag is appended.
     * The row's JSON is then rebuilt so that the next picker launch shows the change.
     */
    void updateTags(SingleChoiceItem tag) {
        boolean contained = false;
        for (SingleChoiceItem item : tagChoices) {
            if (item.getId() == tag.getId()) {
                item.setLabel(tag.getLabel());
                contained = true;
            }
        }
        if (!contained) {
            tagChoices.add(tag);

        }
        String json = JasonParsons.parseToString(tagChoices);
        findViewById(R.id.setting_tag).setTag(json);
    }

    /**
     * The row's JSON tag becomes the "data" extra. The permission row uses Request_Permission, and
     * any other row is treated as the tag row, with classId added so the picker knows the class.
     */
    View.OnClickListener choiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            Intent intent = new Intent(activity, SingleChoiceActivity.class);
            intent.putExtra("data", tag);
            int requestCode;
            if (R.id.setting_permission == v.getId()) {
                requestCode = Request_Permission;
                intent.putExtra("title", "谁能看见");
            } else {
                requestCode = Request_Tag;
                intent.putExtra("classId", classId);
                intent.putExtra("title", "文章栏目");
            }
            startActivityForResult(intent, requestCode);
        }
    };
}
