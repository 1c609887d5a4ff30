/*
 * Uploads a voice clip or an image to the IM server with the current user's token, working in the
 * background, and passes the stored file path to the observer on the UI thread. Unlike
 * FileUploadTask, success here is result 0. For voice uploads the path is joined to the play time
 * with UrlConst.mosaic.
 */
package cn.norrozo.rrt.data.task;

import android.os.AsyncTask;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.IObserver;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.UploadUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传
 */
public class ImFileUploadTask extends AsyncTask<String, Void, String> {

    private IObserver observer;
    private byte[] picByte;

    public static final int UPDATE_FILE_SUCCESS=0;

    public static final int UPDATE_FILE_FAIL=1;

    public ImFileUploadTask(IObserver observer,byte[] picByte){
        this.observer=observer;
        this.picByte=picByte;
    }

    @Override
    protected String doInBackground(String... params) {
    	if(params!=null){
    		// Two params mean audio, and both are passed through. No params plus a byte array
    		// means an image. Any other shape returns "", which fails JSON parsing and so reports
    		// UPDATE_FILE_FAIL.
    		if( params.length == 2){
    			return UploadUtil.uploadAudioToIMServer(params[0],params[1], UrlConst.UPLOADTO_IM_SERVICE, MyApplication.getInstance().getCurrentUser().getToken());
    		}else if( params.length == 0 && picByte!=null){
    			return UploadUtil.uploadImageToIMServer(null, picByte, UrlConst.UPLOADTO_IM_SERVICE, MyApplication.getInstance().getCurrentUser().getToken());
    		}
    	}
        
        return "";
    }

    @Override
    protected void onPostExecute(String backValue) {
        if(backValue!=null){
            try {
                JSONObject jsonObject=new JSONObject(backValue);
                int result=jsonObject.getInt("result");
                if(result==0){//上传成功!
                	JSONObject msg = jsonObject.getJSONObject("msg");
                	// When msg has no filePath, neither branch runs and the observer receives no
                	// update.
                	if(msg.has("filePath")){
                		String filePath=msg.getString("filePath");
                		// playTime is read for images too, so a reply without it throws and is
                		// reported as a failure.
                		String time=msg.getString("playTime");
                		// A .jpg path is passed on as is; any other path becomes path + mosaic +
                		// time.
                		if(filePath.endsWith(".jpg")){
                			 observer.update(filePath,UPDATE_FILE_SUCCESS);
                		}else{
                			 observer.update(filePath+UrlConst.mosaic+time,UPDATE_FILE_SUCCESS);
                		}
                	}
                }else{
                    observer.update(null,UPDATE_FILE_FAIL);
                }
            } catch (JSONException e) {
                observer.update(null,UPDATE_FILE_FAIL);
                e.printStackTrace();
            }
        }else{
            observer.update(null,UPDATE_FILE_FAIL);
        }
    }

}
