/*
 * Shows an app's purchasable services and the packages that bundle them. It fetches the app by the
 * "app_id" intent extra, then shows the logo, name, use count and description. The app's
 * PackageList is split by type: type 1 entries become tappable rows on this screen that open the
 * pay dialog directly, and type 2 entries go to the inherited package-offer helper. initListener
 * only triggers the load, so nothing is drawn until a successful reply sets app. showData and its
 * helpers then read app, packages and services without further checks.
 */
package cn.norrozo.rrt.ui.pay;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AppModel;
import cn.norrozo.rrt.data.bean.pay.PayServicePackageModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：BuyService
 * 类描述：购买服务
 */
public class BuyService extends BuyServicePackage {

    private MyTitler myTitle;
    private ImageView serviceImage;
    private TextView serviceTitle;
    private TextView serviceUseNumber;
    private TextView serviceIntro;
    private TextView classmatesSituation;
    private LinearLayout yourClassmatesLayout;
    private LinearLayout packageOffersLayout;
    private LinearLayout serviceTermLayout;
    /**
     * Set only in the request callback; showData and its helpers dereference it directly, so they
     * must run after a successful reply.
     */
    private AppModel app;// 应用
    /**
     * Type 2 entries of PackageList; stays null when that list is null or empty.
     */
    private List<PayServicePackageModel> packages;// 应用的服务包列表
    /**
     * Type 1 entries; also null when PackageList is empty, which createServiceTermLayout treats as
     * having no services.
     */
    private List<PayServicePackageModel> services;// 应用的服务列表

    /**
     * 初始化
     */
    protected void init() {
        // After parent setup, 4 avatars are shown per row and the computed width is halved; the
        // package screen uses 7 at full width.
        super.init();
        // 其余同学
        itemHeadCount = 4;
        // 其余同学头像的宽度
        headWidth = ViewTool.reckonItemWidth(this,
                10, itemHeadCount, padding, padding) / 2;
        setContentView(R.layout.activity_buy_service);
        // Defaults to 0 when the extra is missing, which makes getAppInfo skip the request.
        appId = getIntent().getIntExtra("app_id", 0);
    }

    /**
     * 初始化控件
     */
    protected void initView() {
        myTitle = (MyTitler) findViewById(R.id.buy_service_title);
        serviceImage = (ImageView) findViewById(R.id.service_image);
        serviceTitle = (TextView) findViewById(R.id.service_title);
        serviceUseNumber = (TextView) findViewById(R.id.service_use_number);
        serviceIntro = (TextView) findViewById(R.id.service_intro);
        serviceIntro.setMovementMethod(LinkMovementMethod.getInstance());
        serviceTermLayout = (LinearLayout) findViewById(R.id.service_term_layout);
        yourClassmatesLayout = (LinearLayout) findViewById(R.id.your_classmates_layout);
        classmatesSituation = (TextView) findViewById(R.id.classmates_situation);
        packageOffersLayout = (LinearLayout) findViewById(R.id.package_offers_layout);
        yourClassmatesParentLayout = (LinearLayout) findViewById(R.id.your_classmates_parent_layout);
        packageOffersParentLayout = (LinearLayout) findViewById(R.id.package_offers_parent_layout);
        noData = (TextView) findViewById(R.id.service_no_data);
        myTitle.setTextViewText("购买服务");
        // 设置返回监听
        myTitle.setOnBackListener(this);
        // Called once here, before any description text is set; the package screen calls it on
        // every render.
        reckonIntro(serviceIntro);
    }

    /**
     * 初始化监听
     */
    protected void initListener() {
        // Only starts the load; service rows get their own click listeners when they are built.
        initData();
    }

    /**
     * 初始化应用信息
     */
    public void initData() {
        RoundDialog.showRoundProcessDialog(this);
        // 获取应用信息
        getAppInfo();
    }

    /**
     * 获取应用信息
     */
    private void getAppInfo() {
        // An id of 0 skips the request entirely, so the screen is never filled.
        if (appId != 0) {
            try {
                // The token passes through String.valueOf, so a null token is sent as the text
                // "null"; exceptions raised while sending are swallowed by the empty catch.
                payFuncation.getAppServiceInfo(String.valueOf(MyApplication.getInstance().getCurrentUser().getToken()), String.valueOf(appId),
                        new RequestResultCallBack() {
                            @Override
                            public void onResult(int success, Object result) {
                                // Closed before any branch, so every reply dismisses the loading
                                // dialog.
                                RoundDialog.cancelRoundDialog();
                                if (result != null) {
                                    AppModel.AppResult Result = (AppModel.AppResult) result;
                                    if (Result.Result) {
                                        // Needs a nonzero Count as well as a non-empty Items list,
                                        // so Count 0 with one item still counts as no data.
                                        if (Result.Count != 0 && Result.Items != null && Result.Items.size() != 0) {
                                            app = Result.Items.get(0);
                                            introContent = app.AppDescription;
                                            // Passes the callback status with false; the failure
                                            // branches pass -201 or the status with true, as on
                                            // the package screen.
                                            showNoData(success, false);
                                            showData();
                                        } else {
                                            showNoData(-201, true);
                                        }
                                    } else {
                                        showNoData(-201, true);
                                    }
                                } else {
                                    showNoData(success, true);
                                }
                            }
                        });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 显示数据
     */
    private void showData() {
        bitmapUtils.display(serviceImage, app.Logo);
        // 应用标题
        serviceTitle.setText(app.AppName);
        // For example, UseCount 12 shows 12 followed by the app_use_count string; 0 hides the view
        // instead.
        if (app.UseCount != 0) {
            // 应用使用次数
            serviceUseNumber.setText(app.UseCount + getString(R.string.app_use_count));
        } else {
            serviceUseNumber.setVisibility(View.GONE);
        }
        // 应用简介
        serviceIntro.setText(getAppDescription(app.AppDescription));
        // 其余同学使用情况
        classmatesSituation.setText("他们正在使用" + app.AppName);
        // 初始化套餐和服务列表
        initServiceAndPackageList();
        // 创建其余同学布局
        createYourClassmatesLayout();
        // 创建服务包优惠布局
        createPackageOffersLayout();
        // 创建服务内容布局
        createServiceTermLayout();
    }

    /**
     * 获取应用简介
     *
     * @param content 简介内容
     * @return 应用简介
     */
    private String getAppDescription(String content) {
        // Falls back to a fixed placeholder when the description is empty.
        return TextUtils.isEmptyString(content) ? "暂无服务简介" : content;
    }

    /**
     * 初始化服务包列表
     */
    private void initServiceAndPackageList() {
        // Both lists are rebuilt on each call. Entries whose type is neither 1 nor 2 are dropped.
        if (app.PackageList != null && app.PackageList.size() != 0) {
            packages = new ArrayList<PayServicePackageModel>();
            services = new ArrayList<PayServicePackageModel>();
            for (PayServicePackageModel Package : app.PackageList) {
                if (Package.PakageType == 1) {
                    services.add(Package);
                } else if (Package.PakageType == 2) {
                    packages.add(Package);
                }
            }
        }
    }

    /**
     * 创建其余同学布局
     */
    private void createYourClassmatesLayout() {
        createYourClassmatesLayout(yourClassmatesLayout, app.UserList);
    }

    /**
     * 创建服务包优惠布局
     */
    private void createPackageOffersLayout() {
        // packages is null here when the app has no PackageList.
        createPackageOffersLayout(packageOffersLayout, packages);
    }

    /**
     * 创建服务内容布局
     */
    private void createServiceTermLayout() {
        // Hides the section when there are no type 1 entries.
        if (services == null || services.size() == 0) {
            serviceTermLayout.setVisibility(View.GONE);
        } else {
            int count = services.size();
            for (int i = 0; i < count; i++) {
                // A final copy of the index is needed because the loop variable changes and an
                // anonymous listener cannot capture it.
                final int finalI = i;
                RelativeLayout layout = new RelativeLayout(this);
                layout.setBackgroundResource(R.drawable.selector_pay_click_buy_button);
                // Horizontal padding is double the vertical; padding 10 gives 20 left and right,
                // 10 top and bottom.
                layout.setPadding(padding * 2, padding, padding * 2, padding);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each row gets a top margin of padding, spacing it from the one above.
                param.topMargin = padding;
                layout.setLayoutParams(param);

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the entry by the captured index at click time and passes its
                        // payment methods plus id and type as strings.
                        showPayDialog(services.get(finalI).MethodList, String.valueOf(services.get(finalI).PackageId),
                                String.valueOf(services.get(finalI).PakageType));
                    }
                });

                TextView term = new TextView(this);
                TextView price = new TextView(this);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Title is pinned left and price right within the same row, both in white over the
                // button background.
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                term.setLayoutParams(params);
                term.setTextColor(Color.WHITE);
                term.setText(services.get(i).getTitle());
                layout.addView(term);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                price.setLayoutParams(params2);
                price.setTextColor(Color.WHITE);
                // For example, a price of 30 shows the money symbol followed by 30.
                price.setText(getString(R.string.money_symbol_cn) + services.get(i).getPrice());
                layout.addView(price);
                // Rows are appended without clearing the layout first, so each showData call adds
                // a full set.
                serviceTermLayout.addView(layout);
            }
        }
    }
}
