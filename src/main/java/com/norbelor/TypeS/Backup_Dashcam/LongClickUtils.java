package com.norbelor.TypeS.Backup_Dashcam;

import android.os.Handler;
import android.view.View;

public class LongClickUtils {

    /**
     * 给view添加长按事件
     * @param view 需要设置长按事件的view
     * @param millis 假如millis为3000，则为3S
     * @param onLongClickL 长按事件的监听
     */
    public static void setLongClick(Handler mHandler, View view, final SettingActivity2 activity, long millis, View.OnLongClickListener onLongClickL) {
         // The touch listener replaces any earlier one on the view and consumes every touch.
         view.setOnTouchListener(new LongPressTouchListener(activity, mHandler, millis, onLongClickL, view));
    }
}
