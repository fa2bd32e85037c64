/*
 * Holds one programme-guide entry (title, schedule text, start and end) as an observable for data
 * binding. Title, schedule, playing and focus setters notify with a fixed id, and start and end
 * are fixed by the constructor. isTimeShift works out on each call whether the entry lies in the
 * timeshift window counted back from now.
 */
package br.com.fenvitia.jshtv.models.adapters;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.util.Calendar;
import java.util.Date;

public class ItemEpgListPlayerModel extends BaseObservable {

    private String title;
    @Bindable
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(68);
    }

    private String schedule;
    @Bindable
    public String getSchedule() {
        return schedule;
    }
    public void setSchedule(String schedule) {
        this.schedule = schedule;
        notifyPropertyChanged(48);
    }

    private boolean isPlaying;
    @Bindable
    public boolean isPlaying() {
        return isPlaying;
    }
    public void setPlaying(boolean playing) {
        isPlaying = playing;
        notifyPropertyChanged(46);
    }

    private boolean isFocused;
    @Bindable
    public boolean isFocused () {
        return isFocused;
    }
    public void setFocused(boolean focused) {
        this.isFocused = focused;
        notifyPropertyChanged(22);
    }


    private int daysTimeshift;
    public int getDaysTimeshift() {
        return daysTimeshift;
    }
    public void setDaysTimeshift(int daysTimeshift) {
        this.daysTimeshift = daysTimeshift;
    }

    private boolean isTimeShift;
    @Bindable
    public boolean isTimeShift() {
        // The lower bound is now minus daysTimeshift days. With 2 days at 20:00 on the 10th, the
        // bound is 20:00 on the 8th.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, getDaysTimeshift() * -1);
        // Start and end must be non-null. The entry needs to be not playing, start and end after
        // the bound, and start before now. A show from 18:00 to 19:00 on the 9th gives true in the
        // example above. With daysTimeshift 0 the bound is now, so start cannot be both after and
        // before it, and the result is false.
        return (!isPlaying && (start.after(calendar.getTime()) && end.after(calendar.getTime())) && start.before(new Date()));
    }

    private Date start, end;
    public Date getStart() {
        return start;
    }
    public Date getEnd() {
        return end;
    }

    /**
     * No setter exists for start or end. Observers are not notified during construction.
     */
    public ItemEpgListPlayerModel(String title, String schedule, boolean isPlaying, int daysTimeshift, Date start, Date end) {
        this.isTimeShift = false;
        this.isFocused = false;
        this.daysTimeshift = 0;
        this.title = title;
        this.schedule = schedule;
        this.isPlaying = isPlaying;
        this.daysTimeshift = daysTimeshift;
        this.start = start;
        this.end = end;
    }
}
