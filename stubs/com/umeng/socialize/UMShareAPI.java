// Stand-in for Umeng Share's com.umeng.socialize.UMShareAPI (share SDK, not served by any registry):
// the SDK's entry for results coming back from a platform's client. The stand-in's ShareAction
// reports its outcome itself and starts no sign-in, so a returning result has nothing to complete.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
