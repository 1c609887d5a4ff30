package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * @description 发卡：卡组实体
 */
public class CardGroupModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public int ActivateId;//	int	卡片ID
    public int PropId;//	int	卡片组id
    public String PropName;//	string	卡片组名称
    public int Type;//	int	卡级别
    /**
     * Three separate image URLs; each may be set or left null independently.
     */
    public String ImageUrl;//	string	卡缩略图URL
    public String DownImageUrl;//	string	卡缩略图URL
    public String UsedImageUrl;//	string	卡缩略图URL
}
