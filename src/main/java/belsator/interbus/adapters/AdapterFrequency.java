/*
 * Shows a list of bus departures in a RecyclerView, with a blank header row of fixed height at
 * adapter position 0. Every data row sits one position after its list index, so binding, getItem
 * and click positions all have to allow for that offset. Binding picks a card background and a
 * label from each item's frequency type. It also runs a row animation whose direction depends on
 * the previously bound index, which is kept as shared state. Clicks are passed to an optional
 * listener set with SetOnItemClickListener.
 */
package belsator.interbus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import belsator.interbus.R;
import belsator.interbus.models.BusLineFrequency;
import belsator.interbus.utils.AnimationRecyclerView;

import java.util.List;

/**
 * Container Adapter
 */
public class AdapterFrequency extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only for position 0; every other position gets VIEW_TYPE_ITEM, as getItemViewType
     * shows.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private Context mContext;
    private List<BusLineFrequency> mFrequenciesItemList;
    /**
     * Pixel height given to the header row, both as its layout height and as its minimum height.
     */
    private int mHeaderViewHeight;
    OnItemClickListener mItemClickListener;
    /**
     * List index of the row bound most recently; the next bound index is compared with it to
     * choose the animation direction.
     */
    private int mPreviousPosition = 0;

    /*
    mFrequenciesItemList is the list of items
    headerViewHeight is the height of your custom header view
     */
    public AdapterFrequency(Context context, List<BusLineFrequency> frequenciesItemList, int headerViewHeight) {
        mContext = context;
        this.mHeaderViewHeight = headerViewHeight;
        this.mFrequenciesItemList = frequenciesItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER) {
            // The header is inflated without a parent, so its height comes from the layout params
            // set just below.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header, null);
            //the height for the recyclerview section heading
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
            v.setMinimumHeight(mHeaderViewHeight);
            holder = new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_frequency, null);
            holder = new RowHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header holders fall through here with nothing to bind.
        if (viewHolder instanceof RowHolder) {
            // An adapter position maps to list index position - 1; for example, position 3 shows
            // the item at index 2.
            BusLineFrequency frequencyItem = mFrequenciesItemList.get(position - 1);
            ((RowHolder) viewHolder).txtPlace.setText(frequencyItem.getDeparturePlace());
            ((RowHolder) viewHolder).txtHour.setText(frequencyItem.getDepartureHour());

            String valueTypeFrequency = frequencyItem.getFrequencyType();
            String typeFrequency = "";
            // Any type other than SD, D or A gets the normal background and shows the item's own
            // annotation as its label.
            if (!(valueTypeFrequency.equals("SD") || valueTypeFrequency.equals("D") || valueTypeFrequency.equals("A"))) {
                ((RowHolder) viewHolder).cardLayout.setBackground(mContext.getResources().getDrawable(R.drawable.custom_frequency_normal));
                // An annotation holding the literal text "null" is shown as an empty label.
                if (frequencyItem.getFrequencyAnnotation().equals("null"))
                    typeFrequency = "";
                else
                    typeFrequency = frequencyItem.getFrequencyAnnotation();
            } else if (valueTypeFrequency.equals("D")) {//Directo
                ((RowHolder) viewHolder).cardLayout.setBackground(mContext.getResources().getDrawable(R.drawable.custom_frequency_direct));

                typeFrequency = "DIRECTO";
            } else if (valueTypeFrequency.equals("SD")) {//Semi-Directo
                ((RowHolder) viewHolder).cardLayout.setBackground(mContext.getResources().getDrawable(R.drawable.custom_frequency_semidirect));
                typeFrequency = "SEMI DIRECTO";
            } else {
                ((RowHolder) viewHolder).cardLayout.setBackground(mContext.getResources().getDrawable(R.drawable.custom_frequency_annotation));
                // Type A gets the annotation background but, like the default case, shows the
                // item's annotation text.
                if (frequencyItem.getFrequencyAnnotation().equals("null"))
                    typeFrequency = "";
                else
                    typeFrequency = frequencyItem.getFrequencyAnnotation();
            }
            ((RowHolder) viewHolder).txtTypeFrequency.setText(typeFrequency);

            // If the current position is greater than last position, then perform the animation
            if (position - 1 > mPreviousPosition) {
                AnimationRecyclerView.animateSunblind((RowHolder) viewHolder, true);
            } else {
                // If the current position is less than last position OR it is the first position, then perform the animation
                AnimationRecyclerView.animateSunblind((RowHolder) viewHolder, false);
            }
            // Stored after the animation so the next bind compares against this row. Scrolling
            // down binds rising indices and passes true; scrolling up passes false.
            mPreviousPosition = position - 1;
        }
    }

    /**
     * A null list gives zero rows, so not even the header is shown; a list of 5 items gives 6
     * rows.
     */
    @Override
    public int getItemCount() {
        //Add extra view to show the header view
        return mFrequenciesItemList != null ? mFrequenciesItemList.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    /**
     * Returns null for the header position or when no list is set; otherwise returns the item at
     * position - 1.
     */
    public Object getItem(int position) {
        return position == 0 || mFrequenciesItemList == null
                ? null : mFrequenciesItemList.get(position - 1);
    }

    public void setFrequencies(List<BusLineFrequency> frequenciesItemList) {
        this.mFrequenciesItemList = frequenciesItemList;
        // Every visible row, including the header, is rebound after the list is replaced.
        notifyDataSetChanged();
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtPlace, txtHour, txtTypeFrequency;
        View cardLayout;

        public RowHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.card_layout_relative);
            txtPlace = (TextView) itemView.findViewById(R.id.txtPlace);
            txtHour = (TextView) itemView.findViewById(R.id.txtHour);
            txtTypeFrequency = (TextView) itemView.findViewById(R.id.txtTypeFrequency);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional; clicks that happen before SetOnItemClickListener is called
            // are ignored.
            if (mItemClickListener != null) {
                // The position passed on includes the header offset, so a listener that reads the
                // list must use position - 1 or call getItem.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Holds only the header view; onBindViewHolder never fills it.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

}
