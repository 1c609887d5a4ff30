package cn.norrozo.rrt.enums;

/**
 * User roles with the codes the server uses (1 student, 2 parent, 3 teacher, 4 leader).
 */
public enum UserType {
	Student(1, "学生"), Parent(2, "家长"), Teacher(3, "老师"), Leader(4, "领导");

	private final int value;
	private final String name;

	UserType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	/** Name of the role with the given code, "" for an unknown code. */
	public static String getName(int value) {
		for (UserType type : values()) {
			if (type.value == value) {
				return type.name;
			}
		}
		return "";
	}
}
