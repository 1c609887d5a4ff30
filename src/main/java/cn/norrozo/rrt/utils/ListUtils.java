/*
 * Null-tolerant helpers for lists: emptiness checks, an equality test that treats null and empty
 * as the same, and deduplication that either keeps order or uses a set. Methods that build a
 * result return a new list, while addUnique changes the list it is given.
 */
package cn.norrozo.rrt.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListUtils {

    /**
     * 测试两个list是否相等。
     *
     * @param listTa
     * @param listTa1
     * @param <T>
     * @return
     */
    public static <T> boolean equals(List<T> listTa, List<T> listTa1) {
        // Null and an empty list count as equal, so equals(null, new ArrayList<>()) is true.
        if (isEmpty(listTa) && isEmpty(listTa1))
            return true;

        if (isEmpty(listTa) || isEmpty(listTa1))
            return false;

        if (listTa.size() != listTa1.size())
            return false;

        // After the emptiness and size checks, this compares elements in order using their equals.
        return listTa.equals(listTa1);
    }

    public static boolean isNotEmpty(List list) {
        return !isEmpty(list);
    }

    public static boolean isEmpty(List list) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 添加一个唯一元素至List中
     *
     * @param list
     * @param ta
     */
    public static <T> boolean addUnique(List<T> list, T ta) {
        // Uses a linear contains check based on equals, so adding n items one by one costs O(n²).
        // Returns whether the list changed.
        if (!list.contains(ta)) {
            list.add(ta);
            return true;
        }
        return false;
    }

    /**
     * 取出一个排重列表。
     *
     * @param list
     * @param <T>
     * @return
     */
    public static <T> List<T> unique(List<T> list) {
        // The HashSet drops the original order; use readUniqueByIds or addUnique when order
        // matters. A null list throws NullPointerException from the HashSet constructor.
        Set<T> set = new HashSet<>(list);
        return new ArrayList<>(set);
    }


    /**
     * Walks idList in order. For each element equal to one in dataList, it adds that dataList
     * instance (the first match) and skips duplicates. For example, data [a,b,c] with ids
     * [c,x,a,c] gives [c,a].
     */
    public static <T> List<T> readUniqueByIds(List<T> dataList, List<T> idList) {
        List<T> list = new ArrayList<>();
        for (T t : idList) {
            int index = dataList.indexOf(t);
            if (index >= 0 && !list.contains(t)) {
                 list.add(dataList.get(index));
            }
        }

        return list;
    }
}
