package com.sun.portal.providers.simplewebservice.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose entries expire the given number of seconds after they were put.
 */
public class TimeBoundHashMap {

    private final Map entries = new HashMap();
    private final Map putTimes = new HashMap();
    private int timeOut;

    public TimeBoundHashMap(int timeOutSeconds) {
        timeOut = timeOutSeconds;
    }

    public synchronized int getTimeOut() {
        return timeOut;
    }

    public synchronized void setTimeOut(int timeOutSeconds) {
        timeOut = timeOutSeconds;
    }

    public synchronized Object put(Object key, Object value) {
        // Putting a key again restarts its clock.
        putTimes.put(key, new Long(System.currentTimeMillis()));
        return entries.put(key, value);
    }

    /** The value, or null when there is none or it has expired. */
    public synchronized Object get(Object key) {
        Long putTime = (Long) putTimes.get(key);
        // Entries expire only when read and stay in both maps until then. 1000L keeps the product
        // a long, so a large timeout cannot overflow int. A timeout of 0 or less expires an entry
        // on its first get.
        if (putTime != null && System.currentTimeMillis() - putTime.longValue() >= timeOut * 1000L) {
            putTimes.remove(key);
            entries.remove(key);
        }
        return entries.get(key);
    }
}
