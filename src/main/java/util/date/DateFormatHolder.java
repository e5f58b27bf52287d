/*
 * ThreadLocal giving each thread its own SimpleDateFormat for pattern, so that no instance is
 * shared across threads.
 */
package util.date;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormatHolder extends ThreadLocal {
    public String pattern;

    /**
     * @apiNote <init> DateFormatHolder,参数为 String
     */
    public DateFormatHolder(String pattern) {
        this.pattern = pattern;
    }

    /**
     * @apiNote 创建一个 SimpleDateFormat,参数为 pattern
     */
    @Override
    public final Object initialValue() {
        // initialValue runs once per thread, on that thread's first get. Locale.ENGLISH fixes
        // month and day names regardless of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(this.pattern, Locale.ENGLISH);
        return sdf;
    }
}
