/*
 * Shows the stops of one bus frequency in a list below a tall header whose title shrinks and rises
 * as the list scrolls. onCreate reads company, line and frequency from the intent, builds the
 * header and ad, and requests the frequency detail from ConnectionManager. On success the list
 * gets an AdapterFrequencyDetail sized to the header and reports its scrolling back through
 * onScrollChanged to updateFlexibleSpaceText; on failure a modal alert offers a reload. The
 * progress dialog is created in LoadFrequencyDetail, so it exists only once that method has run.
 */
package belsator.interbus.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.view.ViewHelper;

import belsator.interbus.R;
import belsator.interbus.adapters.AdapterFrequencyDetail;
import belsator.interbus.models.BusLineFrequency;
import belsator.interbus.models.BusSearchParams;
import belsator.interbus.models.Company;
import belsator.interbus.models.CompanyLine;
import belsator.interbus.models.ConnectionManager;
import belsator.interbus.models.Notifiable;
import belsator.interbus.models.Response;
import belsator.interbus.utils.ConnectedCircleListView;

import java.util.ArrayList;

import org.apache.http.Header;

public class TravelLineActivity extends ActionBarActivity implements ObservableScrollViewCallbacks {


    private TextView mTitleView;
    private TextView mSubTitleView;
    private View mFlexibleSpaceView;
    private View mToolbarView;
    private int mFlexibleSpaceHeight;
    private ProgressDialog mDialog;
    private AlertDialog alertServerDialog;

    private AdapterFrequencyDetail customGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_line);


        Intent i = getIntent();
        BusSearchParams searchParams = (BusSearchParams) i.getSerializableExtra("busSearchParms");

        // The intent must carry a BusSearchParams under "busSearchParms" with a company, line and
        // frequency; each is read without a null check.
        Company company = searchParams.getCompany();
        CompanyLine companyLine = searchParams.getCompanyLine();
        BusLineFrequency busLineFrequency = searchParams.getBusLineFrequency();

        String title_App_Bar = companyLine.name + " " +company.name;


        SetupAppBar(title_App_Bar, "Recorrido:");
        InitViewsEvents();
        // Must follow SetupAppBar, because the success callback reads the header height that
        // SetupAppBar writes into mFlexibleSpaceView's layout params.
        LoadFrequencyDetail(busLineFrequency.getFrequencyID());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_travel_line, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow enabled in SetupAppBar acts like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Resolves the actionBarSize theme attribute to pixels; -1 comes back when it cannot be
     * resolved.
     */
    protected int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrActionBarSize = 0;
        TypedArray a = obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
        a.recycle();
        return actionBarSize;
    }

    private void SetupAppBar(String title, String subTitle) {

        //Travel Line Scroll Stuff
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFlexibleSpaceView = findViewById(R.id.flexible_space);
        mToolbarView = findViewById(R.id.toolbar);

        mTitleView = (TextView) findViewById(R.id.title);
        mSubTitleView = (TextView) findViewById(R.id.sub_title);

        mTitleView.setText(title);
        mSubTitleView.setText(subTitle);
        setTitle(null);

        mFlexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_height);
        // The header view covers the flexible space plus the toolbar: for example a 240 px space
        // and a 56 px toolbar give 296 px.
        int flexibleSpaceAndToolbarHeight = mFlexibleSpaceHeight + getActionBarSize();

        mFlexibleSpaceView.getLayoutParams().height = flexibleSpaceAndToolbarHeight;
        // Runs once the title has been measured, so the first layout can place the title at its
        // rest position with real view heights.
        ScrollUtils.addOnGlobalLayoutListener(mTitleView, new Runnable() {
            @Override
            public void run() {
                updateFlexibleSpaceText(0);
            }
        });
    }

    private void InitViewsEvents() {
        AdView mAdView;
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // Built with a title and message here, and not shown anywhere in this class.
        alertServerDialog = new AlertDialog.Builder(TravelLineActivity.this).create();
        alertServerDialog.setTitle("Error");
        alertServerDialog.setMessage(getResources().getString(R.string.error_connection));
    }

    private void LoadFrequencyDetail(final int idFrequency) {
        // A new dialog is made on each call, including each retry; the previous one has already
        // been dismissed in onFailure.
        mDialog = new ProgressDialog(this);
        mDialog.setCancelable(false);
        mDialog.setMessage(getResources().getString(R.string.loading_travel_frequency));

        final String idFrequencyString = String.valueOf(idFrequency);
        ConnectionManager connectionManager = new ConnectionManager();
        connectionManager.getFrequencyDetail(new Notifiable() {
            @Override
            public void onStart() {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated
                mDialog.show();
            }

            @Override
            public void onSuccess(Response result) {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated

                // The list is looked up only when data arrives, and from then on sends its scroll
                // events to this activity.
                final ConnectedCircleListView listView = (ConnectedCircleListView) findViewById(R.id.gridFrequenciesLineDetail);
                listView.setScrollViewCallbacks(TravelLineActivity.this);

                // An empty list only raises a toast; the adapter is still built and registered
                // with it.
                CheckIfEmptyList( result.getObjectList() ) ;

                int headerViewHeight = mFlexibleSpaceView.getLayoutParams().height;
                // The adapter receives the header height from SetupAppBar, for example 296 px.
                customGridAdapter = new AdapterFrequencyDetail(getApplicationContext(),(ArrayList)result.getObjectList(),headerViewHeight);
                listView.registerAdapter(customGridAdapter);

                mDialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated
                mDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(TravelLineActivity.this);
                builder.setMessage(R.string.error_connection)
                        .setCancelable(false)
                        .setPositiveButton(R.string.reload, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The retry makes a fresh progress dialog and asks again for the
                                // same frequency id.
                                LoadFrequencyDetail(idFrequency);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }, idFrequencyString);
    }

    @Override
    protected void onDestroy() {
        // A load still running reports to a screen that is gone: its progress dialog goes now.
        mDialog.dismiss();
        super.onDestroy();
    }

    private void CheckIfEmptyList(ArrayList<?> list) {
        if( list.size() == 0 ){
            Toast.makeText(TravelLineActivity.this, R.string.array_empty, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves the header up by the scroll offset, clamps the offset to 0 through
     * mFlexibleSpaceHeight, and shrinks the title scale linearly to 1 at full collapse. For
     * example, with a 240 px header and 56 px toolbar, a scroll of 120 gives an extra scale of
     * about 1.64, and a scroll of 300 is clamped to 240, giving an extra scale of 0.
     */
    private void updateFlexibleSpaceText(final int scrollY) {
        if (mToolbarView.getHeight() == 0) return; // not laid out yet: the layout listener computes the first scale
        ViewHelper.setTranslationY(mFlexibleSpaceView, -scrollY);
        int adjustedScrollY = scrollY;
        if (scrollY < 0) {
            adjustedScrollY = 0;
        } else if (mFlexibleSpaceHeight < scrollY) {
            adjustedScrollY = mFlexibleSpaceHeight;
        }


        // Extra scale at rest is the header-to-toolbar height ratio minus one. For example, a 240
        // px header and 56 px toolbar give about 3.29, so the title is drawn at about 4.29 times
        // its size.
        float maxScale = (float) (mFlexibleSpaceHeight - mToolbarView.getHeight()) / mToolbarView.getHeight();
        float scale = maxScale * ((float) mFlexibleSpaceHeight - adjustedScrollY) / mFlexibleSpaceHeight;

        ViewHelper.setPivotX(mTitleView, 0);
        ViewHelper.setPivotY(mTitleView, 0);
        ViewHelper.setScaleX(mTitleView, 1 + scale);
        ViewHelper.setScaleY(mTitleView, 1 + scale);

        ViewHelper.setTranslationY(mTitleView, ViewHelper.getTranslationY(mFlexibleSpaceView) + mFlexibleSpaceView.getHeight() - mTitleView.getHeight() * (1 + scale));
        // Rest position of the title: toolbar plus header minus the scaled title height; a 20 px
        // title at scale 4.29 gives 296 - 85 = 211 px, and a scroll of 120 halves it to 105 px.
        int maxTitleTranslationY = mToolbarView.getHeight() + mFlexibleSpaceHeight - (int) (mTitleView.getHeight() * (1 + scale));
        int translationY = (int)(maxTitleTranslationY * ((float)mFlexibleSpaceHeight - adjustedScrollY) / mFlexibleSpaceHeight);
        ViewHelper.setTranslationY(mTitleView, translationY);
        // The subtitle follows the title, kept a fixed 60 px above it.
        ViewHelper.setTranslationY(mSubTitleView, translationY  - 60);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Called by the list registered in the success callback; each change recomputes the header
        // and title from the new offset.
        updateFlexibleSpaceText(scrollY);
    }

    /**
     * Touch start and end need no handling; only the scroll offset moves the header.
     */
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
}
