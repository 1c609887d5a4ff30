package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 发卡：卡实体
 */
public class CardModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Description;//	string	说明
    public String ImageUrl;//	string	卡缩略图URL
    public String Name;//	string	名称
    public int Price;//	int	价格
    public int PropId;//	int	卡片id
    public int Total;//	int	总数
    public int Type;//	int	卡级别


    public class CardResult {
        public int status;
        /**
         * total is a separate field from list, so do not read it as list.size().
         */
        public int total;
        public List<CardModel> list;
    }

}
