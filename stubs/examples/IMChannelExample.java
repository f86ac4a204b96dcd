/*
 * Example, not part of the product: does the portal desktop's part for the IM channel. It makes
 * the channel (IMProvider) with its properties and a request of the signed-in user bob, and runs
 * the channel or its tags in a page context (spring-test's MockPageContext) with the provider
 * under "JSPProvider". Other IM clients are sessions that it opens on the IM stand-in.
 *
 *   IMChannelExample invite INVITEE MESSAGE [online] [nomux]   getContent with inviteifonline=yes
 *   IMChannelExample content                                    getContent without it
 *   IMChannelExample edit NAME=VALUE ...                        processEdit, then the properties
 *   IMChannelExample groups                                     getContactGroups
 *   IMChannelExample group NAME [ONLINE-USER ...]               getContactGroup group=NAME
 *   IMChannelExample username [outside]                         getContactUsername in obtainContact
 *   IMChannelExample server [secure]                            getIMServer
 */
package examples;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.jsp.tagext.Tag;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import com.sun.im.portal.provider.IMProvider;
import com.sun.im.portal.taglib.GetContactGroupTag;
import com.sun.im.portal.taglib.GetContactGroupsTag;
import com.sun.im.portal.taglib.GetContactUsernameTag;
import com.sun.im.portal.taglib.GetIMServerTag;
import com.sun.im.portal.taglib.ObtainContactTag;
import com.sun.im.portal.taglib.TaglibContact;
import com.sun.im.service.CollaborationSession;
import com.sun.im.service.CollaborationSessionFactory;
import com.sun.im.service.ConferenceListener;
import com.sun.im.service.Message;
import com.sun.im.service.MessagePart;
import com.sun.im.service.Presence;
import com.sun.im.service.PresenceSession;
import com.sun.im.service.PresenceTuple;

public class IMChannelExample {

    /** Another IM client of a user, which prints the messages it gets. */
    static CollaborationSession client(final String user, boolean open) throws Exception {
        CollaborationSession session = new CollaborationSessionFactory(IMProvider.SESSION_FACTORY)
            .getSession("localhost:49999", user, "x", new ConferenceListener() {
                public void onMessageAdded(Message m) {
                    System.out.println(user + " got an invitation from " + m.getOriginator() + ": "
                        + ((MessagePart) m.getParts().get(0)).getContent());
                }
            });
        PresenceTuple tuple = new PresenceTuple(user);
        tuple.setStatus(open ? "OPEN" : "CLOSED");
        Presence presence = new Presence(user);
        presence.addTuple(tuple);
        ((PresenceSession) session.accessService("presence")).publish(presence.toString());
        return session;
    }

    public static void main(String[] args) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(new Cookie("iPlanetDirectoryPro", "bob"));
        IMProvider channel = new IMProvider();
        channel.init("IMChannel", request);
        channel.setStringProperty("mux", "localhost");
        channel.setStringProperty("muxport", "49999");
        channel.setStringProperty("authMethod", "idsvr");
        channel.setStringProperty("authUsernameAttr", "uid");
        channel.setStringProperty("netletRule", "IM");
        MockPageContext page = new MockPageContext(null, request);
        page.setAttribute("JSPProvider", channel);
        String command = args[0];
        if (command.equals("invite") || command.equals("content")) {
            if (command.equals("invite")) {
                request.addParameter("inviteifonline", "yes");
                request.addParameter("username", args[1]);
                request.addParameter("msg", args[2]);
                client(args[1], true);
                for (int i = 3; i < args.length; i++) {
                    if (args[i].equals("online"))
                        client("bob", true);
                    else
                        channel.setStringProperty("mux", "");
                }
            }
            System.out.println("content: " + channel.getContent(request, new MockHttpServletResponse()));
        } else if (command.equals("edit")) {
            channel.setStringProperty("password", "");
            for (int i = 1; i < args.length; i++) {
                String[] p = args[i].split("=", 2);
                request.addParameter(p[0], p[1]);
            }
            channel.processEdit(request, new MockHttpServletResponse());
            String[] names = {"contactGroup", "mux", "muxport", "clientRunMode", "username", "password"};
            for (int i = 0; i < names.length; i++)
                System.out.println(names[i] + "=" + channel.getStringProperty(names[i]));
        } else if (command.equals("groups")) {
            GetContactGroupsTag tag = new GetContactGroupsTag();
            tag.setPageContext(page);
            tag.setId("groups");
            tag.doStartTag();
            System.out.println(page.getAttribute("groups"));
        } else if (command.equals("group")) {
            for (int i = 2; i < args.length; i++)
                client(args[i], true);
            GetContactGroupTag tag = new GetContactGroupTag();
            tag.setPageContext(page);
            tag.setId("contacts");
            if (args.length > 1)
                tag.setGroup(args[1]);
            tag.doStartTag();
            for (Iterator i = ((Collection) page.getAttribute("contacts")).iterator(); i.hasNext(); ) {
                TaglibContact c = (TaglibContact) i.next();
                System.out.println(c.getUsername() + " " + c.getStatus());
            }
        } else if (command.equals("username")) {
            GetContactGroupTag group = new GetContactGroupTag();
            group.setPageContext(page);
            group.setId("contacts");
            group.setGroup("Friends");
            group.doStartTag();
            page.setAttribute("first", ((Collection) page.getAttribute("contacts")).iterator().next());
            ObtainContactTag obtain = new ObtainContactTag();
            obtain.setPageContext(page);
            obtain.setContact("$first");
            obtain.doStartTag();
            GetContactUsernameTag tag = new GetContactUsernameTag();
            tag.setPageContext(page);
            tag.setId("username");
            if (args.length == 1)
                tag.setParent(obtain);
            tag.doStartTag();
            System.out.println(page.getAttribute("username"));
        } else {
            if (args.length > 1)
                request.addParameter("secure", "yes");
            GetIMServerTag tag = new GetIMServerTag();
            tag.setPageContext(page);
            tag.setId("server");
            tag.doStartTag();
            System.out.println(page.getAttribute("server"));
        }
    }
}
