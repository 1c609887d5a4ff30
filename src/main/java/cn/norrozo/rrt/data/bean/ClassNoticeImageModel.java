package cn.norrozo.rrt.data.bean;

public class ClassNoticeImageModel {
    public String Id;//: String	记录ID
    public String MessageId;//: string	信息ID
    /**
     * One type serves both images and voice files; FileType tells them apart, and PlayTime applies
     * only to voice.
     */
    public int FileType;//:int	文件类型（1表示图片，2表示语音）
    public String FileName;//:string	文件名
    public String FilePath;//:string	文件在服务器的地址
    public int PlayTime;//:int	语音的播放时长
    public String CreateTime;//:String

}
