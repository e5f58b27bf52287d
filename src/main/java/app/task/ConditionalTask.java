/*
 * Runnable that chooses between the two static b_2 calls on the connector: b when flag is true, d
 * otherwise, passing the stored context.
 */
package app.task;

import android.content.Context;

/**
 * @apiNote 根据 flag 调用 b_2.b 或 b_2.d
 */
public final class ConditionalTask implements Runnable {
    /**
     * flag is mutable and is read only when run executes, so setting it before then switches the
     * branch.
     */
    public boolean flag;

    public Context context;

    public cn.jiguang.c.b_2 connector;

    /**
     * @apiNote <init> ConditionalTask,参数为 boolean, Context, cn.jiguang.c.b_2
     */
    public ConditionalTask(boolean flag, Context context, cn.jiguang.c.b_2 connector) {
        this.flag = flag;
        this.context = context;
        this.connector = connector;
    }

    @Override
    public final void run() {
        // Any Throwable, Errors included, is swallowed, so run always returns normally.
        try {
            if (this.flag) {
                cn.jiguang.c.b_2.b(this.connector, this.context);
            } else {
                cn.jiguang.c.b_2.d(this.connector, this.context);
            }
        } catch (Throwable ignored) {
        }
    }
}
