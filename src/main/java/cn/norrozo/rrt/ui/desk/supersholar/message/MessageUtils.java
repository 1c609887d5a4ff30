/*
 * Sends a battle message to an opponent over the chat connection's socket session, and reports
 * whether the foreground screen is one of the three battle screens. The sender puts a type code
 * and the current user's profile into a JSON string. It wraps that string in a packet addressed
 * from the current user id to the opponent id and writes it only when a session exists. The check
 * compares the top activity name against the BattleConnection, MatchingKey and InBattle classes.
 */
package cn.norrozo.rrt.ui.desk.supersholar.message;

import aedu.im.packet.BasePacket;
import aedu.im.packet.QKXB;

import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.supersholar.BattleConnection;
import cn.norrozo.rrt.ui.desk.supersholar.InBattle;
import cn.norrozo.rrt.ui.desk.supersholar.MatchingKey;
import cn.norrozo.rrt.ui.im.Connection;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

/**
 * 消息类
 *
 */
public class MessageUtils {

    /**
     * 发送消息给对手
     *
     * @param type
     */
    public static void sendMessageToOpponentUser(int type,String opponentUserId) {
        // The outer map holds the message type, and the user fields go under "Content", so the
        // receiver reads both from one JSON object.
        Map<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put("Type", type);
        Map<String, Object> map = new HashMap<String, Object>();
        //用户Id
        map.put("UserId", MyApplication.getInstance().getCurrentUser().getId());
        SuperSholarUserModel userModel=MyApplication.getInstance().getSuperSholarUser();
        // Without a super-scholar profile, Content carries only UserId.
        if (userModel!=null) {
            //QKXB用户id
            map.put("QKXBUserId", userModel.UserId);
            //头像
            map.put("UserFace", userModel.UserFace);
            //用户名
            map.put("UserName", userModel.UserName);
            //积分
            map.put("Integral", userModel.Integral);
        }
        tempMap.put("Content", map);
        IoSession session = Connection.getSession();
        // With no session the message is dropped: nothing is queued or retried.
        if (session != null) {
            BasePacket.Packet.Builder packetbuilder = BasePacket.Packet.newBuilder();
            packetbuilder.setFrom("" + MyApplication.getInstance().getCurrentUser().getId());
            packetbuilder.setTo(opponentUserId);
            QKXB.QKXBPacket.Builder buider = QKXB.QKXBPacket.newBuilder();
            buider.setQkxbjson(JasonParsons.parseToString(tempMap));
            packetbuilder.setQkxb(buider);
            BasePacket.Packet packet = packetbuilder.build();
            session.write(packet);

        }
    }

    /**
     * 顶层界面不是对战相关界面时返回true
     * @return
     */
    public  static boolean isSendMessageToSupersholarMain(){
        // The top activity name is fetched for each comparison, up to three times. The result is
        // true only when the name matches none of the three battle screens.
        if(!BattleConnection.class.getName().equals(Tools.getTopActivityName(MyApplication.context))&&
                !MatchingKey.class.getName().equals(Tools.getTopActivityName(MyApplication.context))&&
                 !InBattle.class.getName().equals(Tools.getTopActivityName(MyApplication.context))){
                return true;
        }
        return false;
    }
}
