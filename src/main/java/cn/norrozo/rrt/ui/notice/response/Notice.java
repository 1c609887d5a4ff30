/*
 * Holds a notice-list response: data carries the NoticeItem list plus a total of new feedback.
 * ReceiveWrap carries a bare item list, and Response gathers User entries under one group with a
 * count of new responses. Every inner class is non-static, so creating one needs an enclosing
 * Notice instance.
 */
package cn.norrozo.rrt.ui.notice.response;

import cn.norrozo.rrt.data.bean.HttpResponse;

import java.io.Serializable;
import java.util.List;

public class Notice extends HttpResponse {
    final static String className = Notice.class.getName();
    /**
     * Fully qualified class name with ".Key" appended, so the string cannot clash with a key built
     * the same way from another class.
     */
    public final static String Key = className + ".Key";


    public Data data;


    public class Data implements Serializable {

        public int newFeedbackTotalCount;
        public List<NoticeItem> list;
    }

    public class ReceiveWrap extends HttpResponse {
        public List<NoticeItem> data;
    }

    //group response
    public class User implements Serializable {
        public long userId;
        public String name;
        public boolean activated;
        public boolean response;

        public User() {
        }

        /**
         * Sets all four fields at once; the no-argument constructor leaves them at zero, null and
         * false.
         */
        public User(long userId, String name, boolean activated, boolean response) {
            this.userId = userId;
            this.name = name;
            this.activated = activated;
            this.response = response;
        }
    }

    public class Response implements Serializable {
        public long groupId;
        public String name;
        public int responseNew;
        public List<User> users;
    }
}
