/*
 * Describes one paid business item inside a service package, keeping its Price as text rather than
 * a number.
 */
package cn.norrozo.rrt.data.bean.pay;

import java.io.Serializable;

public class PayBusinessModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String BusinessId;
    public String BusinessName;
    public String Price;
    public String Remark;
    public String Logo;
    public String AppName;
    public String AppId;

}
