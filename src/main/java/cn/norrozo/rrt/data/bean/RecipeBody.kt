/*
 * Groups a week's recipes as a week number plus its per-day entries.
 */
package cn.norrozo.rrt.data.bean

import java.util.ArrayList

class RecipeBody:LogItem(){
    var weekNum=0
    var items:ArrayList< RecipeForDay> = ArrayList()
}
