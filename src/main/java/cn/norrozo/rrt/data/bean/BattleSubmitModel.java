/*
 * Holds one player's name, face, points and from/to values for a battle submission.
 * BattleSubmitResult combines a status, a flag with its remark and points, a message, the own and
 * other players' models, and a rank change.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class BattleSubmitModel implements Serializable {

    private static final long serialVersionUID = 1L;

    //发送方（当前登陆用户）
    public String UserName;
    public String UserFace;
    public int Integral;
    public int From;
    public int To;


    public class BattleSubmitRank {
        public String From;
        public String To;
        public boolean IsChange;

    }

    public class BattleSubmitFlag {
        public int Flage;
        public String Remark;
        public int Integral;

    }

    public class BattleSubmitResult {
        public int status;
        public BattleSubmitFlag result;
        public String msg;
        public BattleSubmitModel own;
        public BattleSubmitModel other;
        public BattleSubmitRank rank;
    }

}
