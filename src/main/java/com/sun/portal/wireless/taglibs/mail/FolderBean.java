package com.sun.portal.wireless.taglibs.mail;

import javax.mail.Folder;

/**
 * A mail folder as the tags see it.
 */
public class FolderBean {

    private Folder folder;

    public FolderBean(Folder folder) {
	// The folder is kept as given, open or not.
	this.folder = folder;
    }

    public Folder getFolder() {
	return folder;
    }
}
