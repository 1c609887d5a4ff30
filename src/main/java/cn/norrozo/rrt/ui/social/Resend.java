/*
 * Serializable content of an earlier record to post again, passed to the compose screen as the
 * intent's "resend" extra.
 */
package cn.norrozo.rrt.ui.social;

import cn.norrozo.rrt.data.bean.ForWardLogVM;

import java.io.Serializable;
import java.util.List;

public class Resend implements Serializable {
    public long recordId;
    public boolean fromEducation;
    public String content;
    public String title;
    public String htmlText;
    public List<String> images;
    public ForWardLogVM forWardLogVM;
}
