package com.ui.activities.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.chat.ChatMapper;
import com.chat.ChatService;
import com.chat.model.Conversation;
import com.chat.model.Participant;
import com.chat.model.ParticipantInfo;
import com.framework.core.SwnDirect;
import com.framework.core.common.CommonEvents;
import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.serverapi.SoapServerRule;
import com.framework.core.session.ConfigRepository;
import com.framework.testserver.sip.SipStandInServer;
import com.framework.testserver.soap.SoapStandInServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat tests' start: the stand-in SOAP and SIP servers (the app's endpoint points at the SOAP
 * one), Bob (4002) and Cy (4003) registered as SIP peers, and before each test the app logged in
 * as Ann Lee (4001) as its login screen does, registered over SIP, its direct assets loaded (chat on).
 */
public abstract class ChatTestBase {
    static SoapStandInServer soap;
    static SipStandInServer sip;
    static SipStandInServer.Peer bob;
    static SipStandInServer.Peer cy;

    @BeforeClass
    public static void startServers() throws Exception {
        soap = new SoapStandInServer();
        soap.start();
        sip = new SipStandInServer();
        sip.start();
        soap.setSip(sip.hostPort(), sip.realm(), sip.accounts);
        System.setProperty("nmdirect.endpoint", soap.url());
        bob = sip.peer("4002", "pw-4002");
        cy = sip.peer("4003", "pw-4003");
    }

    @AfterClass
    public static void stopServers() {
        System.clearProperty("nmdirect.endpoint");
        sip.stop();
        soap.stop();
    }

    @Before
    public void logIn() throws Exception {
        queueChatServiceWorkAsStartedService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SwnDirect.getInstance().getRequiredPermissions());
        shadowOf(Looper.getMainLooper()).idle();
        SwnDirect.getInstance().locationProvider.login2(SoapServerRule.EMAIL, SoapServerRule.PASSWORD).blockingFirst();
        await(() -> sip.isRegistered("4001") && SwnDirect.getInstance().sessionStore.isSessionActive());
        // The direct assets (chat on, the chat channels) load as when a screen opens; a signal
        // arriving while an earlier load still runs is dropped, so it is given again.
        ConfigRepository config = SwnDirect.getInstance().sessionManager;
        for (int i = 0; i < 5 && !config.isEventStream(); i++) {
            SwnDirect.getInstance().featureFlags.refreshSignal.onNext(CommonEvents.INSTANCE);
            waitFor(config::isEventStream, 3000);
        }
        await(config::isEventStream);
    }

    @After
    public void logOut() {
        SwnDirect.getInstance().locationProvider.stopSession();
    }

    /**
     * Robolectric's JobScheduler keeps no work items, so ChatService's work is queued as Android
     * before 8.0 queues it, as a started service; runChatServiceWork hands it to the service.
     */
    private static void queueChatServiceWorkAsStartedService() throws Exception {
        Field field = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        field.setAccessible(true);
        Constructor<?> compat = Class.forName(JobIntentService.class.getName() + "$CompatWorkEnqueuer")
                .getDeclaredConstructor(Context.class, ComponentName.class);
        compat.setAccessible(true);
        ComponentName service = new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class);
        @SuppressWarnings("unchecked") Map<ComponentName, Object> enqueuers = (Map<ComponentName, Object>) field.get(null);
        enqueuers.put(service, compat.newInstance(RuntimeEnvironment.getApplication(), service));
    }

    /** Runs the ChatService work the app queued so far, as the system hands it to the service. */
    static void runChatServiceWork() {
        for (Intent work; (work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ChatService.class.getName().equals(work.getComponent().getClassName())) {
                Robolectric.buildService(ChatService.class, work).create().get().onHandleWork(work);
            }
        }
    }

    /** Runs the main thread's queue (its clock moving on as well) until the condition holds; fails after ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", waitFor(condition, 10000));
    }

    static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return true;
    }

    /** The last body of a MESSAGE the peer received that holds the text, or null. */
    static String bodyWith(SipStandInServer.Peer peer, String text) {
        return peer.bodies("MESSAGE").stream().filter(body -> body.contains(text)).reduce((first, last) -> last).orElse(null);
    }

    static Participant participant(String name, String endpoint) {
        ParticipantInfo info = new ParticipantInfo(endpoint);
        info.name = name;
        info.sipUserName = name.toLowerCase().replace(' ', '.') + "@example.test";
        return new Participant(info, Participant.Role.PARTICIPANT);
    }

    static Participant bob() {
        return participant("Bob Roe", "4002");
    }

    static Participant cy() {
        return participant("Cy Fox", "4003");
    }

    /** A chat organized by Ann Lee (the app's user) with the given members. */
    static Conversation chat(String id, String name, int type, Participant... members) {
        Conversation chat = new Conversation();
        chat.id = id;
        chat.name = name;
        chat.priority = type;
        chat.createdAt = chat.lastActivity = System.currentTimeMillis();
        chat.organizer = participant("Ann Lee", "4001");
        chat.organizer.role = Participant.Role.ORGANIZER;
        chat.participants = new ArrayList<>(List.of(members));
        return chat;
    }

    /** Stores the chat as the app stores one. */
    static Conversation store(Conversation chat) {
        List<Participant> users = new ArrayList<>(chat.participants);
        users.add(chat.organizer);
        AbstractQueryDao dao = SwnDirect.getInstance().roomDaoProvider;
        dao.insertAlert(ChatMapper.toChatEntity(chat));
        dao.saveChatUsers(ChatMapper.toParticipantEntities(users));
        dao.updateParticipants(ChatMapper.toMemberEntities(chat));
        return chat;
    }

    static Conversation storeChat(String id, String name, int type, Participant... members) {
        return store(chat(id, name, type, members));
    }
}
