/*
 * Maps each battle mode to a display name and an int code from 1 to 3; getName(int) turns a code
 * back into its name.
 */
package cn.norrozo.rrt.enums;

/**
 * 邦战类型;
 * 
 */
public enum BattleType {
	GLOBLE("globle", 1), ROOM("rom", 2), SCHOOL("school", 3);
	private String name;
	private int type;

	BattleType(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Scans the constants in declaration order and returns null for an unknown code; for example,
	 * getName(2) returns "rom".
	 */
	public static String getName(int type) {
		for (BattleType c : BattleType.values()) {
			if (c.getType() == type) {
				return c.name;
			}
		}
		return null;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
