package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.ChatHistory;
import cn.norrozo.rrt.data.bean.NoticeData;
import cn.norrozo.rrt.data.bean.TextResponse;
import cn.norrozo.rrt.jpush.PushType;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.network.api.Api;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.DynamicLogListActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.SystemLogListActivity;
import cn.norrozo.rrt.ui.im.MessageManager;
import cn.norrozo.rrt.ui.manager.Bus;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.notice.NoticeReceiveListActivity;
import cn.norrozo.rrt.ui.notice.NoticeSendListActivity;
import cn.norrozo.rrt.ui.notice.WorkListActivity;
import cn.norrozo.rrt.ui.notice.WorkListTeacherActivity;
import cn.norrozo.rrt.ui.notice.response.NoticeItem;
import cn.norrozo.rrt.ui.tab.TextResponseActivity;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeSchoolActivity extends BaseActivity implements NewPullList.LoadListener {
    private ChatHistoryAdapter chatAdapter;
    private NewPullList<ChatHistory> messagePullList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_school);
        setMyTitle("家校通");
        initMessage();
    }

    @Override
    public void loadData() {
        refreshMessage();
        messagePullList.pullList.postDelayed(() -> messagePullList.hideLoading(), 2000);
    }

    private void initMessage() {
        messagePullList = new NewPullList<ChatHistory>(findViewById(android.R.id.content), this, 0);
        messagePullList.disableScroll();
        chatAdapter = new ChatHistoryAdapter();
        messagePullList.listView.setAdapter(chatAdapter);
        otherMessages();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGreenboot(Bus event) {
        super.onGreenboot(event);
        if (TextUtils.equals(event.action, Bus.Action_Notice_Receive)) {
            updateNoticeCount();
        }
    }

    private void updateNoticeCount() {
        loadLatestNotice();
        loadNotice();
        loadHomework();
    }

    @Override
    protected void onResume() {
        super.onResume();
        messagePullList.startRefresh();
    }

    private void refreshMessage() {
        loadNotice();
        loadHomework();
        loadLatestNotice();
        if (UserManager.INSTANCE.isTeacherOrLeader()) {
            loadTextResponse();
        }
    }

    private void otherMessages() {
        List<ChatHistory> chatList = new ArrayList<>();
        if (UserManager.INSTANCE.isTeacherOrLeader()) {
            chatList.add(ChatHistory.notice());
            chatList.add(ChatHistory.homework());
        }
        ChatHistory receiveNotice = ChatHistory.receiveNotice(isChild);
        chatList.add(receiveNotice);
        if (UserManager.INSTANCE.isParent() || UserManager.INSTANCE.isStudent()) {
            ChatHistory receiveHomework = ChatHistory.receiveHomework();
            receiveHomework.blockFoot = true;
            chatList.add(receiveHomework);
        }
        if (UserManager.INSTANCE.isTeacherOrLeader()) {
            ChatHistory textResponse = ChatHistory.textResponse();
            chatList.add(textResponse);
            textResponse.blockFoot = true;
        }
        chatAdapter.addData(chatList);
    }

    private void loadTextResponse() {
        http(Network.getNewApi().msgReplyList(1, 1), list -> {
            if (ListUtils.isNotEmpty(list)) {
                chatAdapter.textResponse(list.get(0));
            } else {
                chatAdapter.textResponse(null);
            }
        });
    }

    public void loadHomework() {
        Api newApi = Network.getNewApi();
        http(newApi.noticeReceive(1, 1, false, String.valueOf(8)
                , false), list -> {
            if (!list.isEmpty()) {
                NoticeItem item = list.get(0);
                chatAdapter.receiveHomework(item);
            }
        });
    }

    public void loadNotice() {
        http(Network.getNewApi().noticeReceive(1, 1, false, PushType.noticeType(me.isTeacher(),
                false), false), list -> {
            if (!list.isEmpty()) {
                NoticeItem item = list.get(0);
                chatAdapter.receiveNotice(item);
            }
        });
    }

    private void loadLatestNotice() {
        loadLatestNotice(false);
        loadLatestNotice(true);
    }

    private void loadLatestNotice(boolean homework) {
        String type = PushType.noticeType(me.isTeacher(), homework);
        http(Network.getMobileApi().latestNotice(type), data -> {
            if (homework) {
                chatAdapter.homeworkUnread(data);
            } else {
                chatAdapter.noticeUnread(data);
            }
        });
    }

    private class ChatHistoryAdapter extends AeduAdapter<ChatHistory> {
        private View.OnClickListener messageClick = v -> {
            if (R.id.layout_content == v.getId()) {
                messageClick((ChatHistory) v.getTag());
            }
        };

        ChatHistoryAdapter() {
            super(HomeSchoolActivity.this.activity);
        }

        void setChat(List<ChatHistory> list) {
            List<ChatHistory> chats = new ArrayList<>();
            for (ChatHistory chatHistory : getList()) {
                if (chatHistory.isChat()) {
                    chats.add(chatHistory);
                }
            }
            getList().removeAll(chats);
            getList().addAll(list);
            notifyDataSetChanged();
        }

        void textResponse(TextResponse reply) {
            ChatHistory history = null;
            for (ChatHistory item : getList()) {
                if (item.isTextResponse()) {
                    history = item;
                }
            }
            if (history != null) {
                if (reply == null) {
                    history.content = "暂无短信回复";
                    history.timemili = 0;
                } else {
                    history.content = reply.replyContent;
                    history.timemili = TimeUtils.getTimeMiliA(reply.recevieTime);
                }
                update(history);
            }
        }

        void noticeUnread(NoticeData data) {
            ChatHistory notice = null;
            ChatHistory receiveNotice = null;
            for (ChatHistory item : getList()) {
                if (item.isNotice()) {
                    notice = item;
                }
                if (item.isReceiveNotice()) {
                    receiveNotice = item;
                }
            }
            if (notice != null) {
                notice.unread = data.latestFeedbackCount;
                notice.content = StringUtils.format("最新收到%d条反馈", notice.unread);
                update(notice);
            }
            if (receiveNotice != null) {
                receiveNotice.unread = data.latestReceivedCount;
                update(receiveNotice);
            }
        }

        void homeworkUnread(NoticeData data) {
            ChatHistory homework = null;
            ChatHistory receiveHomework = null;
            for (ChatHistory item : getList()) {
                if (item.isHomework()) {
                    homework = item;
                }
                if (item.isReceiveHomework()) {
                    receiveHomework = item;
                }
            }
            if (homework != null) {
                homework.unread = data.latestFeedbackCount;
                homework.content = StringUtils.format("最新收到%d条反馈", homework.unread);
                update(homework);
            }
            if (receiveHomework != null) {
                receiveHomework.unread = data.latestReceivedCount;
                update(receiveHomework);
            }
        }

        void receiveNotice(NoticeItem item) {
            ChatHistory chatHistory = null;
            for (ChatHistory history : getList()) {
                if (history.isReceiveNotice()) {
                    chatHistory = history;
                    break;
                }
            }
            if (chatHistory != null) {
                chatHistory.content = item.text;
                chatHistory.timemili = item.timeAndroid;
                update(chatHistory);
            }
        }

        void receiveHomework(NoticeItem item) {
            ChatHistory chatHistory = null;
            for (ChatHistory history : getList()) {
                if (history.isReceiveHomework()) {
                    chatHistory = history;
                    break;
                }
            }
            if (chatHistory != null) {
                chatHistory.content = item.text;
                chatHistory.timemili = item.timeAndroid;
                update(chatHistory);
            }
        }


        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message_chat,
                        null);
                holder = new ViewHolder();
                holder.container = convertView.findViewById(R.id.layout_content);
                holder.container.setOnClickListener(messageClick);
                holder.name = (TextView) convertView.findViewById(R.id.chat_history_title);
                holder.imgHead = (ImageView) convertView.findViewById(R.id.chat_history_avatar);
                holder.time = (TextView) convertView.findViewById(R.id.chat_history_time);
                holder.labelContent = (TextView) convertView.findViewById(R.id.chat_history_content);
                holder.unReadNum = (TextView) convertView.findViewById(R.id.chat_history_unread);
                holder.shortDivider = convertView.findViewById(R.id.short_divider);
                holder.headDivider = convertView.findViewById(R.id.divider_head);
                holder.footDivider = convertView.findViewById(R.id.divider_foot);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChatHistory chatHistory = getItem(position);
            holder.container.setTag(chatHistory);

            holder.name.setText(chatHistory.title);
            holder.headDivider.setVisibility(chatHistory.blockHead ? View.VISIBLE : View.GONE);
            holder.footDivider.setVisibility(chatHistory.blockFoot ? View.VISIBLE : View.GONE);
            holder.shortDivider.setVisibility(chatHistory.blockFoot ? View.GONE : View.VISIBLE);

            if (chatHistory.isNotice() || chatHistory.isHomework()) {
                holder.imgHead.setImageResource(chatHistory.icon);
                holder.time.setVisibility(View.GONE);
                holder.labelContent.setVisibility(View.VISIBLE);
                holder.labelContent.setText(chatHistory.content);
                if (chatHistory.unread > 0) {
                    holder.unReadNum.setVisibility(View.VISIBLE);
                    holder.unReadNum.setText(String.valueOf(chatHistory.unread));
                } else {
                    holder.unReadNum.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.labelContent.setVisibility(View.VISIBLE);
                if (chatHistory.timemili == 0) {
                    holder.time.setVisibility(View.INVISIBLE);
                } else {
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(TimeUtils.formatShowToday(chatHistory.timemili));
                }
                holder.labelContent.setText(chatHistory.content);

                if (chatHistory.unread > 0) {
                    holder.unReadNum.setText(MessageManager.unreadDisplay(chatHistory.unread));
                    holder.unReadNum.setVisibility(View.VISIBLE);
                } else { // 隐藏未读提示
                    holder.unReadNum.setVisibility(View.INVISIBLE);
                }

                if (chatHistory.singleChat) {
                    if (StringUtils.isDigits(chatHistory.itemId)) {
                        GlideTools.avatar(glide, holder.imgHead,
                                StringUtils.parseLong(chatHistory.itemId));
                    }
                } else {
                    if (chatHistory.isMessage()) {
                        holder.imgHead.setImageResource(chatHistory.icon);
                    } else if (chatHistory.isDiscussionGroupChat() || chatHistory.isNoticeGroupChat()) {
                        holder.imgHead.setImageResource(R.drawable.group_custom);
                    } else {
                        holder.imgHead.setImageResource(R.drawable.news_group);
                    }
                }
            }

            return convertView;
        }

        public void messageClick(ChatHistory chatHistory) {
            if (chatHistory.issystem()) {
                Intent intent_new = new Intent(activity, SystemLogListActivity.class);
                startActivity(intent_new);
            } else if (chatHistory.isdynamic()) {
                Intent intent_ml = new Intent(activity, DynamicLogListActivity.class);
                startActivity(intent_ml);
            } else if (chatHistory.isReceiveNotice()) {
                startActivity(new Intent(activity, NoticeReceiveListActivity.class));
            } else if (chatHistory.isReceiveHomework()) {
                startActivity(new Intent(activity, WorkListActivity.class).putExtra("data", true));
            } else if (chatHistory.isNotice()) {
                startActivity(new Intent(activity, NoticeSendListActivity.class).putExtra("data",
                        11));
            } else if (chatHistory.isHomework()) {
                startActivity(new Intent(activity, WorkListTeacherActivity.class).putExtra("data",
                        8));
            } else if (chatHistory.isTextResponse()) {
                startActivity(new Intent(activity, TextResponseActivity.class));
            }
        }

        int getUnread() {
            int unread = 0;
            for (ChatHistory chatHistory : getList()) {
                unread += chatHistory.unread;
            }
            return unread;
        }

        @Override
        public void notifyDataSetChanged() {
            Collections.sort(getList());
            for (ChatHistory history : getList()) {
                if (!history.isMessage()) {
                    history.blockHead = true;
                    break;
                }
            }
            if (!getList().isEmpty()) {
                getList().get(0).blockHead = true;
                getList().get(getList().size() - 1).blockFoot = true;
            }
            super.notifyDataSetChanged();
        }

        private class ViewHolder {

            private ImageView imgHead;
            private TextView name, time, labelContent, unReadNum;
            View shortDivider, headDivider, footDivider, container;

        }
    }
}
