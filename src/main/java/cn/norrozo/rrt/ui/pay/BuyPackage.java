/*
 * Shows the details of one service package and lets the user buy it. init reads the package, its
 * list position and the app id from the intent. initListener shows a loading dialog, starts the
 * detail request, then calls showData, so the intent copy is drawn at once. When the reply
 * arrives, servicePackage and introContent are replaced by its first item and showData runs again.
 * The buy button opens the inherited pay dialog with the current package's payment methods, id and
 * type.
 */
package cn.norrozo.rrt.ui.pay;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.pay.PayBusinessModel;
import cn.norrozo.rrt.data.bean.pay.PayServicePackageModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * 类名称：BuyPackage
 * 类描述：购买服务包
 */
public class BuyPackage extends BuyServicePackage {

    private MyTitler myTitle;
    private TextView clickBuy;
    private TextView packageTitle;
    private TextView packagePrice;
    private TextView packageOffersPrice;
    private TextView packageIntro;
    private LinearLayout serviceContentLayout;
    private LinearLayout serviceContentParentLayout;
    private TextView serviceContentTitle;
    private LinearLayout hasBuyLayout;
    private TextView hasBuy;
    private LinearLayout otherPackageLayout;
    /**
     * Read from the "position" intent extra, defaulting to 0; nothing else in this class reads it.
     */
    public int position;// 在服务包列表里面的位置
    /**
     * Starts as the intent's "detail" extra and is replaced by the first item of the server reply.
     * It may stay null, so each use below either checks it or runs only behind showData's null
     * check.
     */
    public PayServicePackageModel servicePackage;// 服务包信息

    /**
     * 初始化
     */
    protected void init() {
        // Parent setup runs first. headWidth is computed from itemHeadCount, so the count must be
        // assigned before it.
        super.init();
        // 其余同学
        itemHeadCount = 7;
        // 其余同学头像文本的大小
        userTextSize = 12;
        // 其余同学头像的宽度
        headWidth = ViewTool.reckonItemWidth(this,
                10, itemHeadCount, padding, padding);
        // Must be set before initView, whose findViewById calls resolve against this layout.
        setContentView(R.layout.activity_buy_package);
        position = getIntent().getIntExtra("position", 0);
        // A missing extra gives null, which getPackageInfo turns into an empty package id.
        servicePackage = (PayServicePackageModel) getIntent().getSerializableExtra("detail");
        // 应用Id
        appId = getIntent().getIntExtra("app_id", 0);
        // Seeds the inherited introContent from the intent copy; the request callback overwrites
        // it with the server's intro.
        if (servicePackage != null) {
            introContent = servicePackage.getIntro();
        }
    }

    /**
     * 初始化控件
     */
    protected void initView() {
        myTitle = (MyTitler) findViewById(R.id.buy_package_title);
        clickBuy = (TextView) findViewById(R.id.click_buy);
        packageTitle = (TextView) findViewById(R.id.package_title);
        packagePrice = (TextView) findViewById(R.id.package_price);
        packageOffersPrice = (TextView) findViewById(R.id.package_offers_price);
        packageIntro = (TextView) findViewById(R.id.package_intro);
        // Lets links inside the intro text respond to taps.
        packageIntro.setMovementMethod(LinkMovementMethod.getInstance());
        serviceContentLayout = (LinearLayout) findViewById(R.id.service_content_layout);
        serviceContentTitle = (TextView) findViewById(R.id.service_content_title);
        hasBuyLayout = (LinearLayout) findViewById(R.id.has_buy_layout);
        hasBuy = (TextView) findViewById(R.id.has_buy);
        otherPackageLayout = (LinearLayout) findViewById(R.id.other_package_layout);
        // These two parents and noData are inherited fields, bound here to this layout's own ids.
        yourClassmatesParentLayout = (LinearLayout) findViewById(R.id.has_buy_parent_layout);
        packageOffersParentLayout = (LinearLayout) findViewById(R.id.other_package_parent_layout);
        serviceContentParentLayout = (LinearLayout) findViewById(R.id.service_content_parent_layout);
        noData = (TextView) findViewById(R.id.package_no_data);
        myTitle.setTextViewText(getString(R.string.buy_package));
        // 设置返回监听
        myTitle.setOnBackListener(this);
    }

    /**
     * 初始化监听
     */
    protected void initListener() {
        // 马上购买
        clickBuy.setOnClickListener(this);
        // initData only starts the request, so showData first renders the intent copy; the reply
        // renders a second time with fresh data.
        initData();
        showData();
    }

    /**
     * 初始化服务包详情数据
     */
    public void initData() {
        // The dialog stays open until the request callback cancels it.
        RoundDialog.showRoundProcessDialog(this);
        // 获取服务包详情
        getPackageInfo();
    }

    /**
     * 获取服务包详情
     */
    private void getPackageInfo() {
        // 服务包Id
        String packageId = servicePackage == null ? "" : servicePackage.getId();
        // 获取服务包详情
        payFuncation.getPackageInfo(MyApplication.getInstance().getCurrentUser().getToken(),
                String.valueOf(appId), packageId,
                new RequestResultCallBack() {
                    @Override
                    public void onResult(int success, Object result) {
                        // Cancelled before any branch, so every reply, good or bad, closes the
                        // loading dialog.
                        RoundDialog.cancelRoundDialog();
                        if (result != null) {
                            // A result of any other type would throw ClassCastException here.
                            PayServicePackageModel.ServicePackageResult Result = (PayServicePackageModel.ServicePackageResult) result;
                            if (Result.Result) {
                                // Only the first item is used; a reply with three items shows the
                                // first.
                                if (Result.Items != null && Result.Items.size() != 0) {
                                    servicePackage = Result.Items.get(0);
                                    introContent = servicePackage.getIntro();
                                    // Passes the callback's own status with false. Both failure
                                    // branches below pass -201 with true, and a null result passes
                                    // the status with true.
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
    }

    /**
     * 显示数据
     */
    private void showData() {
        // With no package known, nothing is rendered and the views keep their laid-out contents.
        if (servicePackage != null) {
            // 服务包标题
            packageTitle.setText(servicePackage.getTitle());
            // 服务包价格
            packagePrice.setText(getString(R.string.money_symbol_cn) + servicePackage.getPrice());
            // Only a nonzero saving is written; on zero the view keeps whatever text it already
            // has.
            if (servicePackage.getOffersPrice() != 0d) {
                // 节省金额数
                packageOffersPrice.setText(getString(R.string.province) + servicePackage.getOffersPrice() + "元");
            }
            // Reset on every render, before reckonIntro is called again for the intro view.
            isMoreIntro = false;
            if (!TextUtils.isEmptyString(servicePackage.getIntro())) {
                // 服务包介绍
                reckonIntro(packageIntro);
                packageIntro.setText(servicePackage.getIntro());
            }
            if (servicePackage.BusinessList != null && servicePackage.BusinessList.size() != 0) {
                // For example, three businesses give "包含了3个服务".
                serviceContentTitle.setText("包含了" + servicePackage.BusinessList.size() + "个服务");
            }
            // A count of zero leaves the view's existing text.
            if (servicePackage.getUseNumber() != 0) {
                // 已购买人数
                hasBuy.setText(servicePackage.getUseNumber() + "人已购买");
            }
            // 创建其余同学布局
            createYourClassmatesLayout();
            // 创建服务包优惠布局
            createPackageOffersLayout();
            // 创建服务内容布局
            createServiceTermLayout();
        }
    }

    /**
     * 创建你的同学布局
     */
    private void createYourClassmatesLayout() {
        // Reached only from showData after its null check, so servicePackage is non-null here.
        createYourClassmatesLayout(hasBuyLayout, servicePackage.UserList);
    }

    /**
     * 创建服务包优惠布局
     */
    private void createPackageOffersLayout() {
        createPackageOffersLayout(otherPackageLayout, servicePackage.RecommendPackageList);
    }

    /**
     * 创建服务内容布局
     */
    private void createServiceTermLayout() {
        // A null or empty list hides the whole section instead of showing an empty title.
        if (servicePackage.BusinessList != null && servicePackage.BusinessList.size() != 0) {
            // Clears earlier rows so the second showData, after the reply, does not add them
            // twice.
            serviceContentLayout.removeAllViews();
            serviceContentParentLayout.setVisibility(View.VISIBLE);
            int count = servicePackage.BusinessList.size();
            BitmapDisplayConfig config = new BitmapDisplayConfig();
            // One config is shared by all rows: any icon that fails to load shows the order_app
            // drawable.
            config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.order_app));
            for (int i = 0; i < count; i++) {
                PayBusinessModel service = servicePackage.BusinessList.get(i);
                View v = LayoutInflater.from(this).inflate(R.layout.item_buy_package_service, null);
                ImageView image = (ImageView) v.findViewById(R.id.package_service_image);
                TextView title = (TextView) v.findViewById(R.id.package_service_title);
                TextView term = (TextView) v.findViewById(R.id.package_service_term);
                TextView intro = (TextView) v.findViewById(R.id.package_service_intro);
                // 服务图标
                bitmapUtils.display(image, service.Logo, config);
                // 服务标题
                title.setText(service.BusinessName);
                // 有效期
                term.setText(null);
                // 服务简介
                intro.setText(service.Remark);
                serviceContentLayout.addView(v);
            }
        } else {
            serviceContentParentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_buy:
                // Does nothing while no package is known. Otherwise the id and type go out as
                // strings, so PackageId 15 becomes "15".
                if (servicePackage != null) {
                    showPayDialog(servicePackage.MethodList,
                            String.valueOf(servicePackage.PackageId), String.valueOf(servicePackage.PakageType));
                }
                break;
        }
    }
}
