// Stand-in for Umeng Share's (old API) com.umeng.socialize.bean.RequestType (share SDK, not served by
// any registry): the kind of service asked of UMServiceFactory.
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
