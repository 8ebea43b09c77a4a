/*
 * Shows a list whose rows are sized by the gaps between consecutive items and marked as first,
 * middle or last on a ConnectedCircleView inside each row. The view reads its sizing attributes
 * once and builds one inner adapter, and registerAdapter hands that adapter the caller's adapter
 * and attaches it. The inner adapter calls a no-argument method named by weightProperty on each
 * item, turns each difference into a row height, and forwards every row to the wrapped adapter for
 * its content.
 */
package belsator.interbus.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import belsator.interbus.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ConnectedCircleListView extends ObservableListView {

    private final static String DEBUG_TAG = "ConnectedCircleListView";

    /**
     * Only when weighted is true is mWeightProperty read; otherwise it stays null and the inner
     * adapter computes no heights.
     */
    private boolean mIsWeighted;
    private String mWeightProperty;
    private final float mMinItemHeight;
    private final float mMaxItemHeight;

    public ConnectedCircleListView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.listViewStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ConnectedCircleListView,
                0, 0
        );

        try {
            // get the values specified using the names in attrs.xml
            mIsWeighted = a.getBoolean(R.styleable.ConnectedCircleListView_weighted, false);
            if (mIsWeighted)
                mWeightProperty = a.getString(R.styleable.ConnectedCircleListView_weightProperty);
            // getDimension returns pixels, and the defaults 48 and 96 are used as pixel values
            // with no density scaling.
            mMinItemHeight = a.getDimension(R.styleable.ConnectedCircleListView_minItemHeight, 48);
            mMaxItemHeight = a.getDimension(R.styleable.ConnectedCircleListView_maxItemHeight, 96);

        } finally {
            a.recycle();
        }

        // The inner adapter is built before any caller's adapter exists, so its constructor
        // computes nothing; the sizing values are copied in for the later registerAdapter.
        mDefaultAdapter = new ConnectedCircleListViewAdapter(context);
        mDefaultAdapter.setWeightProperty(mWeightProperty);
        mDefaultAdapter.setMinItemHeight(mMinItemHeight);
        mDefaultAdapter.setMaxItemHeight(mMaxItemHeight);
    }

    private ConnectedCircleListViewAdapter mDefaultAdapter;

    /**
     * Heights reflect the items at this call only, since they are computed here; later changes to
     * the items need another call.
     */
    public void registerAdapter(ConnectedCircleAdapter adapter) {
        mDefaultAdapter.registerAdapter(adapter);

        setAdapter(mDefaultAdapter);
    }

    public static class ConnectedCircleListViewAdapter extends BaseAdapter {

        private ArrayList<Float> mViewsWeight;
        private ArrayList<Float> mViewsHeight;
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * mMinWeight is never changed from 0, so the height map always anchors weight 0 at
         * mMinItemHeight.
         */
        private float mMinWeight = 0;
        private float mMaxWeight = 0;

        private String mWeightProperty;
        private float mMinItemHeight;
        private float mMaxItemHeight;

        public ConnectedCircleListViewAdapter(Context context, ConnectedCircleAdapter adapter) {
            mContext = context;
            mAdapter = adapter;

            mViewsWeight = new ArrayList<>();
            mViewsHeight = new ArrayList<>();

            calculateViewsWeights();
        }

        private ConnectedCircleListViewAdapter(Context context) {
            this(context, null);
        }

        private ConnectedCircleAdapter mAdapter;

        @Override
        public int getCount() {
            return mAdapter != null ? mAdapter.getCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAdapter != null ? mAdapter.getItem(position) : 0;
        }

        @Override
        public long getItemId(int position) {
            return mAdapter != null ? mAdapter.getItemId(position) : 0;
        }

        @Override
        public View getView(int iPosition, View view, ViewGroup parent) {

            // The list position is shifted down by one: list row 0 becomes -1 and is neither sized
            // nor marked, and row n uses the height and flags of item n - 1.
            final int position = iPosition - 1;

            View vi = view;

            // Every row at position 0 or more gets a freshly inflated layout, ignoring the
            // recycled view; only the -1 row reuses one when given.
            if (view == null || position > -1) {
                mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = mInflater.inflate(R.layout.row_frequency_detail, parent, false);
            }

            if (position > -1) {

                ConnectedCircleView circleView = (ConnectedCircleView)vi.findViewById(R.id.circleView);

                if (circleView != null) {

                    Log.d(DEBUG_TAG, "getView - position=" + position);

                    if (mViewsHeight != null && mViewsHeight.size() > position) {
                        // Heights are floats truncated to whole pixels, so 72.5 becomes 72.
                        int height = (int) mViewsHeight.get(position).doubleValue();

                        Log.d(DEBUG_TAG, "getView - height=" + height);

                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        lp.height = height;
                        vi.setLayoutParams(lp);
                    }

                    // Item 0 is drawn as the first node; the last list row, shifted position
                    // getCount() - 2, is drawn as the last node.
                    circleView.setFirstView(position == 0);
                    circleView.setLastView(position == getCount() - 2);
                } else {
                    Log.d(DEBUG_TAG, position + " row.setVisibility(View.GONE);");
                    // A row layout without the circle view is hidden.
                    vi.setVisibility(View.GONE);
                }
            }

            if (mAdapter != null) {

                // The wrapped adapter receives the shifted position, so -1 for the top row, and
                // may return a different view.
                vi = mAdapter.getView(position, vi, parent);
            }

            return vi;
        }

        public void registerAdapter(ConnectedCircleAdapter adapter) {
            mAdapter = adapter;

            calculateViewsWeights();
        }

        private void calculateViewsHeights() {

            mViewsHeight.clear();

            // Linear map from weight to height: weight mMinWeight (0) gives mMinItemHeight, the
            // largest weight gives mMaxItemHeight. With heights 48 and 96 and largest weight 4,
            // the slope is 12, so weight 2 gives 72. If every weight is 0 the slope is 0 and every
            // row gets mMinItemHeight.
            float m = mMaxWeight > mMinWeight ? (this.mMaxItemHeight - this.mMinItemHeight) / (mMaxWeight - mMinWeight) : 0;

            Log.d(DEBUG_TAG, "mMaxItemHeight=" + this.mMaxItemHeight + ", mMinItemHeight=" + this.mMinItemHeight + ", mMaxWeight=" + mMaxWeight + ", mMinWeight=" + mMinWeight);
            Log.d(DEBUG_TAG, "slope=" + m);

            // The intercept b equals mMinItemHeight because mMinWeight is 0.
            float b = mMinItemHeight - m * mMinWeight;

            Log.d(DEBUG_TAG, "yIntercept=" + b);

            for (int i = 0; i < mViewsWeight.size(); i++) {

                float newHeight = m * mViewsWeight.get(i) + b;

                Log.d(DEBUG_TAG, "mViewsWeight.get(i)=" + mViewsWeight.get(i) + ", height=" + newHeight);

                mViewsHeight.add(newHeight);
            }
        }

        /**
         * Clears the weights and their maximum, so each registration is sized by its own items.
         */
        private void calculateViewsWeights() {

            mViewsWeight.clear();
            mMaxWeight = 0;

            if (mAdapter != null) {

                ArrayList<Object> items = mAdapter.getItems();

                // Each item's weight is the next item's value minus its own, and the last item
                // gets 0. Values 8, 10, 14 give weights 2, 4, 0 and a maximum of 4; with heights
                // 48 and 96 the rows become 72, 96 and 48.
                for (int i = 0; i < items.size(); i++) {

                    Object obj = items.get(i);

                    float weightHour = 0;

                    try {
                        // Looks up a method declared on the item's own class by the name in
                        // mWeightProperty and casts its result to Integer; any failure, including
                        // a null name, is caught and that item adds no weight.
                        Method m = obj.getClass().getDeclaredMethod(mWeightProperty);
                        int hour1 = (Integer)m.invoke(obj);

                        if (i < items.size() - 1) {

                            int hour2 = (Integer)m.invoke(items.get(i + 1));


                            weightHour = hour2 - hour1;

                            mViewsWeight.add(weightHour);

                            // Negative gaps are kept as weights but never raise the maximum.
                            if (weightHour > mMaxWeight)
                                mMaxWeight = weightHour;
                        }
                        else
                            mViewsWeight.add(weightHour);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                Log.d(DEBUG_TAG, "min weight=" + mMinWeight);
                Log.d(DEBUG_TAG, "max weight=" + mMaxWeight);

                calculateViewsHeights();

            }
        }

        //region Setters and Getters
        private void setWeightProperty(String property) {
            mWeightProperty = property;
        }

        /**
         * Takes effect at the next weight calculation, not on rows already sized.
         */
        public void setMinItemHeight(float mMinItemHeight) {
            this.mMinItemHeight = mMinItemHeight;
        }

        public void setMaxItemHeight(float mMaxItemHeight) {
            this.mMaxItemHeight = mMaxItemHeight;
        }

        //endregion
    }
}
