/*
 * Singleton that records which chat is open. Chat notifications are hidden when a chat becomes
 * active, and a chat can be cleared only by that same chat.
 */
package com.elvero.g1net.app_v2.logic;

import android.content.Context;
import android.text.TextUtils;

import com.elvero.g1net.app_v2.logic.chat_notifications.ChatNotificationsManager;

public class FirebaseActiveChatManager {
    /**
     * volatile, together with the double-checked lock in getInstance, stops other threads from
     * seeing a half-built instance.
     */
    private static volatile FirebaseActiveChatManager instance = null;

    private String mChatRecognizer;

    private FirebaseActiveChatManager() {}

    public static FirebaseActiveChatManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseActiveChatManager.class) {
                if (instance == null) {
                    instance = new FirebaseActiveChatManager();
                    instance.init();
                }
            }
        }

        return instance;
    }

    private void init() {
    }

    public void setActiveChatRecognizer(Context context, String chatRecognizer) {
        this.mChatRecognizer = chatRecognizer;
        // A null or empty value still clears the active chat, but then no notifications are
        // hidden.
        if (!TextUtils.isEmpty(chatRecognizer)) {
            ChatNotificationsManager.getInstance().hideChatNotifications(context, chatRecognizer);
        }
    }

    public void removeActiveChatRecognizer(String chatRecognizer) {
        // Only the currently active chat can clear itself. A late remove from a chat that was
        // already replaced leaves the newer one set.
        if (!TextUtils.isEmpty(chatRecognizer) && chatRecognizer.equals(this.mChatRecognizer)) {
            this.mChatRecognizer = null;
        }
    }

    public String getActiveChatRecognizer() { return this.mChatRecognizer; }
}
