/*
 * Copies or moves one message into a destination folder of the store, creating that folder when it
 * does not exist. With a named source, the index is a message number and the folder is opened
 * read-write if it is closed. Without a source, the index is a position in the current message
 * collection. A move appends the message and then flags the original deleted. On failure the
 * exception text becomes the context's error code, the tag is released and execute returns false.
 */
package com.sun.portal.wireless.taglibs.mail;

import com.sun.portal.wireless.taglibs.base.CommandTag;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.servlet.jsp.JspException;

public class MoveMessageTag extends CommandTag {

    private String src = null;
    private String dest = null;
    private String idx = null;
    private boolean isCopy = false;

    public MoveMessageTag() {
    }

    public boolean execute() throws JspException {
	MailContext mc = null;
	try {
	    mc = MailContext.getContext(pageContext);
	}catch (Exception e) {
	    throw new JspException(this.getClass().getName() +".execute(): "+" Couldn't get mail context:  "+e.getMessage());
	}

	// Clearing the error code first means a page sees only the failure from this run, not one left
	// by an earlier command.
	mc.setErrorCode("");

	try {
	    mc = MailContext.getContext(pageContext);
	}catch (Exception e) {
	    throw new JspException(this.getClass().getName() +".execute(): "+" Couldn't get mail context:  "+e.getMessage());
	}
	
	Folder srcfolder = null;
	boolean opened = false;
	try {
	    Store store = mc.getMailStore();
	    Folder destfolder = store.getFolder(dest);
	    // A null or non-numeric index throws here and ends in the catch block below, which records
	    // the error.
	    int i = Integer.parseInt(idx);

	    if ( src == null ) {
		srcfolder = mc.getCurrentFolder().getFolder(); // current folder
	    } else {
		srcfolder = store.getFolder(src);
	    }

	    if ( !destfolder.exists() ) {
		destfolder.create(Folder.HOLDS_MESSAGES);
	    }

	    Message msg = null;
	    if(src != null) {
		if(!srcfolder.isOpen()) {
		    srcfolder.open(Folder.READ_WRITE);
		    opened = true;
		}
		msg = srcfolder.getMessage(i);
	    } else {
		MsgBean beans[] = mc.getMsgsCollection();
		// An index past the end of the collection returns false without setting an error code and
		// without calling release.
		if(i >= beans.length) return false;
		msg = beans[i].getObject();
	    }
	    Message msgs[] = new Message[]{msg};
	    destfolder.appendMessages(msgs);
	    if(!isCopy) { 
		msg.setFlag(Flags.Flag.DELETED, true);
	    }
	} catch (Exception e) {
	    mc.setErrorCode(e.toString());
	    // Releasing here as well clears the source, destination and copy flag before the next use
	    // of the tag, just as the success path does.
	    release();
	    return false;
	} finally {
	    // A source folder opened here is closed without expunging, so a moved message stays
	    // flagged in it.
	    try {
		if (opened) srcfolder.close(false);
	    } catch (Exception e) {
	    }
	}
	release();
	return true;
    }

    /**
     * Resets src, dest and the copy flag. idx keeps its value.
     */
    public void release() {
	super.release();
	src = null;
	dest = null;
	isCopy = false;
    }

    public void setSrc(String name) {
	src = evalAttribute(name);
    }

    public void setDest(String name) {
	dest = evalAttribute(name);
    }

    public void setOp(String op) {
	// Only "copy" sets the copy flag. Other values clear it.
	isCopy = op.equals("copy");
    }

    public void setIndex(String idx) {
	this.idx = evalAttribute(idx);
    }

}
