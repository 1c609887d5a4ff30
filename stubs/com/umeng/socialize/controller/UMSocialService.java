// Stand-in for Umeng Share's (old API) com.umeng.socialize.controller.UMSocialService (share SDK,
// not served by any registry): the share service of one descriptor; callers read its configuration.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }
}
