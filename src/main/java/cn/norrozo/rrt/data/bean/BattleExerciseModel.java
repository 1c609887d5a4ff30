/*
 * Declares an empty type with no fields or methods.
 */
package cn.norrozo.rrt.data.bean;

public class BattleExerciseModel {

}
