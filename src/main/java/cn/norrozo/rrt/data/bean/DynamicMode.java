/*
 * Records one of three module tags. Each setter returns this, so calls can be chained, as in new
 * DynamicMode().setClassMode().
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class DynamicMode implements Serializable {
    private String mode; // 模块标志,有三种标记以标识不同的模块;

    public DynamicMode setUserMode() {
        this.mode = "Personer";
        return this;
    }

    public DynamicMode setClassMode() {
        this.mode = "Class";
        return this;
    }

    public DynamicMode setSchoolMode() {
        this.mode = "School";
        return this;
    }

    public boolean isUserMode() {
        // mode starts null, so calling any check before a setter throws NullPointerException.
        return mode.equals("Personer");
    }

    public boolean isClassMode() {
        return mode.equals("Class");
    }

    public boolean isSchoolMode() {
        return mode.equals("School");
    }
}
