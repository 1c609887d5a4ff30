/*
 * Routes taps on home-screen app icons to their targets: in-app activities, web pages opened after
 * a web login task, or separately installed partner apps launched by explicit component. Many
 * paths first record the tap with CountAppClickTask. For students and parents, several paid
 * features read a service status cached in SharedPreferences through isServiceOverdue and show a
 * purchase dialog instead when it is false. Partner apps are launched only when isPkgInstalled
 * finds their package; otherwise showUpdataDialog offers to download the APK on a background
 * thread and hand it to the system installer. Several paths cast the passed Context to TabMain or
 * Activity, so callers must pass such a screen.
 */
package cn.norrozo.rrt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.Constant;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AppServiceModel;
import cn.norrozo.rrt.data.bean.SuperSholarUserModel.SuperSholarUserResult;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.data.task.LoginWebTask;
import cn.norrozo.rrt.enums.AppIcon;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.ClassNoticeActivity;
import cn.norrozo.rrt.ui.desk.ParentsSchoolActivity;
import cn.norrozo.rrt.ui.desk.SchoolScoreReport;
import cn.norrozo.rrt.ui.desk.SendNotice;
import cn.norrozo.rrt.ui.desk.Topic;
import cn.norrozo.rrt.ui.desk.supersholar.ChoiceGrade;
import cn.norrozo.rrt.ui.desk.supersholar.SupersholarMain;
import cn.norrozo.rrt.ui.discover.OwnClass;
import cn.norrozo.rrt.ui.education.CollectionActivity;
import cn.norrozo.rrt.ui.pay.BuyPackage;
import cn.norrozo.rrt.ui.pay.MyOrder;
import cn.norrozo.rrt.ui.pay.PayToastDialog;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.rrt.utils.ThirdPartyConnection.ThirdParty;
import cn.norrozo.rrt.utils.ThirdPartyConnection.ThridPartyModel;
import cn.norrozo.v1.ui.R;

import java.io.File;

/**
 * Holds only static methods and no fields, so every call reads the current user afresh from
 * MyApplication.
 */
public class DeskIconHandle {
		
	/**
	 * Opens what an app icon of the home grid stands for: collections, the user's classes, the
	 * orders, the points shop or the quiz game.
	 */
	public static void click(Context context, AppIcon icon) {
		// Icons reaching default are ignored. The exercise case goes through handleSuperSholar, so
		// the context must be a TabMain there as well.
		switch (icon) {
			case favorite:
				context.startActivity(new Intent(context, CollectionActivity.class));
				break;
			case my_class:
				Intent classes = new Intent(context, OwnClass.class);
				// The application's class filter list is passed as a Serializable extra, so its
				// runtime type must implement Serializable or the cast fails.
				classes.putExtra(OwnClass.INTENT_PARAMS_CLASS_ARRAY, (java.io.Serializable) MyApplication.getInstance().classFilters);
				context.startActivity(classes);
				break;
			case order:
				context.startActivity(new Intent(context, MyOrder.class));
				break;
			case store:
				// The user's token is substituted into the mall URL format, and the icon's own
				// label becomes the page title.
				startToWebView(context, String.format(UrlConst.urlSite_mall,
						MyApplication.getInstance().getCurrentUser().getToken()), context.getString(icon.getLabelId()));
				break;
			case exercise:
				handleSuperSholar(context);
				break;
			default:
				break;
		}
	}

	public  static void handleItemClick(Context context, int drawableResourceId)
	{
		// Username and password are read once up front for the branches that start a LoginWebTask
		// directly.
		String name = MyApplication.getInstance().getCurrentUser().getUsername();
		
		String passWord = MyApplication.getInstance().getCurrentUser().getPassword();
		
		// The drawable id is tested by three separate if-chains in sequence; a match in one chain
		// does not skip the later chains, so dispatch relies on each id appearing in only one
		// branch.
		if (drawableResourceId == R.drawable.top_topic_selector) {
			startToNext(context, Topic.class,20); 
		}else if (drawableResourceId == R.drawable.education_info_selector) {
			new CountAppClickTask().execute(context,Constant.getEducationInfoId()+"");
			new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.EDUCATION_INFO,context).execute(new String[]{ name, passWord });  
		}


		if(drawableResourceId == R.drawable.selector_class_notice){ 
			startToNext(context, ClassNoticeActivity.class,25); 
		} 
		else if(drawableResourceId == R.drawable.love_remember_words_selector){
			// For this icon the tap is counted under 28, and a student or parent must have service
			// 105 active; otherwise the pay popup for 105 is shown and the app is not launched.
			handleThirdPartyApk(context,ThirdParty.CODE_LOVEWORDS,28,105);
		}
		else if(drawableResourceId == R.drawable.parents_in_school){
			new CountAppClickTask().execute(context,"147");
			context.startActivity(new Intent(context, ParentsSchoolActivity.class));
			
		}
		//电子考勤或者教师考勤
		else if(drawableResourceId == R.drawable.pingan_checkingin_selector || drawableResourceId == R.drawable.selector_attendance_new){
			handlePinganCheckin(context); 
		}
		
		else if(drawableResourceId == R.drawable.vedio_by_techers){
			handleThirdPartyApk(context,ThirdParty.CODE_VEDIOTEACHER,31,108);
		}
		
		
		
		
		else if (drawableResourceId == R.drawable.system_for_grade) {
			handleSystemForGrade(context);
		}
		else if(drawableResourceId == R.drawable.dynamic_in_school){
			// Counts the tap and asks the hosting TabMain to set up the managed classes, so the
			// context here must be a TabMain.
			new CountAppClickTask().execute(context,Constant.getClassDynamicId()+"");
			((TabMain)context).initManagerClasses();
		}
		else if(drawableResourceId == R.drawable.digitlibraryselector){
			handleThirdPartyApk(context,ThirdParty.CODE_DIGITAL,29,104);
		}
		else if(drawableResourceId == R.drawable.selector_qishu){
			// A charge id of 0 skips the service check, so this app launches for every role once
			// installed.
			handleThirdPartyApk(context,ThirdParty.CODE_QISHUENGLISH,26,0);
		}
		
		
		if (drawableResourceId == R.drawable.selector_desk_score_report) {
			startToSchoolScoreReport(context);
		} else if (drawableResourceId == R.drawable.selector_elective_course) {
			new CountAppClickTask().execute(context,"149");
			handleElectiveCourse(context);
		} else if (drawableResourceId == R.drawable.selector_consumption_system) {
			handleConsumptionSystem(context);
		} else if (drawableResourceId == R.drawable.selector_student_evaluate) {
			handleStudentEvaluate(context);
		} else if (drawableResourceId == R.drawable.selector_student_teaching_evaluate) {
			handleStudentEvaluateTeacher(context);
		}else if (drawableResourceId == R.drawable.selector_supersholar) {
			handleSuperSholar(context);
		} 
		else if (drawableResourceId == R.drawable.selector_oem) {
			handleOem(context);
		} 
		else if (drawableResourceId == R.drawable.selector_publish_message) {
			handlePublishMessage(context);
		} else if (drawableResourceId == R.drawable.selector_diandian_evaluate_load
				|| drawableResourceId == R.drawable.selector_diandian_eveluate) {
			handleDianDianWeiPing(context); 
		} else if (drawableResourceId == R.drawable.selector_curriculum) {
			// The curriculum tap is counted only when its configured id is positive; the web login
			// runs either way.
			if (Constant.getCurriculumId() > 0) {
				new CountAppClickTask().execute(context,Constant.getCurriculumId()+"");
			}
			new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.CURRICULUM_PARENT,context).execute(new String[]{ name, passWord });
		}
		
	}

	private static void handlePublishMessage(Context context) {
		UserModel model = MyApplication.getInstance().getCurrentUser();
		
		// Only teachers and leaders reach SendNotice; when the send-object choices are still null,
		// ViewTool fetches them instead of opening the screen. The tap is counted for all roles.
		if (model.isTeacher() || model.isLeader()) {
			if (MyApplication.sendObjectChoices != null) {
				context.startActivity(new Intent(context,SendNotice.class));
			}else {
				ViewTool.getSendObjectAuthor(context);
			}
		}
		new CountAppClickTask().execute(context,Constant.getPublishMessageId()+"");
	}
	
	private static void handleOem(Context context) {
		UserModel model = MyApplication.getInstance().getCurrentUser();
		// Students and teachers get different partner apps; any other role does nothing.
		if (model.isStudent()) {
			handleOem(context,ThirdParty.CODE_OEM_STUDENT);
		}else if (model.isTeacher()) {
			handleOem(context,ThirdParty.CODE_OEM_TEACHER);
		}
	}

	private static void handleOem(Context context, ThirdParty thirdCode) {
		ThridPartyModel model = new ThirdPartyConnection().getThridPartyInfo(thirdCode);
		Intent intent = new Intent("android.intent.action.MAIN");
		// The partner app receives the user's token as the token extra.
		intent.putExtra("token", MyApplication.getInstance().getCurrentUser().getToken());
		Bundle bundle = new Bundle();

		intent.putExtras(bundle);
		ComponentName component = new ComponentName(model.packageName, model.mianClass);
		intent.setComponent(component);
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
		// Installation is checked with the application context; if the package is missing, the
		// dialog offers the model's download URL and shows its size.
		if (DeskIconHandle.isPkgInstalled(MyApplication.getInstance().getApplicationContext(), model.packageName)) {
			context.startActivity(intent);
		} else {
			String message = "安装包大小："+model.apkWeight;
			showUpdataDialog(context,model.downLoadUrl,message);
		}

	}

	private static void handleSuperSholar(final Context context) {
		((TabMain)context).showLoadingDialog();
		new CountAppClickTask().execute(context,"167");
		UserModel model = MyApplication.getInstance().getCurrentUser();
		HttpRequest request = new HttpRequest(context);
		request.setShowMessage(true);
		// Id, account, username and face are filled in this order into the login URL format.
		String url = String.format(UrlConst.POST_Supersholar_Login,""+model.getId(), model.getAccount()
				, model.getUsername(), model.getUserface());
		request.get(url, SuperSholarUserResult.class,new RequestResultCallBack() {
			
			@Override
			public void onResult(int code, Object object) {
				((TabMain) context).dismissLoadingDialog();
				// A null object is reported with a short toast; a status other than 200 only
				// closes the loading dialog and opens nothing.
				if (object == null) {
					Toast.showShortToast(context, "跳转失败！");
				}else {
					SuperSholarUserResult result = (SuperSholarUserResult) object;
					if (result.status == 200) {
						// The user detail is kept twice: serialized into SharedPreferences under
						// supersholar_user and in memory on MyApplication.
						String simple = JasonParsons.parseToString(result.detail);
						SharedPreferences.writeSimpleString(context,"supersholar_user",simple);
						
						MyApplication.getInstance().setSuperSholarUser(result.detail);
						// A GradeId of zero or less opens ChoiceGrade, any positive one opens
						// SupersholarMain; for example GradeId 0 leads to ChoiceGrade and GradeId
						// 3 to SupersholarMain.
						if (result.detail.GradeId <= 0) { 
							context.startActivity(new Intent(context, ChoiceGrade.class));
						}else {
							context.startActivity(new Intent(context, SupersholarMain.class));
						}
					}
					
				}
				
			}
		});
	}
	
	private static void handleStudentEvaluate(Context context) {
		UserModel model = MyApplication.getInstance().getCurrentUser();
		
		// Teachers and leaders go to the teacher evaluation page, all other roles to the parent
		// page, both through the same login URL.
		if (model.isTeacher() || model.isLeader()) {
			new LoginWebTask(UrlConst.LOGINURL,LoginWebTask.STUDENT_EVALUATE_TEACHER,context)
			.execute(new String[]{ model.getUsername(), model.getPassword() });  
		}else {
			new LoginWebTask(UrlConst.LOGINURL,LoginWebTask.STUDENT_EVALUATE_PARENT,context)
			.execute(new String[]{ model.getUsername(), model.getPassword() }); 
		}
	}
	
	private static void handleStudentEvaluateTeacher(Context context) {
		// Uses the same login flow for every role, with the STUDENT_EVALUATE_TO_TEACHER target.
		String name = MyApplication.getInstance().getCurrentUser().getUsername();
		String passWord = MyApplication.getInstance().getCurrentUser().getPassword();
		new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.STUDENT_EVALUATE_TO_TEACHER,context).execute(new String[]{ name, passWord });
	}

//	学校成绩单
	public static void startToSchoolScoreReport(Context context) {
		
		// The tap is counted twice, under 150 and under the final score report id; 150 is also the
		// service id checked below.
		new CountAppClickTask().execute(context,"150");
		new CountAppClickTask().execute(context,Constant.getFinalScoreReportId()+"");
		UserModel model = MyApplication.getInstance().getCurrentUser();
		if ((model.isStudent() || model.isParent()) && !isServiceOverdue(context, 150)) {
			showpayPopup(context,150);
		}else {
			// The token is appended directly to the end of the default report URL rather than
			// formatted in, so that URL must end where the token value belongs.
			startToWebView(context, UrlConst.urlSite_defaultScoreReaport + MyApplication.getInstance().getCurrentUser().getToken(),"期末通知书");
		}
	}
	
	/**
	 * Counts the tap under countId, then opens clazz with no extras.
	 */
	private static void startToNext(Context context,Class<?> clazz,int countId){
		new CountAppClickTask().execute(context,countId+"");
		context.startActivity(new Intent(context, clazz)); 
	}
	
	private static void handleThirdPartyApk(Context context,ThirdParty thirdCode,int countCode,int chargineId)
	{
		// A countCode or chargineId of 0 or less skips counting or the service check respectively.
		if (countCode > 0) {
			new CountAppClickTask().execute(context,countCode+"");
		}if (chargineId > 0) {
			UserModel model = MyApplication.getInstance().getCurrentUser();
			if ((model.isStudent() || model.isParent()) && !isServiceOverdue(context, chargineId)) {
				showpayPopup(context,chargineId);
				return;
			}
		}
		ThridPartyModel model = new ThirdPartyConnection().getThridPartyInfo(thirdCode);
		Intent intent = new Intent("android.intent.action.MAIN");
		// The partner app gets the user id as userid and the account as Account through a bundle.
		intent.putExtra("userid", MyApplication.getInstance().getCurrentUser().getId());
		Bundle bundle = new Bundle();
		bundle.putString("Account", MyApplication.getInstance().getCurrentUser().getAccount());
		intent.putExtras(bundle);
		ComponentName component = new ComponentName(model.packageName, model.mianClass);
		intent.setComponent(component);
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (DeskIconHandle.isPkgInstalled(MyApplication.getInstance().getApplicationContext(), model.packageName)) {
			context.startActivity(intent);
		} else {
			String message = "安装包大小："+model.apkWeight;
			showUpdataDialog(context,model.downLoadUrl,message);
		}
		
	}
	private static void showpayPopup(final Context context,final int appId){
		// Builds the purchase prompt; its buy button opens BuyPackage with the service id as
		// app_id.
		PayToastDialog payToastDialog = new PayToastDialog(context);
		payToastDialog.setNegativeText("取消");
		payToastDialog.setToastTitle(context.getResources().getString(R.string.pay_service_by_toast_title));
		payToastDialog.setToastContent(context.getResources().getString(R.string.pay_service_by_toast_content));
		payToastDialog.setPositiveButton(context.getString(R.string.pay_buy_immediately),new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is delivered to the calling Activity's onActivityResult under request
				// code 32, so context must be an Activity.
				Intent intent = new Intent(context,BuyPackage.class);
				intent.putExtra("app_id", appId);
				((Activity)context).startActivityForResult(intent,32);
			}
		});
		payToastDialog.showDialog();
	}
	
	private static boolean isServiceOverdue(Context context,int appId){
		// Returns false unless a cached record with a matching AppId exists, then that record's
		// ServiceStatus. Callers show the pay popup when the result is false, so an empty cache,
		// unparsable data or a missing id all lead to the popup for students and parents.
		boolean result = false;
		String data = SharedPreferences.readUserAppService(context);
		if (!TextUtils.isEmptyString(data)) {
			try {
				AppServiceModel.AppServiceResult ret = JasonParsons.parseToObject(data, AppServiceModel.AppServiceResult.class);
				if (ret.Result && ret.Result) {
					if (ret.Items != null) {
						// Only the first item whose AppId equals appId is used; later duplicates
						// are ignored.
						for(AppServiceModel item : ret.Items){
							if (appId == item.AppId) {
								result = item.ServiceStatus;
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				// A parse failure is printed and leaves result false.
				e.printStackTrace();
			}
		}
		return result;
	}
	private static void handleElectiveCourse(Context context) {
		// handleItemClick has already counted 149 before calling this, so one elective course tap
		// records two counts.
		new CountAppClickTask().execute(context,Constant.getElectiveCourseId()+"");
		UserModel model = MyApplication.getInstance().getCurrentUser();
		if (model.isTeacher() || model.isLeader()) {
			new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.ELECTIVE_COURSE_TEACHER,context).execute(new String[]{ model.getUsername(),model.getPassword()});
		}else {
			new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.ELECTIVE_COURSE_PARENT,context).execute(new String[] {model.getUsername(), model.getPassword()});
		} 
	}
 

	/**
	 * 消费管理
	 * 
	 * */
	private static void handleConsumptionSystem(Context context) {
		UserModel model = MyApplication.getInstance().getCurrentUser();
		// Only students and parents are counted and checked against service 130; teachers and
		// leaders go straight to the web login.
		if (model.isStudent() || model.isParent()) {
			new CountAppClickTask().execute(context,Constant.getConsumerInfoId()+"");
			if ( !isServiceOverdue(context, 130)) {
				showpayPopup(context,130);
				return;
			}
		}
		
		// A role that is none of student, parent, teacher or leader falls through to the parent
		// page.
		if (model.isTeacher() || model.isLeader()) {
			new LoginWebTask(UrlConst.LOGINURL,LoginWebTask.CONSUMPTON_INFO_TEACHER, context).execute(new String[]{model.getUsername(),model.getPassword()});  
		} else {
			new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.CONSUMPTION_INFO_PARENT,context).execute(new String[]{ model.getUsername(), model.getPassword() });  
		}
	}
	
	/**
	 * 各科成绩
	 * */
	public static void handleSystemForGrade(Context context) {
		new CountAppClickTask().execute(context,Constant.getScoreId()+"");
		UserModel model = MyApplication.getInstance().getCurrentUser();
		if ((model.isParent() || model.isStudent()) && !isServiceOverdue(context, 75)) {
			showpayPopup(context,75);
			return;
		}
		
		if (model.isTeacher() || model.isLeader() ) {
			// Unlike most web logins here, the account rather than the username is sent as the
			// first credential.
			new LoginWebTask(UrlConst.LOGINURL,LoginWebTask.SYSTEM_SCORE_TEACHER,context).execute(new String[]{ model.getAccount(), model.getPassword() });
		} else {
			new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.SYSTEM_SCORE_PARENT,context).execute(new String[]{model.getAccount(),model.getPassword()}); 
		}
		
	}
	
	/**
	 * 点点微评
	 * */
	private static void handleDianDianWeiPing(Context context) { 
		
		// The tap is counted only for a positive id; the partner app then gets only the token
		// extra, with no user id or account.
		if (Constant.getDianDIanId() > 0) {
			new CountAppClickTask().execute(context,Constant.getDianDIanId()+"");
		}
		
	
		ThridPartyModel model = new ThirdPartyConnection().getThridPartyInfo(ThirdParty.CODE_DIANDIAN);
		Intent intent = new Intent("android.intent.action.MAIN");
		ComponentName component = new ComponentName(model.packageName, model.mianClass);
		intent.setComponent(component);
		intent.putExtra("token", MyApplication.getInstance().getCurrentUser().getToken());
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		if (DeskIconHandle.isPkgInstalled(MyApplication.getInstance().getApplicationContext(), model.packageName)) {
			context.startActivity(intent);
		} else { 
			showUpdataDialog(context,model.downLoadUrl,"安装包大小："+model.apkWeight);
		}

	}
	
	/**
	 * 平安考勤图标
	 * 
	 * */
	private static void handlePinganCheckin(Context context) {
		
		// Counted before the service check, so a tap that ends in the pay popup is still recorded.
		new CountAppClickTask().execute(context,Constant.getAttendanceId()+"");
		UserModel model = MyApplication.getInstance().getCurrentUser();
		if ((model.isStudent() || model.isParent()) && !isServiceOverdue(context, 76)) {
			showpayPopup(context,76);
			return;
		}
		if (model.isTeacher() || model.isLeader()) {
			new LoginWebTask(UrlConst.LOGINURL,LoginWebTask.ATTENDANCE_TEACHER_WEB, context).execute(new String[]{model.getUsername(),model.getPassword()});
		}else {
			new LoginWebTask(UrlConst.LOGINURL,LoginWebTask.ATTENDANCE_PARENT_WEB,context).execute(new String[]{ model.getUsername(), model.getPassword() });
		}
		
	}
	
	
	private static void showUpdataDialog(final Context context,final String signal,String message) { 
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		// The install button starts the download of signal; the cancel listener is empty, so
		// cancel just closes the dialog.
		builer.setTitle(context.getResources().getString(R.string.notice_no_install)); 
		builer.setMessage(message);
		builer.setPositiveButton(context.getResources().getString(R.string.install), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downLoadNewsApk(context,signal);
			}
		});
		builer.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	
	/**
	 * 下载并安装第三方应用安装包
	 * 
	 * */
	private static void downLoadNewsApk(final Context context,final String urlPath) { 
		final ProgressDialog pdnews;
		pdnews = new ProgressDialog(context); 
		pdnews.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdnews.setMessage(context.getResources().getString(R.string.app_downloading));
		// The download needs mounted external storage; without it only a toast is shown and no
		// progress dialog appears.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { 
			pdnews.show(); 
			// Download and install run on a new thread, off the caller's thread; the progress
			// dialog is handed to DownLoadManager along with the URL.
			new Thread() {
				public void run() {
					try {
						File file = DownLoadManager.getFileFromServer(urlPath, pdnews);
						// Waits three seconds after the file is returned before asking the system
						// to install it.
						sleep(3000);
						installApk(file, context);
						// After the installer is started, a config file under jyxwconfig on
						// external storage is deleted if present, and only then is the progress
						// dialog closed.
						File f = new File(Environment.getExternalStorageDirectory().getPath()+"/jyxwconfig/jyxw.config");
						if (f.exists()) {
							f.delete();
						}
						pdnews.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			Toast.showShortToast(context, context.getResources().getString(R.string.find_no_sdcard));
		}
	}
	
	private static void installApk(File file,Context context )
	{
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK allows the start from a context that may not be an Activity, as
		// when called from the download thread.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The APK mime type makes the system package installer handle the file.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	public static boolean isPkgInstalled(Context context,String pkgName)
	{
		// A null or empty name is reported as not installed without querying PackageManager.
		if (pkgName == null || "".equals(pkgName)) {
			return false;
		}
		try
		{
			// getApplicationInfo throws NameNotFoundException for an unknown package, which is
			// caught and ends in false.
			ApplicationInfo packageInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
			if (packageInfo == null) {
				return false;
			}else {
				return true;
			}
			
		}catch (NameNotFoundException e){}
		return false;
	}
	
	public static void startToWebView(Context context, String url,String title)
	{
		// Defaults to no header.
		startToWebView(context, url, title,false);
	}
	
	public static void startToWebView(Context context, String url,String title,boolean isShowHeader)
	{
		
		// Every web page, not only score reports, is shown in SchoolScoreReport with the URL under
		// url; title is added only when non-empty and is_show_header only when true, so the
		// receiver sees no such extra in the other cases.
		Intent intent = new Intent(context, SchoolScoreReport.class);
		intent.putExtra("url", url);
		if (!TextUtils.isEmptyString(title)) {
			intent.putExtra("title", title);
		}
		if (isShowHeader) {
			intent.putExtra("is_show_header", isShowHeader);
		}
		context.startActivity(intent);
	}
}
