/*
 * Overrides the callbacks of its base class to turn text from the TCP server into app events. The
 * message callback decodes each payload to a string and drops it unless its connection id matches
 * TcpManager's current channel id. It then matches the string against fixed keywords or prefixes.
 * Some matches post events through EventDispatcher, some send local Intents, and some parse '@'-
 * or '#'-separated fields into ChatConfig, SessionStore or shared preferences. ChatManager's
 * agentConnected flag is set and cleared by some messages and read by others to decide whether to
 * broadcast. The idle and failure callbacks set TcpManager's status to BREAK.
 */
package chat.robot.tcp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.moor.imkf.analytics.AnalyticManager;
import com.moor.imkf.tcpservice.service.IMService;
import com.moor.imkf.tcpservice.service.TcpManager;

import f.l.a.y.c.f0;
import f.l.a.y.c.j0;
import f.l.a.y.c.n;
import f.l.a.y.c.r;

import im.chat.sdk.ChatConfig;
import im.chat.sdk.ChatManager;
import im.chat.sdk.bus.EventDispatcher;
import im.chat.sdk.data.store.SessionStore;
import im.chat.sdk.helper.SessionHelper;
import im.chat.sdk.tcp.event.IdleTimeoutEvent;
import im.chat.sdk.tcp.event.ReadyEvent;
import im.chat.sdk.tcp.event.RobotStatusEvent;
import im.chat.sdk.tcp.event.SessionChangedEvent;
import im.chat.sdk.tcp.event.SessionStartEvent;
import im.chat.sdk.tcp.event.UnassignEvent;
import im.chat.sdk.tcp.event.ZxMessage;
import im.chat.sdk.util.Codec;
import im.chat.sdk.util.Log2;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * TCP监听服务
 */

public class RobotMessageHandler extends f.l.a.y.d.b.a {

    /**
     * Used to send every broadcast and to look up TcpManager in the connection, idle and failure
     * callbacks. The message callback looks TcpManager up through ChatManager's app context
     * instead.
     */
    public Context context;
    public final SharedPreferences.Editor prefsEditor;
    public final SharedPreferences prefs;

    /**
     * The prefs file is private to the app. One editor is reused for every later write.
     */
    public RobotMessageHandler(Context con) {
        new SessionHelper();
        context = con;
        prefs = context.getSharedPreferences("xiaomoorRobot", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
    }

    /*连接管理*/
    @Override
    public void a(n connection, f0 connectionEvent) {
        // The base handling runs first. Only when this event's connection id equals TcpManager's
        // channel id is the object returned by connectionEvent.a() closed; other ids are left
        // alone.
        super.a(connection, connectionEvent);
        if (connection.a().getId().equals(TcpManager.getInstance(context).getChannelId())) {
            connectionEvent.a().close();
            Log2.debug("第二个地方break", new Object[0]);
        }
    }


    /**
     * 消息事件，此处需要做分发处理
     */

    @Override
    public void a(n connection, j0 messageEvent) {
        super.a(connection, messageEvent);

        // Messages from any connection other than the channel TcpManager currently holds return
        // here, before decoding, dispatch or analytics.
        if (connection.a().getId().intValue() != TcpManager.getInstance(ChatManager.getInstance().getAppContext()).getChannelId()) {
            return;
        }
        // The payload is decoded with the platform default charset, so every comparison below
        // works on that decoded text.
        String tcpResult = ((f.l.a.y.b.d_2) messageEvent.getMessage()).a(Charset.defaultCharset());
        Log2.debug("tcp", tcpResult);
        //这里进行消息分发
        if ("3".equals(tcpResult) || "4".equals(tcpResult) || "100".equals(tcpResult)) {
            // "3" matches this group but does nothing; it is also the only payload left out of
            // analytics at the end.
            if ("3".equals(tcpResult)) {
                //心跳包
            } else if ("4".equals(tcpResult)) {
                EventDispatcher.getInstance().post(new ReadyEvent());
            } else if ("100".equals(tcpResult)) {
                // ZxMessage is always posted. The action_zxmsg broadcast goes out only while
                // agentConnected is true, which "claim"/"activeClaim" set and "robot" clears.
                EventDispatcher.getInstance().post(new ZxMessage());
                if (ChatManager.getInstance().agentConnected) {
                    Intent zxintent = new Intent("action_zxmsg");
                    context.sendBroadcast(zxintent);
                }
            }

        } else if ("400".equals(tcpResult)) {
            EventDispatcher.getInstance().post(new RobotStatusEvent());
        } else if (tcpResult.startsWith("200")) {
            try {

                // Expected form is "200#access#agent"; for example, "200#abc#42" gives accessId
                // "abc" and agent id "42". With fewer than three parts, the index throws and the
                // catch swallows it, so nothing is stored or posted. Both ids are stored before
                // either event is posted.
                String[] strings = tcpResult.split("#");
                String accessId = strings[1];
                String zxId = strings[2];
                ChatConfig.getInstance().setAgentId(zxId);
                //存儲accessId
                SessionStore.getInstance().setAccessId(accessId);
                // SessionChangedEvent is posted only while IMService reports active;
                // SessionStartEvent is posted in either case.
                if (IMService.active) {
                    EventDispatcher.getInstance().post(new SessionChangedEvent());
                }

                EventDispatcher.getInstance().post(new SessionStartEvent(accessId, zxId));

            } catch (Exception e) {

            }
        } else if ("robot".equals(tcpResult)) {
            // Clearing the flag stops later "100" messages from broadcasting and lets "userInfo"
            // messages update the saved icon again.
            ChatManager.getInstance().agentConnected = false;
            Intent intent = new Intent("action_robot");
            context.sendBroadcast(intent);
        } else if ("online".equals(tcpResult)) {
            //表示在线状态
            Intent intent = new Intent("action_online");
            context.sendBroadcast(intent);

        } else if ("claim".equals(tcpResult) || "activeClaim".equals(tcpResult)) {
            // Setting the flag enables the "100" broadcast and makes "userInfo" skip the icon
            // handling.
            ChatManager.getInstance().agentConnected = true;
            Intent intent = new Intent("action_cliam");
            context.sendBroadcast(intent);
        } else if ("offline".equals(tcpResult)) {
            Intent intent = new Intent("action_offline");
            context.sendBroadcast(intent);
        } else if ("investigate".equals(tcpResult)) {
            //调查问卷
            Intent intent = new Intent("action_investigate");
            context.sendBroadcast(intent);
        } else if (tcpResult.startsWith("queueNum")) {
            //显示排队人数
            String queueNum = "";
            // Example: "queueNum@3" gives "3". A broadcast goes out only for a count above zero;
            // a missing or non-numeric count is ignored.
            try {
                // Only the text after the first '@' counts. "queueNum@0" sends nothing, and
                // "queueNum" alone throws on the index and is swallowed.
                queueNum = tcpResult.split("@")[1];
                if (Integer.parseInt(queueNum) > 0) {
                    Intent intent = new Intent("action_queuenum");
                    intent.putExtra("action_queuenum", queueNum);
                    context.sendBroadcast(intent);
                }
            } catch (Exception e) {

            }

        } else if (tcpResult.startsWith("leavemsg")) {
            //留言
            String _id = "";
            String topeer = "";

            try {
                // Expected form is "leavemsg@id@peer". If either part is missing, the index throws
                // before the broadcast, so nothing is sent.
                String[] leavemsgArray = tcpResult.split("@");
                _id = leavemsgArray[1];
                topeer = leavemsgArray[2];
                Intent intent = new Intent("action_leavemsg");
                intent.putExtra("_id", _id);
                intent.putExtra("topeer", topeer);
                context.sendBroadcast(intent);


            } catch (Exception e) {


            }


        } else if ("unassign".equals(tcpResult)) {
            EventDispatcher.getInstance().post(new UnassignEvent());

        } else if ("finish".equals(tcpResult)) {
            Intent intent = new Intent("action_finish");

            context.sendBroadcast(intent);

        } else if ("vipAssignFail".equals(tcpResult)) {
            //vip分配失败
            Intent intent = new Intent("vipAssignFail");

            context.sendBroadcast(intent);

        } else if (tcpResult.startsWith("withdrawMessage")) {
            //撤回消息
            String withdrawid = "";
            try {
                String[] strings = tcpResult.split("@");
                // A bare "withdrawMessage" has no id part and sends nothing, with no exception.
                if (strings.length > 1) {
                    withdrawid = strings[1];
                    Intent intent = new Intent("action_withdraw");
                    intent.putExtra("withdrawid", withdrawid);
                    context.sendBroadcast(intent);
                }


            } catch (Exception e) {

            }
        } else if ("typeNotice".equals(tcpResult)) {
            //对方正在输入
            Intent intent = new Intent("action_writing");

            context.sendBroadcast(intent);
        } else if ("cancelRobotAccess".equals(tcpResult)) {
            //取消机器人接入
            Intent intent = new Intent("cancelRobotAccess");

            context.sendBroadcast(intent);
        } else if (tcpResult.startsWith("m7botsatisfaction")) {
            //机器人满意度
            try {
                // The bare keyword changes nothing. Both parts are read before any setter, so a
                // message without a third part throws and leaves ChatConfig unchanged. A value
                // other than "true" sets only the exten and never turns satisfaction off.
                if (!"m7botsatisfaction".equals(tcpResult)) {
                    String[] strings = tcpResult.split("@");
                    String switchIndex = strings[1];
                    String satisfactionexten = strings[2];
                    ChatConfig.getInstance().setSatisfactionExten(satisfactionexten);
                    if (switchIndex.equals("true")) {
                        ChatConfig.getInstance().setSatisfactionEnabled(true);
                    }

                }
            } catch (Exception e) {

            }
        } else if (tcpResult.startsWith("associationInput")) {
            //机器人关键子联想
            try {
                // All four fields are read before the first setter, so a message with fewer than
                // five '@' parts throws and changes nothing. The English switch can only be turned
                // on here, never off.
                if (!"associationInput".equals(tcpResult)) {
                    String[] strings = tcpResult.split("@");
                    String englishSwitch = strings[1];
                    String englishMinChar = strings[2];
                    String englishMaxNum = strings[3];
                    String chinessSwitch = strings[4];
                    ChatConfig.getInstance().setEnglishMinChar(englishMinChar);
                    ChatConfig.getInstance().setEnglishMaxNum(englishMaxNum);
                    ChatConfig.getInstance().setChineseSwitch(chinessSwitch);
                    if (englishSwitch.equals("true")) {
                        ChatConfig.getInstance().setEnglishSwitch(true);
                    }

                }
            } catch (Exception e) {

            }

        } else if (tcpResult.startsWith("userInfo")) {
            //坐席显示的用户帐号信息
            try {
                String[] strings = tcpResult.split("@");
                String type, exten, username, usericon;
                // Each field has its own catch, so a missing part or a failed decode gives "" for
                // that field alone while the rest are still used; for example, "userInfo@a@b"
                // still broadcasts with username "".
                try {
                    type = strings[1];
                    type = Codec.decode(type);
                } catch (Exception e) {
                    type = "";
                }
                try {
                    exten = strings[2];
                    exten = Codec.decode(exten);
                } catch (Exception e) {
                    exten = "";
                }
                try {
                    username = strings[3];
                    username = Codec.decode(username);
                } catch (Exception e) {
                    username = "";
                }
                try {
                    usericon = strings[4];
                    usericon = Codec.decode(usericon);
                } catch (Exception e) {
                    usericon = "";

                }
                Intent intent = new Intent("action_userinfo");
                intent.putExtra("type", type);
                intent.putExtra("exten", exten);
                intent.putExtra("username", username);
                // The icon is handled only when it is non-empty and no agent is connected;
                // otherwise the extra is omitted and the saved value is kept. An icon of one
                // character is saved and sent as "", for example "userInfo@a@b@c@x". commit writes
                // synchronously on this thread.
                if (!"".equals(usericon) && !ChatManager.getInstance().agentConnected) {
                    if (usericon.length() > 1) {
                        prefsEditor.putString("xiaomoRobotAvator", usericon);
                        prefsEditor.commit();
                        intent.putExtra("usericon", usericon);
                    } else {
                        prefsEditor.putString("xiaomoRobotAvator", "");
                        prefsEditor.commit();
                        intent.putExtra("usericon", "");
                    }

                }
                context.sendBroadcast(intent);
            } catch (Exception e) {

            }
        } else if (tcpResult.startsWith("robotSwitch")) {
            //机器人开关
            try {
                // Parts 1 and 3 are used and part 2 is skipped. A missing or undecodable part
                // leaves its value as "", and the broadcast is still sent.
                String[] strings = tcpResult.split("@");
                String robotSwitch = "";
                String sessionId = "";
                try {
                    robotSwitch = Codec.decode(strings[1]);
                } catch (Exception E) {

                }
                try {
                    sessionId = Codec.decode(strings[3]);
                } catch (Exception e) {

                }
                Intent intent = new Intent("robotSwitchAction");
                intent.putExtra("robotSwitch", robotSwitch);
                intent.putExtra("sessionId", sessionId);
                context.sendBroadcast(intent);


            } catch (Exception e) {

            }
        }
        // Every other payload is tracked under "tcpResult", including ones that matched no branch
        // above. A failure while building or sending the JSON is swallowed.
        if (!"3".equals(tcpResult)) {//不发送心跳包消息
            try {
                JSONObject json = new JSONObject();
                json.put("result", tcpResult);
                AnalyticManager.getInstance(ChatManager.getInstance().getAppContext())
                        .track("tcpResult", json);
            } catch (Exception e) {
            }
        }

    }


    @Override
    public void a(n connection, f.l.a.y.d.b.b idleEvent) {
        super.a(connection, idleEvent);
        // Only READER_IDLE acts. It closes what idleEvent.a() returns, marks the status BREAK and
        // posts IdleTimeoutEvent; other idle states fall through with no effect.
        switch (idleEvent.c()) {
            case READER_IDLE:
                //读超时
                idleEvent.a().close();
                TcpManager.getInstance(context).setStatus(TcpManager.TcpStatus.BREAK);
                EventDispatcher.getInstance().post(new IdleTimeoutEvent());
                Log2.debug("第三个地方break", new Object[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public void d(n connection, r exceptionEvent) {
        // Only the base behaviour runs; no status change or logging happens here.
        super.d(connection, exceptionEvent);
    }

    @Override
    public void e(n connection, r exceptionEvent) {
        // Unlike d, this callback marks TcpManager's status BREAK after the base handling and logs
        // the event text.
        super.e(connection, exceptionEvent);
        Log2.debug("第一个地方break", new Object[0]);
        TcpManager.getInstance(context).setStatus(TcpManager.TcpStatus.BREAK);
        Log2.debug("第一个地方抛异常的地方" + exceptionEvent.toString(), new Object[0]);
    }
}
