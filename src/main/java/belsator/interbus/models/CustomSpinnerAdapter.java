package belsator.interbus.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Puts a "nothing selected" row from the given layout before the rows of the wrapped adapter:
 * position 0 is that row, position n is the wrapped adapter's n - 1.
 */
public class CustomSpinnerAdapter extends BaseAdapter {
    private SpinnerAdapter mAdapter;
    private int mNothingLayout;
    private Context mContext;

    public CustomSpinnerAdapter(SpinnerAdapter adapter, int nothingLayout, Context context) {
        mAdapter = adapter;
        mNothingLayout = nothingLayout;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : mAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The nothing row has no id of its own, so it reports -1.
        return position == 0 ? -1 : mAdapter.getItemId(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // Inflated anew every time; a recycled view is never reused for this row.
            View nothing = LayoutInflater.from(mContext).inflate(mNothingLayout, parent, false);
            // Marked so that it is never handed to the wrapped adapter as a recycled row.
            nothing.setTag(this);
            return nothing;
        }
        // A recycled nothing row is passed on as null, so the wrapped adapter inflates a fresh
        // view. For example, position 3 is drawn by the wrapped adapter's row 2.
        return mAdapter.getView(position - 1, convertView != null && convertView.getTag() == this ? null : convertView, parent);
    }
}
