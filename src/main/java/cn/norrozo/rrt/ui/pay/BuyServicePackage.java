/*
 * Abstract base activity for buying a service by picking a package. It draws a row of classmate
 * avatars, a two-column grid of package buttons, and an intro text cut to maxLine lines with a
 * clickable "更多" tail. Tapping a package opens BuyPackage for a result, which is passed on to
 * PayUtils. onCreate runs init, initView and initListener in that order. Subclasses must assign
 * the view fields, headWidth, itemHeadCount and introContent, because this class never does. The
 * payment dialog is built lazily and reused, and its WeChat receiver and loading dialog are
 * cleaned up in onDestroy and onStop.
 */
package cn.norrozo.rrt.ui.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.pay.PayCacheModel;
import cn.norrozo.rrt.data.bean.pay.PayServicePackageModel;
import cn.norrozo.rrt.data.bean.pay.PayUserModel;
import cn.norrozo.rrt.data.bean.pay.PayWayModel;
import cn.norrozo.rrt.data.business.PayFuncation;
import cn.norrozo.rrt.interfaces.ClickableSpanImplements;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.pay.union.UnionTools;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.pay.PayUtils;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 通过选择套餐购买服务
 */
public abstract class BuyServicePackage extends BaseUMActivity {

    /**
     * Marks the BuyPackage result so that onActivityResult can tell it apart from the union-pay
     * result, which uses request code 10.
     */
    protected final int REQUEST_PACKAGE_CODE = 0x20;

    protected LinearLayout yourClassmatesParentLayout;
    protected LinearLayout packageOffersParentLayout;
    protected TextView noData;

    /**
     * Passed to TextView.setTextSize(float), so it is read as sp.
     */
    protected float userTextSize = 14;
    protected BitmapUtils bitmapUtils;
    /**
     * Used as a line count in reckonIntro, and getLineEnd(maxLine - 1) is the end of the last line
     * that is kept.
     */
    protected int maxLine = 4;         //最大显示简介行数
    protected int padding;             //view之间空隙
    /**
     * Neither headWidth nor itemHeadCount is set here; while itemHeadCount stays 0, the avatar row
     * gets no items.
     */
    protected int headWidth;           //头像宽度
    protected int itemHeadCount;       //头像总个数
    protected String introContent;     //完整简介
    protected boolean isMoreIntro = false;  //简介是否已被截断
    protected PayFuncation payFuncation;    //支付业务
    /**
     * Sent to BuyPackage as the "app_id" extra.
     */
    protected int appId = 0;                 //产品线id
    /**
     * Width of each package button, two buttons per row, computed once in init from the 10dp
     * padding.
     */
    private int packageWidth;                //套餐layout宽度

    /**
     * Null until the first showPayDialog call that has pay ways, then reused for every later call.
     */
    public PayChoiceDialog payDialog;        //支付弹窗


    @Override
    protected void onCreate() {
        // init must run first because it sets bitmapUtils, padding and payFuncation, which later
        // steps and the create methods use.
        init();
        initView();
        initListener();

    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void init() {
        // An instance already assigned by a subclass is kept rather than replaced.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(this);
        }
        // A 10dp gap in pixels; the layouts use half of it on each side of a neighbour, so
        // adjacent items end up one full padding apart.
        padding = DipAndPx.dip2px(this, 10);
        packageWidth = ViewTool.reckonItemWidth(BuyServicePackage.this, 10,
                2, padding, padding);
        //业务类
        payFuncation = new PayFuncation(this);

    }

    /**
     * 你的同学层
     *
     * @param list
     */
    protected void createYourClassmatesLayout(ViewGroup parentLayout, List<PayUserModel> list) {
        // A null or empty list hides the section and returns before removeAllViews, so
        // parentLayout keeps whatever children it had.
        if (list == null || list.size() == 0) {
            yourClassmatesParentLayout.setVisibility(View.GONE);
            return;
        }
        parentLayout.removeAllViews();
        yourClassmatesParentLayout.setVisibility(View.VISIBLE);

        LinearLayout parent = new LinearLayout(BuyServicePackage.this);
        parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.setOrientation(LinearLayout.HORIZONTAL);

        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_face));

        // Caps the avatars at itemHeadCount; for example, 7 users with itemHeadCount 5 draws the
        // first 5.
        int len = list.size();
        if (len > itemHeadCount) {
            len = itemHeadCount;
        }

        for (int i = 0; i < len; i++) {
            View v = LayoutInflater.from(BuyServicePackage.this).inflate(R.layout.item_pay_user_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);

            // The first avatar gets only a right half-gap and the others get both, so the row
            // starts flush and neighbours sit padding apart.
            if (i == 0) {
                params.rightMargin = padding / 2;
            } else {
                params.rightMargin = padding / 2;
                params.leftMargin = padding / 2;
            }


            ImageView head = (ImageView) v.findViewById(R.id.user_head);
            head.setLayoutParams(new LinearLayout.LayoutParams(headWidth, headWidth));
            TextView name = (TextView) v.findViewById(R.id.user_name);
            name.setTextSize(userTextSize);
            name.setText(list.get(i).UserName);

            // The avatar URL is the head prefix plus UserId plus ".jpg"; a failed load shows the
            // default face drawable.
            String url = UrlConst.Prefix_Head + list.get(i).UserId + ".jpg";
            bitmapUtils.display(head, url, config);

            parent.addView(v);
        }

        parentLayout.addView(parent);
    }

    /**
     * 创建套餐布局
     *
     * @param parentLayout
     * @param list
     */
    protected void createPackageOffersLayout(ViewGroup parentLayout, final List<PayServicePackageModel> list) {
        // As with the avatars, empty input hides the section without clearing the old buttons.
        if (list == null || list.size() == 0) {
            packageOffersParentLayout.setVisibility(View.GONE);
            return;
        }
        parentLayout.removeAllViews();
        packageOffersParentLayout.setVisibility(View.VISIBLE);

        LinearLayout parent = null;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            //这个变量在onClicklistener内使用需要final
            final int finalI = i;
            // Each even index starts a new horizontal row with a top margin; for example, 5
            // packages give rows [0,1], [2,3] and [4]. Because index 0 is even, parent is never
            // null when addView runs.
            if (i % 2 == 0) {
                parent = new LinearLayout(BuyServicePackage.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = padding;
                parent.setLayoutParams(params);
                parent.setOrientation(LinearLayout.HORIZONTAL);
                parentLayout.addView(parent);
            }

            TextView packageTextView = new TextView(BuyServicePackage.this);
            try {
                packageTextView.setBackgroundResource(R.drawable.bg_packages);
            } catch (Exception e) { }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(packageWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // The left column gets a right half-gap and the right column a left half-gap, which
            // leaves one padding between the two columns.
            if (i % 2 == 0) {
                params.rightMargin = padding / 2;
            } else {
                params.leftMargin = padding / 2;
            }
            packageTextView.setLayoutParams(params);
            packageTextView.setGravity(Gravity.CENTER);
            packageTextView.setText(list.get(i).getTitle());
            packageTextView.setTextColor(Color.WHITE);
            packageTextView.setTextSize(14);
            packageTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the model at the captured index in the list that was passed in when
                    // the grid was built.
                    startToPackage(list.get(finalI));
                }
            });

            parent.addView(packageTextView);
        }
    }


    /**
     * 启动套餐
     *
     * @param model
     */
    protected void startToPackage(PayServicePackageModel model) {
        // BuyPackage receives the model under "detail" and appId under "app_id"; its answer comes
        // back to onActivityResult under REQUEST_PACKAGE_CODE.
        Intent intent = new Intent(BuyServicePackage.this, BuyPackage.class);
        intent.putExtra("detail", model);
        intent.putExtra("app_id", appId);
        startActivityForResult(intent, REQUEST_PACKAGE_CODE);
    }

    /**
     * 显示支付弹窗
     *
     * @param payWays
     * @param packageId
     * @param packageType
     */
    protected void showPayDialog(List<PayWayModel> payWays, String packageId, String packageType) {
        // With no pay ways, only an informational dialog is shown and no payment dialog is
        // created.
        if (payWays == null || payWays.size() == 0) {
            PayToastDialog dia = new PayToastDialog(BuyServicePackage.this, "该服务不支持线上支付", "", "", getString(R.string.ensure));
            dia.showDialog();
            return;
        }
        // payWays is used only when the dialog is first built; later calls keep the original pay
        // ways and only change the package id and type.
        if (payDialog == null) {
            payDialog = new PayChoiceDialog(this, payWays);
        }

        payDialog.setPackageId(packageId);
        payDialog.setPackageType(packageType);
        payDialog.showDialog();
    }

    /**
     * 没有数据时显示默认布局
     *
     * @param code 状态码
     */
    protected void showNoData(int code, boolean isSuccess) {
        // isProcess becomes true only when isSuccess is set and code is -201; -200, any other
        // code, or a failed request all leave it false.
        boolean isProcess = false;
        if (isSuccess) {
            if (code == -200) {
                isProcess = false;
            } else if (code == -201) {
                isProcess = true;
            }
        }

        ViewTool.showNoDataView(noData, isProcess, isSuccess, reloadClick);

    }

    /**
     * Retry handler for the no-data view; it calls initData, which subclasses override to reload.
     */
    protected View.OnClickListener reloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initData();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A package result without data is ignored; otherwise is_success defaults to false and the
        // cached payment model, which may be null, is handed to PayUtils.
        if (requestCode == REQUEST_PACKAGE_CODE && data != null) {
            boolean successPay = data.getBooleanExtra("is_success", false);
            PayCacheModel cacheModel = (PayCacheModel) data.getSerializableExtra("pay_cache");
            PayUtils.setResult(BuyServicePackage.this, successPay, cacheModel);

        } else if (requestCode == 10 &&
                data != null) {
            // Request code 10 results are forwarded to the payment dialog's union-pay helper when
            // that helper exists.
            UnionTools unionTools = payDialog.getUnionTools();
            if (unionTools != null) {
                unionTools.onActivityResult(requestCode, resultCode, data);
            }
        }
        // super runs for every result, after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        //微信支付receiver
        if (payDialog != null) {
            // The WeChat payment receiver is unregistered only when the dialog, its WeChat helper
            // and the receiver all exist.
            if (payDialog.getWxTools() != null) {
                if (payDialog.getWxTools().receiver != null) {
                    unregisterReceiver(payDialog.getWxTools().receiver);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        //关闭微信弹窗
        if (payDialog != null && payDialog.getWxTools() != null
                && payDialog.getWxTools().loadingDialog != null) {
            // Closes the WeChat loading dialog whenever the activity stops, so it does not remain
            // when the user returns.
            payDialog.getWxTools().loadingDialog.dismissDialog();
        }
        super.onStop();
    }

    /**
     * 计算简介
     *
     * @param introText
     */
    protected void reckonIntro(final TextView introText) {
        //布局完成后根据行数截取简介
        ViewTreeObserver observer = introText.getViewTreeObserver();
        // The listener runs on every layout pass. When the text is longer than maxLine lines, it
        // is cut and isMoreIntro is set, which causes another layout. On the next pass the text
        // fits, so the listener removes itself and styles the tail. If the text never exceeds
        // maxLine, isMoreIntro stays false and the listener is never removed.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = introText
                        .getViewTreeObserver();

                //如果当前行数大于maxLine，截取最大maxLine简介
                if (introText.getLineCount() > maxLine) {
                    // Example: if the last kept line ends at index 60, characters 0 to 56 are kept
                    // and the three characters "…更多" are added, so the text stays about as long as
                    // the kept lines.
                    int lineEndIndex = introText.getLayout().getLineEnd(maxLine - 1);
                    String text = introText.getText().subSequence(0, lineEndIndex - 3) + "…更多";
                    introText.setText(text);
                    isMoreIntro = true;
                } else if (isMoreIntro == true) {
                    //此时会重复执行 observer.addOnGlobalLayoutListener，需要在此时移除处理
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeGlobalOnLayoutListener(this);
                    } else {
                        obs.removeOnGlobalLayoutListener(this);
                    }

                    String text = introText.getText().toString();
                    SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                    ForegroundColorSpan fg = new ForegroundColorSpan(Color.BLUE);
                    // The last two characters are the "更多" added during truncation; they are
                    // coloured blue and made clickable.
                    spannable.setSpan(fg, text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ClickableSpanImplements(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Restores the full introContent; the listener is already removed, so
                            // the text is not cut again.
                            introText.setText(introContent);
                        }
                    }), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    introText.setText(spannable);
                }

            }
        });
    }

    /**
     * 数据
     */
    public void initData() {

    }
}
