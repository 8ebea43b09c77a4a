/*
 * Gives the ConnectedCircleAdapter base class a list of stops, each with a place and an hour.
 * getCount reports one more entry than the list size. getView builds a fixed-height header for
 * position -1 and, for other positions, fills the place and hour text views of the row it is
 * given, hiding a row that lacks them. getItems returns a copy of the list as plain objects.
 */
package belsator.interbus.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import belsator.interbus.R;
import belsator.interbus.models.FrequencyDetail;
import belsator.interbus.utils.ConnectedCircleAdapter;

import java.util.ArrayList;

public class AdapterFrequencyDetail extends ConnectedCircleAdapter {
    LayoutInflater inflater;
    ArrayList<FrequencyDetail> frequencyDetails;
    private int mHeaderViewHeight;

    public AdapterFrequencyDetail(Context c, ArrayList<FrequencyDetail> frequencyDetails, int heightHeaderView) {
        super(c);
        this.frequencyDetails = frequencyDetails;
        this.mHeaderViewHeight = heightHeaderView;
    }

    @Override
    public int getCount() {
        // One extra entry is counted for the header; a null list gives zero.
        return frequencyDetails != null ? frequencyDetails.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this applies no header offset, so position indexes the list directly.
        return frequencyDetails != null ? frequencyDetails.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Position -1 selects the header, which is inflated fresh with the stored height instead
        // of reusing convertView.
        if (position == -1){
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header, null);
            //the height for the listview section heading
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
            row.setMinimumHeight(mHeaderViewHeight);
        } else {
            //set data
            TextView txtPlace = (TextView) row.findViewById(R.id.txtPlace);
            if (txtPlace != null) {
                txtPlace.setText(frequencyDetails.get(position).getPlace());
                TextView txtHour = (TextView) row.findViewById(R.id.txtHour);
                txtHour.setText(frequencyDetails.get(position).getHour());
            } else {
                Log.d("ConnectedCircleListView", "AdapterFrequencyDetail " + position + " row.setVisibility(View.GONE);");
                // A row without a place text view is hidden instead of filled.
                row.setVisibility(View.GONE);
            }
        }
        return row;
    }

    @Override
    public ArrayList<Object> getItems() {
        // Callers get a new list, so changing it does not change this adapter's data.
        return new ArrayList<Object>(frequencyDetails);
    }
}
