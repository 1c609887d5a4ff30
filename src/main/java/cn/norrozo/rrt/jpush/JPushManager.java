/*
 * Defines string constants, each made of this class's fully qualified name, a dot and a suffix, so
 * the values are specific to this class; the private constructor prevents instances.
 */
package cn.norrozo.rrt.jpush;

public final class JPushManager{
	/**
	 * Taking the name from the class object keeps the prefix in step if the class is moved or
	 * renamed.
	 */
	private static final String className= JPushManager.class.getName();
	public static final String Action_Friend_Agree=className+".Action_Friend_Agree";
	public static final String Action_Friend_Request=className+".Action_Friend_Request";
	public static final String Action_Chat=className+".Action_Chat";
	public static final String Action_Chat_Group_Offline=className+".Action_Chat_Group_Offline";
	public static final String Action_Chat_Single_Offline=className+".Action_Chat_Single_Offline";
	public static final String Action_Resource=className+".Action_Resource";
	public static final String Action_School_News=className+".Action_School_News";
	public static final String Action_Pingan_Image=className+".Action_Pingan_Image";

	private JPushManager(){}
}
