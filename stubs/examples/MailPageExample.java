/*
 * Example, not part of the product: does the page's part for the wireless mail tags. It hands
 * the tags a page context (spring-test's MockPageContext) with the portal's mail settings, runs
 * one tag and prints what the tag made available under its id.
 *
 *   MailPageExample imap-host imap-port user password [down] messages
 *   MailPageExample imap-host imap-port user password [down] message [msgid=N | index=I]
 *   MailPageExample imap-host imap-port user password [down] moveMessage dest=F index=I [src=S] [op=copy]
 */
package examples;

import java.util.Properties;

import javax.servlet.jsp.tagext.Tag;

import org.springframework.mock.web.MockPageContext;

import com.sun.portal.wireless.taglibs.mail.MailContext;
import com.sun.portal.wireless.taglibs.mail.MessageTag;
import com.sun.portal.wireless.taglibs.mail.MessagesTag;
import com.sun.portal.wireless.taglibs.mail.MoveMessageTag;
import com.sun.portal.wireless.taglibs.mail.MsgBean;

public class MailPageExample {

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("mail.store.protocol", "imap");
        settings.setProperty("mail.imap.host", args[0]);
        settings.setProperty("mail.imap.port", args[1]);
        settings.setProperty("mail.user", args[2]);
        settings.setProperty("mail.password", args[3]);
        settings.setProperty("mail.from", args[2] + "@" + args[0]);
        int a = 4;
        if (args[a].equals("down"))
            settings.setProperty("mail.sortdirection", args[a++]);
        MockPageContext page = new MockPageContext();
        page.setAttribute(MailContext.SETTINGS, settings);
        String tagName = args[a++];
        if (tagName.equals("messages")) {
            MessagesTag tag = new MessagesTag();
            tag.setPageContext(page);
            tag.setId("msg");
            int next = tag.doStartTag();
            while (next != Tag.SKIP_BODY) {
                print((MsgBean) page.getAttribute("msg"));
                next = tag.doAfterBody();
            }
        } else if (tagName.equals("message")) {
            MessageTag tag = new MessageTag();
            tag.setPageContext(page);
            tag.setId("msg");
            for (; a < args.length; a++) {
                String[] attr = args[a].split("=", 2);
                if (attr[0].equals("msgid"))
                    tag.setMsgid(attr[1]);
                else
                    tag.setIndex(attr[1]);
            }
            tag.doStartTag();
            print((MsgBean) page.getAttribute("msg"));
        } else {
            MoveMessageTag tag = new MoveMessageTag();
            tag.setPageContext(page);
            tag.setId("moved");
            for (; a < args.length; a++) {
                String[] attr = args[a].split("=", 2);
                if (attr[0].equals("dest"))
                    tag.setDest(attr[1]);
                else if (attr[0].equals("src"))
                    tag.setSrc(attr[1]);
                else if (attr[0].equals("op"))
                    tag.setOp(attr[1]);
                else
                    tag.setIndex(attr[1]);
            }
            tag.doStartTag();
            System.out.println("moved=" + page.getAttribute("moved"));
        }
        MailContext.getContext(page).getMailStore().close();
    }

    private static void print(MsgBean msg) throws Exception {
        System.out.println(msg.getMsgid() + "\t" + msg.getFrom() + "\t" + msg.getSubject()
            + (msg.isSeen() ? "\tseen" : ""));
    }
}
