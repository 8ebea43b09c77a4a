/*
 * Base adapter that keeps the context it was built with and must expose its rows as a list through
 * getItems.
 */
package belsator.interbus.utils;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ConnectedCircleAdapter extends BaseAdapter {

    Context context;

    public ConnectedCircleAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract ArrayList<Object> getItems ();
}
