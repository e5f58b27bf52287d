/*
 * Holds a list of QueueItems and hands the ChangeListener a copy of the list after each change.
 * For each added item, add schedules a ScheduledRemovalTask on a daemon timer. The task gets a
 * ScheduledEntry that pairs the item with this queue's RemovalListener.
 */
package com.zenlavik.util;

import java.util.ArrayList;
import java.util.Timer;

import brivetra.transfer.worker.ScheduledRemovalTask;

/**
 * A list of items that each leave it when their time runs out (ScheduledRemovalTask); every
 * change is reported to the listener.
 */
public class ItemQueue {
    public final ArrayList<QueueItem> items = new ArrayList<>();
    /**
     * A daemon timer, so pending removals do not keep the JVM alive.
     */
    public final Timer timer = new Timer(true);
    public final RemovalListener removalListener = new RemovalListener(this);
    public ChangeListener changeListener;

    public ItemQueue(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void add(QueueItem item, long lifetimeMs) {
        synchronized (items) {
            items.add(item);
            onItemsChanged();
        }
        // Scheduled after the lock is released; a negative lifetimeMs makes Timer.schedule throw.
        timer.schedule(new ScheduledRemovalTask(new ScheduledEntry(removalListener, item)), lifetimeMs);
    }

    public void onItemsChanged() {
        if (changeListener != null) {
            // A copy, so the listener can hold it while the list keeps changing.
            changeListener.onItemsChanged(new ArrayList<>(items));
        }
    }

    public static class ScheduledEntry {
        public final Object listener;
        public final Object item;

        public ScheduledEntry(Object listener, Object item) {
            this.listener = listener;
            this.item = item;
        }
    }

    public static class RemovalListener {
        public final ItemQueue outer;

        public RemovalListener(ItemQueue outer) {
            this.outer = outer;
        }
    }

    public interface ChangeListener {
        void onItemsChanged(ArrayList<QueueItem> items);
    }
}
