/*
 * Shows the departure frequencies of one bus line for a chosen day type and direction, below a
 * collapsing header whose title shrinks as the list scrolls. onCreate reads the search parameters
 * from the launching intent, builds the header, the round-trip toggle, the edit button and the
 * list, and then fetches frequencies through ConnectionManager. Both the plain and the advanced
 * load report through the same Notifiable, which swaps the result into the adapter or offers a
 * retry. The toggle and the advanced search dialog change isReturn or typeOfDay and start a new
 * load, and tapping a row opens TravelLineActivity with those same values, while scroll events
 * from the list drive updateFlexibleSpaceText.
 */
package belsator.interbus.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import belsator.interbus.R;
import belsator.interbus.adapters.AdapterFrequency;
import belsator.interbus.models.BusLineFrequency;
import belsator.interbus.models.BusSearchParams;
import belsator.interbus.models.Company;
import belsator.interbus.models.CompanyLine;
import belsator.interbus.models.ConnectionManager;
import belsator.interbus.models.Notifiable;
import belsator.interbus.models.Response;

import java.util.ArrayList;

import org.apache.http.Header;
import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;

/**
 * Receives the advanced search answer through onAdvancedSearch and list scroll positions through
 * the ObservableScrollViewCallbacks methods.
 */
public class SearchResultActivity extends ActionBarActivity implements AdvancedSearchDialog.Communicator,ObservableScrollViewCallbacks {

    private TextView mTitleView;
    private TextView mSubTitleView;
    /**
     * Header height in pixels from R.dimen.flexible_space_height, without the action bar; the
     * header view itself is laid out at this plus the action bar size.
     */
    private int mFlexibleSpaceHeight;
    private ObservableRecyclerView mRecyclerView;
    private View mFlexibleSpaceView;
    private View mToolbarView;
    /**
     * The shown frequencies; each successful load replaces the whole list, and it is saved across
     * recreation unless a load is running.
     */
    ArrayList<BusLineFrequency> mFrequencyItemList;
    FloatingActionButton mBtnEdit;
    /**
     * Zero-based day type (0 weekdays, 1 Saturdays, 2 Sundays, as getTypeOfDayName maps them);
     * requests send it plus one.
     */
    private int typeOfDay;
    /**
     * Selected position of the round-trip toggle; requests send "1" only when it is 1, and "0"
     * otherwise.
     */
    private int isReturn;
    private MultiStateToggleButton mstbRoundTrip;
    /**
     * State the edit button was last animated to, so the scale animation runs only when the state
     * flips.
     */
    private boolean mFabIsShown;
    private int mFabMargin;
    private static String SAVE_FREQUENCIES = "FREQUENCIES";
    private static String SAVE_TYPE_OF_DAY = "TYPEOFDAY";
    private static String SAVE_IS_RETURN = "ISRETURN";

    private AlertDialog mAlertServerDialog;
    private ProgressDialog mDialog;
    private CompanyLine companyLine;
    private Company company;
    private AdapterFrequency adapterFrequency;
    private int mToggleMargin;
    private int mPaddingRecycler;
    /**
     * Edit button translation below which the button is scaled away.
     */
    private int mFlexibleSpaceShowFabOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        // Without these parameters nothing below runs, so no views are wired up and no load
        // starts.
        BusSearchParams searchParams = (BusSearchParams) getIntent().getSerializableExtra("busSearchParms");

        if (searchParams != null) {
            company = searchParams.getCompany();
            companyLine = searchParams.getCompanyLine();
            // After recreation the saved values win over the intent's, so a day or direction
            // picked on this screen survives rotation.
            typeOfDay = savedInstanceState != null ? savedInstanceState.getInt(SAVE_TYPE_OF_DAY) : searchParams.getTypeOfDay();
            // The direction too, so the round-trip toggle matches the restored list.
            isReturn = savedInstanceState != null ? savedInstanceState.getInt(SAVE_IS_RETURN) : searchParams.getIsReturning();

            //Coloca o nome da linha no título e o dia no subtítulo
            String title_App_Bar = companyLine.name + " " + company.name;
            String titleDetail_App_Bar = getTypeOfDayName(typeOfDay);

            //Seta a appbar com o titulo e subtitulo
            setupAppBar(title_App_Bar, titleDetail_App_Bar);

            // Order matters: initViewsEvents creates the dialogs, toggle and edit button first,
            // and setupAppBar must run before initRecyclerView because the adapter's header height
            // is read from the layout params set there.
            initViewsEvents();

            // A saved list of null means the state was saved mid-load, so the load below runs
            // again; the server day id is typeOfDay plus one, so Saturdays (1) are requested as 2.
            initRecyclerView(savedInstanceState);

            //Carrega as frequencias escolhidas (again after a rotation that came mid-load)
            if (savedInstanceState == null || mFrequencyItemList == null)
                loadBusLineFrequencies(companyLine.id, typeOfDay + 1, isReturn);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This saves the current list reference, which onSuccess replaces on every load; none
        // while a load runs, so the recreated screen loads again.
        outState.putSerializable(SAVE_FREQUENCIES, mDialog != null && mDialog.isShowing() ? null : mFrequencyItemList);
        // Both are read back in onCreate ahead of the intent's values.
        outState.putInt(SAVE_TYPE_OF_DAY, typeOfDay);
        outState.putInt(SAVE_IS_RETURN, isReturn);
        super.onSaveInstanceState(outState);
    }


    /**
     * Resolves the theme's actionBarSize attribute to pixels, returning -1 when it cannot be
     * resolved; the TypedArray is recycled before returning.
     */
    protected int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrActionBarSize = 0;
        TypedArray typedArray = obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = typedArray.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
        typedArray.recycle();
        return actionBarSize;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the up arrow enabled in setupAppBar, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void setupAppBar(String title, String subtitle) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFlexibleSpaceView = findViewById(R.id.flexible_space);
        mToolbarView = findViewById(R.id.toolbar);
        mTitleView = (TextView) findViewById(R.id.title);
        mSubTitleView = (TextView) findViewById(R.id.sub_title);


        mTitleView.setText(getMaxCharacterOfString(title));
        mSubTitleView.setText(getMaxCharacterOfString(subtitle));
        // Clears the toolbar's own title, since mTitleView and mSubTitleView carry the text.
        setTitle(null);
        //Pega o tamanho da toolbar + flexitle

        mFlexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_height);
        // The header also covers the toolbar, so its height is the flexible space plus the action
        // bar size.
        mFlexibleSpaceView.getLayoutParams().height = mFlexibleSpaceHeight + getActionBarSize();
        mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);
        mFabMargin = getResources().getDimensionPixelSize(R.dimen.margin_standard);
        mToggleMargin = getResources().getDimensionPixelSize(R.dimen.margin_toggle_top);
        mPaddingRecycler = getResources().getDimensionPixelSize(R.dimen.padding_recycler_top);

        mFabIsShown = true;
        // Updates the flexible space once the title view has been laid out.
        ScrollUtils.addOnGlobalLayoutListener(mTitleView, new Runnable() {
            @Override
            public void run() {
                // The listener runs after layout, by which time initRecyclerView has assigned
                // mRecyclerView and the view heights this method reads are known.
                updateFlexibleSpaceText(mRecyclerView.getCurrentScrollY());
            }
        });
    }

    /**
     * Caps text at 19 characters plus an ellipsis: a 25-character title becomes its first 19
     * characters and "...", 22 in all; one of exactly 19 also gets the ellipsis, one of 18 comes
     * back unchanged.
     */
    private String getMaxCharacterOfString(String title) {
        String strReturn = "";
        int titleLength = title.length();

        if (titleLength >= 19) {
            strReturn = title.substring(0, 19) + "...";
        } else
            strReturn = title;

        return strReturn;
    }

    private void initRecyclerView(Bundle savedInstanceState) {
        mRecyclerView = (ObservableRecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setScrollViewCallbacks(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(false);

        // A fresh launch starts with an empty list; after recreation the saved list is reused,
        // which is null when the state was saved during a load.
        mFrequencyItemList = savedInstanceState != null ? (ArrayList) savedInstanceState.getSerializable(SAVE_FREQUENCIES) : new ArrayList<BusLineFrequency>();

        // The adapter is given the header height, the flexible space layout height set in
        // setupAppBar plus the recycler's top padding.
        int headerViewHeight = getHeaderViewHeight();
        adapterFrequency = new AdapterFrequency(getApplicationContext(), mFrequencyItemList, headerViewHeight);

        mRecyclerView.setAdapter(adapterFrequency);

        adapterFrequency.SetOnItemClickListener(new AdapterFrequency.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row is looked up through the adapter, so it comes from the list last passed
                // to setFrequencies.
                BusLineFrequency frequency = (BusLineFrequency) adapterFrequency.getItem(position);
                searchFrequencyDetail(frequency);
            }
        });
    }

    private int getHeaderViewHeight() {
        return mFlexibleSpaceView.getLayoutParams().height + mPaddingRecycler;
    }

    private void initViewsEvents() {
        //mAds
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Dialog para exibir a acontecer erro com o servidor, como indisponibilidade
        // ou sem conexão com a internet
        mAlertServerDialog = new AlertDialog.Builder(this).create();
        mAlertServerDialog.setTitle("Error");
        mAlertServerDialog.setMessage(getResources().getString(R.string.error_connection));

        //Dialog exibido enquanto as frequencias são carregadas
        mDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is pending; only the
        // Notifiable callbacks and onDestroy close it.
        mDialog.setCancelable(false);
        mDialog.setMessage(getResources().getString(R.string.loading_bus_frequencies));

        mstbRoundTrip = (MultiStateToggleButton) findViewById(R.id.mstb_RoundTrip);
        // The toggle starts at the restored or intent direction.
        mstbRoundTrip.setElements(R.array.round_trip, isReturn);

        mstbRoundTrip.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int position) {
                // Selecting the position that is already active sends no duplicate request.
                if (isReturn != position) {
                    isReturn = position;
                    loadBusLineFrequencies(companyLine.id, typeOfDay + 1, isReturn);
                }
            }
        });

        mBtnEdit = (FloatingActionButton) findViewById(R.id.btnEdit);
        mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Abre o dialog de pesquisa avançada
                FragmentManager manager = getFragmentManager();
                AdvancedSearchDialog dialog = new AdvancedSearchDialog();
                Bundle b = new Bundle();

                // The dialog gets the current day type; its answer comes back through
                // onAdvancedSearch.
                b.putInt("typeOfDay", typeOfDay);

                dialog.setArguments(b);

                dialog.show(manager, "My dialog");
            }
        });
    }


    private void loadBusLineFrequencies(final int companyLineID, final int typeOfDaysID, final int isReturning) {

        String idCompanyLine = String.valueOf(companyLineID);
        String idTypeOfDay = String.valueOf(typeOfDaysID);
        // Only 1 becomes "1"; any other value, 0 included, is sent as "0".
        String isReturnString = isReturning == 1 ? "1" : "0";

        ConnectionManager connectionManager = new ConnectionManager();
        // The retry Runnable reissues this same request with the captured arguments each time the
        // user presses reload.
        connectionManager.getBusLineFrequencies(frequenciesNotifiable(new Runnable() {
            @Override
            public void run() {
                loadBusLineFrequencies(companyLineID,typeOfDaysID, isReturning);
            }
        }), idCompanyLine, idTypeOfDay, isReturnString);
    }

    /**
     * Shows a loaded list of frequencies; on failure, a reload dialog whose button runs reload.
     */
    private Notifiable frequenciesNotifiable(final Runnable reload) {
        return new Notifiable() {
            @Override
            public void onStart() {
                // Each callback returns early while the activity is finishing or being recreated,
                // so a response arriving then does not touch its dialogs or views.
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated
                mDialog.show();
            }

            @Override
            public void onSuccess(Response result) {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated
                // The result replaces the field itself, which is the reference onSaveInstanceState
                // stores.
                mFrequencyItemList = (ArrayList<BusLineFrequency>) result.getObjectList();

                // The toggle and edit button are shown after each success.
                toggleToolbarButtons(true);

                adapterFrequency.setFrequencies(mFrequencyItemList);

                // An empty result only adds a toast; the adapter still receives the empty list.
                checkIfEmptyList(mFrequencyItemList);
                mDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated
                mDialog.dismiss();

                // The dialog cannot be cancelled, so its reload button, which reruns the request
                // through the Runnable passed in, is the only way out.
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchResultActivity.this);
                builder.setMessage(R.string.error_connection)
                        .setCancelable(false)
                        .setPositiveButton(R.string.reload, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                reload.run();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        };
    }

    @Override
    protected void onDestroy() {
        // A load still running reports to a screen that is gone: its progress dialog goes now.
        if (mDialog != null) mDialog.dismiss();
        super.onDestroy();
    }

    private void toggleToolbarButtons(boolean isShow) {
        // GONE also removes the controls from layout, unlike INVISIBLE.
        int visibility = isShow ? View.VISIBLE : View.GONE;

        mstbRoundTrip.setVisibility(visibility);
        mBtnEdit.setVisibility(visibility);
    }

    /**
     * Maps the zero-based day type to its Spanish label; any value outside 0 to 2 gives an empty
     * string.
     */
    private String getTypeOfDayName(int typeOfDay) {
        String titleDetail = "";

        switch (typeOfDay) {
            case 0:
                titleDetail = "Dias H\u00e1biles";
                break;
            case 1:
                titleDetail = "S\u00e1bados";
                break;
            case 2:
                titleDetail = "Domingos";
                break;
        }

        return titleDetail;
    }

    //Procura por detalhes da frequencia de onibus escolhida e depois exibe
    // na nova atividade "TravelLineActivity"
    private void searchFrequencyDetail(BusLineFrequency frequency) {
        // Carries the screen's current day type and direction with the tapped frequency, under the
        // same extra key onCreate reads.
        BusSearchParams busSearchParams = new BusSearchParams();
        busSearchParams.setCompany(company);
        busSearchParams.setCompanyLine(companyLine);
        busSearchParams.setTypeOfDay(typeOfDay);
        busSearchParams.setIsReturning(isReturn);
        busSearchParams.setBusLineFrequency(frequency);

        Intent intent = new Intent(this, TravelLineActivity.class);
        intent.putExtra("busSearchParms", busSearchParams);
        startActivity(intent);
    }

    @Override
    public void onAdvancedSearch(int typeOfDay, boolean isDirect, int fromHour, int toHour) {
        // The subtitle changes at once, before the load returns; the dialog's answer has no
        // direction, so the current isReturn is sent.
        this.typeOfDay = typeOfDay;
        mSubTitleView.setText(getMaxCharacterOfString(getTypeOfDayName(typeOfDay)));
        loadAdvancedBusLineFrequencies(companyLine.id, typeOfDay + 1, isDirect, fromHour, toHour, isReturn);
    }

    private void loadAdvancedBusLineFrequencies(final int companyLineID, final int typeOfDaysID, final boolean isDirect,
                                                final int fromHour, final int toHour, final int isReturning) {
        ConnectionManager connectionManager = new ConnectionManager();
        // Shares frequenciesNotifiable with the plain load, so success and failure look the same;
        // its retry reruns the advanced query with the same filters.
        connectionManager.getAdvancedBusLineFrequencies(frequenciesNotifiable(new Runnable() {
            @Override
            public void run() {
                loadAdvancedBusLineFrequencies(companyLineID, typeOfDaysID, isDirect, fromHour, toHour, isReturning);
            }
        }), String.valueOf(companyLineID), String.valueOf(typeOfDaysID), isDirect, fromHour, toHour, isReturning == 1 ? "1" : "0");
    }

    private void checkIfEmptyList(ArrayList<?> list) {
        // Only an empty list triggers the toast; the list must not be null here.
        if (list.size() == 0) {
            Toast.makeText(SearchResultActivity.this, R.string.array_empty, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves the header up by scrollY and shrinks the title, as TravelLineActivity does; the
     * round-trip toggle and the edit button ride on the header's lower edge and stop under the
     * toolbar, and the edit button hides once it is higher than mFlexibleSpaceShowFabOffset.
     */
    private void updateFlexibleSpaceText(final int scrollY) {
        // The header follows the full scroll distance without clamping.
        ViewHelper.setTranslationY(mFlexibleSpaceView, -scrollY);
        // Clamped to 0..mFlexibleSpaceHeight, so the title stops shrinking once the header has
        // scrolled away.
        int adjustedScrollY = (int) ScrollUtils.getFloat(scrollY, 0, mFlexibleSpaceHeight);
        int toolbarHeight = mToolbarView.getHeight();

        // With a header of 200 and a toolbar of 56, maxScale is 144 / 56, about 2.57: at scroll 0
        // the title is drawn about 3.57 times its size, at scroll 100 about 2.29 times, and from
        // scroll 200 on at normal size.
        float maxScale = (float) (mFlexibleSpaceHeight - toolbarHeight) / toolbarHeight;
        float scale = maxScale * ((float) mFlexibleSpaceHeight - adjustedScrollY) / mFlexibleSpaceHeight;
        // Pivot at the top-left corner, so the title grows right and down from where it starts.
        ViewHelper.setPivotX(mTitleView, 0);
        ViewHelper.setPivotY(mTitleView, 0);
        ViewHelper.setScaleX(mTitleView, 1 + scale);
        ViewHelper.setScaleY(mTitleView, 1 + scale);

        // At its largest offset the scaled title's bottom sits on the header's lower edge; the
        // offset falls linearly to 0 as the scroll reaches mFlexibleSpaceHeight.
        int maxTitleTranslationY = toolbarHeight + mFlexibleSpaceHeight - (int) (mTitleView.getHeight() * (1 + scale));
        int titleTranslationY = (int) (maxTitleTranslationY * ((float) mFlexibleSpaceHeight - adjustedScrollY) / mFlexibleSpaceHeight);
        ViewHelper.setTranslationY(mTitleView, titleTranslationY);
        // The subtitle keeps a fixed 60 pixels above the title.
        ViewHelper.setTranslationY(mSubTitleView, titleTranslationY - 60);

        // The toggle rides the header's lower edge, minus its own height and margin, and is
        // clamped to stop just below the toolbar.
        int maxToggleTranslationY = mFlexibleSpaceHeight + toolbarHeight - mstbRoundTrip.getHeight() - mToggleMargin;
        ViewHelper.setTranslationY(mstbRoundTrip, ScrollUtils.getFloat(maxToggleTranslationY - scrollY, toolbarHeight + mToggleMargin, maxToggleTranslationY));

        // At most, the button's centre sits on the header's lower edge; it is clamped to stop with
        // its centre on the toolbar's bottom edge.
        int maxFabTranslationY = mFlexibleSpaceHeight + toolbarHeight - mBtnEdit.getHeight() / 2;
        float fabTranslationY = ScrollUtils.getFloat(maxFabTranslationY - scrollY, toolbarHeight - mBtnEdit.getHeight() / 2, maxFabTranslationY);
        // Horizontally the button sits at the header's right edge, inset by the standard margin.
        ViewHelper.setTranslationX(mBtnEdit, mFlexibleSpaceView.getWidth() - mFabMargin - mBtnEdit.getWidth());
        ViewHelper.setTranslationY(mBtnEdit, fabTranslationY);

        // Compares with the last state so only an actual flip starts an animation.
        boolean showFab = fabTranslationY >= mFlexibleSpaceShowFabOffset;
        if (showFab != mFabIsShown) {
            // Cancelling first keeps a running scale animation from fighting the new one.
            ViewPropertyAnimator.animate(mBtnEdit).cancel();
            ViewPropertyAnimator.animate(mBtnEdit).scaleX(showFab ? 1 : 0).scaleY(showFab ? 1 : 0).setDuration(200).start();
            mFabIsShown = showFab;
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Every scroll change repositions the header views from the current offset.
        updateFlexibleSpaceText(scrollY);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}
