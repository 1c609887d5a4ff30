/*
 * Holds one chat group: its id, its name and a type code.
 */
package cn.norrozo.rrt.data.green;

/**
 * Entity mapped to table GROUPS.
 * A chat group; group_type 1 single chat, 2 school (system) group, 3 discussion, 4 notices.
 */
public class Groups {

    private String group_id;
    private String group_name;
    /**
     * One of the codes 1 to 4 listed above; as an int, an unset type reads 0.
     */
    private int group_type;

    public Groups() {
    }

    public Groups(String group_id, String group_name, int group_type) {
        this.group_id = group_id;
        this.group_name = group_name;
        this.group_type = group_type;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getGroup_type() {
        return group_type;
    }

    public void setGroup_type(int group_type) {
        this.group_type = group_type;
    }
}
