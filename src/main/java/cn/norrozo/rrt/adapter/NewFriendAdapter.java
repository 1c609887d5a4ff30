package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.NewFriendModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.contact.NewFriends;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Describe: (新朋友)好友请求列表的适配器
 *
 */
public class NewFriendAdapter extends BaseAdapter<NewFriendModel> {
    private ImageLoadUtil bitmapUtils;

    /**
     * 传入的好友请求列表，Body为请求显示的文字
     *
     * @param c
     * @param list
     */
    public NewFriendAdapter(Context c, List<NewFriendModel> list) {
        super(c, list);

        bitmapUtils = new ImageLoadUtil(context,R.drawable.default_head);
    }

    @Override
    public View getViews(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.demand_lv, null);
            vHolder.head = (ImageView) convertView.findViewById(R.id.img_demand_lv_userface);
            vHolder.name = (TextView) convertView.findViewById(R.id.txt_demand_lv_username);
            vHolder.notice = (TextView) convertView.findViewById(R.id.txt_demand_lv_ts);
            vHolder.accept = (Button) convertView.findViewById(R.id.btn_demand_lv_js);//接受好友请求
            vHolder.refuse = (Button) convertView.findViewById(R.id.btn_demand_lv_jj);//拒绝好友请求
            vHolder.visit = (Button) convertView.findViewById(R.id.btn_demand_lv_fwzy);//查看好友信息
            vHolder.askFor = (TextView) convertView.findViewById(R.id.txt_demand_lv_mr);//申请文字
            vHolder.time = (TextView) convertView.findViewById(R.id.txt_demand_lv_time);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        bitmapUtils.display(vHolder.head, list.get(position).SenderPictureUrl);
        vHolder.name.setText(list.get(position).SenderUserName);
        /**
         * 清除展示的html标签，取有用的字符串
         */
        vHolder.askFor.setText(Html.fromHtml(list.get(position).Body));
        //展示时间
        vHolder.time.setText(list.get(position).DateTime);
        // Button visibility follows the request's TypeId and is set again on every bind because
        // row views are recycled.
        showButtom(list.get(position), vHolder);
        vHolder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While isHandle is set, a tap only shows a wait toast and no request is sent.
                if (!list.get(position).isHandle) {
                    acceptDemand(position);
                } else {
                    Toast.showShortToast(context, "请求正在处理中,请耐心等待");
                }
            }
        });
        vHolder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!list.get(position).isHandle) {
                    refuseDemand(position);
                } else {
                    Toast.showShortToast(context, "请求正在处理中,请耐心等待");
                }
            }
        });
        vHolder.visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitFriend(position);
            }
        });

        return convertView;
    }

    /**
     * 接受好友申请
     *
     * @param postion
     */
    private void acceptDemand(final int postion) {
        // The progress dialog closes on any result. Only "st" equal to 0 counts as success. A null
        // response, another status or bad JSON leaves the row unchanged without telling the user.
        RoundDialog.showRoundProcessDialog(context);
        String url = UrlConst.POSTACCEPTINVITATION;
        HttpRequest request = new HttpRequest(context);
        RequestParams params = new RequestParams();
        // The id is sent as its decimal string.
        params.addBodyParameter("InvitationId", list.get(postion).InvitationId + "");
        request.post(url, params, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                RoundDialog.cancelRoundDialog();
                if (object != null) {
                    try {
                        JSONObject object1 = new JSONObject(object + "");
                        if (object1.getInt("st") == 0) {
                            Toast.showShortToast(context, "处理成功");
                            // TypeId 1 is accepted and 2 is refused, matching showButtom.
                            list.get(postion).TypeId = 1;
                            ((NewFriends) context).initData(true);
                            // Each call adds a new single-entry map to the activity's handle list,
                            // so the same id can be recorded more than once.
                            putInHandle(list.get(postion).InvitationId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 在handle中记录已处理的请求
     *
     * @param invitationId
     */
    private void putInHandle(long invitationId) {
        Map<Long, Boolean> map = new HashMap<Long, Boolean>();
        map.put(invitationId, true);
        ((NewFriends) context).handle.add(map);
    }

    /**
     * 拒绝好友申请
     *
     * @param postion
     */
    private void refuseDemand(final int postion) {
        RoundDialog.showRoundProcessDialog(context);
        String url = UrlConst.POSTREFUSEINVITATION;
        HttpRequest request = new HttpRequest(context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("InvitationId", list.get(postion).InvitationId + "");
        request.post(url, params, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                RoundDialog.cancelRoundDialog();
                if (object != null) {
                    try {
                        JSONObject object1 = new JSONObject(object + "");
                        if (object1.getInt("st") == 0) {
                            // Marks the row as refused before the list reloads.
                            list.get(postion).TypeId = 2;
                            Toast.showShortToast(context, "处理成功");
                            ((NewFriends) context).initData(true);
                            putInHandle(list.get(postion).InvitationId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 打开请求发送者的个人信息页
     *
     * @param position
     */
    private void visitFriend(int position) {
        ViewTool.startPersonalInfoActivity(context, Long.parseLong(list.get(position).SenderUserId), list.get(position).SenderUserName, list.get(position).SenderPictureUrl, false);
    }

    /**
     * 0 is pending and shows accept and refuse. 1 is accepted and shows only visit. 2 is refused
     * and shows no buttons, only the notice text.
     */
    private void showButtom(NewFriendModel Model, ViewHolder vHolder) {
        int typeId = Model.TypeId;
        // Every button is hidden first so a recycled row keeps none from its previous state.
        hideButtom(vHolder);
        if (typeId == 0) {//待处理
            vHolder.accept.setVisibility(View.VISIBLE);
            vHolder.refuse.setVisibility(View.VISIBLE);
            vHolder.notice.setVisibility(View.GONE);
        }
        if (typeId == 1) {//同意
            vHolder.visit.setVisibility(View.VISIBLE);
            vHolder.notice.setText("已加为好友");
        }
        if (typeId == 2) {//拒绝
            vHolder.notice.setText("已拒绝 " + Model.SenderUserName + "的好友请求");
        }
    }

    private void hideButtom(ViewHolder vHolder) {
        vHolder.accept.setVisibility(View.GONE);
        vHolder.refuse.setVisibility(View.GONE);
        vHolder.visit.setVisibility(View.GONE);
    }

    private class ViewHolder {
        private ImageView head;
        private TextView name;
        private TextView notice;
        private Button accept;
        private Button refuse;
        private Button visit;
        private TextView askFor;
        private TextView time;
    }
}
