/*
 * Tests the mail JSP tags against an in-process GreenMail server. Before each test, the server
 * starts on dynamic SMTP and IMAP ports with user bob and three delivered messages, "one", "two"
 * and "three". A MockPageContext then gets MailContext.SETTINGS pointing the tags at that IMAP
 * server with a sort direction. Helpers run a tag through its start and body calls and read back
 * the page attribute named by the tag's id. Mailbox checks go through the store the page's
 * MailContext holds. The last test exercises the MailUtils comparators and inboxOrder, whose sort
 * direction is kept for each thread.
 */
package com.sun.portal.wireless.taglibs.mail;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.internet.MimeMessage;
import javax.servlet.jsp.tagext.Tag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockPageContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MailTagsTest {

    private GreenMail mailServer;
    private MockPageContext page;
    /** One handler for every move of a test, as a container pools it. */
    private final MoveMessageTag moveTag = new MoveMessageTag();

    @Before
    public void setUp() {
        mailServer = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        mailServer.start();
        mailServer.setUser("bob@localhost", "bob", "secret");
        // Sent in this order, so the IMAP message numbers 1 to 3 are "one", "two" and "three".
        for (String subject : new String[] { "one", "two", "three" })
            GreenMailUtil.sendTextEmail("bob@localhost", subject + "@localhost", subject, "text", mailServer.getSmtp().getServerSetup());
        page = pageFor("up");
    }

    @After
    public void tearDown() {
        mailServer.stop();
    }

    private MockPageContext pageFor(String direction) {
        Properties settings = new Properties();
        settings.setProperty("mail.store.protocol", "imap");
        settings.setProperty("mail.imap.host", "127.0.0.1");
        settings.setProperty("mail.imap.port", "" + mailServer.getImap().getPort());
        settings.setProperty("mail.user", "bob");
        settings.setProperty("mail.password", "secret");
        settings.setProperty("mail.from", "bob@localhost");
        // "up" lists in message order and "down" reverses it, as the first test shows.
        settings.setProperty("mail.sortdirection", direction);
        MockPageContext page = new MockPageContext();
        page.setAttribute(MailContext.SETTINGS, settings);
        return page;
    }

    private List<String> messages(MockPageContext page) throws Exception {
        MessagesTag tag = new MessagesTag();
        tag.setPageContext(page);
        tag.setId("m");
        List<String> subjects = new ArrayList<String>();
        // doStartTag and then doAfterBody publish one MsgBean under "m" for each pass, until
        // SKIP_BODY. If doStartTag returns SKIP_BODY, the list is empty.
        for (int next = tag.doStartTag(); next != Tag.SKIP_BODY; next = tag.doAfterBody())
            subjects.add(((MsgBean) page.getAttribute("m")).getSubject());
        return subjects;
    }

    private MsgBean message(String msgid, String index) throws Exception {
        MessageTag tag = new MessageTag();
        tag.setPageContext(page);
        tag.setId("msg");
        // msgid, index or neither may be set. With neither, the tag yields a new message, as the
        // test below shows.
        if (msgid != null)
            tag.setMsgid(msgid);
        if (index != null)
            tag.setIndex(index);
        tag.doStartTag();
        return (MsgBean) page.getAttribute("msg");
    }

    private Object move(String src, String index, String op) throws Exception {
        // With src or op null its setter is not called, so the call shows how the shared handler
        // treats an attribute not given on this use.
        MoveMessageTag tag = moveTag;
        tag.setPageContext(page);
        tag.setId("moved");
        if (src != null)
            tag.setSrc(src);
        tag.setDest("Kept");
        tag.setIndex(index);
        if (op != null)
            tag.setOp(op);
        tag.doStartTag();
        return page.getAttribute("moved");
    }

    private Folder folder(String name) throws Exception {
        return MailContext.getContext(page).getMailStore().getFolder(name);
    }

    @Test
    public void messagesListsTheCurrentFolderInSortOrder() throws Exception {
        assertEquals("[one, two, three]", messages(page).toString());
        assertEquals("[three, two, one]", messages(pageFor("down")).toString());
    }

    @Test
    public void messageByNumberByIndexOrNew() throws Exception {
        // msgid "2" picks message number 2, which is "two".
        assertEquals("two", message("2", null).getSubject());
        page = pageFor("down");
        // Under "down", index 0 is the first entry of the reversed collection, which is "three".
        assertEquals("three", message(null, "0").getSubject());
        // With neither attribute the tag creates a new MimeMessage with msgid 0 and a sender taken
        // from mail.from.
        MsgBean fresh = message(null, null);
        assertTrue(fresh.getObject() instanceof MimeMessage);
        assertEquals(0, fresh.getMsgid());
        assertEquals("bob@localhost", fresh.getFrom());
    }

    @Test
    public void moveFlagsTheOriginalAndCopyKeepsIt() throws Exception {
        // Index 0 under "up" is "one". A copy leaves that original without the DELETED flag.
        assertEquals(Boolean.TRUE, move(null, "0", "copy"));
        Folder inbox = MailContext.getContext(page).getCurrentFolder().getFolder();
        assertFalse(inbox.getMessage(1).isSet(Flags.Flag.DELETED));
        assertEquals(Boolean.TRUE, move("INBOX", "2", null));
        inbox = folder("INBOX");
        // Opened afresh from the store, so the flags are read from the server.
        inbox.open(Folder.READ_ONLY);
        assertTrue(inbox.getMessage(2).isSet(Flags.Flag.DELETED));
        Folder kept = folder("Kept");
        kept.open(Folder.READ_ONLY);
        assertEquals("one", kept.getMessage(1).getSubject());
        assertEquals("two", kept.getMessage(2).getSubject());
    }

    @Test
    public void moveOfAnIndexPastTheCollectionFails() throws Exception {
        // Index 3 is past the last index, 2, of three messages. The move reports FALSE and nothing
        // reaches Kept.
        assertEquals(Boolean.FALSE, move(null, "3", null));
        assertEquals(0, folder("Kept").getMessageCount());
    }

    @Test
    public void aDollarAttributeNamesAPageVariable() throws Exception {
        page.setAttribute("which", "3");
        // "$which" is read from the page attribute "which", which holds "3", giving message 3,
        // "three".
        assertEquals("three", message("$which", null).getSubject());
    }

    @Test
    public void comparatorsAndInboxOrderFollowTheDirection() throws Exception {
        MsgBean[] msgs = MailContext.getContext(page).getMsgsCollection();
        // Only msgs[1] is seen, so the seen comparator has one message that differs from the other
        // two.
        msgs[1].getObject().setFlag(Flags.Flag.SEEN, true);
        msgs[0].getObject().setFlag(Flags.Flag.SEEN, false);
        msgs[2].getObject().setFlag(Flags.Flag.SEEN, false);
        MailUtils.setSortDirection(null);
        MailUtils.MsgSeenComparator seen = new MailUtils.MsgSeenComparator();
        // With no direction, a seen message sorts after an unseen one.
        assertTrue(seen.compare(msgs[1], msgs[0]) > 0);
        assertTrue(seen.compare(msgs[0], msgs[2]) < 0);
        assertTrue(new MailUtils.MsgIdComparator().compare(msgs[2], msgs[0]) > 0);
        assertTrue(new MailUtils.MsgSubjectComparator(java.text.Collator.getInstance())
            .compare(msgs[0], msgs[2]) < 0);
        Object[] odd = { "a", "b", "c" };
        // inboxOrder returns the same array it was given, unchanged while the direction is null.
        assertSame(odd, MailUtils.inboxOrder(odd));
        assertEquals("[a, b, c]", java.util.Arrays.asList(odd).toString());
        MailUtils.setSortDirection("down");
        // Another thread clears its own direction. The asserts after it show this thread keeps
        // "down".
        Thread otherRequest = new Thread() {
            public void run() {
                MailUtils.setSortDirection(null);
            }
        };
        otherRequest.start();
        otherRequest.join();
        // "down" reverses both the seen order and the id order.
        assertTrue(seen.compare(msgs[1], msgs[0]) < 0);
        assertTrue(new MailUtils.MsgIdComparator().compare(msgs[2], msgs[0]) < 0);
        MailUtils.inboxOrder(odd);
        // Reversed in place. With odd length the middle element stays put, and with even length,
        // as below, every element moves.
        assertEquals("[c, b, a]", java.util.Arrays.asList(odd).toString());
        Object[] even = { "a", "b", "c", "d" };
        MailUtils.inboxOrder(even);
        assertEquals("[d, c, b, a]", java.util.Arrays.asList(even).toString());
        // Cleared so later tests on this thread start with no direction.
        MailUtils.setSortDirection(null);
    }
}
