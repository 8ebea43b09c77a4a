/*
 * Presents advanced search options (a day selector, a direct-only checkbox and an hour range bar)
 * and exposes their current values through getters for the enclosing screen. The initial day comes
 * from the "typeOfDay" argument, falling back to the field's value. The getters read widgets
 * looked up in onCreateView, so they need the view to exist first.
 */
package belsator.interbus.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.gc.materialdesign.views.CheckBox;

import belsator.interbus.R;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;

public class AdvancedSearchFragment extends Fragment {

    private MultiStateToggleButton mstbDays;
    private CheckBox mChkDirect;
    private RangeBar mRangeHour;
    /**
     * Fallback day index, used when the arguments carry no "typeOfDay" entry.
     */
    private int typeDay = 0;

    /**
     * Supplying an empty Bundle keeps getArguments non-null in onCreateView when the caller adds
     * none.
     */
    public AdvancedSearchFragment() {
        // Empty constructor required for fragment subclasses
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.advanced_search_layout, container, false);

        // The dialog passes the day that its screen shows.
        typeDay = getArguments().getInt("typeOfDay", typeDay);
        mstbDays = (MultiStateToggleButton) view.findViewById(R.id.mstb_WorkDays);
        mstbDays.setElements(R.array.days_array,typeDay);

        mChkDirect = (CheckBox) view.findViewById(R.id.chkDirect);

        mRangeHour = (RangeBar) view.findViewById(R.id.rangebar);
        // Mirrors each pin value into the hour labels, zero-padded to two digits, so a value of 7
        // shows as 07.
        mRangeHour.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                ((TextView)view.findViewById(R.id.txtFromHour)).setText(String.format("%02d",Integer.parseInt(leftPinValue)));
                ((TextView)view.findViewById(R.id.txtToHour)).setText(String.format("%02d",Integer.parseInt(rightPinValue)));
            }
        });
        // Tapping the label toggles the checkbox, letting the text act as part of it.
        view.findViewById(R.id.txtDirect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChkDirect.setChecked(!mChkDirect.isCheck());
            }
        });
        return view;
    }

    public int getSelectedDay()
    {
        return mstbDays.getValue();
    }

    public boolean isDirectChecked()
    {
        return mChkDirect.isCheck();
    }

    /**
     * Returns the left pin's index, not its displayed value string.
     */
    public int getFromHour()
    {
        return mRangeHour.getLeftIndex();
    }

    public int getToHour()
    {
        return mRangeHour.getRightIndex();
    }
}
