/*
 * Shows a friend's challenge profile next to the current user's. The header background is a
 * blurred copy of the current user's downloaded head image, falling back to the default head if it
 * can't be decoded. The radar container is sized from the screen width before any data arrives. A
 * request then asks for the details of the current user and the friend whose id came in the
 * "userId" extra. On status 200 it fills in the ranking, win rate, name, points and strongest and
 * weakest subjects for both, then draws the friend's and the user's subject scores as overlaid
 * radar charts. A null result or any other status shows a failure toast.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.SupersholarFridInfoModel;
import cn.norrozo.rrt.data.bean.SupersholarScoreModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.BlurUtil;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.DownLoadFile;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.MessageUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FriendInfo extends BaseUMActivity implements View.OnClickListener {

    /**
     * This header receives the blurred head image as its background.
     */
    private LinearLayout backgroundLayout;

    /**
     * The overlaid charts are built in showData and put in here.
     */
    private LinearLayout        radar;
    /**
     * Subject names are taken only from the friend's scores. Both charts use them as axis labels,
     * so the user's scores are matched to them by position.
     */
    private List<String>        labelData         = new ArrayList<String>();
    /**
     * One score list per chart. The friend's list comes first when it has any scores, then the
     * user's.
     */
    private LinkedList<LinkedList<Double>> chartData  = new LinkedList<LinkedList<Double>>();

    private String              userId;

    private TextView            globalSort;
    private TextView            winPercent;
    private TextView            friendName;
    private TextView            friendJifen;
    private CircleImageView     headImage;
    private TextView            myStrongSubjec;
    private TextView            myWeakSubjet;
    private TextView            opponentStrongSubject;
    private TextView            opponentWeakSubject;

    /**
     * Radar size in pixels. resetRadar sets the final values that the charts use.
     */
    private int                 height            = 0;
    private int                 width             = 0;

    private ImageLoadUtil utils             = null;

    /**
     * initView must run before resetRadar, which reads the radar view it finds. initData runs last
     * and sends the request.
     */
    @Override
    protected void onCreate() {
        setContentView(R.layout.supersholar_friend_info);
        // 初始化界面
        initView();
        // 设置雷达属性
        resetRadar();
        // 请求数据
        initData();
    }

    private void initView() {
        // 获取视图
        radar = (LinearLayout) findViewById(R.id.friend_info_radar);
        globalSort = (TextView) findViewById(R.id.friend_info_sort);
        winPercent = (TextView) findViewById(R.id.friend_info_right);
        friendName = (TextView) findViewById(R.id.friend_info_name);
        friendJifen = (TextView) findViewById(R.id.friend_info_jifen);
        headImage = (CircleImageView) findViewById(R.id.friend_info_head);
        backgroundLayout = (LinearLayout) findViewById(R.id.include_friend_info_head);
        myStrongSubjec = (TextView) findViewById(R.id.my_top);
        myWeakSubjet = (TextView) findViewById(R.id.my_bottom);
        opponentStrongSubject = (TextView) findViewById(R.id.hime_top);
        opponentWeakSubject = (TextView) findViewById(R.id.him_bottom);

        ((TextView) findViewById(R.id.supersholar_title_name)).setText(getResources().getString(R.string.friend_info));

        // 绑定事件
        this.findViewById(R.id.supersholar_title_back).setOnClickListener(this);
        // 设置背景模糊
        DownLoadFile.downloadImage(MessageUtils.getAbsolutePath(MyApplication.getInstance().getCurrentUser()
                                       .getUserface()),
                                   new DownLoadFile.MediaCallback() {

                                       @Override
                                       public void updateVoiceState(boolean isSaveSuccess, View view) {
                                           // The image is read back from the local head path that
                                           // FileUtil derives from the same face URL.
                                           if (isSaveSuccess) {
                                               String headPath = FileUtil.getImageHeadPath(MyApplication.getInstance()
                                                                                                .getCurrentUser()
                                                                                                .getUserface());
                                               // If the file can't be decoded, the default head
                                               // image is blurred instead, so the header always
                                               // gets a background.
                                               Bitmap bitmap = BitmapFactory.decodeFile(headPath);
                                               if (bitmap == null) {
                                                   bitmap = BitmapFactory.decodeResource(FriendInfo.this.getResources(),
                                                                                         R.drawable.default_head);
                                               }
                                               // Compares the API level, so 4.2 and every later
                                               // release, including 10, use blur(); older releases
                                               // use doBlur().
                                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                   Drawable newBitmap = BlurUtil.blur(FriendInfo.this,
                                                                                      bitmap,
                                                                                      backgroundLayout,
                                                                                      5);
                                                   backgroundLayout.setBackgroundDrawable(newBitmap);
                                               } else {
                                                   Bitmap bitmap2 = BlurUtil.doBlur(bitmap, 5, false);
                                                   backgroundLayout.setBackgroundDrawable(new BitmapDrawable(bitmap2));
                                               }
                                           } else {
                                               // A failed download leaves the header without a
                                               // blurred background.
                                               Toast.showLongToast(FriendInfo.this, "请检查网络");
                                           }
                                       }
                                   },
                                   null);

        // 获取雷达宽高
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // These sizes are overwritten by resetRadar, which runs right after initView.
        if (display != null) {
            if (display.getWidth() > 0) {
                width = display.getWidth() - DipAndPx.dip2px(FriendInfo.this, 15) * 2;
                height = width + DipAndPx.dip2px(FriendInfo.this, 40);
            }
        }

        // Loads the friend's avatar in showData. It is built with the default head resource.
        utils = new ImageLoadUtil(FriendInfo.this, R.drawable.default_head);
    }

    private void initData() {
        // 获取好友ID
        Intent intent = getIntent();
        // Without the extra, userId stays null and is formatted into the URL as is.
        if (intent != null && intent.hasExtra("userId")) {
            userId = intent.getStringExtra("userId");
        }
        // 界面数据初始化
        initActivity();
        // 获取数据
        RoundDialog.showRoundProcessDialog(this);
        // Shows a progress dialog before the request.
        HttpRequest request = new HttpRequest(this);
        // Formats the current user's UserId and the friend's id into the detail URL.
        request.get(String.format(UrlConst.GET_Friend_Detail,
                                  MyApplication.getInstance().getSuperSholarUser().UserId, userId),
                    SupersholarFridInfoModel.SupersholarFridInfoResult.class, new RequestResultCallBack() {

                        @Override
                        public void onResult(int code, Object object) {
                            // A null result means the response gave no usable object, and is
                            // handled like a failed status.
                            if (object == null) {
                                Toast.showShortToast(FriendInfo.this, "获取失败！");
                            } else {
                                SupersholarFridInfoModel.SupersholarFridInfoResult result = (SupersholarFridInfoModel.SupersholarFridInfoResult) object;
                                // Responses with any other status show a failure message.
                                if (result.status == 200) {
                                    showData(result);
                                } else {
                                    Toast.showShortToast(FriendInfo.this, "获取失败！");
                                }

                            }
                        }
                    });
    }

    protected void showData(SupersholarFridInfoModel.SupersholarFridInfoResult result) {
        // 显示状态数据
        String sort = "<big><big><big><big>" + result.friend.challenge.Ranking + "</big></big></big></big><br>全国排名";
        globalSort.setText(Html.fromHtml(sort));
        String percent = "<big><big><big><big>"
                + result.friend.challenge.Odds + "</big></big></big></big><big><big>%</big></big><br>胜率";
        winPercent.setText(Html.fromHtml(percent));
        // 显示头像
        utils.display(headImage,result.friend.user.UserFace);
        // 显示积分
        friendJifen.setText("积分 " + result.friend.user.Integral);
        friendName.setText(result.friend.user.UserName);
        // Max and Min give the strongest and weakest subjects for the user and for the friend.
        myStrongSubjec.setText(result.me.score.Max.SubjectName);
        myWeakSubjet.setText(result.me.score.Min.SubjectName);
        opponentStrongSubject.setText(result.friend.score.Max.SubjectName);
        opponentWeakSubject.setText(result.friend.score.Min.SubjectName);

        // The friend's scores give both the labels and the first series.
        List<SupersholarScoreModel> temp = result.friend.score.List;
        LinkedList<Double> tempData = new LinkedList<Double>();

        // An empty friend list adds no series and no labels.
        if (temp != null && temp.size() > 0) {
            for (SupersholarScoreModel model : temp) {
                labelData.add(model.SubjectName);
                tempData.add(model.getScore());
            }
            // 画图数据
            chartData.add(tempData);
        }
        temp = result.me.score.List;
        tempData = new LinkedList<Double>();

        if (temp != null && temp.size() > 0) {
            for (SupersholarScoreModel model : temp) {
                tempData.add(model.getScore());
            }
        }
        // The user's series is always added, even when empty. If the friend has no scores, the
        // user's series becomes the first chart and takes the radar colour.
        chartData.add(tempData);

        // One chart per series, laid over each other: the first in the radar colour, the next in
        // orange. Each chart scales its own series to its highest score.
        FrameLayout chart = new FrameLayout(this);
        for (LinkedList<Double> series : chartData) {
            chart.addView(new RadarChartView(this, width, height, series, labelData,
                    getResources().getColor(chart.getChildCount() == 0 ? R.color.radar : R.color.orange_a)));
        }
        // Clears anything already in the container before adding the chart.
        radar.removeAllViews();
        radar.addView(chart);
    }

    private void initActivity() {
    }

    /**
     * Sets the radar container's size to match the chart size. It needs radar, so initView must
     * run first.
     */
    private void resetRadar() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            if (display.getWidth() > 0) {
                width = display.getWidth() - DipAndPx.dip2px(FriendInfo.this, 15) * 2;
                // The height is the width plus 30 raw pixels. For example, if dip2px(15) returns
                // 45 on a 1080-pixel-wide screen, width is 1080 − 90 = 990 and height is 1020.
                height = width + 30;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radar.getLayoutParams();
                // With no layout params yet, new ones of the computed size are created.
                if (params == null) {
                    params = new LinearLayout.LayoutParams(width, height);
                } else {
                    params.width = width;
                    params.height = height;
                }
                radar.setLayoutParams(params);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.supersholar_title_menu) {

        } else if (id == R.id.supersholar_title_back) {
            // The title's back button just closes this screen.
            finish();
        }

    }

}
