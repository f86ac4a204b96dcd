package com.sun.portal.wireless.taglibs.mail;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * This class contains various utility methods used to perform operations
 * on the Mail bean.
 * public static methods:
 *   setSortDirection()
 *   toBeanArray()
 *   toFolderBeanArray()
 *   inboxOrder()
 *   prefetch()
 */
class MailUtils {

    /**
     * Sort direction used by every comparator and by inboxOrder: 1 keeps natural order, -1
     * reverses it. It is kept per thread, so each request sorts in its own direction.
     */
    private static final ThreadLocal direction = new ThreadLocal();

    private static int direction() {
	Integer d = (Integer) direction.get();
	return d == null ? 1 : d.intValue();
    }
    
    /**
     * This method sets the direction of the sort.
     */
    public static void setSortDirection(String sd) {
	// Any value other than "down", including null, resets the direction to ascending.
	int d = 1;
	if (sd != null && sd.equals("down"))
	    d = -1;
	direction.set(Integer.valueOf(d));
    }
    
    /**
     * This method converts msgs from Message[] types to MsgBean[] types.
     */
    public static MsgBean[] toBeanArray(Message[] msgs, String from, TimeZone tz) {
	MsgBean[] tmp = new MsgBean[msgs.length];
	for (int i=0; i<msgs.length; i++) {
	    tmp[i] = new MsgBean(msgs[i], from, tz);
	}
	return tmp;
    }

    /**
     * This method converts folders from Folder[] types to FolderBean[] types.
     */
    public static FolderBean[] toFolderBeanArray(Folder[] folders) {
	FolderBean[] tmp = new FolderBean[folders.length];
	for (int i=0; i<folders.length; i++) {
	    tmp[i] = new FolderBean(folders[i]);
	}
	return tmp;
    }

    /**
     * This method reverses the order of the message array if the
     * direction variable is set to -1.
     */
    public static Object[] inboxOrder(Object[] in) {
	// Reverses in place and returns the same array. The first half swaps with its mirror, e.g.
	// length 5 swaps 0 with 4 and 1 with 3 and leaves 2 alone.
	if (direction() < 0) {
	    int len = in.length-1;
	    int hlen = in.length/2;
	    for (int i=0; i<hlen; i++) {
		Object tmp = in[i];
		in[i] = in[len-i];
		in[len-i] = tmp;
	    }
	}
	return in;
    }

    /**
     * This method prefetches information about the messages.
     */
    public static void prefetch(MsgBean[] msgs, String field) {
	FetchProfile fp = new FetchProfile();
	fp.add(field);
	prefetch(msgs, fp);
    }

    /**
     * Every message is fetched through the folder of the first one, so all messages are expected
     * to share a folder. Any failure, including an empty array at m[0], is swallowed and leaves
     * the messages unfetched.
     */
    public static void prefetch(MsgBean[] msgs, FetchProfile fp) {
	try {
	    Message[] m = new Message[msgs.length];
	    for (int i=0; i<msgs.length; i++) {
		m[i] = msgs[i].getObject();
	    }
	    m[0].getFolder().fetch(m, fp);
	} catch (Exception e) {
	}
    }
    /**
     * This class is used to sort folders.
     */
    public static class FolderComparator implements Comparator {

	Collator collate = null;

	public FolderComparator(Collator c) {
	    collate = c;
	}

	public int compare(Object a, Object b) {
	    Folder f1 = ((FolderBean) a).getFolder();
	    Folder f2 = ((FolderBean) b).getFolder();
	    String tmp1 = f1.getName();
	    String tmp2 = f2.getName();
	    // Multiplying by direction flips the collator result, so one comparator serves both sort
	    // directions.
	    return direction() * collate.compare(tmp1, tmp2);
	}

    }
    /**
     * This class is used to sort messages by sender.
     */
    public static class MsgFromComparator implements Comparator { 

	Collator collate = null;

	public MsgFromComparator(Collator c) {
	    collate = c;
	}

	public int compare(Object a, Object b) {
	    MsgBean b1 = (MsgBean) a;
	    MsgBean b2 = (MsgBean) b;
	    String tmp1 = "";
	    String tmp2 = "";
	    // A sender that cannot be read compares as an empty name.
	    try { tmp1 = b1.getFrom(); } catch(MessagingException ex) {}
	    try { tmp2 = b2.getFrom(); } catch(MessagingException ex) {}
	    
	    return direction() * collate.compare(tmp1, tmp2);
	}
    }

    /**
     * This class is used to sort messages by subject.
     */
    public static class MsgSubjectComparator implements Comparator { 

	Collator collate = null;

	public MsgSubjectComparator(Collator c) {
	    collate = c;
	}

	public int compare(Object a, Object b) {
	    MsgBean b1 = (MsgBean) a;
	    MsgBean b2 = (MsgBean) b;
	    String tmp1 = "";
	    String tmp2 = "";
	    try { tmp1 = b1.getSubject(); } catch(MessagingException ex) {}
	    try { tmp2 = b2.getSubject(); } catch(MessagingException ex) {}

	    return direction() * collate.compare(tmp1, tmp2);
	}
    } 

    public static class MsgDateComparator implements Comparator {
	public int compare(Object a, Object b) {
	    MsgBean b1 = (MsgBean) a;
	    MsgBean b2 = (MsgBean) b;
	    Message m1 = b1.getObject();
	    Message m2 = b2.getObject();
	    Date d1, d2;

	    // An unreadable date on the first message puts it after the second when ascending. An
	    // unreadable date on the second puts the first before it.
	    try { d1 = m1.getReceivedDate(); } 
	    catch(MessagingException ex) { return direction() * 1;  }

	    try { d2 = m2.getReceivedDate(); } 
	    catch(MessagingException ex) { return direction() * -1; }

	    return direction() * d1.compareTo(d2);
	}
    }

    public static class MsgIdComparator implements Comparator {
	public int compare(Object a, Object b) {
	    MsgBean b1 = (MsgBean) a;
	    MsgBean b2 = (MsgBean) b;
	    int i = b1.getMsgid();
	    int j = b2.getMsgid();

	    // The sign of the id difference gives the order, e.g. ids 3 and 7 give -4 ascending.
	    return direction() * (i - j);
	}
    }

    public static class MsgSeenComparator implements Comparator {
	public int compare(Object a, Object b) {
	    MsgBean b1 = (MsgBean) a;
	    MsgBean b2 = (MsgBean) b;
	    int i = b1.getMsgid();
	    int j = b2.getMsgid();
	    boolean s1, s2;
	    // An unreadable flag counts as unseen. Equal flags fall back to id order. Otherwise seen
	    // messages sort after unseen ones when ascending.
	    try { s1 = b1.isSeen(); } catch(Exception e) { s1 = false; }
	    try { s2 = b2.isSeen(); } catch(Exception e) { s2 = false; }
	    if(s1 == s2) {
		return direction() * (i - j);
	    }
	    if(s1) 
		return direction();
	    else
		return -direction();
	}
    }

    public static class MsgRecentComparator implements Comparator {
	public int compare(Object a, Object b) {
	    MsgBean b1 = (MsgBean) a;
	    MsgBean b2 = (MsgBean) b;
	    int i = b1.getMsgid();
	    int j = b2.getMsgid();
	    boolean s1, s2;
	    // An unreadable flag counts as not recent. Equal flags fall back to id order. Otherwise
	    // recent messages sort after the others when ascending.
	    try { s1 = b1.isRecent(); } catch(Exception e) { s1 = false; }
	    try { s2 = b2.isRecent(); } catch(Exception e) { s2 = false; }
	    if(s1 == s2) {
		return direction() * (i - j);
	    }
	    if(s1) 
		return direction();
	    else
		return -direction();
	}
    }
}
