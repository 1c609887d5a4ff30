/*
 * Inherits all behavior from the Umeng share callback activity, adding nothing.
 */
package cn.norrozo.rrt.ui;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
