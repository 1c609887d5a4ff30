/*
 * Methods exposed to a web page's JavaScript: videoPlay opens the CustomVideoPlayer screen,
 * passing the URL and title as the video and title extras, and versionCode returns this app's
 * version code read through Tools.
 */
package cn.norrozo.rrt.utils.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import cn.norrozo.rrt.ui.desk.CustomVideoPlayer;
import cn.norrozo.rrt.utils.Tools;

public class VideoJavascriotInterface {
    private Context context;
    public VideoJavascriotInterface(Context context)
    {
       this.context=context;
    }
    @JavascriptInterface
    public void videoPlay(String urlPath,String title){
        Intent intent=new Intent(context,CustomVideoPlayer.class);
        Bundle bundle=new Bundle();
        bundle.putString("title",title);
        bundle.putString("video",urlPath);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @JavascriptInterface
    public int versionCode(){

        return Tools.getPackageInfo(context).versionCode;
    }
}
