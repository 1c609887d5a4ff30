/*
 * Battle message kinds, each pairing a text with an int code from 0 to 17. Some texts are Chinese
 * user-facing messages and others are tag-like names. getName(int) turns a code back into its
 * text.
 */
package cn.norrozo.rrt.enums;

/**
 * 邦战的消息类型;
 * 
 */
public enum BettalMessageType {
	LOGIN("Login", 0), MATCH_KEY("Match_Key", 1), MATCH_OWN("自己", 2), MATCH_BATTLING("该密室已经在对战中!", 3), MATCH_FAILURE(
			"对战创建失败，请重试!", 4), MATCH_SUCCESS("密室匹配成功", 5), BATTLE_CONNECTION("Battle_Connection", 6), BATTLE_ANSWER(
			"Battle_Answer", 7), BATTLE_PROPERTY("Battle_Property ", 8), BATTLE_RESULT("Battle_Result", 9), BATTLE_FINISH(
			"Battle_Finish", 10), BATTLE_GLOBLE("Battle_Globle", 11), BATTLE_SCHOOL("Battle_School", 12), BATTLE_ESCAPE(
			"对方已掉线或逃跑,你已经胜利了!", 13), BATTLE_EMPTY("未匹配到对手,请稍后再试", 14), BATTLE_ACCEPT("接受挑战", 15),

	BATTLE_REFUSE("拒绝挑战", 16), BATTLE_DROPPED("已经掉线啦", 17);
	private String name;
	private int value;

	BettalMessageType(String name, int value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Returns the first constant whose value matches, or null for any code outside 0 to 17; for
	 * example, getName(13) gives the BATTLE_ESCAPE text.
	 */
	public static String getName(int value) {
		for (BettalMessageType c : BettalMessageType.values()) {
			if (c.getValue() == value) {
				return c.name;
			}
		}
		return null;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Setters change the shared enum constant itself, so every later getName lookup in the process
	 * sees the new value.
	 */
	public void setValue(int value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
