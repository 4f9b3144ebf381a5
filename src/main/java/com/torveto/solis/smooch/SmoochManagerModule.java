/*
 * Bridges a React Native app to the Smooch chat SDK. startChat logs the user in, or reuses the
 * same logged-in user, then finds or creates a conversation, opens the conversation screen and
 * resolves the JavaScript promise with that conversation's id. The flow is a chain of asynchronous
 * callbacks that hop back to the main looper. checkConversationActiveAsync tries the module's
 * cached id first; otherwise it waits for SDK initialization and fetches the server list under a
 * timeout, then resumes the newest real conversation, creates a real one, or creates a dummy first
 * when the list is empty. Conversations are tagged in metadata with a type and a creation time, so
 * later runs can tell dummies from real chats and rank them. The remaining bridge methods only log
 * conversation and message details.
 */
package com.torveto.solis.smooch;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import io.smooch.core.Conversation;
import io.smooch.core.InitializationStatus;
import io.smooch.core.Message;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;
import io.smooch.core.User;
import io.smooch.ui.ConversationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmoochManagerModule extends ReactContextBaseJavaModule {
    /**
     * Set true just before a conversation screen is opened, on a cache hit or after a handled list
     * response. It is cleared on logout, when no cache exists, when degrading to the bare screen,
     * and by a 3000 ms delayed reset after a resume or create. In this code its value is read only
     * in log messages.
     */
    private final AtomicBoolean conversationActivityStarting = new AtomicBoolean(false);
    // Conversation ID cached inside the module
    private String cachedConversationId = null;
    /**
     * Metadata keys and values written into conversations so that a later list fetch can classify
     * them. type is either dummy or live_chat. META_CREATED_AT holds System.currentTimeMillis() as
     * a decimal string, which parseCreatedAt reads back for ranking.
     */
    private static final String META_TYPE = "type";
    private static final String META_TYPE_DUMMY = "dummy";
    private static final String META_TYPE_LIVE_CHAT = "live_chat";
    private static final String META_CREATED_AT = "META_CREATED_AT";

    public SmoochManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The name under which React Native exposes this module to JavaScript; it must match the
        // name the JavaScript side looks up.
        return "SmoochManager";
    }

    @ReactMethod
    public void logout() {
        Log.d("RNZenDeskManagerModule", "logout called" + " [thread=" + Thread.currentThread().getName() + "]");
        // Clear the cached ID on logout so the next start recomputes
        cachedConversationId = null;
        // Clears the flag before the SDK logout so that no earlier raised value survives into the
        // next startChat.
        conversationActivityStarting.set(false);
        // The SDK logout completes asynchronously. Its callback only logs, and nothing is reported
        // back to JavaScript either way.
        Smooch.logout(response -> {
            if (response.getError() == null) {
                Log.d("RNZenDeskManagerModule", "logout success");
            } else {
                Log.e("RNZenDeskManagerModule", "logout error: " + response.getError());
            }
        });
    }

    /**
     * Ends the session by logging the SDK user out, but only when the SDK has a current
     * conversation with a non-empty id; otherwise it does nothing. Unlike logout, it leaves
     * cachedConversationId and the starting flag as they are.
     */
    @ReactMethod
    public void endConversation() {
        // End the current active conversation
        try {
            Conversation conversation = Smooch.getConversation();
            if (conversation != null && !TextUtils.isEmpty(conversation.getId())) {
                String conversationId = conversation.getId();
                Log.d("RNZenDeskManagerModule", "Ending conversation: " + conversationId);
                
                Smooch.logout(response -> {
                    if (response.getError() == null) {
                        Log.d("RNZenDeskManagerModule", "Conversation ended successfully");
                    } else {
                        Log.d("RNZenDeskManagerModule", "Error ending conversation: " + response.getError());
                    }
                });
            }
        } catch (Exception e) {
            Log.e("RNZenDeskManagerModule", "Error ending conversation: " + e.getMessage());
        }
    }

    /**
     * Diagnostic only: logs the current conversation's id, metadata, message count and last
     * message. Nothing is returned to JavaScript.
     */
    @ReactMethod
    public void getConversationStatus() {
        // Get current conversation status and message history
        try {
            Conversation conversation = Smooch.getConversation();
            if (conversation != null) {
                Log.d("RNZenDeskManagerModule", "Current conversation ID: " + conversation.getId());
                Log.d("RNZenDeskManagerModule", "Conversation metadata: " + conversation.getMetadata());
                
                List<Message> messages = conversation.getMessages();
                if (messages != null) {
                    Log.d("RNZenDeskManagerModule", "Total messages: " + messages.size());
                    if (!messages.isEmpty()) {
                        // Reads the last element of the list; the isEmpty guard above keeps the
                        // index from becoming -1.
                        Message lastMessage = messages.get(messages.size() - 1);
                        final String lastMessageId = lastMessage.getId();
                        final String lastMessageText = lastMessage.getText() != null ? lastMessage.getText() : "null";
                        Log.d("RNZenDeskManagerModule", "Last message: ID=" + lastMessageId + ", Text=" + lastMessageText);
                    }
                } else {
                    Log.d("RNZenDeskManagerModule", "No messages in conversation");
                }
            } else {
                Log.d("RNZenDeskManagerModule", "No active conversation");
            }
        } catch (Exception e) {
            Log.e("RNZenDeskManagerModule", "Error getting conversation status: " + e.getMessage());
        }
    }

    /**
     * Entry point from JavaScript. The promise resolves with the id of the conversation that was
     * opened, resolves with null when only the plain screen could be shown, or rejects. skrmToken
     * is used only for login, while token only ends up in conversation metadata. A matching
     * externalId skips logout and login; any other value logs out, logs in, then continues to
     * checkConversationActiveAsync.
     */
    @ReactMethod
    public void startChat(String username, String email, String token, String model, String sn, String skyroamId, String externalId, String acv, String skrmToken, Promise promise) {
        Log.d("RNZenDeskManagerModule", "startChat -> externalId=" + externalId);

        try {
            // Check if we've already logged in with this user to avoid double creation
            User currentUser = User.getCurrentUser();
            // A null externalId argument never matches, because equals is called on the stored id.
            // An empty stored id also forces the full logout-and-login path.
            if (currentUser != null && !TextUtils.isEmpty(currentUser.getExternalId()) && 
                currentUser.getExternalId().equals(externalId)){
                // Same user, skip logout and login, go directly to check conversation
                Log.d("RNZenDeskManagerModule", "Same user already logged in, skipping logout/login [thread=" + Thread.currentThread().getName() + "]");
                // Posted to the main looper so the user update and the conversation check run on
                // the main thread, as they do on the login path below.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Update user info just in case
                    if (!TextUtils.isEmpty(username)) currentUser.setFirstName(username);
                    if (!TextUtils.isEmpty(email)) currentUser.setEmail(email);
                    // Check conversation state
                    checkConversationActiveAsync(username, email, token, model, sn, skyroamId, externalId, acv, skrmToken, promise);
                });
                // Returns at once; the promise is settled later by the posted work.
                return;
            }
            
            // Different user - clear the cached conversation ID before logout/login so the async callback can't reuse a stale ID
            cachedConversationId = null;
            Log.d("RNZenDeskManagerModule", "Different user detected, cleared conversation cache. Logging out before login.");
            
            // Log out current user (if any) before login
            Smooch.logout(logoutResponse -> {
                // A logout error is only logged; login is attempted regardless.
                if (logoutResponse.getError() != null) {
                    Log.d("RNZenDeskManagerModule", "Pre-login logout result (non-fatal): " + logoutResponse.getError() + " [thread=" + Thread.currentThread().getName() + "]");
                } else {
                    Log.d("RNZenDeskManagerModule", "Pre-login logout success [thread=" + Thread.currentThread().getName() + "]");
                }

                // Proceed to login on main thread
                new Handler(Looper.getMainLooper()).post(() -> {
                    Log.d("RNZenDeskManagerModule", "Calling Smooch.login for user: " + externalId + " [thread=" + Thread.currentThread().getName() + "]");
                    // Logs in with externalId and skrmToken. The chain continues to the user
                    // update and conversation check whether or not login reports an error.
                    Smooch.login(externalId, skrmToken, response -> {
                        if (response.getError() == null) {
                            Log.d("RNZenDeskManagerModule", "Smooch login success for user: " + externalId);
                        } else {
                            Log.d("RNZenDeskManagerModule", "Smooch login error: " + response.getError());
                        }

                        // Set user properties immediately using User.getCurrentUser
                        User loginUser = User.getCurrentUser();
                        Log.d("RNZenDeskManagerModule", "User.getCurrentUser(): " + 
                              (loginUser != null ? "exists" : "null") + 
                              ", userId=" + (loginUser != null ? loginUser.getUserId() : "N/A") +
                              ", externalId=" + (loginUser != null ? loginUser.getExternalId() : "N/A") +
                              ", firstName=" + (loginUser != null ? loginUser.getFirstName() : "N/A") +
                              ", email=" + (loginUser != null ? loginUser.getEmail() : "N/A"));
                        
                        // Name and email are overwritten only when non-empty, so blank arguments
                        // keep the values already on the SDK user.
                        if (loginUser != null) {
                            if (!TextUtils.isEmpty(username)) {
                                loginUser.setFirstName(username);
                            }
                            if (!TextUtils.isEmpty(email)) {
                                loginUser.setEmail(email);
                            }
                            Log.d("RNZenDeskManagerModule", "User properties updated -> firstName=" + loginUser.getFirstName() +
                                  ", email=" + loginUser.getEmail());
                        }

                        // Continue with conversation check after login
                        checkConversationActiveAsync(username, email, token, model, sn, skyroamId, externalId, acv, skrmToken, promise);
                    });
                });
            });

        } catch (Exception error) {
            Log.d("RNZenDeskManagerModule", "startChat error ->" + error.getMessage());
            // Only exceptions thrown synchronously before the first callback reach this handler.
            // Later steps in the chain settle the promise in their own handlers, each with its own
            // codes.
            if (promise != null) {
                promise.reject("CHAT_START_ERROR", error.getMessage());
            }
        }
    }

    /**
     * True only when the SDK reports a current conversation with a non-empty id. Any exception
     * counts as no conversation.
     */
    private boolean hasLocalConversation() {
        try {
            Conversation c = Smooch.getConversation();
            return c != null && !TextUtils.isEmpty(c.getId());
        } catch (Exception e) {
            Log.e("RNZenDeskManagerModule", "Error checking local conversation: " + e.getMessage());
            return false;
        }
    }

    /**
     * Chooses the route to a conversation. A non-empty cached id is resumed directly with no
     * server call. Otherwise it waits for SDK initialization and queries the server list. An
     * exception while choosing falls back to degradeToLocalOrShow, so the promise is still
     * settled.
     */
    private void checkConversationActiveAsync(String username, String email, String token, String model, String sn, String skyroamId, String externalId, String acv, String skrmToken, Promise promise) {
        String currentConvId = null;
        // The SDK's current id is read only for the log line below, so a failure here is logged
        // and the flow goes on.
        try {
            Conversation currentConv = Smooch.getConversation();
            if (currentConv != null) currentConvId = currentConv.getId();
        } catch (Exception ex) {
            Log.e("RNZenDeskManagerModule", "Exception : " + ex.getMessage());
        }
        try {
            Log.d("RNZenDeskManagerModule", "[checkConversationActiveAsync] thread=" + Thread.currentThread().getName() + " cachedId=" + cachedConversationId + " sdkCurrentId=" + currentConvId + " startingFlag=" + conversationActivityStarting.get());
            
            // STEP 1: Check cache first - if we have a cached conversation ID, use it immediately (NO async call needed)
            if (!TextUtils.isEmpty(cachedConversationId)) {
                Log.d("RNZenDeskManagerModule", "Using cached conversation ID, skipping server validation: " + cachedConversationId + " | sdkPointerMatch=" + cachedConversationId.equals(currentConvId));
                // Mark that we're about to start a conversation activity
                conversationActivityStarting.set(true);
                // The cached id is resumed even when it differs from the SDK's current
                // conversation; openConversation then opens it by explicit id.
                resumeExistingConversation(cachedConversationId, username, email, token, model, sn, skyroamId, externalId, acv, promise);
                return;
            }
            
            // STEP 2: No cached conversation - the flag stays cleared during the check
            conversationActivityStarting.set(false);

            // STEP 3: No cached conversation, check server AFTER SDK is initialized
            runWhenSmoochReady(() -> {
                // Wrap the async call with a timeout
                getConversationsListWithTimeout(username, email, token, model, sn, skyroamId, externalId, acv, promise);
            }, 27);
        } catch (Exception e) {
            // Reached only for synchronous failures while choosing the route; the degrade path
            // still opens something and settles the promise.
            Log.e("RNZenDeskManagerModule", "Error in async conversation check: " + e.getMessage());
            degradeToLocalOrShow(username, email, token, model, sn, skyroamId, externalId, acv, promise);
        }
    }

    /**
     * Polls the SDK initialization status on the main looper, retrying every 300 ms. It runs
     * action once the status is SUCCESS or after maxAttempts checks, whichever comes first, so
     * action runs once and never more. With the 27 passed from checkConversationActiveAsync, the
     * 27th check comes after 26 delays, about 7800 ms. Action then runs even if the SDK never
     * became ready.
     */
    private void runWhenSmoochReady(Runnable action, int maxAttempts) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            // The counter lives in the anonymous Runnable, so each call polls independently.
            // Re-posting this same instance keeps the count across retries.
            int attempts = 0;
            @Override
            public void run() {
                boolean ready = false;
                // An exception from the status query counts as not ready and uses up an attempt.
                try { ready = Smooch.getInitializationStatus() == InitializationStatus.SUCCESS; } catch (Exception ignore) {}
                // The pre-increment happens only when not ready, because || short-circuits. So a
                // ready status on the first check logs attempts=0.
                if (ready || ++attempts >= maxAttempts) {
                    Log.d("RNZenDeskManagerModule", "[runWhenSmoochReady] proceed ready=" + ready + " attempts=" + attempts);
                    action.run();
                } else {
                    handler.postDelayed(this, 300);
                }
            }
        });
    }

    /**
     * Fetches the user's conversation list and routes on it, racing the callback against a 6000 ms
     * main-looper timeout. The responseHandled compareAndSet lets only one of the two act:
     * whichever flips it first wins, and the loser does nothing. On success it classifies the
     * conversations and resumes, creates, or creates a dummy then a real one. Errors and the
     * timeout go to degradeToLocalOrShow.
     */
    private void getConversationsListWithTimeout(String username, String email, String token, String model, String sn, String skyroamId, String externalId, String acv, Promise promise) {
                final AtomicBoolean responseHandled = new AtomicBoolean(false);
                final Handler timeoutHandler = new Handler(Looper.getMainLooper());

                // Timeout after 6 seconds: the call may hang while the conversation service is not ready
                final Runnable timeoutRunnable = () -> {
                    if (responseHandled.compareAndSet(false, true)) {
                        Log.w("RNZenDeskManagerModule", "[getConversationsList] timeout after 6s (service not ready) -> degrade");
                        // Degrade to local behavior
                        degradeToLocalOrShow(username, email, token, model, sn, skyroamId, externalId, acv, promise);
                    }
                };
                // Armed before the request is sent, so even a callback that never fires still
                // settles the promise after 6 s.
                timeoutHandler.postDelayed(timeoutRunnable, 6000);

                Smooch.getConversationsList(new SmoochCallback<List<Conversation>>() {
            @Override
            public void run(Response<List<Conversation>> response) {
                        if (!responseHandled.compareAndSet(false, true)) {
                            Log.d("RNZenDeskManagerModule", "getConversationsList callback ignored (duplicate or already timed out)");
                            return;
                        }
                        // Removing the pending timeout has no effect if it has already run; in
                        // that case the compareAndSet above would already have returned.
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        // Set before branching, so every route out of a handled response starts
                        // with the flag raised. The show-only branch of degradeToLocalOrShow
                        // lowers it again.
                        conversationActivityStarting.set(true);
                        if (response.getError() == null) {
                            List<Conversation> data = response.getData();
                            // A null list counts as zero conversations, which leads to the
                            // dummy-then-real branch below.
                            final int totalCount = (data == null) ? 0 : data.size();
                            Log.d("RNZenDeskManagerModule", "Found " + totalCount + " conversation(s) in list (data=" + (data==null?"null":"size="+data.size()) + ")");
                            if (data != null) {
                                // idx advances even for null entries, so logged indexes match list
                                // positions.
                                int idx = 0;
                                for (Conversation c : data) {
                                    if (c != null) {
                                        List<Message> msgs = c.getMessages();
                                        Log.d("RNZenDeskManagerModule", "[convDump] #" + idx + " id=" + c.getId() + " name=" + c.getDisplayName() + " desc=" + c.getDescription() + " msgCount=" + (msgs==null?"null":msgs.size()) + " metadata=" + c.getMetadata());
                                    }
                                    idx++;
                                }
                            }
                            


                            // Classify conversations into real (live_chat / untagged) vs dummy.
                            List<Conversation> realConversations = new ArrayList<>();
                            if (data != null) {
                                for (Conversation c : data) {
                                    // Null entries are skipped here but were counted in
                                    // totalCount, so they show up in dummyCount. For example,
                                    // [dummy, null, real] gives total=3, real=1, dummy=2.
                                    if (c == null) continue;
                                    if (!isDummyConversation(c)) {
                                        realConversations.add(c);
                                    }
                                }
                            }
                            final int dummyCount = totalCount - realConversations.size();
                            Log.d("RNZenDeskManagerModule", "Classified conversations: total=" + totalCount + " real=" + realConversations.size() + " dummy=" + dummyCount);

                            if (realConversations.isEmpty()) {
                                // An empty list gives total=0, so a dummy is created first. Two
                                // dummies give total=2 and real=0, so createNewConversation runs
                                // directly. Two nulls also give total=2 and skip the dummy step.
                                if (totalCount == 0) {
                                    // No conversation at all -> dummy bootstrap then real create
                                    Log.d("RNZenDeskManagerModule", "No conversations found, creating dummy then real conversation");
                                    createDummyConversationThenUsable(username, email, token, model, sn, skyroamId, externalId, acv, promise);
                                } else {
                                    // Only dummies exist -> skip dummy step, create real conversation directly
                                    Log.d("RNZenDeskManagerModule", "Only dummy conversation(s) exist, creating the real conversation");
                                    createNewConversation(username, email, token, model, sn, skyroamId, externalId, acv, promise);
                                }
                            } else {
                                // At least one real conversation -> open the newest by META_CREATED_AT, fallback to id lexicographic
                                Conversation chosen = pickNewestRealConversation(realConversations);
                                // pickNewestRealConversation never gets an empty list here, since
                                // this branch requires at least one real conversation.
                                String conversationId = chosen.getId();
                                Log.d("RNZenDeskManagerModule", "Selected newest real conversation by metadata identity: " + conversationId + " createdAt=" + parseCreatedAt(chosen) + " among " + realConversations.size() + " real candidate(s)");
                                // Resumed by id without a separate getConversationById check; the
                                // resume rewrites its metadata before opening.
                                resumeExistingConversation(conversationId, username, email, token, model, sn, skyroamId, externalId, acv, promise);
                            }
                } else {
                            // Error path -> degrade to local behavior
                            Log.d("RNZenDeskManagerModule", "getConversationsList error -> degrade: " + response.getError());
                            // The error is only logged; the user still gets a local conversation
                            // or the plain screen.
                            degradeToLocalOrShow(username, email, token, model, sn, skyroamId, externalId, acv, promise);
                        }
                    }
                });
    }

    // Degrade method to handle timeout/error scenarios gracefully
    private void degradeToLocalOrShow(String username, String email, String token, String model, String sn, String skyroamId, String externalId, String acv, Promise promise) {
                    // Fallback used on timeout, list errors and exceptions. It resumes the SDK's
                    // current conversation if that has an id. Otherwise it shows the conversation
                    // screen with no id and resolves the promise with null. When there is no
                    // current activity the show is skipped, but the promise is still resolved.
                    Conversation localConv = null;
        try { localConv = Smooch.getConversation(); } catch (Exception ignored) {}
                    
                    if (localConv != null && !TextUtils.isEmpty(localConv.getId())) {
            // We have a local conversation, use it
            Log.d("RNZenDeskManagerModule", "Degrade: using SDK local conversation " + localConv.getId());
            resumeExistingConversation(localConv.getId(), username, email, token, model, sn, skyroamId, externalId, acv, promise);
                    } else {
            // No local conversation, just show the activity
            Log.d("RNZenDeskManagerModule", "Degrade: no local conversation, calling show() directly");
                        Activity activity = getCurrentActivity();
                        if (activity != null) {
                            ConversationActivity.builder().show(activity);
                        }
                        // No resume happens on this branch, so the flag is lowered at once rather
                        // than by the delayed reset.
                        conversationActivityStarting.set(false);
                        if (promise != null) promise.resolve(null);
                    }
                }

    /**
     * A response counts as valid only when it has no error and non-null data. Both outcomes pass
     * promise on, so it is settled by the resume or by the create.
     */
    private void validateAndUseConversation(String conversationId, String username, String email, String token, String model, String sn, String skyroamId, String externalId, String acv, Promise promise) {
        // Validates the id via getConversationById, then resumes it; falls back to createNew.
        Log.d("RNZenDeskManagerModule", "[validateAndUseConversation] calling getConversationById id=" + conversationId + " startingFlag=" + conversationActivityStarting.get());
        Smooch.getConversationById(conversationId, new SmoochCallback<Conversation>() {
            @Override
            public void run(Response<Conversation> response) {
                Log.d("RNZenDeskManagerModule", "[validateAndUseConversation] getConversationById callback fired id=" + conversationId + " error=" + (response.getError()!=null? response.getError():"null") + " hasData=" + (response.getData()!=null) + " startingFlag=" + conversationActivityStarting.get() + " thread=" + Thread.currentThread().getName());
                if (response.getError() == null && response.getData() != null) {
                    resumeExistingConversation(conversationId, username, email, token, model, sn, skyroamId, externalId, acv, promise);
                } else {
                    Log.d("RNZenDeskManagerModule", "[validateAndUseConversation] validation failed, creating new conversation");
                    createNewConversation(username, email, token, model, sn, skyroamId, externalId, acv, promise);
                }
            }
        });
    }

    /**
     * Opens an existing conversation. It stores the id as the module cache and rewrites the
     * conversation's metadata through setMetaData. From setMetaData's completion it opens the
     * screen and resolves the promise with the id. An exception before the update is sent falls
     * back to createNewConversation with the flag lowered.
     */
    private void resumeExistingConversation(String conversationId,
                                            String username, String email, String token,
                                            String model, String sn, String skyroamId,
                                            String externalId, String acv,
                                            Promise promise) {
        try {
            Log.d("RNZenDeskManagerModule", "[resumeExistingConversation] START target=" + conversationId + " thread=" + Thread.currentThread().getName() + " startingFlag=" + conversationActivityStarting.get());

            // Update cache
            cachedConversationId = conversationId;

            // Get activity BEFORE updating metadata
            Activity currentActivity = getCurrentActivity();
            Log.d("RNZenDeskManagerModule", "[resumeExistingConversation] currentActivity=" + (currentActivity!=null? currentActivity.getClass().getSimpleName() + " isFinishing=" + currentActivity.isFinishing() : "null"));

            // setMetaData updates metadata then runs onComplete (which opens the conversation)
            setMetaData(conversationId, username, email, token, model, sn, skyroamId, acv, () -> {
                // Uses the activity captured before the asynchronous update, not one looked up
                // when the update returns.
                openConversation(currentActivity, conversationId);
                // The promise resolves as soon as the show is requested, not when the screen
                // appears.
                scheduleResetAndResolve(conversationId, promise);
            });

        } catch (Exception e) {
            Log.e("RNZenDeskManagerModule", "[resumeExistingConversation] ERROR: " + e.getMessage());
            conversationActivityStarting.set(false);
            // Falling back to creation means the promise is still settled, with a new id or a
            // rejection.
            createNewConversation(username, email, token, model, sn, skyroamId, externalId, acv, promise);
        }
    }

    /**
     * Shows the conversation screen for the given id on activity, and does nothing when activity
     * is null. If the id equals the SDK's current conversation, the builder is used without an id.
     * Otherwise withConversationId tells the SDK which conversation to open. For example, target X
     * with current X shows plainly, while target X with current Y or none opens X explicitly.
     */
    private void openConversation(Activity activity, String conversationId) {
        if (activity == null) {
            Log.w("RNZenDeskManagerModule", "[openConversation] currentActivity is null — cannot show");
            return;
        }
        Conversation activeConv = Smooch.getConversation();
        String activeId = activeConv != null ? activeConv.getId() : null;
        boolean alreadyActive = conversationId != null && conversationId.equals(activeId);
        Log.d("RNZenDeskManagerModule", "[openConversation] target=" + conversationId + " activeId=" + activeId + " alreadyActive=" + alreadyActive);

        if (alreadyActive) {
            // Same conversation — use builder directly (no explicit id needed)
            ConversationActivity.builder().show(activity);
        } else {
            // Different conversation — build with explicit id so SDK opens the correct one
            ConversationActivity.builder()
                    .withConversationId(conversationId)
                    .show(activity);
        }
    }

    /**
     * Resolves the promise with the conversation id at once and lowers the starting flag 3000 ms
     * later on the main looper. The delayed reset is scheduled even when promise is null.
     */
    private void scheduleResetAndResolve(String conversationId, Promise promise) {
        // Deferred reset of the starting flag (3s)
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            conversationActivityStarting.set(false);
            Log.d("RNZenDeskManagerModule", "[resumeExistingConversation] startingFlag reset to false after 3s delay");
        }, 3000);
        if (promise != null) {
            Log.d("RNZenDeskManagerModule", "[resumeExistingConversation] resolving promise with sessionId=" + conversationId);
            promise.resolve(conversationId);
        }
    }

    /**
     * Logs the SDK user out to drop local conversation state, then creates a new conversation from
     * the logout callback. A synchronous exception skips the logout and creates directly.
     */
    private void clearLocalConversationAndCreateNew(String username, String email, String token, String model, String sn, String skyroamId, String externalId, String acv, Promise promise) {
        try {
            Log.d("RNZenDeskManagerModule", "Clearing local conversation state");

            // Use logout to clear local conversation state
            Smooch.logout(response -> {
                // The logout response is not checked; creation follows on success and error alike.
                Log.d("RNZenDeskManagerModule", "Local conversation cleared, creating new one");
                createNewConversation(username, email, token, model, sn, skyroamId, externalId, acv, promise);
            });
        } catch (Exception e) {
            Log.e("RNZenDeskManagerModule", "Error clearing local conversation: " + e.getMessage());
            // If clearing fails, still try to create new conversation
            createNewConversation(username, email, token, model, sn, skyroamId, externalId, acv, promise);
        }
    }

    // Create a dummy conversation first (known behavior: first conversation cannot be used)
    private void createDummyConversationThenUsable(String username, String email, String token, String model, String sn, String skyroamId, String externalId, String acv, Promise promise) {
        // Creates a conversation tagged type=dummy and timestamped, then moves on to
        // createNewConversation on the main looper whether the dummy succeeded or failed. The
        // dummy's id is only logged. Its metadata tag is what later makes isDummyConversation skip
        // it when choosing a conversation.
        try {
            Log.d("RNZenDeskManagerModule", "Creating dummy conversation (first conversation cannot be used)");
            Map<String, Object> dummyMeta = new HashMap<>();
            dummyMeta.put(META_TYPE, META_TYPE_DUMMY);
            // Stored as a string of milliseconds, the form parseCreatedAt expects.
            dummyMeta.put(META_CREATED_AT, String.valueOf(System.currentTimeMillis()));
            Smooch.createConversation(
                "Dummy",
                /* textTranslations = */ null,
                /* options = */ null,
                /* iconUrl = */ null,
                /* description = */ null,
                dummyMeta,
                new SmoochCallback<String>() {
                    @Override
                    public void run(Response<String> response) {
                        if (response.getError() == null) {
                            final String dummyId = response.getData();
                            Log.d("RNZenDeskManagerModule", "Dummy conversation created: " + dummyId);
                        } else {
                            Log.d("RNZenDeskManagerModule", "Error creating dummy conversation: " + response.getError());
                        }
                        // Now create the real conversation
                        Log.d("RNZenDeskManagerModule", "Now creating the actual usable conversation");
                        // Posted to the main looper so the real creation runs on the main thread
                        // whatever thread the SDK callback uses.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            createNewConversation(username, email, token, model, sn, skyroamId, externalId, acv, promise);
                        });
                    }
                }
            );
        } catch (Exception e) {
            // If the dummy request cannot even be sent, the real conversation is still created, so
            // the promise is settled.
            Log.e("RNZenDeskManagerModule", "Error creating dummy conversation: " + e.getMessage());
            // If dummy creation fails, try to create the real one anyway
            createNewConversation(username, email, token, model, sn, skyroamId, externalId, acv, promise);
        }
    }

    /**
     * Creates a real conversation named Live Chat Support, with the user fields plus
     * type=live_chat and a creation time, then opens it and resolves the promise with its id. If
     * creation fails, it falls back to the SDK's current conversation: it rewrites that
     * conversation's metadata and opens it. If there is none, it shows the plain screen and
     * rejects with NO_SESSION_ID. The flag is lowered 3000 ms after the callback.
     */
    private void createNewConversation(String username, String email, String token,
                                      String model, String sn, String skyroamId,
                                      String externalId, String acv,
                                      Promise promise) {
        try {
            Map<String, Object> metaData = new HashMap<>();
            // Null or empty values are stored as empty strings, so every key is always present.
            // externalId is stored under poolId.
            metaData.put("username", TextUtils.isEmpty(username) ? "" : username);
            metaData.put("email", TextUtils.isEmpty(email) ? "" : email);
            metaData.put("token", TextUtils.isEmpty(token) ? "" : token);
            metaData.put("model", TextUtils.isEmpty(model) ? "" : model);
            metaData.put("sn", TextUtils.isEmpty(sn) ? "" : sn);
            metaData.put("poolId", TextUtils.isEmpty(externalId) ? "" : externalId);
            metaData.put("skyroamId", TextUtils.isEmpty(skyroamId) ? "" : skyroamId);
            metaData.put("acv", !TextUtils.isEmpty(acv) ? acv : "");
            // The live_chat tag and timestamp let a later list fetch treat this as a real
            // conversation and rank it by age. setMetaData does not include these two keys.
            metaData.put(META_TYPE, META_TYPE_LIVE_CHAT);
            metaData.put(META_CREATED_AT, String.valueOf(System.currentTimeMillis()));

            // Mask the token before logging
            Map<String, Object> loggedMetaData = new HashMap<>(metaData);
            // Only the copy is masked; metaData itself keeps the real token for the request.
            loggedMetaData.put("token", "***");
            Log.d("RNZenDeskManagerModule", "Creating new conversation with params： " + loggedMetaData.toString());

            Smooch.createConversation("Live Chat Support", null, null, null, null, metaData, new SmoochCallback<String>() {
                @Override
                public void run(Response<String> response) {
                    String sessionId = null;
                    if (response.getError() == null) {
                        sessionId = response.getData();
                        Log.d("RNZenDeskManagerModule", "New conversation created successfully： " + sessionId);
                    } else {
                        Log.d("RNZenDeskManagerModule", "Error creating conversation:" + response.getError());
                                // Try to update metadata for the existing conversation
                        Conversation existingConv = Smooch.getConversation();
                        if (existingConv != null && !TextUtils.isEmpty(existingConv.getId())) {
                            Log.d("RNZenDeskManagerModule", "Updating metadata for existing conversation");
                            sessionId = existingConv.getId();
                            // Passes no onComplete, so the screen opens below without waiting for
                            // the update to finish.
                            setMetaData(sessionId, username, email, token, model, sn, skyroamId, acv, null);
                        }
                    }

                    // Creation returning an id means the screen opens by that id and the promise
                    // resolves. A failed creation with no current conversation shows the plain
                    // screen if there is a current activity, and the promise is rejected below.
                    if (!TextUtils.isEmpty(sessionId)) {
                        // Open conversation using shared helper
                        openConversation(getCurrentActivity(), sessionId);
                    } else if (getCurrentActivity() != null) {
                        ConversationActivity.builder().show(getCurrentActivity());
                    }

                    // Reset the flag after a delay and resolve promise
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        conversationActivityStarting.set(false);
                    }, 3000);

                    if (promise != null) {
                        if (sessionId != null) {
                            promise.resolve(sessionId);
                        } else {
                            promise.reject("NO_SESSION_ID", "Failed to get session ID");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Rejects with CONVERSATION_CREATE_ERROR when building or sending the request throws.
            Log.e("RNZenDeskManagerModule", "Error creating new conversation: " + e.getMessage());
            if (promise != null) {
                promise.reject("CONVERSATION_CREATE_ERROR", e.getMessage());
            }
        }
    }

    /**
     * Logs a preview of the current conversation's locally cached messages, then asks the server
     * for the same conversation. Nothing is returned or stored.
     */
    private void loadConversationHistory() {
        try {
            Conversation conversation = Smooch.getConversation();
            if (conversation != null && !TextUtils.isEmpty(conversation.getId())) {
                Log.d("RNZenDeskManagerModule", "Loading conversation history for: " + conversation.getId());

                // Get existing messages from local cache
                List<Message> messages = conversation.getMessages();
                if (messages != null && !messages.isEmpty()) {
                    Log.d("RNZenDeskManagerModule", "Found " + messages.size() + " historical messages");
                    // Logs at most five messages, starting from index 0.
                    for (int i = 0; i < Math.min(messages.size(), 5); i++) { // Show first 5 messages
                        Message msg = messages.get(i);
                        final String msgId = msg.getId();
                        final String msgText = msg.getText();
                        // Math.min keeps substring in range. A 12-character text is logged whole,
                        // while a 200-character text is cut to its first 50.
                        final String textPreview = msgText != null ? msgText.substring(0, Math.min(50, msgText.length())) : "null";
                        Log.d("RNZenDeskManagerModule", "Message " + i + ": ID=" + msgId + ", Text=" + textPreview);
                    }
                } else {
                    Log.d("RNZenDeskManagerModule", "No historical messages found");
                }

                // Fetch the conversation from the server as well
                fetchMoreMessagesIfNeeded(conversation.getId());
            }
        } catch (Exception e) {
            Log.e("RNZenDeskManagerModule", "Error loading conversation history: " + e.getMessage());
        }
    }

    /**
     * Fetches the conversation by id from the server and logs how many messages came back. The
     * result is not stored anywhere in this module.
     */
    private void fetchMoreMessagesIfNeeded(String conversationId) {
        Log.d("RNZenDeskManagerModule", "fetchMoreMessagesIfNeeded conversationId " + conversationId);

        // Fetch recent conversation from server to get latest messages
        try {
            Smooch.getConversationById(conversationId, new SmoochCallback<Conversation>() {
                @Override
                public void run(Response<Conversation> response) {
                    if (response.getError() == null && response.getData() != null) {
                        Conversation conv = response.getData();
                        List<Message> messages = conv.getMessages();
                        if (messages != null) {
                            Log.d("RNZenDeskManagerModule", "Fetched " + messages.size() + " messages from server");
                        }
                    } else {
                        Log.e("RNZenDeskManagerModule", "Error fetching messages from server: " +
                              (response.getError() != null ? response.getError().toString() : "Unknown error"));
                    }
                }
            });
        } catch (Exception e) {
            Log.e("RNZenDeskManagerModule", "Error fetching more messages: " + e.getMessage());
        }
    }

    /**
     * Logs the current conversation's message count, treating a null message list as 0.
     */
    @ReactMethod
    public void getMessageCount() {
        // Get and log the number of messages in current conversation
        try {
            Conversation conversation = Smooch.getConversation();
            if (conversation != null) {
                List<Message> messages = conversation.getMessages();
                int count = (messages != null) ? messages.size() : 0;
                Log.d("RNZenDeskManagerModule", "Current conversation has " + count + " messages");
            } else {
                Log.d("RNZenDeskManagerModule", "No active conversation to count messages");
            }
        } catch (Exception e) {
            Log.e("RNZenDeskManagerModule", "Error getting message count: " + e.getMessage());
        }
    }

    /**
     * Logs the size of the server conversation list and each entry's id and message count. List
     * errors are only logged.
     */
    @ReactMethod
    public void getConversationListCount() {
        // Get total number of conversations in the list
        try {
            Smooch.getConversationsList(new SmoochCallback<List<Conversation>>() {
                @Override
                public void run(Response<List<Conversation>> response) {
                    if (response.getError() == null && response.getData() != null) {
                        List<Conversation> conversations = response.getData();
                        Log.d("RNZenDeskManagerModule", "Total conversations in list: " + conversations.size());

                        // Log details of each conversation
                        for (int i = 0; i < conversations.size(); i++) {
                            Conversation conv = conversations.get(i);
                            Log.d("RNZenDeskManagerModule", "  [" + i + "] ID: " + conv.getId() +
                                  ", Messages: " + (conv.getMessages() != null ? conv.getMessages().size() : 0));
                        }
                    } else {
                        Log.e("RNZenDeskManagerModule", "Error getting conversation list: " +
                              (response.getError() != null ? response.getError().toString() : "Unknown error"));
                    }
                }
            });
        } catch (Exception e) {
            Log.e("RNZenDeskManagerModule", "Error getting conversation list count: " + e.getMessage());
        }
    }

    /**
     * Checks the SDK's current conversation against the server with getConversationById and logs
     * the outcome and the server's message count. It changes no state and returns nothing.
     */
    @ReactMethod
    public void validateConversationWithServer() {
        // Validate if the local conversation still exists on the server
        try {
            String conversationId;
            if (hasLocalConversation()) {
                // Reads the conversation again after hasLocalConversation confirmed that one with
                // a non-empty id exists.
                conversationId = Smooch.getConversation().getId();
                Log.d("RNZenDeskManagerModule", "Validating conversation with server: " + conversationId);

                Smooch.getConversationById(conversationId, new SmoochCallback<Conversation>() {
                    @Override
                    public void run(Response<Conversation> response) {
                        if (response.getError() == null && response.getData() != null) {
                            Log.d("RNZenDeskManagerModule", "✓ Conversation is valid on server: " + conversationId);
                            // Log the message count of the conversation
                            List<Message> messages = response.getData().getMessages();
                            Log.d("RNZenDeskManagerModule", "Server has " + (messages != null ? messages.size() : 0) + " messages");
                        } else {
                            Log.d("RNZenDeskManagerModule", "✗ Conversation validation failed: " +
                                  (response.getError() != null ? response.getError().toString() : "Unknown error"));
                        }
                    }
                });
            } else {
                Log.d("RNZenDeskManagerModule", "No local conversation to validate");
            }
        } catch (Exception e) {
            Log.e("RNZenDeskManagerModule", "Error validating conversation: " + e.getMessage());
        }
    }


// ============ Conversation Selection Helpers ============

    /**
     * Returns true if the given conversation is a dummy placeholder, determined by its metadata.
     */
    private boolean isDummyConversation(Conversation conversation) {
        // Conversations with no metadata, no type key, or any other type value such as live_chat
        // count as real.
        Map<String, Object> metadata = conversation.getMetadata();
        return metadata != null && META_TYPE_DUMMY.equals(metadata.get(META_TYPE));
    }

    /**
     * Parses META_CREATED_AT from a conversation's metadata.
     *
     * @return the creation timestamp, or -1 if missing or not a valid number.
     */
    private long parseCreatedAt(Conversation conversation) {
        Map<String, Object> metadata = conversation.getMetadata();
        // Missing metadata and a missing key both give -1.
        Object raw = (metadata != null) ? metadata.get(META_CREATED_AT) : null;
        if (raw == null) return -1L;
        try {
            // String.valueOf lets both string and numeric values parse. For example, "1500" and
            // the number 1500 both give 1500, while "abc" gives -1.
            return Long.parseLong(String.valueOf(raw));
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * Picks the newest real conversation from a list.
     * Preference: numerically highest META_CREATED_AT.
     * Fallback: when neither candidate has META_CREATED_AT, the lexicographically largest id wins.
     */
    private Conversation pickNewestRealConversation(List<Conversation> candidates) {
        // Precondition: candidates is non-empty, or get(0) throws. For example, times 100, missing
        // and 300 make 300 win. Two untimed ids "a" and "b" make "b" win. Any timestamped
        // candidate beats every untimed one.
        Conversation newest = candidates.get(0);
        long newestCreatedAt = parseCreatedAt(newest);
        // The loop also visits the first element again; it compares equal to itself and never
        // replaces itself.
        for (Conversation candidate : candidates) {
            long candidateCreatedAt = parseCreatedAt(candidate);
            boolean newer;
            // A stored negative timestamp is treated like a missing one, since -1 is the missing
            // marker.
            if (candidateCreatedAt >= 0 && newestCreatedAt >= 0) {
                // Both carry creation time: greater time wins.
                newer = candidateCreatedAt > newestCreatedAt;
            } else if (candidateCreatedAt < 0) {
                // Candidate lacks a creation time: it only wins when the current newest lacks it too and its id sorts greater.
                if (newestCreatedAt >= 0) {
                    newer = false;
                } else {
                    // A null id compares as the empty string, so it never sorts above a non-null
                    // id.
                    String candidateId = (candidate.getId() != null) ? candidate.getId() : "";
                    String newestId = (newest.getId() != null) ? newest.getId() : "";
                    newer = candidateId.compareTo(newestId) > 0;
                }
            } else {
                // Candidate has a creation time but the newest does not: candidate wins.
                newer = true;
            }
            if (newer) {
                newest = candidate;
                // Keeps the winner's time so the next comparison uses it. A missing time stays -1,
                // which keeps the id fallback active.
                newestCreatedAt = candidateCreatedAt;
            }
        }
        return newest;
    }

    // ============ Metadata Write Helper ============

    /**
     * Writes the user meta keys to a conversation, then calls onComplete from the update callback.
     * If conversationId is empty, skips the update and calls onComplete.
     */
    private void setMetaData(String conversationId, String username, String email, String token,
                             String model, String sn, String skyroamId, String
                             acv, Runnable onComplete) {
        // An empty id still runs onComplete at once, so callers such as resumeExistingConversation
        // still open the screen and resolve.
        if (TextUtils.isEmpty(conversationId)) {
            if (onComplete != null) onComplete.run();
            return;
        }
        try {
            // Writes only the user keys. type, the creation time and poolId are not included in
            // this update.
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("username", TextUtils.isEmpty(username) ? "" : username);
            metaData.put("email", TextUtils.isEmpty(email) ? "" : email);
            metaData.put("token", TextUtils.isEmpty(token) ? "" : token);
            metaData.put("model", TextUtils.isEmpty(model) ? "" : model);
            metaData.put("sn", TextUtils.isEmpty(sn) ? "" : sn);
            metaData.put("skyroamId", TextUtils.isEmpty(skyroamId) ? "" : skyroamId);
            metaData.put("acv", TextUtils.isEmpty(acv) ? "" : acv);

            // Mask the token before logging
            Map<String, Object> loggedMetaData = new HashMap<>(metaData);
            loggedMetaData.put("token", "***");
            Log.d("RNZenDeskManagerModule", "setMetaData conversationId=" + conversationId + " " + loggedMetaData);
            
            // Sends the name Live Chat Support along with metaData in the same update call.
            Smooch.updateConversationById(conversationId, "Live Chat Support", null, null, metaData, new SmoochCallback<Conversation>() {
                @Override
                public void run(Response<Conversation> response) {
                    if (response.getError() == null) {
                        Log.d("RNZenDeskManagerModule", "[setMetaData] updateConversation success id=" + conversationId);
                    } else {
                        Log.w("RNZenDeskManagerModule", "[setMetaData] updateConversation error=" + response.getError() + " id=" + conversationId);
                    }
                    // onComplete runs after success and error alike, so a failed update still lets
                    // the conversation open.
                    if (onComplete != null) onComplete.run();
                }
            });
        } catch (Exception e) {
            Log.e("RNZenDeskManagerModule", "setMetaData error: " + e.getMessage());
            // A synchronous exception also runs onComplete, so callers continue even when the
            // request cannot be sent.
            if (onComplete != null) onComplete.run();
        }
    }

}
