package cn.norrozo.rrt.enums;

/**
 * Which students of a class a notice goes to: all, boarders, or day students.
 */
public enum StudentType {
	DEFAULT(0, "全部学生"), BOARDER(1, "住校生"), DAY(2, "走读生");

	private final int value;
	private final String name;

	StudentType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
}
