/*
 * Shows the schedule image of one bus line in a zoomable WebView. onCreate reads the search
 * parameters from the intent, titles the bar with a day name and the line, then either reuses an
 * image URL saved before recreation or asks ConnectionManager for the line's frequencies. A
 * successful reply takes the first frequency's image URL into mUrlImg and hands it to loadWebView;
 * a failed one shows a modal alert whose Reload button repeats the same request. mUrlImg and
 * typeOfDay go into the saved state, so a rotated screen redraws without a new request.
 */
package belsator.interbus.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import belsator.interbus.R;
import belsator.interbus.models.BusLineFrequency;
import belsator.interbus.models.BusSearchParams;
import belsator.interbus.models.Company;
import belsator.interbus.models.CompanyLine;
import belsator.interbus.models.ConnectionManager;
import belsator.interbus.models.Notifiable;
import belsator.interbus.models.Response;

import java.util.ArrayList;

import org.apache.http.Header;

public class SearchResultWebviewActivity extends ActionBarActivity {

    private static final String DEBUG_TAG = "SearchResultWebview";
    /**
     * Bundle key for typeOfDay; SAVE_FREQUENCIES is not read or written in this class.
     */
    private static String SAVE_FREQUENCIES = "FREQUENCIES";
    private static String SAVE_TYPE_OF_DAY = "TYPEOFDAY";

    private ProgressDialog mDialog;

    private WebView mWebview;
    private Toolbar mToolbar;

    private Company company;
    private CompanyLine companyLine;
    /**
     * Holds the list from the last successful reply; only its first element is used, to pick the
     * image URL.
     */
    ArrayList<BusLineFrequency> mFrequencyItemList;

    /**
     * Taken from the search parameters; loadBusLineFrequencies sends it as "1" when it equals 1
     * and as "0" otherwise.
     */
    private int isReturn;
    private int typeOfDay;

    final private String mUrlImgBundleKey = "URL_IMG";
    private String mUrlImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_webview);

        mWebview = (WebView) findViewById(R.id.webview_search_result_image);
        mToolbar = (Toolbar) findViewById(R.id.search_result_view_app_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDialog = new ProgressDialog(SearchResultWebviewActivity.this);
        mDialog.setCancelable(false);
        mDialog.setMessage(getResources().getString(R.string.loading_bus_frequencies));

        AdView mAdView = (AdView) findViewById(R.id.search_result_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        Intent i = getIntent();
        BusSearchParams searchParams = (BusSearchParams) i.getSerializableExtra("busSearchParms");
        if(searchParams != null){
            company = searchParams.getCompany();
            companyLine = searchParams.getCompanyLine();
            // A recreated activity takes the day from its saved state, while a fresh one takes it
            // from the intent; the day drives only the title here.
            typeOfDay = savedInstanceState != null ? savedInstanceState.getInt(SAVE_TYPE_OF_DAY) : searchParams.getTypeOfDay();
            isReturn = searchParams.getIsReturning();

            // The line is appended through its string conversion, giving for example the name from
            // days_0, a space, then the line's text.
            String title = getTypeOfDayName(typeOfDay) + " " + companyLine;
            getSupportActionBar().setTitle(title);
            // A recreated activity shows the saved image URL and fetches only if it has none yet.
            if(savedInstanceState != null)
                mUrlImg = savedInstanceState.getString(mUrlImgBundleKey);
            if(mUrlImg == null){
                // The request sends the intent's day plus one, not typeOfDay: for example day
                // index 0 is titled from days_0 but requested as "1".
                loadBusLineFrequencies(companyLine.id,searchParams.getTypeOfDay()+1,isReturn);
            }
            else
                loadWebView();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call, and restored in onCreate, which reads it only when a
        // saved Bundle exists.
        outState.putInt(SAVE_TYPE_OF_DAY, typeOfDay);
        outState.putString(mUrlImgBundleKey, mUrlImg);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the resource name "days_" plus the number and looks it up; for example 2 reads the
     * string named days_2. An unknown name gives id 0, getString then throws, and the catch
     * returns an empty string.
     */
    private String getTypeOfDayName(int typeOfDay) {
        String nameId = "";
        try{

            Resources res = getResources();
            nameId = "days_"+typeOfDay;
            int resId = res.getIdentifier(nameId, "string", getPackageName());
            nameId =  res.getString(resId);
        }catch (Exception ex){
            ex.printStackTrace();
            nameId = "";
        }
        return nameId;
    }

    private void loadBusLineFrequencies(final int companyLineID, final int typeOfDaysID, final int isReturning) {
        final String idCompanyLine = String.valueOf(companyLineID);
        final String idTypeOfDay = String.valueOf(typeOfDaysID);
        // Any value other than 1, such as 0 or 2, is sent as "0".
        final String isReturnString = isReturning == 1 ? "1" : "0";
        ConnectionManager connectionManager = new ConnectionManager();
        // The Notifiable callbacks return early when the activity is finishing or changing
        // configuration, so they touch neither the dialog nor the views.
        connectionManager.getBusLineFrequencies(new Notifiable() {
            @Override
            public void onStart() {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated
                toggleDialog(true);
            }

            @Override
            public void onSuccess(Response result) {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated

                mFrequencyItemList = (ArrayList<BusLineFrequency>) result.getObjectList();

                // A null or empty list leaves mUrlImg null, which loadWebView answers by hiding
                // the dialog and showing the empty-result toast.
                mUrlImg = (mFrequencyItemList != null && mFrequencyItemList.size() >0 )? mFrequencyItemList.get(0).getUrlScheduleImage() : null;

                // The progress dialog stays up until the WebView reports onPageFinished.
                loadWebView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated
                toggleDialog(false);
                // The retry receives the day id already shifted by one, so repeated retries send
                // the same value each time.
                showAlertDialog(companyLineID, typeOfDaysID, isReturning);
            }
        }, idCompanyLine, idTypeOfDay, isReturnString);
    }

    @Override
    protected void onDestroy() {
        // A load still running reports to a screen that is gone: its progress dialog goes now.
        mDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The dialog is shown in onStart and hidden in four places: on failure, when the page
     * finishes, when there is no URL to load, or when the screen goes.
     */
    private void toggleDialog(boolean status){
        if(status)
            mDialog.show();
        else
            mDialog.dismiss();
    }

    /**
     * The alert cannot be cancelled and offers only Reload, which runs loadBusLineFrequencies
     * again with the same three arguments.
     */
    private void showAlertDialog(final int companyLineID,final int typeOfDaysID,final int isReturning){
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchResultWebviewActivity.this);
        builder.setMessage(R.string.error_connection)
                .setCancelable(false)
                .setPositiveButton(R.string.reload, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadBusLineFrequencies(companyLineID, typeOfDaysID, isReturning);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Needs mWebview already looked up, so it can only run after onCreate's findViewById.
     */
    private void loadWebView() {
        if(mUrlImg != null){
            // Pinch zoom stays on while the on-screen zoom buttons are hidden; a wide viewport
            // lets an image wider than the screen be panned and zoomed.
            mWebview.getSettings().setBuiltInZoomControls(true);
            mWebview.getSettings().setSupportZoom(true);
            mWebview.getSettings().setDisplayZoomControls(false);
            mWebview.getSettings().setUseWideViewPort(true);

            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.d(DEBUG_TAG,"onPageFinished " + url);
                    // On the restored path the dialog was never shown, so this dismiss then has no
                    // visible effect.
                    toggleDialog(false);
                }

            });
            mWebview.loadUrl(mUrlImg);
        }
        else{
            toggleDialog(false);
            showToast();
        }
    }

    private void showToast(){
        Toast.makeText(SearchResultWebviewActivity.this, R.string.array_empty, Toast.LENGTH_LONG).show();
    }

}
