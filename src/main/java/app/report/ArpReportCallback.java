/*
 * When the report call finishes, onFinish turns an empty or null target.d into "", passes "JArp"
 * plus d to f_2.e, calls f_2.k with d only if f_2.g for "JArp" returns 0, and then calls a_2.g
 * with the target, context and tag.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.ReportCallBack;
import cn.jiguang.f.f_2;

/**
 * @apiNote ARP上报回调接口类
 */
public final class ArpReportCallback implements ReportCallBack {
    public final cn.jiguang.i.a_2 target;

    public final Context context;

    public final String tag;

    /**
     * @apiNote <init> ArpReportCallback,参数为cn.jiguang.i.a_2,Context,String tag
     */
    public ArpReportCallback(cn.jiguang.i.a_2 target, Context context, String tag) {
        this.target = target;
        this.context = context;
        this.tag = tag;
    }

    @Override
    public final void onFinish(int responseCode) {
        // A null d becomes "", so the next line builds plain "JArp" and not "JArpnull".
        if (TextUtils.isEmpty(this.target.d)) {
            this.target.d = "";
        }
        f_2.e(this.context, "JArp" + this.target.d);
        if (f_2.g(this.context, "JArp") == 0L) {
            f_2.k(this.context, this.target.d);
        }
        cn.jiguang.i.a_2.g(this.target, this.context, this.tag);
    }
}
