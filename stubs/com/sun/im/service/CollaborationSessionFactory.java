/*
 * Stand-in for the IM server's client API, not part of the product: the IM server is kept in
 * memory in this JVM, whatever host is named. Its known users and their contact folders are read
 * once from the properties file named by com.sun.im.service.data, else im.properties on the class
 * path: "users" lists the user ids, and USER.abook.FOLDER the ids of the contacts in that folder.
 */
package com.sun.im.service;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class CollaborationSessionFactory {

    private static Properties data = null;
    private static final List sessions = new ArrayList();

    public CollaborationSessionFactory(String provider) throws CollaborationException {
        data();
    }

    static synchronized Properties data() throws CollaborationException {
        if (data == null) {
            try {
                String file = System.getProperty("com.sun.im.service.data");
                InputStream in = file != null ? new FileInputStream(file)
                    : CollaborationSessionFactory.class.getResourceAsStream("/im.properties");
                Properties p = new Properties();
                p.load(in);
                in.close();
                data = p;
            } catch (Exception e) {
                throw new CollaborationException("cannot read the IM data: " + e);
            }
        }
        return data;
    }

    /** A new session of a known user; the password is not checked. */
    public CollaborationSession getSession(String server, String user, String password,
        ConferenceListener listener) throws CollaborationException {
        if (!Arrays.asList(data().getProperty("users", "").split(",")).contains(user))
            throw new CollaborationException("unknown user " + user + " at " + server);
        CollaborationSession session = new CollaborationSession(user, listener);
        synchronized (sessions) {
            sessions.add(session);
        }
        return session;
    }

    static List sessionsOf(String user) {
        List found = new ArrayList();
        synchronized (sessions) {
            for (Iterator i = sessions.iterator(); i.hasNext(); ) {
                CollaborationSession s = (CollaborationSession) i.next();
                if (s.user.equals(user))
                    found.add(s);
            }
        }
        return found;
    }

    static void logout(CollaborationSession session) {
        synchronized (sessions) {
            sessions.remove(session);
        }
    }
}
