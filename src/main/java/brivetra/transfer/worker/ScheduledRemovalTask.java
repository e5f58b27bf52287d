/*
 * Timer task for one scheduled queue entry; it reaches the owning queue through the entry's
 * removal listener.
 */
package brivetra.transfer.worker;

import com.zenlavik.util.ItemQueue;
import com.zenlavik.util.QueueItem;

import java.util.TimerTask;

// Removes the scheduled item from its queue once the timer fires.
public class ScheduledRemovalTask extends TimerTask {
    public final ItemQueue.ScheduledEntry holder;

    public ScheduledRemovalTask(ItemQueue.ScheduledEntry entry) {
        this.holder = entry;
    }

    @Override
    public void run() {
        ItemQueue.RemovalListener listener = (ItemQueue.RemovalListener) this.holder.listener;
        // An entry with no listener is left in place.
        if(listener != null) {
            QueueItem item = (QueueItem) this.holder.item;
            // Holding the items lock keeps the removal and the change signal together with respect
            // to other code locking the same list.
            synchronized (listener.outer.items) {
                listener.outer.items.remove(item);
                listener.outer.onItemsChanged();
            }
        }
    }
}
