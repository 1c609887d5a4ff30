/*
 * Describes one contact or contact group, whose type is one of the PUBLIC, CLASS, FRIEND or
 * PARTENTS constants.
 */
package cn.norrozo.rrt.data.bean;

public class Contact {
	public static final int PUBLIC = 1;//公共
	public static final int CLASS = 2;//班级
	public static final int FRIEND = 3;//好友
	public static final int PARTENTS = 9;//班级家长
	public String avatarImgUrl; //头像
	public String nickName;//昵称
	public long contactId;//ID(班级id)
    public int type;//类型(1为公共分组，2为班级分组，3为好友分组)
	public String firstLetter; //首字母
	
	/**
	 * Copies each of the five fields into a new Contact without calling super.clone; the strings
	 * are shared, not duplicated.
	 */
	@Override
	public Contact clone() {
		Contact contact = new Contact();
		contact.avatarImgUrl= this.avatarImgUrl;
		contact.nickName = this.nickName;
		contact.contactId = this.contactId;
		contact.type = this.type;
		contact.firstLetter = this.firstLetter;
		return contact;
	}
}
