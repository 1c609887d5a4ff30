// Stand-in for Umeng Share's (old API) com.umeng.socialize.sso.UMSsoHandler (share SDK, not served by
// any registry): the handler of a platform's single-sign-on result.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
