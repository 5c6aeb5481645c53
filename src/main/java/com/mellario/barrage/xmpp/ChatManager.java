/*
 * Joins XMPP multi-user chat rooms one at a time, turns incoming group messages into ChatMessage
 * objects, and sends this user's messages as JSON bodies. enterRoom calls joinGroup, and
 * doJoinRoomResult then attaches a GroupMsgListener. Its processPacket runs parseDanmuFromMessage
 * and setDanmuFromJsonString, then stores the result in ChatStore and posts it on EventBus. State
 * is shared through static fields: the room map, the current room id, the current listener and the
 * duplicate-tracking values. The constructor must run before any other method, because the map and
 * ID list start out null.
 */
package com.mellario.barrage.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.TaskExecutor;
import com.mellario.barrage.db.ChatStore;
import com.mellario.barrage.load.biz.NickNameBusiness;
import com.mellario.barrage.entity.ChatMessage;
import com.mellario.barrage.entity.UserInfo;
import com.mellario.barrage.network.NetworkMonitor;
import com.mellario.barrage.event.MessageEvent;
import com.mellario.barrage.event.RoomJoinEvent;
import com.mellario.barrage.util.AppUtils;
import com.mellario.opensky.barrage.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager {

    /**
     * Result codes that joinGroup returns and doJoinRoomResult dispatches on; joinGroup starts
     * from ROOM_SUC and overwrites it only in its catch blocks.
     */
    private static final int ROOM_SUC = 1;

    private static final int ROOM_ERROR_NORES = 2;

    private static final int ROOM_ERROR_NO_CONN = 3;

    private static final int ROOM_ERROR_XMPP = 4;


    /**
     * Room id to chat object, shared by every instance; quitRoom removes entries and clearData
     * empties it.
     */
    public static HashMap<String, MultiUserChat> groups = null;

    /**
     * Empty means no current room; quitRoom resets it to empty whenever it detaches a listener.
     */
    public static String lastRoomID = "";

    /**
     * The single listener currently attached to a room, or null once quitRoom has detached it.
     */
    public static GroupMsgListener nowGroupMsgLister = null;

    /**
     * Packet IDs already handled, checked by parseDanmuFromMessage to drop repeats; addReceIDs
     * keeps it bounded.
     */
    public static ArrayList<String> receMsgIDs = null;

    /**
     * The static collections are created only when still null, so later instances reuse the same
     * map and ID list.
     */
    public ChatManager() {
        if (groups == null) {
            groups = new HashMap<String, MultiUserChat>(5);
        }
        if (receMsgIDs == null) {
            receMsgIDs = new ArrayList<String>();
        }
    }


    /**
     * Once the list holds more than 100 IDs it is emptied before the new ID goes in, so it never
     * exceeds 101 entries; after a clear, an earlier ID would be accepted again as new.
     */
    private synchronized void addReceIDs(String id) {
        if (receMsgIDs.size() > 100) {
            receMsgIDs.clear();
        }

        receMsgIDs.add(id);
    }


    /**
     * Turns a joinGroup result into listener setup, a retry or a RoomJoinEvent; path is only
     * carried through into the event.
     */
    final void doJoinRoomResult(int res, final String roomKey, final MultiUserChat chat,
                                final String path, int retryCount) {

        switch (res) {
            case ROOM_SUC:
                // 成功加入房间，创建房间内消息监听。
                // A room joined meanwhile by an earlier join is left first, so only one room
                // feeds messages.
                if (!roomKey.equals(lastRoomID)) {
                    quitRoom(lastRoomID);
                }
                lastRoomID = roomKey;
                // The listener is kept in a static field so quitRoom and clearData can detach it
                // later. The already-joined path in enterRoom adds none, so a room holds at most
                // one listener from here.
                nowGroupMsgLister = new GroupMsgListener(ChatManager.this);
                chat.addMessageListener(nowGroupMsgLister);
                Log.i("hdt", "加入房间成功：" + roomKey);
                EventBus.getDefault().post(new RoomJoinEvent(true, roomKey, path));
                break;

            case ROOM_ERROR_NORES:
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // enterRoom passes 2, so a room that keeps timing out gets up to three join
                // attempts, each retry after a 1 s sleep on the current thread. The last timeout
                // posts a failure carrying the no-response text.
                if (retryCount > 0) {
                    retryCount--;
                    int retryRes = joinGroup(chat, true);
                    doJoinRoomResult(retryRes, roomKey, chat, path, retryCount);
                } else {
                    EventBus.getDefault().post(new RoomJoinEvent(false, roomKey, path, AppConfig.appContext.getResources().getString(R.string.no_response)));
                }
                break;

            // ROOM_ERROR_NO_CONN and ROOM_ERROR_XMPP end here and post a failure without any
            // message text.
            default:
                EventBus.getDefault().post(new RoomJoinEvent(false, roomKey, path));
                break;
        }
    }

    /**
     * Does nothing for a null or empty roomKey, and then no event is posted. A room already joined
     * just becomes current and reports success.
     */
    final void enterRoom(final String path, final String roomKey, final boolean asyncJoin) {

        if (!TextUtils.isEmpty(roomKey)) {
            Log.i("hdt", "企图加入房间：" + roomKey);
            MultiUserChat group = groups.get(roomKey);
            if (group != null && group.isJoined()) {
                lastRoomID = roomKey;
                Log.i("hdt", "已加入房间（重复）1111：" + roomKey);
                EventBus.getDefault().post(new RoomJoinEvent(true, roomKey, path));
            } else {
                // Leaves the current room first; quitRoom also drops its map entry and listener,
                // so only the room being joined remains active.
                quitRoom(lastRoomID);
                final MultiUserChat chat = new MultiUserChat(ConnectManager.getInstance().getConnect(), roomKey);
                // The new chat is stored before the join runs, so while joining the map holds an
                // unjoined chat for roomKey.
                groups.put(roomKey, chat);

                if (chat.isJoined()) {// 此条件一般不会进入，因为已经在之前检查过了
                    lastRoomID = roomKey;
                    Log.i("hdt", "已加入房间（重复2222）：" + roomKey);
                } else {
                    // 得到同步异步的原因：在加入房间之前有网络操作，网络操作应该另起线程操作
                    if (asyncJoin) {
                        // With asyncJoin true, the join runs on TaskExecutor. With false, it blocks
                        // the calling thread, which chat2Group relies on to find the room right
                        // after.
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The task reads the chat from the map when it runs, so it uses
                                // whatever chat is stored under roomKey at that moment.
                                MultiUserChat roomChat = groups.get(roomKey);

                                // 使用异步加入房间，在没有用户昵称的时候，需要做特殊处理，以确保加入房间时的用户名称更新
                                if (TextUtils.isEmpty(AppConfig.chatClient.getOwner().name)) {
                                    // 先查本地，本地没有再查网络
                                    NickNameBusiness nicknameBusiness = new NickNameBusiness();
                                    AppConfig.chatClient.getOwner().name = nicknameBusiness.queryMyNickFromLocal(); // from local

                                    if (TextUtils.isEmpty(AppConfig.chatClient.getOwner().name)) {
                                        // The network nickname is saved locally only when it is
                                        // non-empty; if both lookups come back empty, joinGroup
                                        // joins under the guest name.
                                        AppConfig.chatClient.getOwner().name = nicknameBusiness.queryMyNickFromNet();
                                        if (!TextUtils.isEmpty(AppConfig.chatClient.getOwner().name)) {
                                            nicknameBusiness.saveNick2Local(AppConfig.chatClient.getOwner().name);
                                        }
                                    }
                                }

                                int res = joinGroup(roomChat, true);

                                doJoinRoomResult(res, roomKey, roomChat, path, 2);
                            }
                        });
                    } else {
                        int res = joinGroup(chat, true);

                        doJoinRoomResult(res, roomKey, chat, path, 2);
                    }
                }
            }
        }
    }


    /**
     * Builds the send body with keys clr, inf, user (owner account) and cid. For example, "hi"
     * with clr 3 gives an object with clr 3 and inf "hi". It returns null if JSONObject throws,
     * and chat2Group then sends nothing.
     */
    final String getJsonString(String msg, int clr) {
        String ret = null;

        JSONObject json = new JSONObject();
        try {
            json.put("clr", clr);
            json.put("inf", msg);
            json.put(
                    "user",
                    AppConfig.chatClient.getOwner()
                            .getAccount());
            json.put("cid", AppConfig.getCid());
            ret = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Joins under a nickname made unique with a random suffix and maps each caught exception to a
     * result code. canRetry allows at most one reconnect per outer call.
     */
    final int joinGroup(final MultiUserChat gm, boolean canRetry) {
        int re = ROOM_SUC;

        try {
            String roomNickName = null;

            String nickName = AppConfig.chatClient.getOwner().name;
            String rndNickName = null;
            // 没有昵称时以游客身份加入：游客$$随机串
            if (TextUtils.isEmpty(nickName)) {
                rndNickName = "游客" + "$$" + AppUtils.randomUuid();
                roomNickName = rndNickName;
            } else {
                // The "$$" plus random suffix keeps members with the same chosen nickname from
                // colliding; parseDanmuFromMessage cuts it off again.
                roomNickName = nickName + "$$" + AppUtils.randomUuid();
            }

            gm.join(roomNickName);

        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
            re = ROOM_ERROR_NORES;
            Log.e("hdt", "加入房间无响应 " + e.getMessage());
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
            re = ROOM_ERROR_XMPP;
            Log.e("hdt", "加入房间异常 " + e.getMessage());
        } catch (SmackException.NotConnectedException e) {
            Log.e("hdt", "加入房间 异常，未连接:" + e.getMessage());
            e.printStackTrace();
            re = ROOM_ERROR_NO_CONN;
            if (canRetry) {

                if (NetworkMonitor.getInstance().getNetworkType() != -1) {
                    // 在网络还连接着的情况下重连一次。
                    ConnectManager.getInstance().reConnect(true);
                    // The nested call passes canRetry false, so a second NotConnectedException
                    // returns ROOM_ERROR_NO_CONN without another reconnect. Its result replaces
                    // the one set above.
                    re = joinGroup(gm, false);
                }
            }
        }
        return re;
    }

    /**
     * Returns null for a message without a body, for a delayed message and for a duplicate;
     * otherwise it fills sender, roomId, timestamp and the JSON fields.
     */
    final ChatMessage parseDanmuFromMessage(Message message) {
        ChatMessage dm = null;

        if (message.getBody() != null) {
            dm = new ChatMessage();

            String from = message.getFrom();
            DelayInformation offlineInformation = (DelayInformation) message
                    .getExtension("x", "jabber:x:delay");
            Date sendDate = null;
            // Only messages without a jabber:x:delay extension pass, and they are stamped with the
            // local receive time, not a send time.
            if (offlineInformation == null) {
                sendDate = new Date();
            } else {
                return null;
            }
            // Without a '/' there is no nickname part, so the sender stays a blank UserInfo and
            // the whole from value becomes the room id.
            if (!from.contains("/")) {
                // 有些情况下会收不到from，只能全部保留该消息。。。
                dm.sender = new UserInfo();
                dm.roomId = from;
            } else {
                // The sender's room nickname follows the '/', and joinGroup appended "$$" plus a
                // random string, which is cut off here. For example, "room@host/Tom$$ab12" gives
                // name "Tom" and room id "room@host". lastIndexOf keeps any "$$" inside the
                // chosen nickname.
                String name = from.substring(from.indexOf('/') + 1);
                if (name.contains("$$"))
                    name = name.substring(0, name.lastIndexOf("$$"));

                dm.sender = new UserInfo(name, "");
                dm.roomId = from.substring(0, from.indexOf("/"));
            }

            // 没有包ID时按发送者昵称去重，否则按包ID去重
            if (TextUtils.isEmpty(message.getPacketID())) {
                // Without packet IDs only back-to-back messages from the same nickname are
                // dropped. "Tom","Tom" keeps one, while "Tom","Ann","Tom" keeps all three.
                if (lastRobotNick.equals(dm.sender.name)) {
                    return null;
                }
                lastRobotNick = dm.sender.name;
            } else {
                // The ID is recorded only after the check, so the first copy passes and later
                // copies with that ID return null until the list is cleared.
                if (queryReceIDs(message.getPacketID()))
                    return null;

                addReceIDs(message.getPacketID());
            }

            dm.timestamp = sendDate.getTime();
            String jsonValue = message.getBody();

            setDanmuFromJsonString(jsonValue, dm);
        }
        return dm;
    }

    private synchronized boolean queryReceIDs(String id) {
        return receMsgIDs.contains(id);
    }

    /**
     * 解析json消息体并填充弹幕，非json内容直接作为文本
     */
    private void setDanmuFromJsonString(String jsonStr, ChatMessage dm) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            // A non-JSON body becomes the text as it is, except the literal "ERROR1", which leaves
            // text unset.
            if (!jsonStr.equals("ERROR1"))
                dm.text = jsonStr;
        }

        if (json != null) {
            // A missing clr gives style -1 and a missing inf gives "。。。". Newlines are removed, so
            // {"clr":2,"inf":"a\nb","user":"u1"} gives style 2, text "ab" and account "u1".
            dm.style = json.optInt("clr", -1);
            dm.text = json.optString("inf", "。。。");
            dm.text = dm.text.replace("\n", "");
            String account = json.optString("user");
            dm.sender.setAccount(account);
            // A message counts as this user's own when its account equals this user's account.
            if (AppConfig.chatClient.getOwner().getAccount().equals(account)) {
                dm.self = true;
            }
        }
    }


    /**
     * Attached to at most one room at a time by doJoinRoomResult. It holds the manager so parsing
     * uses that instance's duplicate checks.
     */
    class GroupMsgListener implements PacketListener {
        final ChatManager manager;

        GroupMsgListener(ChatManager manager) {
            this.manager = manager;
        }

        @Override
        public void processPacket(Packet packet) {
            if (packet instanceof Message) {
                Message msg = (Message) packet;
                if (msg.getType() == Message.Type.groupchat) {
                    final MessageEvent message = new MessageEvent();
                    message.message = manager.parseDanmuFromMessage(msg);

                    if (message.message != null) {
                        // An empty account marks the event as sent and skips storage. Other
                        // messages are stored unless they are this user's own.
                        if (TextUtils.isEmpty(message.message.sender.getAccount())) {
                            message.sent = true;
                        } else {
                            if (!message.message.self) {
                                ChatStore.getInstance().saveChat(message.message);
                            }
                        }

                        // Own messages are not posted here, because chat2Group already stores and
                        // posts a local copy when it sends; this avoids showing the echoed copy
                        // twice.
                        if (!message.message.self) {
                            EventBus.getDefault().post(message);
                        }
                    }
                } else if (msg.getType() == Message.Type.error) {
                    Log.e("hdt", "error :" + msg.toXML().toString());

                    msg.getError();
                } else {
                    Log.i("hdt", "other :" + msg.toXML().toString());
                }
            }
        }
    }

    /**
     * Does nothing when the room is not in the map. The rename runs on TaskExecutor, and its
     * failures are only printed.
     */
    public void changeGroupNick(final String roomID, final String nick) {
        final MultiUserChat group = groups.get(roomID);

        if (group != null) {
            TaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // Read again inside the task, since the map can change between scheduling and
                    // running.
                    MultiUserChat chat = groups.get(roomID);
                    try {
                        // The same "$$" suffix as joinGroup, so the name stays unique in the room.
                        chat.changeNickname(nick + "$$" + AppUtils.randomUuid());
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                    } catch (XMPPException.XMPPErrorException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The send, the join if one is needed, the store and the event all run on a TaskExecutor
     * thread, so the caller never blocks.
     */
    public void chat2Group(final String msg, final int clr, final String roomId) {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                MultiUserChat group = groups.get(roomId);
                if (group == null || !group.isJoined()) {
                    // When the room is not joined yet, the join runs on this worker thread and the
                    // map is read again. If it is still absent or unjoined, the message is discarded.
                    enterRoom("浮窗:重连:进入房间", roomId, false);
                    group = groups.get(roomId);
                    if (group == null || !group.isJoined()) {
                        return;
                    }
                }

                try {
                    // A null body means building the JSON failed; then nothing is sent, stored or
                    // posted.
                    String body = getJsonString(msg, clr);
                    if (body != null) {
                        Message xmppMessage = new Message(roomId, Message.Type.groupchat);// 消息对象
                        xmppMessage.setBody(body);

                        xmppMessage.getPacketID();
                        group.sendMessage(xmppMessage);
                        Log.i("hdt", "发送信息：ID" + xmppMessage.getPacketID()
                                + " 内容:" + xmppMessage.toXML().toString());

                        // 保存自己信息

                        MessageEvent message = new MessageEvent();
                        // The local copy is marked self with sent false. Received messages with an
                        // empty account are the ones marked sent true in GroupMsgListener.
                        message.message = new ChatMessage();
                        message.message.text = msg;
                        message.message.style = clr;
                        message.message.self = true;
                        message.message.timestamp = System.currentTimeMillis();
                        // The room ID goes into roomId to match received messages, whose
                        // roomId is the room part of the sender address.
                        message.message.roomId = roomId;
                        // The sender is the owner object from chatClient, so the stored message
                        // refers to the current user.
                        message.message.sender = AppConfig.chatClient.getOwner();
                        message.sent = false;

                        ChatStore.getInstance().saveChat(message.message);

                        EventBus.getDefault().post(message);
                    }
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Joins the hall room, or the game room when the hall id is empty, using the asynchronous
     * join.
     */
    public void joinDefaultRoom() {
        String roomId = AppConfig.hallRoomId;
        enterRoom("浮窗:进入房间", TextUtils.isEmpty(roomId) ? AppConfig.gameRoomId : roomId);
    }

    public void joinARightRoom() {
        String roomId = AppConfig.hallRoomId;
        roomId = TextUtils.isEmpty(roomId) ? AppConfig.gameRoomId : roomId;
        // lastRoomID is reused only when it matches gameRoomId or hallRoomId. Otherwise the hall,
        // or the game room if the hall is empty, is joined.
        roomId = groups != null && groups.size() > 0 && !TextUtils.isEmpty(lastRoomID) && (lastRoomID.equals(AppConfig.gameRoomId) || lastRoomID.equals(AppConfig.hallRoomId)) ? lastRoomID : roomId;

        enterRoom("浮窗:进入房间", roomId);
    }

    /**
     * Unlike joinARightRoom, it reuses any non-empty lastRoomID while the map holds rooms, without
     * checking it against the hall or game ids, and joins on the calling thread.
     */
    public void joinARightRoomSync() {
        String roomId = AppConfig.hallRoomId;
        roomId = TextUtils.isEmpty(roomId) ? AppConfig.gameRoomId : roomId;
        roomId = groups != null && groups.size() > 0 && !TextUtils.isEmpty(lastRoomID) ? lastRoomID : roomId;

        enterRoom("浮窗:进入房间", roomId, false);
    }

    /**
     * Defaults to the asynchronous join, so the caller's thread does no network work.
     */
    public void enterRoom(String path, String roomId) {
        enterRoom(path, roomId, true);
    }

    /**
     * Leaves the current room and resets the shared state to empty values, so the next enterRoom
     * starts with no room, no listener and no duplicate history.
     */
    public void clearData() {
        quitRoom(lastRoomID);

        if (groups != null) {
            if (groups.get(lastRoomID) != null) {
                groups.get(lastRoomID).removeMessageListener(nowGroupMsgLister);
            }

            groups.clear();
        }

        if (receMsgIDs != null)
            receMsgIDs.clear();

        lastRoomID = "";
        lastRobotNick = "";
    }

    /**
     * Nickname of the last message that had no packet ID, compared against in
     * parseDanmuFromMessage; clearData resets it to empty.
     */
    private static String lastRobotNick = "";


    /**
     * Does nothing for an empty id or a room not in the map. When a listener is set, it is
     * detached from this room, and it and lastRoomID are cleared. The map entry goes at once, so
     * enterRoom treats the room as not joined. The server leave runs on TaskExecutor, and a
     * NotConnectedException there is only printed.
     */
    public void quitRoom(String id) {
        if (!TextUtils.isEmpty(id)) {
            final MultiUserChat group = groups.get(id);
            if (group != null) {

                Log.e("hdt", "移除群消息监听:" + id);

                if (nowGroupMsgLister != null) {
                    group.removeMessageListener(nowGroupMsgLister);
                    nowGroupMsgLister = null;
                    lastRoomID = "";
                }

                groups.remove(id);

                Log.e("hdt", "退出聊天室:" + id);

                TaskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            group.leave();
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
