package cn.norrozo.rrt.enums;

/**
 * Result flags the battle server sends (0 means no result yet).
 */
public enum BattleResultType {
	SUBMIT_FAILURE(-1), BATTLE_SUCCESS(1), BATTLE_FAILURE(2);

	private final int value;

	BattleResultType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
