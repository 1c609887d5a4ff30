/*
 * Returns a new XXXActivity instance from axxx on every call.
 */
package cn.norrozo.rrtv4.biz.classnotice.Action;

import cn.norrozo.rrtv4.biz.classnotice.XXXActivity;

public class ClassNotice {

    public XXXActivity axxx(String classId ,String pkgId){
        XXXActivity noticeActivity = new XXXActivity();

        return noticeActivity;
    }
}
