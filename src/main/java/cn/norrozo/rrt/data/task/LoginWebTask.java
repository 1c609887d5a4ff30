/*
 * Maps a page-type number to a web URL and opens it in WebActivity, or in ShareWebActivity for the
 * education news page. The user's token goes into the intent as a cookie string. doInBackground
 * does no network work and only captures a class id. All navigation happens in onPostExecute on
 * the UI thread. Types with no case of their own, including OTHER, open loadUrl.
 */
package cn.norrozo.rrt.data.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.ShareWebActivity;
import cn.norrozo.rrt.ui.desk.WebActivity;

import org.apache.mina.util.Base64;

/**
 * 集团 web 跳转 网页的判断
 */
public class LoginWebTask extends AsyncTask<String, Void, String> {

	/**
	 * 老师系统绩效考核
	 */
	public static int SYSTEM_SCORE_TEACHER = 10;
	/**
	 * 家长系统绩效考核
	 */
	public static int SYSTEM_SCORE_PARENT = 11;
	/**
	 * 老师考勤
	 */
	public static int ATTENDANCE_TEACHER_WEB = 13;
	/**
	 * 家长考勤
	 */
	public static int ATTENDANCE_PARENT_WEB = 14;

	/**
	 * 选修课程老师
	 */
	public static int ELECTIVE_COURSE_TEACHER = 15;
	/**
	 * 选修课程家长
	 */
	public static int ELECTIVE_COURSE_PARENT = 16;

	/**
	 * 查看消费信息老师
	 */
	public static int CONSUMPTON_INFO_TEACHER = 17;
	/**
	 * 查看消费信息家长
	 */
	public static int CONSUMPTION_INFO_PARENT = 18;

	/**
	 * 家长作业课程
	 */
	public static int CURRICULUM_PARENT = 19;

	/**
	 * 老师作业课程
	 */
	public static int CURRICULUM_TEACHER = 20;

	/**
	 * 老师对学生评价
	 */
	public static int STUDENT_EVALUATE_TEACHER = 21;

	/**
	 * 家长对老师评价
	 */
	public static int STUDENT_EVALUATE_PARENT = 22;

	/**
	 * 老师对家长评价
	 */
	public static int STUDENT_EVALUATE_TO_TEACHER = 23;

	/**
	 * 教育资讯
	 */
	public static int EDUCATION_INFO = 24;
	/**
	 * 新建班级群
	 */
	public static int CLASS_CREATE = 25;
	/**
	 * 查找班级群
	 */
	public static int CLASS_JOIN = 26;
	/**
	 * 班级群详情
	 */
	public static int CLASS_MANAGER = 27;
	/**
	 * 添加班级群人员
	 */
	public static int CLASS_ADD = 28;

	/**
	 * 其他
	 */
	public static int OTHER = 0;

	/**
	 * Opened for OTHER and any type without its own case; the three-argument constructor leaves it
	 * null.
	 */
	private String loadUrl;
	/**
	 * One of the page-type constants: 10 to 28 with 12 unused, or 0 for OTHER.
	 */
	private int type;
	private Context context;
	/**
	 * Set only for CLASS_MANAGER and CLASS_ADD when exactly three params are given. If it stays
	 * null, string concatenation appends the text null to the class URL.
	 */
	private String classId;

	public LoginWebTask(String url, int type, Context context) {
		this.type = type;
		this.context = context;
	}

	public LoginWebTask(String url, String loadUrl, int type, Context context) {
		this.loadUrl = loadUrl;
		this.type = type;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(String... params) {
		// Only params[2] is read; the first two params are not used.
		if ((type == CLASS_MANAGER || type == CLASS_ADD) && params.length == 3) {
			classId = params[2];
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Each type maps to one URL constant. The cases that pass true ask WebActivity to show its
		// header.
		if (type == SYSTEM_SCORE_TEACHER) {
			startWebActivity(UrlConst.SYSTEM_SCORE_TEACHER);

		} else if (type == SYSTEM_SCORE_PARENT) {
			startWebActivity(UrlConst.SYSTEM_SCORE_PARENT);

		} else if (type == ATTENDANCE_TEACHER_WEB) {
			startWebActivity(UrlConst.ATTENDANCE_TEACHER_WEB);

		} else if (type == ATTENDANCE_PARENT_WEB) {
			startWebActivity(UrlConst.ATTENDANCE_PARENT_WEB);

		} else if (type == ELECTIVE_COURSE_TEACHER) {
			startWebActivity(UrlConst.ELECTIVE_COURSE_TEACHER);

		} else if (type == ELECTIVE_COURSE_PARENT) {
			startWebActivity(UrlConst.ELECTIVE_COURSE_PARENT);

		} else if (type == CONSUMPTON_INFO_TEACHER) {
			startWebActivity(UrlConst.CONSUMPTON_INFO_TEACHER, true);

		} else if (type == CONSUMPTION_INFO_PARENT) {
			startWebActivity(UrlConst.CONSUMPTION_INFO_PARENT, true);

		} else if (type == CURRICULUM_PARENT) {
			startWebActivity(UrlConst.CURRICULUM_PARENT);

		} else if (type == CURRICULUM_TEACHER) {
			// For the teacher homework page, the user's id is Base64-encoded and appended to the
			// URL; for example, id 123 becomes MTIz.
			Base64 base64 = new Base64();
			byte[] code = base64.encode((MyApplication.getInstance().getCurrentUser().getId() + "").getBytes());
			String c = new String(code);
			startWebActivity(UrlConst.CURRICULUM_TEACHER + c);

		} else if (type == STUDENT_EVALUATE_PARENT) {
			startWebActivity(UrlConst.STUDENT_EVALUATE_PARENT);
		} else if (type == STUDENT_EVALUATE_TEACHER) {
			startWebActivity(UrlConst.STUDENT_EVALUATE_TEACHER, true);
		} else if (type == STUDENT_EVALUATE_TO_TEACHER) {
			startWebActivity(UrlConst.STUDENT_EVALUATE_TO_TEACHER);
		} else if (type == EDUCATION_INFO) {
			String url = UrlConst.Education_Info;
			// The IsHideHeader=1 query is added, and the page opens in ShareWebActivity with a
			// fixed title and is_show_header set to false.
			url = url + "?IsHideHeader=1";
			String titile = "教育资讯";
			shareWeb(titile, url);
		} else if (type == CLASS_CREATE) {
			startWebActivity(UrlConst.Class_Create, true);
		} else if (type == CLASS_JOIN) {
			startWebActivity(UrlConst.Class_Search, true);
		} else if (type == CLASS_MANAGER) {
			startWebActivity(UrlConst.Class_Manager + classId);
		} else if (type == CLASS_ADD) {
			startWebActivity(UrlConst.Class_Invatation + classId);
		} else {
			startWebActivity(loadUrl);
		}
	}

	/**
	 * Opens the page without adding the header extra.
	 */
	public void startWebActivity(String url) {
		startWebActivity(url, false);
	}

	private void shareWeb(String titile, String url) {
		Intent intent = new Intent(context, ShareWebActivity.class);
		// NEW_TASK lets startActivity work even when the context is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		setCookie(intent);
		intent.putExtra("url", url);
		intent.putExtra("share_title", titile);
		intent.putExtra("is_show_header", false);
		context.startActivity(intent);
	}

	public void startWebActivity(String url, boolean isShowHeader) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		setCookie(intent);
		intent.putExtra("url", url);
		// The extra is added only when true, so the receiver finds it absent rather than false.
		if (isShowHeader) {
			intent.putExtra("is_show_header", isShowHeader);
		}
		context.startActivity(intent);
	}

	/**
	 * Builds a cookie string from userinfo_v1 set to the current user's token, with a domain and
	 * path /, and puts it in the cook1 extra. A current user must be set.
	 */
	public void setCookie(Intent intent) {
		String cook1 = "";
		if (TextUtils.isEmpty(cook1)) {
			cook1 = "userinfo_v1=" + MyApplication.getInstance().getCurrentUser().getToken() + ";domain=.portal.example;path=/";
		}
		intent.putExtra("cook1", cook1);
	}
}
