/*
 * Holds the application, merchant and API key identifiers used by the WeChat Pay code.
 */
package cn.norrozo.rrt.ui.pay.weixin;

/**
 * 微信支付使用的各个ID
 * 
 */
public class Constants {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String MCH_ID = "YOUR_MCH_ID";
    public static final String API_KEY = "YOUR_API_KEY";

}
