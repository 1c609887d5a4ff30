/*
 * Holds integer codes for purchase type, payment channel and payment status, plus the string keys
 * used for Intent extras. They are constants in nested interfaces, so callers reference them
 * directly with no instance.
 */
package cn.norrozo.rrt.utils;

public interface ConstTools {
    /**
     * 交易状态
     */
    interface PayStatusTool {
        int BUY_TYPE_BUSINESS = 1;
        int BUY_TYPE_PACKAGE = 2;
        int PAY_WAY_UNION = 1001;
        int PAY_WAY_ALI = 1002;
        int PAY_WAY_WX = 1003;
        //等待平台审核状态
        int PAY_WAIT_STATUS = 0;
        //交易成功
        int PAY_SUCCESS_STATUS = 1;
        int PAY_CLOSE_STATUS = -1;
    }

    /**
     * Intent参数工具类
     */
    interface IntentParamsTools {
        String INTENT_PARAMS_DETAIL = "detail";
        String INTENT_PARAMS_APP_ID = "app_id";
        String INTENT_PARAMS_PACKAGE_NAME = "package_name";
        String INTENT_PARAMS_POSITION = "position";
        String INTENT_PARAMS_IS_SUCCESS = "is_success";
        String INTENT_PARAMS_PAY_CACHE = "pay_cache";
    }
}
