/*
 * Card types for drawn students; the enum currently declares no constants.
 */
package cn.norrozo.rrt.enums;

/**
 * 抽取学生的卡片类型;
 */
public enum CardType {
	;
}
