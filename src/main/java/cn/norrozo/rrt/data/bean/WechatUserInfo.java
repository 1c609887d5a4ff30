/*
 * A WeChat user's openid, nickname and head image URL.
 */
package cn.norrozo.rrt.data.bean;

/**
 * 微信用户信息.
 */
public class WechatUserInfo extends LogItem {

    public String openid;
    public String nickname;
    public String headimgurl;
}
