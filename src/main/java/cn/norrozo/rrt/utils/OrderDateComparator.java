/*
 * Sorts orders so that status 0 comes before every other status. Within each group the later date
 * comes first, with DateUtil.formatStringToDateLong turning the date strings into comparable
 * numbers.
 */
package cn.norrozo.rrt.utils;

import cn.norrozo.rrt.data.bean.OrderModel;

import java.util.Comparator;

/**
 * Description: 排序
 */
public class OrderDateComparator implements Comparator<OrderModel> {

    private final int PAY_WAIT = 1;

    private final int PAY_COMPLETE = 2;

    @Override
    public int compare(OrderModel preData, OrderModel sufData) {
        // The starting -1 is what remains when both orders are in the same group and the first
        // date is later, which gives newest-first order.
        int result = -1;
        int preHead = preData.getStatus() == 0 ? 1 : 2;
        int sufHead = sufData.getStatus() == 0 ? 1 : 2;
        if (preHead < sufHead) {
            result = -1;
        } else if (preHead > sufHead) {
            result = 1;
        } else {
            long beforeTime = DateUtil.formatStringToDateLong(preData.getDate());
            long afterTime = DateUtil.formatStringToDateLong(sufData.getDate());
            if (beforeTime < afterTime) {
                result = 1;
            } else if (beforeTime == afterTime) {
                result = 0;
            }
        }

        return result;
    }
}
