/*
 * Supplies one shared listener object that the provider passes as the conference and invite-status
 * callback when it opens sessions and conferences. Every callback method is empty, so events,
 * messages, errors and replies from those sessions are accepted and dropped.
 */
package com.sun.im.portal.provider;

import com.sun.im.service.CollaborationException;
import com.sun.im.service.ConferenceListener;
import com.sun.im.service.InviteMessageStatusListener;
import com.sun.im.service.Message;

public class IMListener implements ConferenceListener,
    InviteMessageStatusListener {

    private static IMListener listener;

    IMListener() {
    }

    public static IMListener getInstance() {
        if (listener == null) {
            listener = new IMListener();
        }
        return listener;
    }

    public void onEvent(String serviceName) {}

    public void onMessageAdded(Message message) {}

    public void onError(CollaborationException ce) {}

    public void onRsvp(String status, Message message, boolean forward) {}

    public void onRsvp(String status, boolean forward) {}
}
