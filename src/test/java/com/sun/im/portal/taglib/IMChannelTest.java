/*
 * Drives the IM channel provider and its JSP tags against a chat server expected at
 * localhost:49999, using Spring mock request, response and page context objects. setUp gives each
 * test a provider initialised from a request that carries bob's sign-in cookie and fixed server
 * properties, and stores it in the page under JSPProvider. online signs in extra sessions,
 * publishes their presence and records every message they receive in invitations, and logout
 * closes those sessions after each test. invite posts the invite parameters to getContent, and run
 * starts a tag so that its value lands in the page attribute result.
 */
package com.sun.im.portal.taglib;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.jsp.PageContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import com.sun.im.portal.provider.IMProvider;
import com.sun.im.service.CollaborationSession;
import com.sun.im.service.CollaborationSessionFactory;
import com.sun.im.service.ConferenceListener;
import com.sun.im.service.Message;
import com.sun.im.service.MessagePart;
import com.sun.im.service.Presence;
import com.sun.im.service.PresenceSession;
import com.sun.im.service.PresenceTuple;

public class IMChannelTest {

    private MockHttpServletRequest request;
    private IMProvider channel;
    private MockPageContext page;
    /**
     * Every session opened by online, kept so that logout can close it after the test whatever its
     * outcome.
     */
    private final List<CollaborationSession> clients = new ArrayList<CollaborationSession>();
    /**
     * Each received message as recipient<originator:text, for example alice<bob:hi when alice gets
     * bob's message hi.
     */
    private final List<String> invitations = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        request = new MockHttpServletRequest();
        // The cookie value names the signed-in user, which is why invitations sent by the channel
        // arrive with bob as originator.
        request.setCookies(new Cookie("iPlanetDirectoryPro", "bob"));
        channel = new IMProvider();
        channel.init("IMChannel", request);
        channel.setStringProperty("mux", "localhost");
        channel.setStringProperty("muxport", "49999");
        channel.setStringProperty("authMethod", "idsvr");
        channel.setStringProperty("authUsernameAttr", "uid");
        channel.setStringProperty("netletRule", "IM");
        page = new MockPageContext(null, request);
        page.setAttribute("JSPProvider", channel);
    }

    @After
    public void logout() {
        for (CollaborationSession s : clients)
            s.logout();
    }

    /** Another client of the user, with the given status. */
    private void online(final String user, String status) throws Exception {
        // Each call opens a separate session with password x, so one user can be online several
        // times, and the listener marks each incoming message with the user it reached.
        CollaborationSession session = new CollaborationSessionFactory(IMProvider.SESSION_FACTORY)
            .getSession("localhost:49999", user, "x", new ConferenceListener() {
                public void onMessageAdded(Message m) {
                    invitations.add(user + "<" + m.getOriginator() + ":" + ((MessagePart) m.getParts().get(0)).getContent());
                }
            });
        clients.add(session);
        // The single tuple carries the status the channel later reads: in these tests OPEN and
        // AWAY lead to an invitation and CLOSED does not.
        PresenceTuple tuple = new PresenceTuple(user);
        tuple.setStatus(status);
        Presence presence = new Presence(user);
        presence.addTuple(tuple);
        ((PresenceSession) session.accessService("presence")).publish(presence.toString());
    }

    /**
     * Asks the channel to invite alice with the message hi if the user is online; getContent
     * answers y when it sent the invitation and n otherwise.
     */
    private String invite() throws Exception {
        request.addParameter("inviteifonline", "yes");
        request.addParameter("username", "alice");
        request.addParameter("msg", "hi");
        return channel.getContent(request, new MockHttpServletResponse()).toString();
    }

    /**
     * Setting the id makes the tag store its value as page attribute result; a tag with no id
     * writes to the response instead, as the last test shows.
     */
    private Object run(BaseIMTagSupport tag) throws Exception {
        tag.setPageContext(page);
        tag.setId("result");
        tag.doStartTag();
        return page.getAttribute("result");
    }

    @Test
    public void invitesWhenTheUserIsOnlineElsewhere() throws Exception {
        online("alice", "OPEN");
        online("bob", "AWAY");
        // With alice OPEN and bob AWAY in another session, the channel answers y and bob's message
        // reaches both alice and bob's other session.
        assertEquals("y", invite());
        assertTrue(invitations.toString(), invitations.contains("alice<bob:hi"));
        assertTrue(invitations.toString(), invitations.contains("bob<bob:hi"));
    }

    @Test
    public void answersNoWhenOfflineOrWithoutAServer() throws Exception {
        // A CLOSED status gives n, and so does an empty mux even after bob is OPEN; in neither
        // case is any message delivered.
        online("bob", "CLOSED");
        assertEquals("n", invite());
        channel.setStringProperty("mux", "");
        online("bob", "OPEN");
        assertEquals("n", invite());
        assertTrue(invitations.isEmpty());
    }

    @Test
    public void withoutInviteTheDesktopRendersTheChannel() throws Exception {
        // Without the inviteifonline parameter getContent returns empty content.
        assertEquals("", channel.getContent(request, new MockHttpServletResponse()).toString());
    }

    @Test
    public void processEditStoresTheEditedProperties() throws Exception {
        channel.setStringProperty("contactGroup", "work");
        // The value __ALL__ for contactGroup is stored as the empty string, mux keeps its value
        // because no parameter names it, and muxport and username take the posted values.
        request.addParameter("contactGroup", "__ALL__");
        request.addParameter("muxport", "5222");
        request.addParameter("clientRunMode", "applet");
        request.addParameter("username", "bobby");
        request.addParameter("password", "secret");
        channel.processEdit(request, new MockHttpServletResponse());
        assertEquals("", channel.getStringProperty("contactGroup"));
        assertEquals("localhost", channel.getStringProperty("mux"));
        assertEquals("5222", channel.getStringProperty("muxport"));
        // Posting applet leaves clientRunMode unset, while jnlp on the second edit is stored.
        assertNull(channel.getStringProperty("clientRunMode"));
        assertEquals("bobby", channel.getStringProperty("username"));
        // The password is stored in a form other than the posted text, and the form shows six
        // asterisks in its place.
        String stored = channel.getStringProperty("password");
        assertFalse("secret".equals(stored));
        assertEquals("******", channel.getDummyPassword());

        request = new MockHttpServletRequest();
        request.addParameter("clientRunMode", "jnlp");
        // Posting the asterisks back leaves the stored password unchanged, so an unedited form
        // does not overwrite it, while an empty password clears it.
        request.addParameter("password", "******");
        channel.processEdit(request, new MockHttpServletResponse());
        assertEquals("jnlp", channel.getStringProperty("clientRunMode"));
        assertEquals(stored, channel.getStringProperty("password"));

        request.setParameter("password", "");
        channel.processEdit(request, new MockHttpServletResponse());
        assertEquals("", channel.getStringProperty("password"));
    }

    @Test
    public void contactGroupsAreSortedWithoutCase() throws Exception {
        // Work between Friends and Zoo is the case-insensitive order; a case-sensitive sort would
        // put Zoo before work.
        assertEquals("[Friends, work, Zoo]", run(new GetContactGroupsTag()).toString());
    }

    @Test
    public void aContactGroupHasItsContactsWithPresence() throws Exception {
        // Carol is OPEN through her own session, while alice, who has none in this test, reports
        // CLOSED.
        online("carol", "OPEN");
        GetContactGroupTag tag = new GetContactGroupTag();
        tag.setGroup("Friends");
        StringBuffer found = new StringBuffer();
        for (Iterator i = ((Collection) run(tag)).iterator(); i.hasNext(); ) {
            TaglibContact c = (TaglibContact) i.next();
            found.append(c.getUsername()).append('=').append(c.getStatus()).append(' ');
        }
        assertEquals("alice=CLOSED carol=OPEN ", found.toString());
        try {
            // A group tag without a group fails with an IMTaglibException naming the missing
            // value.
            run(new GetContactGroupTag());
            fail();
        } catch (IMTaglibException e) {
            assertEquals("no value for group", e.getMessage());
        }
    }

    @Test
    public void theUsernameComesFromTheEnclosingContact() throws Exception {
        GetContactGroupTag group = new GetContactGroupTag();
        group.setGroup("work");
        // The first contact of group work is stored as page attribute c and reached through the $c
        // reference; a username tag nested in that contact tag reports its name, and one without
        // an enclosing contact fails.
        page.setAttribute("c", ((Collection) run(group)).iterator().next());
        ObtainContactTag obtain = new ObtainContactTag();
        obtain.setPageContext(page);
        obtain.setContact("$c");
        obtain.doStartTag();
        GetContactUsernameTag tag = new GetContactUsernameTag();
        tag.setParent(obtain);
        assertEquals("dave", run(tag));
        try {
            run(new GetContactUsernameTag());
            fail();
        } catch (IMTaglibException e) {
        }
    }

    @Test
    public void theServerIsTheMuxOrInSecureModeTheNetletPort() throws Exception {
        // Without the gateway header the server is mux:muxport; with x-ps-gw-url the port becomes
        // 49917 for netletRule IM, and the rule Chat fails as undefined.
        assertEquals("localhost:49999", run(new GetIMServerTag()));
        page = new MockPageContext(null, request);
        page.setAttribute("JSPProvider", channel);
        request.addHeader("x-ps-gw-url", "https://gateway");
        assertEquals("localhost:49917", run(new GetIMServerTag()));
        page = new MockPageContext(null, request);
        page.setAttribute("JSPProvider", channel);
        channel.setStringProperty("netletRule", "Chat");
        try {
            run(new GetIMServerTag());
            fail();
        } catch (IMTaglibException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Undefined netletRule (Chat)"));
        }
    }

    @Test
    public void theBaseTagsAttributesAndVariables() throws Exception {
        GetIMServerTag tag = new GetIMServerTag();
        tag.setPageContext(page);
        // urlencode turns the colon into %3A, and scope request puts the value in request scope
        // only, leaving the page attribute unset.
        tag.setUrlencode("true");
        tag.setScope("request");
        tag.setId("server");
        tag.doStartTag();
        assertEquals("localhost%3A49999", page.getAttribute("server", PageContext.REQUEST_SCOPE));
        assertNull(page.getAttribute("server"));

        // With no id the tag writes its value into the page's response.
        tag = new GetIMServerTag();
        tag.setPageContext(page);
        tag.doStartTag();
        assertEquals("localhost:49999", ((MockHttpServletResponse) page.getResponse()).getContentAsString());

        ObtainContactTag obtain = new ObtainContactTag();
        obtain.setPageContext(page);
        // A $ reference to an unset page attribute fails with no value for and the name without
        // the $.
        obtain.setContact("$nothing");
        try {
            obtain.doStartTag();
            fail();
        } catch (IMTaglibException e) {
            assertEquals("no value for nothing", e.getMessage());
        }
    }
}
