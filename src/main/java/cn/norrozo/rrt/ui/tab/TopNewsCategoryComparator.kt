/*
 * Orders TopNews in ascending categoryId, so ids 3 and 5 compare as -1 and equal ids compare as 0.
 */
package cn.norrozo.rrt.ui.tab

import cn.norrozo.rrt.data.bean.TopNews

object TopNewsCategoryComparator : Comparator<TopNews> {
    override fun compare(o1: TopNews, o2: TopNews): Int {
        val cd1 = o1.categoryId
        val cd2 = o2.categoryId
        return if (cd1 < cd2) -1 else if (cd1 == cd2) 0 else 1
    }
}
