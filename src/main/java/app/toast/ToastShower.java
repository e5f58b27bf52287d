/*
 * Runnable that shows the stored message as a toast. Toast needs a Looper thread, so post this to
 * one, such as the main thread.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastShower implements Runnable {
    public final Context context;

    public final String message;

    /**
     * @apiNote <init> ToastShower,参数为Context,String
     */
    public ToastShower(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.context, this.message, 0).show();
    }
}
