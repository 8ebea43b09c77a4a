package belsator.interbus.timepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.NumberPicker;

import belsator.interbus.R;

import java.util.Calendar;

/**
 * NumberPicker whose values are indexes: 0..23 for hours, or 0..11 for five-minute steps, shown as
 * two-digit texts; it starts at the current time.
 */
public class CustomPicker extends NumberPicker {

    public CustomPicker(Context context) {
        super(context);

        init();
    }

    public CustomPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        retrieveAttrs(attrs);
        init();
    }

    public CustomPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        retrieveAttrs(attrs);
        init();
    }

    private void retrieveAttrs(AttributeSet attrs){

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomPicker);

        // The pickerMode attribute selects the mode; 1, also the default when unset, means hours,
        // and any other value means minutes.
        int mode = a.getInt(R.styleable.CustomPicker_pickerMode, 1);

        if (mode == 1){
            mMinutePicker = false;
            mHourPicker = true;
        } else {
            mMinutePicker = true;
            mHourPicker = false;
        }
        a.recycle();
    }

    private static final int[] HOURS_NUMBERS_24 = { 0 ,1, 2 ,3 ,4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 };
    private static final int[] MINUTES_NUMBERS =  {  0,5,10,15,20,25,30,35,40,45,50,55 };

    public enum CustomPickerMode{
        SHOW_HOURS,
        SHOW_MINUTES
    }

    private final String[] mMinutesTexts = new String[MINUTES_NUMBERS.length];
    private final String[] m24HoursTexts = new String[HOURS_NUMBERS_24.length];
    private boolean mMinutePicker = false;
    private boolean mHourPicker = true;

    /**
     * Runs from the constructors, so the picker starts at the current time, and from every
     * onMeasure, which keeps the value chosen.
     */
    private void init(){

        initHoursAndMinutesText();

        setMinValue(0);

        Calendar cal = Calendar.getInstance();

        if (mHourPicker) {

            setMaxValue(m24HoursTexts.length - 1);
            setDisplayedValues(m24HoursTexts);

            setValue(cal.get(Calendar.HOUR_OF_DAY));
        }
        else {

            setMaxValue(mMinutesTexts.length - 1);
            setDisplayedValues(mMinutesTexts);

            // Integer division truncates before Math.round, so minutes always round down: 37 gives
            // 7 * 5 = 35, and 59 gives 55.
            int roundedMinutes = Math.round(cal.get(Calendar.MINUTE) / 5) * 5;

            Log.i("PICKER", "roundedMinutes=" + roundedMinutes);

            // the picker values are indexes into MINUTES_NUMBERS (5-minute steps)
            setValue(roundedMinutes / 5);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Set what ever size you want.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fixed size in pixels, replacing whatever super.onMeasure computed.
        setMeasuredDimension(90, 130);

        this.setScaleX(0.8f);
        this.setScaleY(0.8f);

        int value = getValue();
        init();
        setValue(value);
    }

    /**
     * Builds the "%02d" texts, e.g. 5 becomes "05", one for each entry of the value tables.
     */
    private void initHoursAndMinutesText() {

        int index = 0;
        for (index = 0; index < mMinutesTexts.length; index++) {

            String textValue = String.format("%02d", MINUTES_NUMBERS [index]);

            mMinutesTexts[index] = textValue;
        }

        for (index = 0; index < m24HoursTexts.length; index++) {
            String textValue = String.format("%02d", HOURS_NUMBERS_24[index]);

            m24HoursTexts[index] = textValue;
        }
    }
}
