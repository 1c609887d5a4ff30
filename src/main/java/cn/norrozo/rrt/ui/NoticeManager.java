/*
 * Same pattern of constants prefixed with this class's qualified name, so they differ from the
 * like-named JPushManager constants even where the suffixes match.
 */
package cn.norrozo.rrt.ui;

public final class NoticeManager{
	private static final String className= NoticeManager.class.getName();
	public static final String Action_Friend_Agree=className+".Action_Friend_Agree";
	public static final String Action_Friend_Request=className+".Action_Friend_Request";
	public static final String Action_Chat=className+".Action_Chat";
	public static final String Action_School_News=className+".Action_School_News";

	private NoticeManager(){}
}
