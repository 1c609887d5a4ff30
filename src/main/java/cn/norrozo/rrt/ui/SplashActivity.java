/*
 * Shows the welcome layout, then asks Mediator to run requestUser on the login component; if that
 * returns a class, it is started as the next activity.
 */
package cn.norrozo.rrt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.norrozo.rrt.utils.Log;
import cn.norrozo.rrtv4.Mediator;
import cn.norrozo.rrtv4.Result;
import cn.norrozo.v1.ui.R;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        Log.rrt("splash activity");
        checkUser();
    }
    private void checkUser(){
        Result result=Mediator.instance.perform("cn.norrozo.rrtv4.biz.login.Login","requestUser",null);
        // When data is null nothing is started and the welcome screen stays up.
        if(result.data!=null){
            Class<? extends Activity> signInActivity=(Class)result.data;
            startActivity(new Intent(activity,signInActivity));
        }
    }
}
