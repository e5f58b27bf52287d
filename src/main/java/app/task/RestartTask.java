/*
 * Runnable wrapping one static call, b_2.d(connector, context), which is the same call
 * ConditionalTask makes when its flag is false.
 */
package app.task;

import android.content.Context;

/**
 * @apiNote 调用 b_2.d 的任务,异常被忽略
 */
public final class RestartTask implements Runnable {
    public final cn.jiguang.c.b_2 connector;

    public final Context context;

    /**
     * @apiNote <init> RestartTask,参数为cn.jiguang.c.b_2,Context
     */
    public RestartTask(cn.jiguang.c.b_2 connector, Context context) {
        this.connector = connector;
        this.context = context;
    }

    @Override
    public final void run() {
        // Every Throwable from b_2.d is caught and dropped.
        try {
            cn.jiguang.c.b_2.d(this.connector, this.context);
        } catch (Throwable ignored) {
        }
    }
}
