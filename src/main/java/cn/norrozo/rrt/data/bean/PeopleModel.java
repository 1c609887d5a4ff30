/*
 * Serializable holder of one friend; username is the only field read back, and AtOtherAdapter
 * shows it as the row text.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * A friend who can be mentioned with @.
 */
public class PeopleModel implements Serializable {
    /**
     * Id, face and roles are stored through setters but have no getters here.
     */
    private long userid;
    private String username;
    private String userface;
    private String roles;

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }
}
