package com.ralnozo.ecloud.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priderix.android.AppHost;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMessage;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.ReceiveChatMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The chat store under the chat screen and the conversation list: messages come in through the
 * service's ReceiveChatMessage, go out the way IMChatController stores them, and are read back
 * with the calls the screens make.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDAOTest {

    private static final int ME = 1001;
    private static final int LISI = 1002;
    /** A single chat's id is the peer's user id. */
    private static final String CHAT = "1002";
    private static final int T = 1700000000;

    private ChatDAO dao;
    private ReceiveChatMessage receiver;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void loggedIn() {
        // What the IM login sets up before chats are stored: the user id in the service and in
        // the app's LoginInfo, and the contacts' details (Out0045) in im_user.
        CommunicationService service = AppHost.bindServices();
        service.userid = ME;
        ECloudApp.i().getLoginInfo().setUserid(ME);
        Employee lisi = new Employee();
        lisi.setUserid(LISI);
        lisi.setUsername("李四");
        lisi.setInitialize(1);
        OrganizationDAO.getInstance().updateEmployee(lisi);
        dao = ChatDAO.getInstance();
        receiver = new ReceiveChatMessage(service);
    }

    /** An online text message from lisi, as the server delivers it. */
    private ChatMessage fromLisi(long msgid, int sendtime, String text) {
        ChatMessage msg = new ChatMessage();
        msg.setMessageType(0);
        msg.setGroupFlag(0);
        msg.setSenderId(LISI);
        msg.setReceiverId(ME);
        msg.setMessageId(msgid);
        msg.setSendtime(sendtime);
        msg.setMessage(text);
        return msg;
    }

    private void receive(long msgid, int sendtime, String text) {
        receiver.save2DB(fromLisi(msgid, sendtime, text));
    }

    /** A text this user sends in the chat, stored as IMChatController.sendTextMessage does. */
    private void send(String text, int chattime) {
        ChatContentModel model = new ChatContentModel();
        model.setChatid(CHAT);
        model.setSelfid(ME);
        model.setContenttype(0);
        model.setReadflag(1);
        model.setChattime(chattime);
        model.setUserid(ME);
        model.setSendflag(1);
        model.setFromToFlag(2);
        model.setContent(text);
        model.setMsgid(9000L + chattime);
        dao.saveChatContent(0, model, false);
    }

    /** The chat screen's first load (ChatActivity -> IMChatController -> ChatMessageLoad). */
    private List<ChatContentModel> chatScreen() {
        ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
        dao.loadChatContent(CHAT, ME, 0, Math.max(dao.getUnreadCount(CHAT, ME), 20), list);
        return list;
    }

    /** The conversation list (ConversationController.loadData). */
    private List<ChatModel> conversations() {
        ArrayList<ChatModel> list = new ArrayList<ChatModel>();
        dao.loadRecentChat(list, ME);
        return list;
    }

    private static List<String> contents(List<ChatContentModel> list) {
        List<String> texts = new ArrayList<String>();
        for (ChatContentModel model : list) {
            texts.add(model.getContent());
        }
        return texts;
    }

    // J43: received and sent messages come back to the chat screen oldest first, each on its
    // side, whatever order they were stored in
    @Test
    public void chatScreenShowsMessagesInTimeOrder() {
        receive(7001L, T, "早上好");
        send("你好", T + 60);
        receive(7002L, T + 30, "在吗"); // delivered after the reply, sent before it
        List<ChatContentModel> shown = chatScreen();
        assertEquals(Arrays.asList("早上好", "在吗", "你好"), contents(shown));
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(shown.get(0).getFromToFlag(),
                shown.get(1).getFromToFlag(), shown.get(2).getFromToFlag()));
    }

    // J42: the list shows the chat under the contact's name with its last message; each received
    // message adds one unread, opening the chat clears them, the user's own reply adds none
    @Test
    public void conversationListCountsUnreadUntilTheChatIsOpened() {
        receive(7001L, T, "早上好");
        List<ChatModel> list = conversations();
        assertEquals(1, list.size());
        assertEquals(CHAT, list.get(0).getChatid());
        assertEquals("李四", list.get(0).getSubject());
        assertEquals("早上好", list.get(0).getContent());
        assertEquals(1, list.get(0).getUnReadCount());

        receive(7002L, T + 30, "在吗");
        assertEquals("在吗", conversations().get(0).getContent());
        assertEquals(2, conversations().get(0).getUnReadCount());

        dao.updateMessageRead(CHAT, ME); // IMChatController.clearNewMessageCount, from ChatActivity.onResume
        send("你好", T + 60);
        assertEquals("你好", conversations().get(0).getContent());
        assertEquals(0, conversations().get(0).getUnReadCount());
        assertEquals(0, dao.getUnreaderMessageCount(String.valueOf(ME)));
    }

    // A recall (type 50) takes the recalled message's place as the recall notice, becomes the
    // chat's last message, and the recalled message no longer counts as unread
    @Test
    public void recalledMessageIsReplacedByTheRecallNotice() {
        receive(7001L, T, "早上好");
        receive(7002L, T + 30, "发错了");
        ChatMessage recall = fromLisi(7003L, T + 40, "@\"recall msg\"");
        recall.setMessageType(50);
        recall.setCallreply(3);
        recall.setScrMessageId(7002L);
        receiver.save2DB(recall);

        List<ChatContentModel> shown = chatScreen();
        assertEquals(2, shown.size());
        assertEquals("早上好", shown.get(0).getContent());
        String notice = shown.get(1).getContent();
        assertTrue(notice, notice.endsWith("撤回一条消息"));
        assertEquals(50, shown.get(1).getMsgType());
        ChatModel chat = conversations().get(0);
        assertEquals(notice, chat.getContent());
        assertEquals(1, chat.getUnReadCount());
    }

    // ConversationFragment.onItemClick opens group_type 0 as the service-account list (1 the
    // platform groups, 5 one service account); ordinary chats carry 3, the ordinary group whose
    // menu offers "add to frequent groups", and open as chats
    @Test
    public void ordinaryChatsDoNotOpenAsTheServiceAccounts() {
        receive(7001L, T, "早上好");
        ChatModel group = new ChatModel(); // as CommunicationService.onGroupCreated stores it
        group.setChatid("g1700000100");
        group.setChattime(T + 10);
        group.setChattype(1);
        group.setSubject("李四,张三");
        group.setContent("");
        group.setSelfid(ME);
        group.setCreatorid(ME);
        group.setContenttype(0);
        group.setCreateTime(T + 10);
        dao.saveChat(group);
        dao.updateWXChat("0000000000000000000", "服务号", T + 20, "通知:放假", ME);

        HashMap<String, Integer> types = new HashMap<String, Integer>();
        for (ChatModel chat : conversations()) {
            types.put(chat.getChatid(), chat.getGrouptype());
        }
        assertEquals(Integer.valueOf(3), types.get(CHAT));
        assertEquals(Integer.valueOf(3), types.get("g1700000100"));
        assertEquals(Integer.valueOf(0), types.get("0000000000000000000"));
    }
}
