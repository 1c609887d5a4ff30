/*
 * One day's recipe entry: its weekday index and breakfast text.
 */
package cn.norrozo.rrt.data.bean

class RecipeForDay:LogItem(){
    var weekIndex=0
    var breakfast=""
}
