package cn.norrozo.rrt.ui.desk;

import android.os.Bundle;

public class WebNormalActivity extends WebBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = false;
        setMyTitle(getIntent().getStringExtra("title"));
        hasHeader = true;
        setCookie();
    }

}
