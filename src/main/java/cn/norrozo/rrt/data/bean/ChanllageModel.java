/*
 * Holds one challenge's title, category, password flag and player list; ChanllageResult wraps a
 * status, a total and a list of them.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 挑战实体
 */
public class ChanllageModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String Title;// 	string	讨伐标题
    public int Category;// 	int	讨伐内容
    public boolean IsNeedPwd;// 	bool	是否要密码
    public List<User> UserList;


    public class ChanllageResult {
        public int status;
        public int total;
        public List<ChanllageModel> list;
    }
}
