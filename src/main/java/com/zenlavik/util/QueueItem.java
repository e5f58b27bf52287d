package com.zenlavik.util;

/**
 * One entry of an ItemQueue: a value that stays listed until its time runs out.
 */
public class QueueItem {
    /**
     * Final, so an entry's value stays the same while it is listed.
     */
    public final Object value;

    public QueueItem(Object value) {
        this.value = value;
    }
}
