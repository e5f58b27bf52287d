/*
 * Runnable making the same call as RestartTask, b_2.d(connector, context), which is the false
 * branch of ConditionalTask.
 */
package app.task;

import android.content.Context;

/**
 * @apiNote 调用 b_2.d 的任务,异常被忽略
 */
public final class StopTask implements Runnable {
    public final cn.jiguang.c.b_2 connector;

    public final Context context;

    /**
     * @apiNote <init> StopTask,参数为cn.jiguang.c.b_2,Context
     */
    public StopTask(cn.jiguang.c.b_2 connector, Context context) {
        this.connector = connector;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            // All Throwables from b_2.d are caught and dropped.
            cn.jiguang.c.b_2.d(this.connector, this.context);
        } catch (Throwable ignored) {
        }
    }
}
