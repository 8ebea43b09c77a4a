/*
 * The main screen lets a user pick a company, one of its lines, a day type and a direction, then
 * opens a result screen for that schedule. onCreate sets up the cloud storage library, push
 * registration, analytics and views, then starts the company and update-info loads, in that order;
 * InitViewsEvents must run before LoadCompanies because LoadCompanies calls mDialog, which
 * InitViewsEvents creates. Choosing a company fires onItemSelected, which fetches that company's
 * lines into spnCompanyLines. The search button reads both spinners, mstbDays and rdoIda and
 * passes them to Search. Each load's onStart shows the shared mDialog, and its success or failure
 * callback dismisses it.
 */
package belsator.interbus.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.Button;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiGroup;
import com.brivelor.cloud.storage.KiiTopic;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.callback.KiiUserCallBack;
import com.brivelor.cloud.storage.exception.GroupOperationException;
import com.brivelor.cloud.storage.exception.app.AppException;
import com.rey.material.widget.RadioButton;

import belsator.interbus.R;
import belsator.interbus.models.BusSearchParams;
import belsator.interbus.models.Company;
import belsator.interbus.models.CompanyLine;
import belsator.interbus.models.ConnectionManager;
import belsator.interbus.models.CustomSpinnerAdapter;
import belsator.interbus.models.Notifiable;
import belsator.interbus.models.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.honorato.multistatetogglebutton.MultiStateToggleButton;

/**
 * Listens for item selection on spnCompanies only, registered in LoadCompanies; the lines spinner
 * has no selection listener.
 */
public class MainActivity extends ActionBarActivity implements AdapterView.OnItemSelectedListener {

    private Toolbar toolbar;
    private Button btnSearch;
    private RadioButton rdoIda, rdoVuelta;
    private MultiStateToggleButton mstbDays;
    private Spinner spnCompanies, spnCompanyLines;
    /**
     * One progress dialog serves both the companies load and the lines load; each load sets its
     * message before the request starts, so onStart shows the right text.
     */
    private ProgressDialog mDialog;

    /**
     * Created once in InitViewsEvents; the search button overwrites its message with the
     * validation text before showing it.
     */
    private AlertDialog alertServerDialog;

    private Exception exception;

    /**
     * Assigned in registerPushNotifications and read later by the background task in registerGCM,
     * so it must be set before registerGCM runs.
     */
    private GoogleCloudMessaging gcm;

    /**
     * Static, so each onCreate replaces the instance shared by every object of this class.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before registerPushNotifications, whose background task logs in through this
        // library.
        Kii.initialize(getApplicationContext(), "YOUR_KII_APP_ID", "YOUR_KII_APP_KEY", Kii.Site.US, true);
        registerPushNotifications();
        InitGoogleAnalytics();
        InitViewsEvents();
        LoadCompanies();
        getInfoUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The about item opens AboutActivity and reports the item as handled; any other id is left
        // to the superclass.
        boolean result = false;
        int id = item.getItemId();

        if(id == R.id.action_about){
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            result = true;
        }else {
            result = super.onOptionsItemSelected(item);
        }

        return  result;
    }

    private void subscribingToTopic(){
        new Thread(new Runnable(){
            @Override
            public void run(){
                String username = "user1";
                String password = "YOUR_PASSWORD";

                try {
                    KiiUser.logIn(username, password);
                    String groupName = "MyGroup";
                    KiiGroup group = Kii.group(groupName);
                    group.save();
                    String topicName = "GroupTopic";
                    KiiTopic topic = group.topic(topicName);
                    topic.save();
                } catch (IOException e) {
                } catch (GroupOperationException e) {
                } catch (AppException e) {
                }
            }
        }).start();
    }

    /**
     * Register User for the first time, onFailure: Existing User, onSuccess: New User
     */
    private void registerUserToPushNotifications(){
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        String username = "user1";
        String password = "YOUR_PASSWORD";

        KiiUser.Builder builder = KiiUser.builderWithName(username);

        KiiUser user = builder.build();
        // Register the user with params
        user.register(new KiiUserCallBack() {
            @Override
            public void onRegisterCompleted(int token, KiiUser user, Exception error){
                if(error != null) {
                    Toast.makeText(MainActivity.this, "Error register user:"+error.getMessage(), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(MainActivity.this, "Succeeded", Toast.LENGTH_LONG).show();
                }
            }
        }, password);
    }

    /**
     * Subcribing to Push Notifications
     */
    private void registerPushNotifications(){
        gcm = GoogleCloudMessaging.getInstance(this.getApplicationContext());
        // An empty stored id means this device has not finished registering yet.
        String regid = GCMPreference.getRegistrationId(this.getApplicationContext());

        // Registration runs only while no id is stored, so later launches skip it once the id has
        // been saved.
        if (regid.isEmpty()) {
            registerGCM();
        }
    }

    private void registerGCM(){
        // Registration and login are blocking network calls, so they run on a background thread
        // rather than the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String projectId = "YOUR_GCM_SENDER_ID"; // Project Number from google developer console
                    String registrationId = gcm.register(projectId);

                    String username = "user1";
                    String password = "YOUR_PASSWORD";

                    // Logging in to KiiCloud with an existing user
                    KiiUser.logIn(username, password);

                    // Register gcm Id to installation object
                    boolean inDevelopment = true;
                    // The id is saved to preferences only after this install succeeds; any
                    // exception before it skips the save, leaving the stored id empty so the next
                    // onCreate tries again.
                    KiiUser.pushInstallation(inDevelopment).install(registrationId);
                    GCMPreference.setRegistrationId(getApplicationContext(), registrationId);
                }catch (Exception ex){
                }
                return null;
            }
        }.execute();
    }

    private void InitGoogleAnalytics(){
        //Ensure correct dispatch period desired
        analytics = GoogleAnalytics.getInstance(this);
        // The period is in seconds: 1800 seconds means locally queued hits are sent every thirty
        // minutes.
        analytics.setLocalDispatchPeriod(1800);
        //Options for sending data

        tracker = analytics.newTracker("YOUR_TRACKING_ID");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // A second tracker, separate from the static one, sends two event hits each time onCreate
        // runs.
        Tracker newTracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("YOUR_TRACKING_ID");
        newTracker.setScreenName("main screen"); // Provide screen name
        // Send event hits
        newTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("submit")
                .build());

        newTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("help popup")
                .build());
    }

    private void InitViewsEvents(){
        // Loading Ads
        AdView mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mDialog = new ProgressDialog(this);
        // With cancel disabled, Back cannot close the dialog during a load; only the load
        // callbacks or onDestroy dismiss it.
        mDialog.setCancelable(false);

        alertServerDialog = new AlertDialog.Builder(this).create();
        alertServerDialog.setTitle("Error");
        alertServerDialog.setMessage(getResources().getString(R.string.error_connection));

        mstbDays = (MultiStateToggleButton) findViewById(R.id.mstb_WorkDays);
        // Fills the toggle with the day labels and selects the first; its getValue later becomes
        // the day type in the search.
        mstbDays.setElements(R.array.days_array, 0);

        rdoIda = (RadioButton)findViewById(R.id.rdoIda);
        rdoVuelta = (RadioButton)findViewById(R.id.rdoVuelta);

        // Each radio button unchecks the other when clicked, so at most one stays checked.
        rdoIda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdoVuelta.setChecked(false);
            }
        });

        rdoVuelta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdoIda.setChecked(false);
            }
        });

        btnSearch = (Button)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Company position 0 is never treated as a real choice here, matching
                // onItemSelected; a lines position of -1 means nothing is selected, for example
                // when the lines list came back empty.
                if(spnCompanies.getSelectedItemPosition() != 0 && spnCompanyLines.getSelectedItemPosition() != -1){
                    int idDays = mstbDays.getValue();
                    // Any state other than rdoIda checked, including neither button checked,
                    // yields 1.
                    int isReturning = rdoIda.isChecked() ? 0 : 1;
                    Company company = (Company) spnCompanies.getSelectedItem();
                    CompanyLine companyLine = (CompanyLine)spnCompanyLines.getSelectedItem();
                    Search(company, companyLine, idDays, isReturning);
                }else {
                    alertServerDialog.setMessage(MainActivity.this.getResources().getString(R.string.error_validate_data));
                    alertServerDialog.show();
                }
            }
        });
    }

    private void getInfoUpdate(){
        // Final so the anonymous callback below can set the banner text when the response arrives.
        final TextView lblInfoUpdate = (TextView)findViewById(R.id.lblInfoUpdate);
        ConnectionManager connectionManager = new ConnectionManager();
        connectionManager.getUpdateInfo(new Notifiable() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response result) {
                // The result object is cast straight to String; the text replaces the banner
                // contents.
                String updateInfo = (String) result.getObject();
                lblInfoUpdate.setText(updateInfo);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the banner keeps its layout text and only a toast reports the error.
                Toast.makeText(MainActivity.this, R.string.error_server_update_info, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * LLenamos el SpinnerView con las empresas usando el ConnectionManager
     */
    private void LoadCompanies(){

        spnCompanies = (Spinner)findViewById(R.id.spinnerCompany);
        // The listener is set before the adapter arrives; the selection of position 0 that follows
        // loading is ignored by onItemSelected.
        spnCompanies.setOnItemSelectedListener(this);
        mDialog.setMessage(MainActivity.this.getResources().getString(R.string.loadingCompanies));

        ConnectionManager connectionManager = new ConnectionManager();
        connectionManager.getCompanies( new Notifiable() {
            @Override
            public void onStart() {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated
                mDialog.show();
            }
            @Override
            public void onSuccess(Response result) {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated
                // Only the companies adapter is wrapped in CustomSpinnerAdapter with
                // R.layout.nothing_spinner_custom, and the code treats its position 0 as "no
                // company" while the lines spinner gets the bare adapter.
                SpinnerCustomAdapter customGridAdapter = new SpinnerCustomAdapter(MainActivity.this.getApplicationContext(), result.getObjectList());
                spnCompanies.setAdapter(new CustomSpinnerAdapter(customGridAdapter, R.layout.nothing_spinner_custom, MainActivity.this));
                mDialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated

                mDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // The dialog cannot be cancelled, so Reload is the only way out; it reruns the
                // whole load, including the listener registration and dialog message.
                builder.setMessage(R.string.error_connection)
                        .setCancelable(false)
                        .setPositiveButton(R.string.reload, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LoadCompanies();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A load still running reports to a screen that is gone: its progress dialog goes now.
        mDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each selection of a real company starts a new lines request; position 0 leaves the
        // current lines spinner untouched.
        if (position != 0) {
            Company company = (Company)spnCompanies.getSelectedItem();
            LoadCompanyLines(company.id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Llena las lineas de la empresa cuando se ha seleccionado una empresa
     */
    private void LoadCompanyLines(final int idCompany){

        // spnCompanyLines is first assigned here, so it stays null until a company has been
        // selected.
        spnCompanyLines = (Spinner)findViewById(R.id.spinnerBusLine);
        mDialog.setMessage(MainActivity.this.getResources().getString(R.string.loadingCompanyLines));

        // The company id is sent to the request as its decimal string, e.g. 12 becomes "12".
        final String idCompanyString = String.valueOf(idCompany);

        ConnectionManager connectionManager = new ConnectionManager();
        connectionManager.getCompanyLines(new Notifiable() {
            @Override
            public void onStart() {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated
                mDialog.show();
            }
            @Override
            public void onSuccess(Response result) {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated
                SpinnerCustomAdapter customGridAdapter = new SpinnerCustomAdapter(MainActivity.this.getApplicationContext(), result.getObjectList());
                // Unlike the companies spinner, position 0 here is a real line, which is why the
                // search check tests for -1 instead.
                spnCompanyLines.setAdapter(customGridAdapter);
                mDialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (isFinishing() || isChangingConfigurations()) return; // the screen is gone, e.g. rotated

                mDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.error_connection)
                        .setCancelable(false)
                        .setPositiveButton(R.string.reload, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Reload repeats the request for the same captured company id.
                                LoadCompanyLines(idCompany);
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }, idCompanyString);
    }

    /**
     * Bundles the choices into one BusSearchParams extra, which putExtra accepts only because it
     * is Serializable or Parcelable.
     */
    private void Search(Company company, CompanyLine companyLine, int idTypeOfDay, int isReturning){
        BusSearchParams busSearchParams = new BusSearchParams();
        busSearchParams.setCompany(company);
        busSearchParams.setCompanyLine(companyLine);
        busSearchParams.setTypeOfDay(idTypeOfDay);
        busSearchParams.setIsReturning(isReturning);

        Intent resultActivityIntent = null;
        // Lines with a schedule image open the webview result screen and the others open the list
        // result screen; both read the parameters under the key "busSearchParms", spelled that
        // way, so the receiving screens must use the same key.
        if(companyLine.hasScheduleImage()) {
            resultActivityIntent = new Intent(getBaseContext(), SearchResultWebviewActivity.class);
            resultActivityIntent.putExtra("busSearchParms", busSearchParams);
        }
        else {
            resultActivityIntent = new Intent(getBaseContext(), SearchResultActivity.class);
            resultActivityIntent.putExtra("busSearchParms", busSearchParams);
        }
        startActivity(resultActivityIntent);
    }

    /**
     * Maps day-type ids 0, 1 and 2 to their labels; any other id, for example 3, falls through the
     * switch and returns the empty string.
     */
    private String GetTitle_Detail(int idTypeOfDays){
        String result = "";
        switch (idTypeOfDays){
            case 0: // Dias Habiles
                result = "Dias H\u00e1biles";
                break;
            case 1: // Sabados
                result = "S\u00e1bados";
                break;
            case 2: // Domingos
                result = "Domingos";
                break;
        }
        return result;
    }

    /**
     * Renders each list item as its toString text in a spinner_custom row; used for both spinners.
     */
    private class SpinnerCustomAdapter extends BaseAdapter {
        // Declare Variables
        Context context;
        ArrayList<?> list;
        private LayoutInflater inflater;

        public SpinnerCustomAdapter(Context c, ArrayList<?> items) {
            context = c;
            list = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so a response without a list shows an empty spinner
            // instead of failing here.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when there is no list; with a list, an out-of-range position throws
            // from ArrayList.get.
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids since the items carry no id this adapter reads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Declare Variables
            TextView text;

            View itemView = convertView;

            // A recycled row is reused as is; a new row is inflated only when the spinner has none
            // to recycle.
            if (convertView == null) {

                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.spinner_custom, parent, false);
            }

            // Locate the TextView in spinner_custom.xml
            text = (TextView) itemView.findViewById(R.id.txtText);
            // Capture position and set results to the TextView
            text.setText(list.get(position).toString());
            // Each item's toString supplies the row text, so Company and CompanyLine need a
            // readable toString for the spinners to show names.
            return itemView;
        }
    }
}
