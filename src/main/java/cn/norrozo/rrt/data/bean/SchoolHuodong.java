package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * A school activity with its sign-up deadline (yuYueEndDate) and the users who joined.
 */
public class SchoolHuodong extends LogItem {
    public long activitiesId;
    public String activitiesName;
    public String activitiesIntroduction;
    public String activitiesContent;
    public String beginDate;
    public String endDate;
    public String yuYueEndDate;
    public int actorCount;
    public List<SchoolActivityUser> actors;
}
