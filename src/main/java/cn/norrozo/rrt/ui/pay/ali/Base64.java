/*
 * Encodes bytes as standard Base64 on one line, using Android's NO_WRAP flag.
 */
package cn.norrozo.rrt.ui.pay.ali;

/**
 * Base64 编码(无换行),供支付宝订单和链接参数使用
 */
public final class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
