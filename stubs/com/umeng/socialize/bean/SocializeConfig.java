// Stand-in for the configuration object of Umeng Share's old API (share SDK, not served by any
// registry), reached through UMSocialService.getConfig(). It holds the single-sign-on handlers by
// request code; the stand-in starts no single sign-on, so none is ever registered and callers get null.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<>();

    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }
}
