/*
 * Sorts group members by UserRole, then by first letter, treating "#" as a special letter. The
 * constructor argument picks one of two mirrored orders.
 */
package cn.norrozo.rrt.utils;

import cn.norrozo.rrt.data.bean.ContactGroupMemberModel;

import java.util.Comparator;

/**
 * Description: 排序
 */
public class PinyinComparator implements Comparator<ContactGroupMemberModel> {
    /**
     * With 0, the default, higher roles come first, letters ascend and "#" goes last. Any other
     * value puts lower roles first, sorts letters in descending order and puts "#" first.
     */
    int by = 0;

    public PinyinComparator() {
    }

    public PinyinComparator(int by) {
        this.by = by;
    }

    @Override
    public int compare(ContactGroupMemberModel entity1,
                       ContactGroupMemberModel entity2) {
        int result = -1;
        // The names are swapped: before holds entity2's letter and after holds entity1's. So
        // after.compareTo(before) sorts in ascending order, and before.compareTo(after) sorts in
        // descending order.
        String before = entity2.getFirstLetter();
        String after = entity1.getFirstLetter();
        if (by == 0) {
            if (entity1.UserRole > entity2.UserRole) {
                result = -1;
            } else if (entity1.UserRole < entity2.UserRole) {
                result = 1;

            } else {
                if ("#".equals(before) && "#".equals(after)) {
                    result = 0;
                } else if ("#".equals(before)) {
                    result = -1;
                } else if ("#".equals(after))
                    result = 1;
                else
                    result = after.compareTo(before);
            }
        } else {
            if (entity1.UserRole < entity2.UserRole) {
                result = -1;
            } else if (entity1.UserRole > entity2.UserRole) {
                result = 1;
            } else {
                if ("#".equals(before) && "#".equals(after)) {
                    result = 0;
                } else if ("#".equals(before)) {
                    result = 1;
                } else if ("#".equals(after))
                    result = -1;
                else {
                    result = before.compareTo(after);
                }
            }
        }
        return result;
    }
}
