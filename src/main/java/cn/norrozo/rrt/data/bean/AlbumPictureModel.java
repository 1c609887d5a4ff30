package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class AlbumPictureModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String PhotoId;//	string	照片ID
    public String PhotoName;//	string	照片名称
    public String PhotoUrl;//string	照片地址
    public String PhotoCaption;// string	照片描述
    public String UserFace;//	string	上传者头像
    public String PubTime;//	string	上传时间
    public String UserName;//	string	上传用户名
    public long UserId;//	long	上传用户Id
    public long AblumId;//	long	相册ID
    public int ViewsCount;//	int	浏览量
    public int GoodCount;//	int	贊的數量
    public boolean IsPraise;
    public List<PraiseUsers> Praise;
    public boolean isSelected;

    public class AlbumPictureResult {
        public int result;
        public int count;
        public int TotalCount;
        /**
         * Items are grouped by month, so the photos sit one level down, inside each
         * AlbumPictureData.
         */
        public List<AlbumPictureData> items;
    }

    /**
     * Serializing an instance also writes the enclosing AlbumPictureModel it is bound to.
     */
    public class AlbumPictureData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String Month;//string	月份
        /**
         * A field named List does not clash with the type java.util.List, because Java keeps type
         * names and variable names apart.
         */
        public List<AlbumPictureModel> List;
    }

    public class AlbumPicrueDetailResult {
        public int result; //相册列表为空；1：成功；-1：照片ID不正确；-2：非法请求；-100：系统错误
        public AlbumPictureModel photo;
    }
}
