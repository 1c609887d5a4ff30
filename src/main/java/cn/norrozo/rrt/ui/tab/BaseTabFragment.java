/*
 * Base screen for the tab activities, built on the sliding-menu activity: init() loads the current
 * user into the model field and then runs every startup step, so init must come before any method
 * that reads model. Desktop icon lists are restored from saved JSON when they belong to the same
 * user, or rebuilt for the user's role and saved again. Several startup requests fill the local
 * RecentContactsHelper store with offline and group messages, and the app-service list is cached
 * for isServiceOverdue. A background thread posts to handler once a minute; handler reads the
 * unsynchronised messages, sends their ids to the server and marks each id the server returns with
 * state 4.
 */
package cn.norrozo.rrt.ui.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AdvertisementModel;
import cn.norrozo.rrt.data.bean.AppServiceModel;
import cn.norrozo.rrt.data.bean.BaseImageText;
import cn.norrozo.rrt.data.bean.BaseImageTextResult;
import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.bean.ContactGroupModel;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.ContactFunction;
import cn.norrozo.rrt.data.business.HomeSchoolFunction;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.ReceiveNoticeRecordDetail;
import cn.norrozo.rrt.ui.desk.Recommend;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.ui.im.ChatMain;
import cn.norrozo.rrt.ui.im.Connection;
import cn.norrozo.rrt.ui.pay.BuyPackage;
import cn.norrozo.rrt.ui.pay.PayToastDialog;
import cn.norrozo.rrt.ui.setting.DownloadApkDialogActivity;
import cn.norrozo.rrt.ui.widget.UpdateApkDialog;
import cn.norrozo.rrt.ui.widget.dialog.AdvertisementDialog;
import cn.norrozo.rrt.ui.widget.slidingmenu.app.SlidingFragmentActivity;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.ThirdPartyConnection;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.sharedpreferences.ShareValueUtils;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTabFragment extends SlidingFragmentActivity{
	/**
	 * Stays null until init runs; initDefaultApps, initDeskIcons, getDefaultData, startTo and the
	 * request methods all read it, so none of them may run before init.
	 */
	private UserModel model;
	/**
	 * The same list instance is used on every rebuild: initDeskIcons clears it and refills it in
	 * display order.
	 */
	private List<BaseImageText> functionList = new ArrayList<BaseImageText>();
	/**
	 * Like functionList, this list is cleared before each rebuild, so the count of icons depends
	 * only on the role checks in initDefaultApps.
	 */
	private List<BaseImageText> deskNormalIcons = new ArrayList<BaseImageText>();

    /**
     * Created by initDefaultApps and written out by initDeskIcons, so initDeskIcons must only run
     * after initDefaultApps has set this field.
     */
    private BaseImageTextResult result = null;
    /**
     * Held so that onDestroy can interrupt the minute loop; only the newest thread is referenced.
     */
    private Thread syncThread;
    /**
     * Built on the thread that constructs the activity, so handleMessage runs there; msg.what is
     * never read, so any message triggers a sync pass, whether it comes from the sync thread or
     * from showUpdataDialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // Each String[] in the result is used by SynchronousMessageToService(List) as [0]
                // = message id and [1] = a number parsed with Long.parseLong.
                RecentContactsHelper.getInstance().getUnSynchronousMessage(new RecentContactsHelper.DBCallback() {
                    @Override
                    public void call(Object o) {
                        List<String[]> list = (List<String[]>) o;
                        // An empty list sends no request, so a quiet minute costs only the local
                        // query.
                        if (list.size() > 0) {
                            SynchronousMessageToService(list);
                        }
                    }
                });
            }catch(Exception e){
                // ignored, retried on the next tick
            }
        }
    };
	/**
	 * model is read first because every following step and the teacher/leader check depend on it;
	 * the icon lists are prepared before any network request is started.
	 */
	protected void init(){
		model = MyApplication.getInstance().getCurrentUser();
        initDeslIcons();
        initApplicationService();
        initGroupChatHistory();
        initOffLineMessage();
		initStartTo();
		// Only teachers and leaders load the SMS length limit and the notice permission.
		if(model.isTeacher() || model.isLeader()){
            initSMSLimitLong();
            initNoticeAuthor();
		}
        // Each call starts a new minute thread and overwrites syncThread, so init should run once
        // per instance or older threads keep running after onDestroy.
        SynchronousMessageToService();
	}

    /**
     * Reads the JSON that initDeskIcons saved and uses it only if its id equals the current user's
     * id and both lists are present. For example, data saved for user 42 is ignored when user 57
     * logs in, and the defaults are rebuilt and overwrite it.
     */
    public void initDeslIcons() {
        String res = SharedPreferences.getAppDefaults(BaseTabFragment.this);
        if(!TextUtils.isEmptyString(res)){
            try{
                BaseImageTextResult resultBase = JasonParsons.parseToBaseTextResult(res);
                long id = MyApplication.getInstance().getCurrentUser().getId();
                if(id == resultBase.id && resultBase.usually != null && resultBase.normal != null){
                    MyApplication.getInstance().setDeskNormalIcons(resultBase.usually);
                    MyApplication.getInstance().setDeskIcons(resultBase.normal);
                    // The return skips the rebuild below; every other path ends in
                    // initDefaultApps.
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
                initDefaultApps();
            }
        }
        initDefaultApps();
    }
    /**
     * Fills the pinned icon row by role; each number is both the key looked up in
     * MyApplication.deskIconIds and the stored index. Student gets 1, 2, 3, 4; parent gets 1, 2,
     * then 19 or 20, then 4; teacher or leader gets 21, then 19 or 20, then 2, 1. A user with none
     * of these roles gets an empty row.
     */
    public void initDefaultApps(){
        // A fresh result is tagged with the current user id so that initDeslIcons can reject it
        // for a different user on the next start.
        result = new BaseImageTextResult();
        result.id = MyApplication.getInstance().getCurrentUser().getId();

        deskNormalIcons.clear();
        if(model.isStudent()) {
            addNormalIcon(R.string.system_for_grade, 1);
            addNormalIcon(R.string.pingan_checking_in, 2);
            addNormalIcon(R.string.elective_course,3 );
            addNormalIcon(R.string.course_list, 4);
        }else if(model.isParent()){
            addNormalIcon(R.string.system_for_grade, 1);
            addNormalIcon(R.string.pingan_checking_in, 2);

            ThirdPartyConnection.ThridPartyModel thridPartyModel = new ThirdPartyConnection()
                    .getThridPartyInfo(ThirdPartyConnection.ThirdParty.CODE_DIANDIAN);
            // The local boolean shadows the result field; the field set above is left untouched.
            // Index 19 is used when the third-party package is installed, 20 when it is not.
            boolean result = DeskIconHandle.isPkgInstalled(MyApplication.getInstance().getApplicationContext(),
                    thridPartyModel.packageName);
            if (result)
                addNormalIcon(R.string.diandian_weiping, 19);
            else
                addNormalIcon(R.string.diandian_weiping, 20);
            addNormalIcon(R.string.course_list, 4);
        }else if(model.isTeacher() || model.isLeader()) {
            addNormalIcon(R.string.publish_message, 21);

            /*---点点互动---*/
            ThirdPartyConnection.ThridPartyModel thridPartyModel = new ThirdPartyConnection()
                    .getThridPartyInfo(ThirdPartyConnection.ThirdParty.CODE_DIANDIAN);
            // Same installed-package check as in the parent branch; teachers and leaders get 19 or
            // 20 in second place.
            boolean result = DeskIconHandle.isPkgInstalled(MyApplication.getInstance().getApplicationContext(),
                    thridPartyModel.packageName);
            if (result)
                addNormalIcon(R.string.diandian_weiping, 19);
            else
                addNormalIcon(R.string.diandian_weiping, 20);

            addNormalIcon(R.string.pingan_checking_in, 2);
            addNormalIcon(R.string.system_for_grade, 1);
        }
        MyApplication.getInstance().setDeskNormalIcons(deskNormalIcons);
        // usually is set before initDeskIcons runs, so the JSON it writes holds both lists
        // together.
        result.usually = deskNormalIcons;
        initDeskIcons();
    }

    /**
     * Always adds 7, 9, 12 to 17 and 22. Students also get 8, 10 and 18, parents get 3, 10 and 11,
     * and everyone else gets 3. For a student the order is 7, 8, 9, 10, 12, 13, 14, 15, 16, 17,
     * 22, 18.
     */
    private void initDeskIcons() {
        functionList.clear();
        addFunction(R.string.student_evaluate, 7);
        if(!model.isStudent())
            addFunction(R.string.elective_course, 3);
        if(model.isStudent())
            addFunction(R.string.student_teaching_evaluation, 8);
        addFunction(R.string.consumption_systom, 9);
        if(model.isStudent() || model.isParent())
            addFunction(R.string.school_score_report,10);
        if(model.isParent())//家长
            addFunction(R.string.parents_in_school,11);
        addFunction(R.string.education_info, 12);//校园公示
        addFunction(R.string.dynamic_in_class, 13);//班级动态
        addFunction(R.string.class_notice, 14);//班级通知
        addFunction(R.string.hot_topic, 15);//班级话题
        addFunction(R.string.love_remebering_words, 16);//爱心记事
        addFunction(R.string.vedio_by_techer, 17);//教师视频
        addFunction(R.string.digital_library, 22);//数字图书馆
        if (model.isStudent())
            addFunction(R.string.supersholar,18);//超级课程表

        MyApplication.getInstance().setDeskIcons(functionList);
        result.normal = functionList;
        // This saved JSON is what initDeslIcons reads on the next start; it is rewritten every
        // time the defaults are rebuilt.
        SharedPreferences.writeAppDefaults(BaseTabFragment.this, JasonParsons.parseToString(result));
    }

    /**
     * Builds one icon entry: the icon resource comes from MyApplication.deskIconIds by index, and
     * the label is resolved through the application context, so it follows the app's locale.
     */
    private void addFunction(int textResId, int index){
        BaseImageText imgText = new BaseImageText();
        imgText.iconId = MyApplication.deskIconIds.get(index);
        imgText.index = index;
        imgText.name = MyApplication.getInstance().getApplicationContext().getString(textResId);
        functionList.add(imgText);
    }

    /**
     * Same construction as addFunction, but the entry goes into the pinned row list.
     */
    private void addNormalIcon(int textResId, int index){
        BaseImageText imgText = new BaseImageText();
        imgText.iconId = MyApplication.deskIconIds.get(index);
        imgText.index = index;
        imgText.name = MyApplication.getInstance().getApplicationContext().getString(textResId);
        deskNormalIcons.add(imgText);
    }

    /**
     * The user token is appended to the URL. A null result stores an empty string, and then
     * isServiceOverdue returns false for every app id until a later fetch succeeds.
     */
    protected void initApplicationService(){
        HttpRequest request = new HttpRequest(this);
        request.get(UrlConst.GET_USERSERVICE_LIST + model.getToken(), AppServiceModel.AppServiceResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int status, Object object) {
                if(object != null) {
                    SharedPreferences.writeUserAppService(BaseTabFragment.this, JasonParsons.parseToString(object));
                }else{
                    SharedPreferences.writeUserAppService(BaseTabFragment.this, "");
                }
            }
        });
    }

    /**
     * A null callback is passed, so nothing in this class reacts to the result.
     */
    private void initSMSLimitLong() {
        HomeSchoolFunction function = new HomeSchoolFunction(this);
        function.initSMSLimitLong(null);
    }

    private void initNoticeAuthor() {
        HomeSchoolFunction homeSchoolfun = new HomeSchoolFunction(this);
        homeSchoolfun.initNoticeAuthor(null);
    }

    /**
     * When the group list comes back with st == 0, each group that has no last group-chat message
     * locally gets a greeting record inserted with state 4. That way each group has an entry in
     * the local store.
     */
    private void initGroupChatHistory() {
        ContactFunction fun = new ContactFunction(this);
    	fun.getUserGroup(String.valueOf(model.getId()), String.valueOf(model.getUserrole()), new RequestResultCallBack() {
	
			@Override
			public void onResult(int status, Object object) {
				if(object != null){
					ContactGroupModel.ContactGroupResult r = (ContactGroupModel.ContactGroupResult)object;
					if(r.st == 0){
                        List<ContactGroupModel> data = r.msg;
						if(data != null && data.size() > 0){
							for(ContactGroupModel group : data){
								// A false return from getLastGroupChatMessage is what triggers the
								// insert, so groups that already have history are left alone.
								if(!RecentContactsHelper.getInstance().getLastGroupChatMessage(group.GroupId)){
	                                RecentContactsHelper.getInstance().insertMessageChace(getDefaultData(group), 4);
								}
							}
						}
					}
				}
			}
		});
    }
    /**
     * Builds the greeting record for one group. The message id is a fixed 16-character prefix plus
     * the group id, so it is distinct for each group and the same on every run. Type 1 sends the
     * record down the group branch of startTo and startToChatMain.
     */
    protected ReceiveNoticeRecordModel getDefaultData(ContactGroupModel group){
    	// This local model shadows the user field, so the receiver below must be read through
    	// this.model.
    	ReceiveNoticeRecordModel model = new ReceiveNoticeRecordModel();
    	model.MessageId = "AAAAAAAAAAAAAAAA" + group.GroupId;
    	model.MessageContent = "这里是群聊，快来试试吧！";
    	model.Type = 1;
    	model.BodyType = 0;
    	ReceiveNoticeRecordModel.PubRecieveUser pubUser = new ReceiveNoticeRecordModel.PubRecieveUser();
    	pubUser.UserId = 123456;
    	pubUser.UserName = "官方客服";
    	
    	model.PubUser = pubUser;
    	model.GroupId = group.GroupId;
        model.GroupName = group.GroupName;
        model.GroupType = group.GroupType;
    	
    	ReceiveNoticeRecordModel.PubRecieveUser receiveUser = new ReceiveNoticeRecordModel.PubRecieveUser();
    	// The receiver is the current user, which makes startTo's receiver check pass for this
    	// record.
    	receiveUser.UserId = this.model.getId();
    	receiveUser.UserName = this.model.getUsername();
    	
    	model.RecieveUser = receiveUser;
    	model.LineId = 123;
    	model.PubTime = "";
    	
    	return model;
    }

    /**
     * Posts to the handler immediately and then every 60 000 ms (1*60*1000) until the thread is
     * interrupted, which onDestroy does, so the loop ends with the activity.
     */
    private void SynchronousMessageToService(){
        syncThread = new Thread() {
            public void run() {
                while (true) {
                    // A new Message is made on each pass because Android does not allow a Message
                    // to be sent again once it has been queued.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    try {
                        sleep(1*60*1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        syncThread.start();
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity destroyed before init ever ran.
        if (syncThread != null) syncThread.interrupt();
        super.onDestroy();
    }

    /**
     * Builds a form body with StatusId=4 and one MessageIdList[i] entry per id. For example,
     * [["a","5"],["b","0"]] sends MessageIdList[0]=a and MessageIdList[1]=b, and it also fetches
     * "b" by id, because its second field is not above zero.
     */
    private void SynchronousMessageToService(List<String[]> autoIds){
        RequestParams params = new RequestParams();
        params.addBodyParameter("StatusId", "4");
        for (int i=0;i<autoIds.size();i++){
            if(Long.parseLong(autoIds.get(i)[1])<=0)
                getMessageByGuid(autoIds.get(i)[0]);
            params.addBodyParameter("MessageIdList[" + i + "]", autoIds.get(i)[0]);
        }
        HttpRequest request = new HttpRequest(this);
        request.post(UrlConst.SynchronousMessageToService, params, new RequestResultCallBack() {
            @Override
            public void onResult(int status, Object object) {
                if(object != null){
                    try {
                        // The response is turned into a string before it is parsed as a JSON
                        // object; a JSONException is only logged, and no state changes then.
                        JSONObject result = new JSONObject(""+object);
                        if(result.has("result") && result.getBoolean("result")){
                            String messages = "";
                            // The id list is read from "message", or from "mesage" when the first
                            // key is absent; with neither key present messages stays empty and
                            // nothing is updated.
                            if(result.has("message")){
                                messages = result.getString("message");
                            }else if(result.has("mesage")){
                                messages = result.getString("mesage");
                            }
                            if(!TextUtils.isEmptyString(messages)){
                                // A reply with no comma is treated as one id, so "x" updates x and
                                // "x,y" updates both x and y to state 4.
                                if(messages.contains(",")){
                                    String[] str = messages.split(",");
                                    if(str !=null && str.length>0){
                                        for (String s : str){
                                            RecentContactsHelper.getInstance().updateState(s, 4);
                                        }
                                    }
                                }else{
                                    RecentContactsHelper.getInstance().updateState(messages, 4);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Fetches one message by id and stores only the first returned message, with its own StatusId,
     * when count is above zero; parse errors are only logged.
     */
    private void getMessageByGuid(String ID){
        HttpRequest request = new HttpRequest(this);
        request.get(UrlConst.GETMESSAGEFROMIM + ID, null, new RequestResultCallBack() {
            @Override
            public void onResult(int status, Object object) {
                if(object != null){
                    try {
                        ReceiveNoticeRecordModel.ReceiveNoticeRecordResult result = JasonParsons.parseToObject("" + object, ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class);
                        if(result!=null && result.count>0){
                            RecentContactsHelper.getInstance().insertMessageChace(result.messages.get(0), result.messages.get(0).StatusId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.e("getMessage:", "null");
                }

            }
        });
    }

    /**
     * Both requests use the id from MyApplication's current user, the same source init used for
     * model.
     */
    private void initOffLineMessage(){
        long uid = MyApplication.getInstance().getCurrentUser().getId();
        getChatOffLineMessage(uid);
        getGroupOffLineMessage(uid);
    }
    /**
     * Group messages are stored only when result is the string "true" and count is above zero,
     * each with its own StatusId as state.
     */
    private void getGroupOffLineMessage(long uid){
        HttpRequest request = new HttpRequest(this);
        request.get(UrlConst.GET_GROUP_OFFLINE_MESSAGE + uid, ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int status, Object object) {
                if(object != null) {
                    ReceiveNoticeRecordModel.ReceiveNoticeRecordResult result =(ReceiveNoticeRecordModel.ReceiveNoticeRecordResult) object;
                    if ("true".equals(result.result) && result.count > 0) {
                        for (ReceiveNoticeRecordModel model : result.messages) {
                            RecentContactsHelper.getInstance().insertMessageChace(model, model.StatusId);
                        }
                    }
                }
            }
        });
    }
    /**
     * Same flow as the group fetch, with the chat URL; the two requests run independently, and
     * either may finish first.
     */
    private void getChatOffLineMessage(long uid){
        HttpRequest request = new HttpRequest(this);
        request.get(UrlConst.GET_CHAT_OFFLINE_MESSAGE + uid, ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int status, Object object) {
                if(object != null) {
                    ReceiveNoticeRecordModel.ReceiveNoticeRecordResult result = (ReceiveNoticeRecordModel.ReceiveNoticeRecordResult) object;
                    if ("true".equals(result.result) && result.count > 0) {
                        for (ReceiveNoticeRecordModel model : result.messages) {
                            RecentContactsHelper.getInstance().insertMessageChace(model, model.StatusId);
                        }
                    }
                }
            }
        });
    }

	/**
	 * Element 1 of the stored array is parsed as a message result, and only the first message is
	 * opened; a parse failure is logged and nothing is opened.
	 */
	protected void initStartTo() {
        String[] sts = SharedPreferences.getStartToActivity(this);
        if(sts != null){
            try {
                ReceiveNoticeRecordModel.ReceiveNoticeRecordResult result = JasonParsons.parseToObject(sts[1], ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class);
                if(result != null && "true".equals(result.result) && result.count > 0){
                    startTo(result.messages.get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
    protected void startTo(ReceiveNoticeRecordModel model){
        // Types 0 and 1 open chat only when the receiver is the current user; a type 0 or 1 record
        // for anyone else matches no branch and opens nothing. Type 3 opens the notice detail and
        // type 4 the recommend screen. For example, Type 1 with receiver 57 for user 57 opens the
        // group chat.
        if((model.Type == 0&&model.RecieveUser.UserId == this.model.getId()) || (model.Type == 1&&model.RecieveUser.UserId == this.model.getId())){
            startToChatMain(model);
        }else if(3 == model.Type){
            startToSmsMessage(model);
        }else if(4 ==model.Type){
            // Request codes 37, 41, 42 and 32 in this class tell apart which screen returned a
            // result.
            startActivityForResult(new Intent(this, Recommend.class), 37);
        }
    }

    private void startToSmsMessage(ReceiveNoticeRecordModel model){
    	Intent intent = new Intent(this, ReceiveNoticeRecordDetail.class);
        intent.putExtra("data", model);
        // The detail screen receives the record under "data" and the value 1 under "type".
        intent.putExtra("type", 1);
        startActivityForResult(intent, 42);
    }
    private void startToChatMain(ReceiveNoticeRecordModel model){
        Intent intent = new Intent(this, ChatMain.class);
        ChatIntentModel chatIntentModel = new ChatIntentModel();
        chatIntentModel.messageType = model.Type;
        // Direct chat (type 0) is keyed by the sender's user id as a string; group chat (type 1)
        // uses the group id, name and type. Other types leave id and name unset.
        if(model.Type == 0){
            chatIntentModel.id = model.PubUser.UserId+"";
            chatIntentModel.name = model.PubUser.UserName;
        }else if(model.Type == 1){
            chatIntentModel.id = model.GroupId;
            chatIntentModel.name = model.GroupName;
            chatIntentModel.groupType = model.GroupType+"";
        }
        intent.putExtra("model", chatIntentModel);
        startActivityForResult(intent, 41);
        // The chat screen is started first; a reconnect broadcast follows only when no IM session
        // exists.
        if(Connection.getSession() == null){
            BroadcastHelper.sendBroadcast("login", BroadcastHelper.RECONNECT);
        }
    }
    
    
    protected void findPersonFromId(final String id){
		HttpRequest request = new HttpRequest(this);
		// The format string receives the current user id first and the looked-up id second.
		String url = String.format(UrlConst.GET_PERSONAL_DATA, MyApplication.getInstance().getCurrentUser().getId(), id);
		request.get(url, null, new RequestResultCallBack() {
			
			@Override
			public void onResult(int status, Object object) {
				if(object == null){
					// A null response is shown as a short "no such person" toast; any other
					// response is handed to ViewTool with the id.
					Toast.showShortToast(BaseTabFragment.this, "查无此人！");
				}else{
                    ViewTool.handlePersonalResult(BaseTabFragment.this, ""+object, id);
				}
			}
		});
	}

    protected void scanQRCodeResult(String objectId){
        if(objectId!=null && !"".equals(objectId)){
            if(TextUtils.isNumeric(objectId)){
                findPersonFromId(objectId);
            }else if(objectId.startsWith("http://") || objectId.startsWith("https://")){
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(objectId);
                intent.setData(content_url);
                startActivity(intent);
            }else{
                Toast.showShortToast(this, "暂不支持此数据");
            }
        }
    }

    public void exit(){
        // The shared helper is closed before finish, so it runs while the activity is still alive.
        RecentContactsHelper.getInstance().close();
        finish();
    }

    /**
     * 显示广告
     */
    protected void showAdvertisement(final List<AdvertisementModel> data){
        // Only the first advertisement is used. The bare View is just a load target, so the dialog
        // appears only after its image has loaded.
        if(data == null || data.size() == 0)
            return;
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        View view = new View(this);
        bitmapUtils.display(view, data.get(0).ImageURL, new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                AdvertisementDialog dialog = new AdvertisementDialog(BaseTabFragment.this, data.get(0).ImageURL, data.get(0).LinkUrl);
                dialog.show();
                // The dialog is the screen width minus 100 dp wide and 1.5 times that tall. For
                // example, 1080 px minus 300 px gives a width of 780 and a height of 1170.
                int width = MyApplication.getInstance().getWidth() - DipAndPx.dip2px(BaseTabFragment.this, 100);
                int height = width * 3 / 2;
                // The size is set after show, once the dialog's window exists.
                dialog.getWindow().setLayout(width, height);
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                Log.e("", "广告加载失败");
            }
        });
    }

    /**
     * Returns ServiceStatus of the first cached item whose AppId matches. It returns false when
     * nothing is cached, parsing fails, Result is false, Items is null or no item matches.
     */
    public boolean isServiceOverdue(int appId){
        String str = SharedPreferences.readUserAppService(this);
        if(!TextUtils.isEmptyString(str)){
            try {
                AppServiceModel.AppServiceResult result = JasonParsons.parseToObject(str, AppServiceModel.AppServiceResult.class);
                if(result.Result && result.Result && result.Items != null){
                    for (AppServiceModel model : result.Items){
                        if(appId == model.AppId){
                            return model.ServiceStatus;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Shows a cancel/buy dialog; buying opens BuyPackage with the app id under "app_id" and
     * request code 32.
     */
    public void showpayPopup(final int appId){
        final PayToastDialog dialog = new PayToastDialog(BaseTabFragment.this);
        dialog.setNegativeText("取消");
        dialog.setToastTitle(BaseTabFragment.this.getResources().getString(R.string.pay_service_by_toast_title));
        dialog.setToastContent(BaseTabFragment.this.getResources().getString(R.string.pay_service_by_toast_content));
        dialog.setPositiveButton(BaseTabFragment.this.getString(R.string.pay_buy_immediately), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseTabFragment.this, BuyPackage.class);
                intent.putExtra("app_id", appId);
                BaseTabFragment.this.startActivityForResult(intent, 32);
            }
        });
        dialog.showDialog();
    }

    protected void showUpdataDialog(String content, String url){
        // The URL is saved before any dialog work, so it is stored even when the dialog is not
        // shown.
        ShareValueUtils.putVersionUrl(BaseTabFragment.this, url);
        LayoutInflater inflater = getWindow().getLayoutInflater();
        if(inflater == null){
            // With no inflater, what=1 is posted to handler after 1000 ms; handler then runs a
            // message sync pass, and no dialog is shown in this branch.
            handler.sendEmptyMessageDelayed(1,1000);
        }else{
            View view = inflater.inflate(R.layout.dialog_update_apk, null);
            UpdateApkDialog popupWindow = new UpdateApkDialog(view, -1, -1,content,0);
            popupWindow.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the dialog's button opens DownloadApkDialogActivity.
                    Intent intent = new Intent(BaseTabFragment.this, DownloadApkDialogActivity.class);
                    BaseTabFragment.this.startActivity(intent);
                }
            });
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }else {
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        }
    }
}
