package com.sun.portal.providers.urlscraper;

/**
 * Cuts fetched content down to what a channel shows.
 */
public interface ContentFilter {

    /**
     * May return the buffer it was given rather than a new one.
     */
    StringBuffer filter(StringBuffer content);
}
