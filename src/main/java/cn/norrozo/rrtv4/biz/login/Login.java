/*
 * Gives callers SignInActivity's class from requestUser so they can launch that screen.
 */
package cn.norrozo.rrtv4.biz.login;

import android.app.Activity;

public class Login {
    public Class<? extends Activity> requestUser() {
        return SignInActivity.class;
    }
}
