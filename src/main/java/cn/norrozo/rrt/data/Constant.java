/*
 * Looks up numeric feature ids by the role of the signed-in user, and also holds groups of fixed
 * ids and cache keys. Most role getters read MyApplication's current user and test isStudent, then
 * isParent, then fall back to the teacher set. A few test in another order or return 0 when no
 * role matches, and getPublishMessageId reads no user at all. Every getter that reads the user
 * calls methods on it without a null check, so a user must be signed in. The ids come from the
 * three private BigData classes, which only these getters can reach. AppIds, ChargingSystem and
 * MainInfoCache are public constants that callers read directly.
 */
package cn.norrozo.rrt.data;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.MyApplication;

public class Constant {

	/**
	 * A student gets 78, a parent 62, and anyone else the teacher query id 48. A user who is both
	 * student and parent gets 78, because isStudent is tested first.
	 */
	public static final int getScoreId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.SCORE;
		else if (userModel.isParent())
			return BigData_Parent.SCORE;
		else
			return BigData_Teacher.QUERY_SCORE;

	}

	/**
	 * Student 79, parent 63, otherwise 47.
	 */
	public static final int getAttendanceId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.ATTENDANCE;
		else if (userModel.isParent())
			return BigData_Parent.ATTENDANCE;
		else
			return BigData_Teacher.ATTENDANCE;

	}
	
	/**
	 * Student 76, parent 60, otherwise 43.
	 */
	public static final int getPersonalInfoId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.PERSONAL_INFO;
		else if (userModel.isParent())
			return BigData_Parent.PERSONAL_INFO;
		else
			return BigData_Teacher.PERSONAL_INFO;

	}
	/**
	 * Student 77, parent 61, otherwise 44.
	 */
	public static final int getJifenId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.JIFEN;
		else if (userModel.isParent())
			return BigData_Parent.JIFEN;
		else
			return BigData_Teacher.JIFEN;

	}
	/**
	 * Student 82, parent 66, otherwise 49.
	 */
	public static final int getHomeshoolMessageId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.HOMESHOOL_MESSAGE;
		else if (userModel.isParent())
			return BigData_Parent.HOMESHOOL_MESSAGE;
		else
			return BigData_Teacher.HOMESHOOL_MESSAGE;

	}

	/**
	 * Student 83, parent 67, otherwise 50.
	 */
	public static final int getEducationInfoId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.EDUCATION_INFO;
		else if (userModel.isParent())
			return BigData_Parent.EDUCATION_INFO;
		else
			return BigData_Teacher.EDUCATION_INFO;

	}
	/**
	 * Student 85, parent 69, otherwise 53.
	 */
	public static final int getClassDynamicId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.CLASS_DYNAMIC;
		else if (userModel.isParent())
			return BigData_Parent.CLASS_DYNAMIC;
		else
			return BigData_Teacher.CLASS_DYNAMIC;

	}
	/**
	 * Student 84, parent 68, otherwise 51.
	 */
	public static final int getCommunicatyDynamicId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.COMMUNICATY_DYNAMIC;
		else if (userModel.isParent())
			return BigData_Parent.COMMUNICATY_DYNAMIC;
		else
			return BigData_Teacher.COMMUNICATY_DYNAMIC;

	}
	/**
	 * Student 86, parent 70, otherwise 54.
	 */
	public static final int getCahtId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.CHAT;
		else if (userModel.isParent())
			return BigData_Parent.CHAT;
		else
			return BigData_Teacher.CHAT;

	}
	/**
	 * Student 89, parent 73, otherwise 57.
	 */
	public static final int getMyclassId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.MYCLASS;
		else if (userModel.isParent())
			return BigData_Parent.MYCLASS;
		else
			return BigData_Teacher.MYCLASS;
		
	}
	/**
	 * Student 88, parent 72, otherwise 56.
	 */
	public static final int getFriendCircleId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.FRIEND_CIRCLE;
		else if (userModel.isParent())
			return BigData_Parent.FRIEND_CIRCLE;
		else
			return BigData_Teacher.FRIEND_CIRCLE;

	}
	/**
	 * Student 90, parent 74, otherwise 58.
	 */
	public static final int getJifenStoreId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.JIFEN_STORE;
		else if (userModel.isParent())
			return BigData_Parent.JIFEN_STORE;
		else
			return BigData_Teacher.JIFEN_STORE;

	}
	/**
	 * Student 91, parent 75, otherwise 59.
	 */
	public static final int getJifenActivityId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.JIFEN_ACTIVITY;
		else if (userModel.isParent())
			return BigData_Parent.JIFEN_ACTIVITY;
		else
			return BigData_Teacher.JIFEN_ACTIVITY;
		
	}
	/**
	 * Student 87, parent 71, otherwise 55.
	 */
	public static final int getContactId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent())
			return BigData_Student.CONTACT;
		else if (userModel.isParent())
			return BigData_Parent.CONTACT;
		else
			return BigData_Teacher.CONTACT;
		
	}
	/**
	 * Only a user who is a parent and not a student gets the parent id 153. Students, teachers and
	 * anyone else get the student id 152, since the teacher set has no final-score entry.
	 */
	public static final int getFinalScoreReportId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (!userModel.isStudent() && userModel.isParent()) {
			return BigData_Parent.FIANLE_SCORE_REPORT;
		} else {
			return BigData_Student.FIANLE_SCORE_REPORT;
		}
	}
	
	/**
	 * Teachers and users matching no role both get 158, so the isTeacher branch and the final
	 * return give the same value. Students get 151 and parents 155.
	 */
	public static final int getConsumerInfoId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent()) {
			return BigData_Student.CONSUMER_INFOMATION;
		} else if (userModel.isParent()) {
			return BigData_Parent.CONSUMER_INFOMATION;
		} else if (userModel.isTeacher()) {
			return BigData_Teacher.CONSUMER_INFOMATION;
		}
		return BigData_Teacher.CONSUMER_INFOMATION;
	}
	
	/**
	 * Checks run student, parent, teacher and return 80, 154 or 157. A user matching none of the
	 * three gets 0.
	 */
	public static final int getElectiveCourseId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent()) {
			return BigData_Student.ELECTIVE_COURSE;
		} else if (userModel.isParent()) {
			return BigData_Parent.ELECTIVE_COURSE;
		} else if (userModel.isTeacher()) {
			return BigData_Teacher.ELECTIVE_COURSE;
		}
		return 0;
	}
	
	/**
	 * Only students (81) and parents (65) have a curriculum id. Everyone else, teachers included,
	 * gets 0.
	 */
	public static final int getCurriculumId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isStudent()) {
			return BigData_Student.CURRICULUM;
		} else if (userModel.isParent()) {
			return BigData_Parent.CURRICULUM;
		}
		return 0;
	}

	/**
	 * Does not depend on the user: it always returns the teacher id 45, the only publish-message
	 * entry in any set.
	 */
	public static final int getPublishMessageId() {
		return BigData_Teacher.PUBLISH_MESSAGE;
	}

	/**
	 * Tests isTeacher first, unlike the other getters, so a user who is both teacher and parent
	 * gets 46 rather than 64. A user who is neither, such as a plain student, gets 0.
	 */
	public static final int getDianDIanId() {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if (userModel.isTeacher()) {
			return BigData_Teacher.DIANDIAN;
		} else if (userModel.isParent()) {
			return BigData_Parent.DIANDIAN;
		}
		return 0;
	}

	/**
	 * Fixed application ids that do not depend on the user's role.
	 */
	public class AppIds {

		/**
		 * Id 4, read directly by callers like the other AppIds fields.
		 */
		public static final int productId = 4;

		// 班级通知
		public static final int classNoticeId = 25;

		// 热议话题
		public static final int hotTopicId = 20;

		// 群思英语
		public static final int qisuEnglishId = 26;

		public static final int lovaRemenberWordsId = 28;

		public static final int digitalLibraryId = 29;

		public static final int videoTeacherId = 31;

		public static final int newUserActivation =39;

		public static final int parentschool =147;

		/**
		 * 149 is separate from the role-specific elective course ids 80, 154 and 157 that
		 * getElectiveCourseId returns.
		 */
		public static final int electivecourse = 149;

		/**
		 * Same number, 150, as ChargingSystem.FINAL_NOTICE_PARENT.
		 */
		public static final int schoolfinalnotice=150;

		/**
		 * 167 is the highest AppIds value. UrlPrefix builds its supersholar URLs from a fixed
		 * label rather than from this id.
		 */
		public static final int  supersholar=167;

	}

	/**
	 * Ids of paid features. Some numbers here also occur in other groups (76 is
	 * BigData_Student.PERSONAL_INFO and 75 is BigData_Parent.JIFEN_ACTIVITY), so an id alone does
	 * not show which group it came from.
	 */
	public class ChargingSystem {
		/** 数字图书馆 **/
		public static final int DIGITAL_LIBRARY = 104;
		/** 背单词 **/
		public static final int REMENBER_WORDS = 105;
		/** 名师视频 **/
		public static final int TEACHER_VIDEO = 108;
		/** 家校消息 **/
		public static final int HOME_SCHOOL_MESSAGE = 109;

		// 优分析父接口付费版
		public static final int PERFORMANCE_ANALYSIS = 75;

		// 考勤父接口付费版
		public static final int ATTENDANCE = 76;

		/** 学校消费信息--父接口付费版 **/
		public static final int CONSUMPTION_INFO = 130;
		/**
		 * 终版通知--父接口付费版
		 */
		public static final int FINAL_NOTICE_PARENT = 150;

	}


	/**
	 * 主页接口缓存信息的字段
	 */
	public class MainInfoCache {

		/** 教育资讯 */
		public static final String EDUCATIONINFO = "EducationInfo";

		/** 社区动态 */
		public static final String COMMUNICATYDYNAMIC = "CommunicatyDynamic";

		/** 班级动态 */
		public static final String CLASSDYNAMIC = "ClassDynamic";

		/** 家校链接 */
		public static final String HOMESHOOL = "HomeSchool";

		/** 精品推荐 */
		public static final String RECOMMEND = "Recommend";

		/** 教育资讯 */
		public static final String CODE_EDUCATIONINFO = "1";

		/** 社区动态 */
		public static final String CODE_COMMUNICATYDYNAMIC = "2";

		/** 班级动态 */
		public static final String CODE_CLASSDYNAMIC = "3";

		/** 家校链接 */
		public static final String CODE_HOMESHOOL = "0";

		/** 精品推荐 */
		public static final String CODE_RECOMMEND = "4";

	}

	/**
	 * Teacher ids are private, so only Constant's getters read them. This set has no curriculum or
	 * final-score entry, and it is the only set with PUBLISH_MESSAGE.
	 */
	public class BigData_Teacher {
		
		/**
		 * 查分数
		 */
		private static final int QUERY_SCORE = 48;

		/**
		 * 个人信息
		 */
		private static final int PERSONAL_INFO = 43;

		/**
		 * 积分管理
		 */
		private static final int JIFEN = 44;

		/**
		 * 考勤安全
		 */
		private static final int ATTENDANCE = 47;

		/**
		 * 发消息
		 */
		private static final int PUBLISH_MESSAGE = 45;

		/**
		 * 家校消息
		 */
		private static final int HOMESHOOL_MESSAGE = 49;

		/**
		 * 教育资讯
		 */
		private static final int EDUCATION_INFO = 50;
		
		/**
		 * 沟通动态
		 */
		private static final int COMMUNICATY_DYNAMIC = 51;

		/**
		 * 点点
		 */
		private static final int DIANDIAN = 46;
		
		/**
		 * 班级动态
		 */
		private static final int CLASS_DYNAMIC = 53;

		/**
		 * 聊天
		 */
		private static final int CHAT = 54;

		/**
		 * 通讯录
		 */
		private static final int CONTACT = 55;
		
		
		/**
		 * 朋友圈
		 */
		private static final int FRIEND_CIRCLE = 56;

		/**
		 * 我的班级
		 */
		private static final int MYCLASS = 57;
		
		/**
		 * 积分商城
		 */
		private static final int JIFEN_STORE = 58;
		
		/**
		 * 积分活动
		 */
		private static final int JIFEN_ACTIVITY = 59;
		/**
		 * 教师消费信息
		 */
		private static final int CONSUMER_INFOMATION=158;
		
		
		/**
		 * 教师精品课
		 */
		private static final int ELECTIVE_COURSE = 157;

	}

	/**
	 * Student ids, also private. This set lacks DIANDIAN, which is why getDianDIanId returns 0 for
	 * a student who is not also a teacher or parent.
	 */
	public class BigData_Student {
		
		

		/**
		 * 查分数
		 */
		private static final int SCORE = 78;

		/**
		 * 个人信息
		 */
		private static final int PERSONAL_INFO = 76;

		/**
		 * 积分管理
		 */
		private static final int JIFEN = 77;

		/**
		 * 考勤安全
		 */
		private static final int ATTENDANCE = 79;

		/**
		 * 家校消息
		 */
		private static final int HOMESHOOL_MESSAGE = 82;

		/**
		 * 教育资讯
		 */
		private static final int EDUCATION_INFO = 83;

		/**
		 * 课表
		 */
		private static final int CURRICULUM=81;
		
		/**
		 * 沟通动态
		 */
		private static final int COMMUNICATY_DYNAMIC = 84;
		
		/**
		 * 班级动态
		 */
		private static final int CLASS_DYNAMIC = 85;

		/**
		 * 聊天
		 */
		private static final int CHAT = 86;

		/**
		 * 通讯录
		 */
		private static final int CONTACT = 87;
		
		/**
		 * 朋友圈
		 */
		private static final int FRIEND_CIRCLE = 88;

		/**
		 * 我的班级
		 */
		private static final int MYCLASS = 89;
		
		/**
		 * 积分商城
		 */
		private static final int JIFEN_STORE = 90;
		
		/**
		 * 积分活动
		 */
		private static final int JIFEN_ACTIVITY = 91;
		
		/**
		 * 精品课
		 */
		private static final int ELECTIVE_COURSE = 80;
		/**
		 * 终版成绩
		 */
        private static final int FIANLE_SCORE_REPORT = 152;
		
		/**
		 * 学生消费信息
		 */
		private static final int CONSUMER_INFOMATION = 151;
	}
	
	/**
	 * Parent ids, private like the others. Apart from the teacher set, this is the only set with
	 * DIANDIAN, and it has no publish-message entry.
	 */
	public class BigData_Parent {

		/**
		 * 查分数
		 */
		private static final int SCORE = 62;

		/**
		 * 个人信息
		 */
		private static final int PERSONAL_INFO = 60;

		/**
		 * 积分管理
		 */
		private static final int JIFEN = 61;

		/**
		 * 考勤安全
		 */
		private static final int ATTENDANCE = 63;

		/**
		 * 点点
		 */
		private static final int DIANDIAN = 64;

		/**
		 * 课表
		 */
		private static final int CURRICULUM=65;
		/**
		 * 家校消息
		 */
		private static final int HOMESHOOL_MESSAGE = 66;

		/**
		 * 教育资讯
		 */
		private static final int EDUCATION_INFO = 67;
		
		/**
		 * 沟通动态
		 */
		private static final int COMMUNICATY_DYNAMIC = 68;
		
		/**
		 * 班级动态
		 */
		private static final int CLASS_DYNAMIC = 69;

		/**
		 * 聊天
		 */
		private static final int CHAT = 70;

		/**
		 * 通讯录
		 */
		private static final int CONTACT = 71;
		
		/**
		 * 朋友圈
		 */
		private static final int FRIEND_CIRCLE = 72;

		/**
		 * 我的班级
		 */
		private static final int MYCLASS = 73;
		
		/**
		 * 积分商城
		 */
		private static final int JIFEN_STORE = 74;
		
		/**
		 * 积分活动
		 */
		private static final int JIFEN_ACTIVITY = 75;
		/**
		 * 精品课
		 */
		private static final int ELECTIVE_COURSE = 154;
		/**
		 * 终版成绩
		 */
        private static final int FIANLE_SCORE_REPORT = 153;

		/**
		 * 学生消费信息
		 */
		private static final int CONSUMER_INFOMATION = 155;
	}
}
