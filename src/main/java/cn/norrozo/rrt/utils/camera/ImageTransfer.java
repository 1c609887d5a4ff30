/*
 * Describes one image transfer: the local path, the server url and thumbnail url, and the upload
 * response. Its identity is the numeric id alone.
 */
package cn.norrozo.rrt.utils.camera;

import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.data.bean.UploadResponse;

public class ImageTransfer extends LogItem{
    public String localPath;//本地路径
    public String url;//服务器返回地址
    public String thumbUrl;//缩略图地址
    public int id;
    public UploadResponse uploadResponse;//上传成功

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o==null||getClass() !=o.getClass())
            return false;
        ImageTransfer r= (ImageTransfer)o;
        // Only id counts, so two transfers with the same id but different paths or urls are equal,
        // and a set keeps just one of them.
        return id==r.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
