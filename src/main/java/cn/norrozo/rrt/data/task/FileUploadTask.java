/*
 * Uploads either a file path or an in-memory byte array to the upload URL with the current user's
 * token, working in the background, then reports on the UI thread. Each completed run calls the
 * observer once: with the messageId and UPDATE_FILE_SUCCESS, or with null and UPDATE_FILE_FAIL.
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
public class FileUploadTask extends AsyncTask<String, Void, String> {

    private IObserver observer;

    private byte[] picByte;

    public static final int UPDATE_FILE_SUCCESS=0;

    public static final int UPDATE_FILE_FAIL=1;


    public FileUploadTask(IObserver observer,byte[] picByte){
        this.observer=observer;
        this.picByte=picByte;
    }

    @Override
    protected String doInBackground(String... params) {
        // A non-empty params array wins: params[0] is sent as a file path and picByte is ignored.
        // With no params, picByte is sent. If neither is present, null is returned and the
        // observer is told of failure.
        if(params!=null && params.length!=0){
            if(params.length>0){
                return UploadUtil.uploadFile(params[0], UrlConst.UPLOAD_FILE, null, MyApplication.getInstance().getCurrentUser().getToken());
            }
        }else{
            if(picByte!=null){
                return UploadUtil.uploadFile(null, UrlConst.UPLOAD_FILE, picByte, MyApplication.getInstance().getCurrentUser().getToken());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String backValue) {
        if(backValue!=null){
            try {
                JSONObject jsonObject=new JSONObject(backValue);
                // Only result 1 counts as success. Any other value, a missing key or invalid JSON
                // becomes UPDATE_FILE_FAIL.
                int result=jsonObject.getInt("result");
                if(result==1){//上传成功!
                    String messageId=jsonObject.getString("messageId");
                    observer.update(messageId,UPDATE_FILE_SUCCESS);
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
