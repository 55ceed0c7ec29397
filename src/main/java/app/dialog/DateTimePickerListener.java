/*
 * Two-step date and time picker. The date step's callback stores the date and opens a 24-hour
 * TimePickerDialog preset to the stored hour and minute. The time step builds a GregorianCalendar
 * from the five fields and formats it with the VirtualTimeSetListener's dateFormat. It then sets
 * that string as the virtual machine clock and shows a toast. Concrete subclasses must be
 * VirtualTimeSetListener, since onTimeSet casts this to it.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import lb.myapp.lbochs.Lbochs.VirtualTimeSetListener;

// 日期时间选择器
public abstract class DateTimePickerListener
implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Month is zero-based (January is 0), the convention shared by Calendar, DatePicker and
     * GregorianCalendar, so no conversion is needed.
     */
    public int year, month, day, hour, minute;
    public Context context;

    public DateTimePickerListener(Context context) {
        this.context = context;

        //取得系统时间并初始化
        Calendar ca = Calendar.getInstance();
        // Seeded with the current local time, so the first time picker opens at "now".
        year = ca.get(Calendar.YEAR);
        month = ca.get(Calendar.MONTH);
        day = ca.get(Calendar.DAY_OF_MONTH);
        hour = ca.get(Calendar.HOUR_OF_DAY);
        minute = ca.get(Calendar.MINUTE);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The last argument of the TimePickerDialog opened below (true) selects 24-hour mode,
        // matching HOUR_OF_DAY.
        this.year = year;
        this.month = month;
        this.day = day;
        // 选择完日期后再选择时间
        new TimePickerDialog(context, this,  hour, minute, true).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        this.hour = hour;
        this.minute = minute;

        // Throws ClassCastException unless this instance is a VirtualTimeSetListener.
        VirtualTimeSetListener listener = (VirtualTimeSetListener) this;
        Calendar calendar = new GregorianCalendar(year, month, day, hour, minute);
        String time = listener.dateFormat.format(calendar.getTime());
        // 设置虚拟机时间并输出提示
        listener.outer.config.setClockTime0(time);
        listener.outer.toaster.showMessage("虚拟机的时间设置为" + time, false, -1, -1);
    }
}
