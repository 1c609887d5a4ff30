/*
 * Represents one day of a weekly menu. The meals arrive as a JSON array string in breakfast.
 * parseMeals decodes that string into the meals list, and toPost encodes the list again for
 * sending. Equality and hashing use dayDate alone, so two entries for the same date collide in
 * sets and maps.
 */
package cn.norrozo.rrt.data.bean

import cn.norrozo.rrt.utils.JasonParsons

class DayRecipe : LogItem() {
    var rowId: Int = 0
    /**
     * 1，2，3，4，5，6
     */
    var weekIndex: Int = 0
    /**
     * 1，2，3，4，5
     */
    var weekNum: Int = 0
    var dayDate: String = ""

    /**
     * 下面是一组json
     */
    var breakfast: String = ""

    var meals: ArrayList<Meal> = arrayListOf()



    fun isEmpty(): Boolean {
        return !isNotEmpty()
    }

    /**
     * Returns true as soon as any meal reports non-empty. An empty meals list yields false, so
     * isEmpty then returns true.
     */
    fun isNotEmpty(): Boolean {
        var isNotEmpty = false
        for (m in meals) {
            if (!m.isEmpty()) {
                isNotEmpty = true
                break
            }
        }
        return isNotEmpty
    }

    /**
     * Fills only weekIndex and breakfast of the new RecipeForDay. Breakfast receives the meals
     * list serialised to JSON, the same form that parseMeals reads back.
     */
    fun toPost(): RecipeForDay {
        val recipeForPost = RecipeForDay()
        recipeForPost.weekIndex = weekIndex
        val mealsJson = JasonParsons.parseToString(meals)
        recipeForPost.breakfast = mealsJson
        return recipeForPost
    }

    /**
     * Decodes only when breakfast starts with "[" and otherwise leaves meals untouched. Parsed
     * meals are marked checked and appended, so a second call adds them again.
     */
    fun parseMeals() {
        if(breakfast.startsWith("[")) {
            val ms: List<Meal> = JasonParsons.parseToList(breakfast, Array<Meal>::class.java)
            for (e in ms) {
                e.checked = true
            }

            meals.addAll(ms)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DayRecipe

        if (dayDate != other.dayDate) return false

        return true
    }

    override fun hashCode(): Int {
        return dayDate.hashCode()
    }


}
