/*
 * Tests of SmoochManagerModule as MainApplication's package list creates it, against the in-memory
 * Smooch stand-in, with a promise standing in for the JavaScript caller: one test a job, then the
 * rules the choice of conversation rests on.
 */
package com.torveto.solis.smooch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.torveto.solis.AppPackages;

import io.smooch.core.Conversation;
import io.smooch.core.Message;
import io.smooch.core.Smooch;
import io.smooch.core.User;
import io.smooch.ui.ConversationActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SmoochManagerModuleTest {
    private BridgeReactContext context;
    private SmoochManagerModule module;
    private Activity activity;
    /**
     * Holds each value a startChat promise resolved with, in call order; that promise fails the
     * test on any reject, so a null entry means resolve(null), not a rejection.
     */
    private final List<Object> resolved = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = new BridgeReactContext(RuntimeEnvironment.getApplication());
        module = (SmoochManagerModule) AppPackages.find(SmoochManagerPackage.class).createNativeModules(context).get(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(activity);
        // idleFor(0) runs what is already due on the main looper without moving the clock, so
        // delayed work such as the 6 s timeout stays pending.
        idleFor(0);
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock on by the given time and runs each task that falls
        // due; tests use it to place list answers before or after the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void startChat(String externalId, String model) {
        // The values land in the conversation's metadata as username, email, token, model, sn,
        // skyroamId, poolId and acv, with externalId becoming poolId; the jwt isn't checked.
        module.startChat("Ann", "ann@example.com", "tok", model, "SN1", "sky1", externalId, "1.0", "jwt",
                new PromiseImpl(args -> resolved.add(args[0]), args -> fail("rejected")));
        // Runs only what is due now, so a list answer set to come later leaves the promise
        // pending.
        idleFor(0);
    }

    /** Opens the screen the module started; answers the conversation it shows, or null. */
    private String shown() {
        // getNextStartedActivity also consumes the intent, so a second call sees the next screen
        // started, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the screen's lifecycle before Smooch.getConversation() is read; a plain
        // screen leaves that null.
        Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        return Smooch.getConversation() == null ? null : Smooch.getConversation().getId();
    }

    /** Logs the user in and stores conversations with these (type, META_CREATED_AT) pairs, null for none. */
    private static List<String> seed(String user, String... typeAndTime) {
        Smooch.login(user, "jwt", r -> { });
        List<String> ids = new ArrayList<>();
        // typeAndTime is read in pairs and must have an even length; a null in either slot leaves
        // that key out of the metadata.
        for (int i = 0; i < typeAndTime.length; i += 2) {
            Map<String, Object> meta = new HashMap<>();
            if (typeAndTime[i] != null) meta.put("type", typeAndTime[i]);
            if (typeAndTime[i + 1] != null) meta.put("META_CREATED_AT", typeAndTime[i + 1]);
            Smooch.createConversation("Seed", null, null, null, null, meta, r -> ids.add(r.getData()));
        }
        // Lets any create answers posted to the main looper run, so ids is filled, in answer
        // order, before it is returned.
        idleFor(0);
        return ids;
    }

    private static List<Conversation> serverList() {
        // Clears any error or delay a test set, so this read answers at once; the setting stays
        // for the rest of the test.
        Smooch.setListAnswer(null, 0);
        List<List<Conversation>> lists = new ArrayList<>();
        Smooch.getConversationsList(r -> lists.add(r.getData()));
        idleFor(0);
        // Takes the first answer; if none came, get(0) throws and fails the test.
        return lists.get(0);
    }

    private static String logs() {
        StringBuilder all = new StringBuilder();
        // Joins every message logged under this tag so far with newlines, so one assertion can
        // match text spread over several log lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RNZenDeskManagerModule")) all.append(item.msg).append('\n');
        return all.toString();
    }

    @Test
    public void startChatForNewUserCreatesDummyThenLiveChatAndOpensIt() {
        startChat("u1", "M1");
        // Running 10 s past the start covers the 6 s list timeout, so a timer left running would
        // show up as a second screen below.
        idleFor(10_000);
        assertEquals(1, resolved.size());
        String id = (String) resolved.get(0);
        List<Conversation> list = serverList();
        // A new user ends with two conversations on the server: a dummy one first, then the live
        // chat the promise resolved with.
        assertEquals(2, list.size());
        assertEquals("dummy", list.get(0).getMetadata().get("type"));
        Conversation real = list.get(1);
        assertEquals(id, real.getId());
        assertEquals("Live Chat Support", real.getDisplayName());
        Map<String, Object> meta = real.getMetadata();
        assertEquals("live_chat", meta.get("type"));
        assertEquals("u1", meta.get("poolId"));
        assertEquals("Ann|ann@example.com|tok|M1|SN1|sky1|1.0", String.join("|", (String) meta.get("username"), (String) meta.get("email"),
                (String) meta.get("token"), (String) meta.get("model"), (String) meta.get("sn"), (String) meta.get("skyroamId"), (String) meta.get("acv")));
        // META_CREATED_AT is kept as the string of a positive number, which the
        // newest-conversation pick compares as a number.
        assertTrue(Long.parseLong((String) meta.get("META_CREATED_AT")) > 0);
        assertEquals("Ann", User.getCurrentUser().getFirstName());
        assertEquals("ann@example.com", User.getCurrentUser().getEmail());
        assertEquals(id, shown());
        // The 6 s list timeout was cancelled: nothing else opened
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startChatAgainReusesLoginAndCachedIdAndRewritesMetadata() {
        startChat("u1", "M1");
        String id = (String) resolved.get(0);
        shown();
        // The first start stored this time; the second start below must keep it while rewriting
        // model to M2.
        String createdAt = (String) Smooch.getConversation().getMetadata().get("META_CREATED_AT");
        // Same external id again: the log check below shows the existing login is kept and the
        // same id comes back.
        startChat("u1", "M2");
        assertEquals(List.of(id, id), resolved);
        assertEquals(id, shown());
        assertTrue(logs().contains("Same user already logged in"));
        Map<String, Object> meta = Smooch.getConversation().getMetadata();
        assertEquals("M2", meta.get("model"));
        assertEquals("live_chat", meta.get("type"));
        assertEquals(createdAt, meta.get("META_CREATED_AT"));
        // The id is cached by now: a start needs no answer from the server list
        Smooch.setListAnswer(null, 60_000);
        // Though the list answer is 60 s away, this start resolves at once with the same id.
        startChat("u1", "M3");
        assertEquals(List.of(id, id, id), resolved);
        // Still two, the dummy and the one live chat, so the repeated starts created nothing.
        assertEquals(2, serverList().size());
    }

    @Test
    public void startChatWithServerConversationsOpensNewestRealOrCreatesOneBesideDummies() {
        // Pairs of type and time: live_chat at 100, dummy at 900, live_chat at 300; index 2 is the
        // newest real one, since the dummy's later time doesn't count.
        List<String> ids = seed("u3", "live_chat", "100", "dummy", "900", "live_chat", "300");
        startChat("u3", "M1");
        assertEquals(List.of(ids.get(2)), resolved);
        assertEquals(ids.get(2), shown());
        // Still three: opening an existing conversation creates none.
        assertEquals(3, serverList().size());

        seed("u4", "dummy", "100", "dummy", "200");
        // Logging out leaves the login to the module's start; with only dummies on the server for
        // u4 it must create a live chat as the third conversation.
        Smooch.logout(r -> { });
        startChat("u4", "M1");
        List<Conversation> list = serverList();
        assertEquals(3, list.size());
        assertEquals("live_chat", list.get(2).getMetadata().get("type"));
        // Index 1 is this start's answer; index 0 was u3's.
        assertEquals(list.get(2).getId(), resolved.get(1));
    }

    @Test
    public void listFailureOrSilenceDegradesToCurrentConversationOrPlainScreen() {
        // The list answers at once with an error; the start still resolves, with null, and opens a
        // screen with no conversation.
        Smooch.setListAnswer("server down", 0);
        startChat("u1", "M1");
        assertEquals(1, resolved.size());
        assertNull(resolved.get(0));
        assertNull(shown());

        String current = seed("u2", "live_chat", "100").get(0);
        // The list answer is held back 60 s, so only the 6 s timeout can finish this start,
        // falling back to the conversation seeded for u2.
        Smooch.setListAnswer(null, 60_000);
        startChat("u2", "M1");
        idleFor(6_000);
        assertEquals(current, resolved.get(1));
        assertEquals(current, shown());
    }

    @Test
    public void logoutClearsCacheAndUserAndEndConversationNeedsAConversation() {
        String id = seed("u1", "live_chat", "100").get(0);
        startChat("u1", "M1");
        assertEquals(id, shown());
        module.logout();
        idleFor(0);
        assertNull(User.getCurrentUser());
        // Logout clears the SDK's user and current conversation; the next part shows the cached id
        // is gone as well.
        assertNull(Smooch.getConversation());

        // Same user back at the SDK: with the cache gone, the failing list leaves only the plain screen
        Smooch.login("u1", "jwt", r -> { });
        Smooch.setListAnswer("server down", 0);
        startChat("u1", "M1");
        assertNull(resolved.get(1));
        assertNull(shown());
        // With no conversation shown, endConversation leaves the user logged in.
        module.endConversation();
        idleFor(0);
        assertNotNull(User.getCurrentUser());

        ConversationActivity.builder().withConversationId(id).show(activity);
        assertEquals(id, shown());
        // Once a conversation is shown again, endConversation does log the user out.
        module.endConversation();
        idleFor(0);
        assertNull(User.getCurrentUser());
    }

    @Test
    public void diagnosticsLogWhatTheySay() {
        // Before any start there is no user and no conversation, so each call logs its empty case.
        module.getConversationStatus();
        module.getMessageCount();
        module.validateConversationWithServer();
        module.getConversationListCount();
        idleFor(0);
        String logs = logs();
        assertTrue(logs.contains("No active conversation\n"));
        assertTrue(logs.contains("No active conversation to count messages"));
        assertTrue(logs.contains("No local conversation to validate"));
        assertTrue(logs.contains("Error getting conversation list: no user logged in"));

        startChat("u1", "M1");
        String id = (String) resolved.get(0);
        // Adds a message straight to the current conversation, which the calls below read back as
        // a count of 1 and last message m1.
        Smooch.getConversation().getMessages().add(new Message("m1", "hello"));
        module.getConversationStatus();
        module.getMessageCount();
        module.validateConversationWithServer();
        module.getConversationListCount();
        idleFor(0);
        logs = logs();
        assertTrue(logs.contains("Current conversation ID: " + id));
        assertTrue(logs.contains("Total messages: 1\nLast message: ID=m1, Text=hello"));
        assertTrue(logs.contains("Current conversation has 1 messages"));
        assertTrue(logs.contains("✓ Conversation is valid on server: " + id + "\nServer has 1 messages"));
        // The list shows the dummy first, with no messages, then the live chat with the one added
        // message.
        assertTrue(logs.contains("Total conversations in list: 2\n  [0] ID: conv000001, Messages: 0\n  [1] ID: " + id + ", Messages: 1"));
    }

    @Test
    public void newestRealPickComparesTimesAsNumbersThenIds() {
        // Times compare as numbers; an unreadable or missing time loses to any time, whatever the id
        List<String> ids = seed("u1", "other", "abc", "live_chat", "1000", null, "900", "live_chat", null);
        startChat("u1", "M1");
        // Index 0 is typed other with an unreadable time, index 2 untagged at 900, index 3
        // live_chat with no time; index 1, at 1000, has the greatest time and wins.
        assertEquals(ids.get(1), resolved.get(0));

        // With no times the greatest id wins; untagged conversations are real, dummies never chosen
        ids = seed("u2", null, null, null, null, "dummy", null);
        // Seeding logged the SDK in as u2; logging out leaves that login to the module's start.
        Smooch.logout(r -> { });
        startChat("u2", "M1");
        // Two untagged conversations with no times beside a dummy: the greater id of the pair,
        // index 1, wins.
        assertEquals(ids.get(1), resolved.get(1));
    }

    @Test
    public void listAnswerRacesTheSixSecondTimeout() {
        // An answer just before 6 s is used, and the timeout then does nothing
        Smooch.setListAnswer(null, 5_900);
        startChat("early", "M1");
        idleFor(5_899);
        // At 5.899 s the answer hasn't come, so nothing has resolved.
        assertTrue(resolved.isEmpty());
        idleFor(10_000);
        assertEquals(1, resolved.size());
        assertEquals(resolved.get(0), shown());
        // Once the answer is in, the promise resolves just once, and the later timeout tick starts
        // no second screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An answer just after 6 s comes too late: the plain screen was shown, nothing is created
        Smooch.setListAnswer(null, 6_100);
        startChat("late", "M1");
        idleFor(5_999);
        // At 5.999 s only the earlier start's answer is there.
        assertEquals(1, resolved.size());
        idleFor(1);
        // At 6 s the timeout resolves with null and opens a screen with no conversation.
        assertNull(resolved.get(1));
        assertNull(shown());
        idleFor(10_000);
        assertEquals(2, resolved.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The answer at 6.1 s came after the timeout: no second resolve, no screen and no
        // conversation created, so the list stays empty.
        assertTrue(serverList().isEmpty());
    }

    @Test
    public void failedCreationWithNoConversationAndNoActivityRejects() {
        Promise promise = mock(Promise.class);
        // The list answer is held 1 s, leaving time to take away the user and the host activity
        // first.
        Smooch.setListAnswer(null, 1_000);
        module.startChat("Ann", "ann@example.com", "tok", "M1", "SN1", "sky1", "u1", "1.0", "jwt", promise);
        idleFor(0);
        // The user is gone from the SDK and the app from the screen before the list answers
        Smooch.logout(r -> { });
        // Drops the context's current activity, so no screen can be opened.
        context.onHostDestroy();
        idleFor(10_000);
        // With no conversation to fall back on and no activity, the start rejects with
        // NO_SESSION_ID instead of resolving null.
        verify(promise).reject("NO_SESSION_ID", "Failed to get session ID");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
