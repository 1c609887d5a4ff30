/*
 * Opens the system dialer with a phone number filled in. It can do this directly, or after a
 * non-cancelable confirmation dialog whose confirm button takes the direct path.
 */
package cn.norrozo.rrt.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import cn.norrozo.rrt.ui.NoticeDialog;

public class DialUtils {

    public static void dial(final Activity context, final String phone, final boolean map){
        String content = "拨打电话：" + phone;
        Dialog dialog = new NoticeDialog.Builder(context)
                .setConfirmCallback(new NoticeDialog.Callback() {
                    @Override
                    public void call() {
                        // Calls the two-argument overload, so confirming opens the dialer instead
                        // of showing another dialog.
                        dial(context, phone);
                    }
                }).setCancelable(false).setCancelLabel("取消").setConfirmLabel("确定").setTitle("提示").setContent(content).build();
        dialog.show();
    }

    public static void dial(Activity context, String phone){
        String uri = "tel:" + phone;
        // ACTION_DIAL only shows the number in the dialer; the user still has to place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }
}
