// Stand-in for the SingleDateAndTimePicker library view: a TextView holding a date, shown with the day format.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Unlike the library's picker, which lays out scrollable wheels, this view only shows text, so its
 * date changes only through setDate.
 */
public class SingleDateAndTimePicker extends TextView {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private SimpleDateFormat dayFormatter = new SimpleDateFormat("EEE d MMM");
    private int stepMinutes = 5;
    private Date minDate;
    private Date date = new Date();

    public SingleDateAndTimePicker(Context context) {
        super(context);
        show();
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        show();
    }

    public void setStepMinutes(int minutes) {
        stepMinutes = minutes;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setDayFormatter(SimpleDateFormat formatter) {
        dayFormatter = formatter;
        show();
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    public Date getDate() {
        return date;
    }

    /** What a user's scroll ends in: the date, kept at or after the minimum and on the minute step. */
    public void setDate(Date newDate) {
        if (minDate != null && newDate.before(minDate)) {
            newDate = minDate;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(newDate);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / stepMinutes * stepMinutes);
        date = calendar.getTime();
        show();
        for (OnDateChangedListener listener : listeners) {
            listener.onDateChanged(getText().toString(), date);
        }
    }

    private void show() {
        setText(dayFormatter.format(date) + " " + new SimpleDateFormat("HH:mm").format(date));
    }
}
