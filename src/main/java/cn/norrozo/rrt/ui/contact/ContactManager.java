/*
 * Holds contact-list constants: an update action name built from the class name, and a digits-only
 * id check.
 */
package cn.norrozo.rrt.ui.contact;

/**
 * 通讯录相关操作
 */
public final class ContactManager {

	/**
	 * 本类名
	 */
	private static final String className = ContactManager.class.getName();
	/**
	 * 列表数据更新
	 */
	public static final String Action_Update = className + ".Action_Update";

	private ContactManager() {
	}

	/**
	 * 是否个人消息
	 *
	 * @param aite
	 */
	public static boolean isSingle(String aite)
	{
		// Only all-digit strings such as "12345" match.
		return aite.matches("\\d+");
	}

}
