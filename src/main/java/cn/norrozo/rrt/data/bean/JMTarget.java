/*
 * Holds a group target with a name and user name. Identity rests on groupID alone, so the two
 * names play no part in equals or hashCode.
 */
package cn.norrozo.rrt.data.bean;

public class JMTarget extends LogItem{

    public long groupID;
    public String groupName;

    public String userName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JMTarget jmTarget = (JMTarget) o;

        return groupID == jmTarget.groupID;
    }

    @Override
    public int hashCode() {
        // XOR of the id's upper and lower 32 bits, matching equals, which also reads only groupID.
        return (int) (groupID ^ (groupID >>> 32));
    }
}
