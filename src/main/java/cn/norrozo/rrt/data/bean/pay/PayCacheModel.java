/*
 * Holds one order that is being paid, with its numeric order id, status code, package name, a
 * separate string cash order id and the amount. Each field has a plain getter and setter, except
 * that id is only read and cash is only written here.
 */
package cn.norrozo.rrt.data.bean.pay;

import java.io.Serializable;

/**
 * An order kept on the device while it is paid (xUtils DbUtils row).
 */
public class PayCacheModel implements Serializable {
    private int id;
    private long orderId;
    private int orderStatus;
    private String packageName;
    /**
     * A string id kept beside the numeric orderId; the two are set independently.
     */
    private String cashOrderId;
    private Double cash;

    public int getId() {
        return id;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCashOrderId() {
        return cashOrderId;
    }

    public void setCashOrderId(String cashOrderId) {
        this.cashOrderId = cashOrderId;
    }

    public void setCash(Double cash) {
        this.cash = cash;
    }
}
