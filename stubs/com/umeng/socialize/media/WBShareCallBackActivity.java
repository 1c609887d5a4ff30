// Stand-in for Umeng Share's com.umeng.socialize.media.WBShareCallBackActivity (share SDK, not served
// by any registry): the screen the Weibo client returns to after a share. The stand-in starts no
// Weibo share of its own, so there is nothing to hand back: it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
