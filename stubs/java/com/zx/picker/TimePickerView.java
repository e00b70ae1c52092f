// Stand-in for TimePickerView (com.zx.picker), written from the app's calls: a dialog of Android's
// own DatePicker and TimePicker that hands the picked date and time to its listener.
package com.zx.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    /** ALL: year, month, day, hour and minute. */
    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context mContext;
    private final Calendar mCalendar = Calendar.getInstance();
    private boolean mCyclic;
    private OnTimeSelectListener mOnTimeSelectListener;

    /** Type.ALL, the only kind the app asks for, picks the date and the time. */
    public TimePickerView(Context context, Type type) {
        mContext = context;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mOnTimeSelectListener = listener;
    }

    /** The date and time the pickers start at. */
    public void setTime(Date date) {
        mCalendar.setTime(date);
    }

    /** Whether the wheels run round from their last value to their first. */
    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void show() {
        // The wheel (spinner) pickers of the Holo theme fit both into one dialog.
        Context wheels = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog);
        final DatePicker datePicker = new DatePicker(wheels);
        datePicker.setCalendarViewShown(false);
        datePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(wheels);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
        setCyclic(datePicker);
        setCyclic(timePicker);

        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(timePicker);
        ScrollView scroll = new ScrollView(mContext);
        scroll.addView(content);

        new AlertDialog.Builder(mContext)
                .setTitle("选择日期和时间")
                .setView(scroll)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        mCalendar.set(Calendar.MILLISECOND, 0);
                        if (mOnTimeSelectListener != null) {
                            mOnTimeSelectListener.onTimeSelect(mCalendar.getTime());
                        }
                    }
                })
                .show();
    }

    private void setCyclic(View view) {
        if (view instanceof NumberPicker) {
            ((NumberPicker) view).setWrapSelectorWheel(mCyclic);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setCyclic(group.getChildAt(i));
            }
        }
    }
}
