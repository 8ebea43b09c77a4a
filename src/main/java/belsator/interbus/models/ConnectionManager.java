/*
 * Fetches bus-schedule data from a remote web service over HTTP GET and turns each JSON reply into
 * model objects handed to a Notifiable. Each public method builds a request URL from the static
 * endpoint strings, creates its own AsyncHttpClient and registers an anonymous handler. The
 * handler forwards onStart, parses the body in onSuccess and wraps the resulting list or string in
 * a Response, or else reports onFailure. The instance has no fields, so calls share no state.
 * Results arrive asynchronously, so callers must continue in their observer and not after the
 * method returns.
 */
package belsator.interbus.models;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionManager {
    private final static String DEBUG_TAG = "CONN_MANAGER";
    /**
     * Read once, when the class is initialised, from the interbus.server system property with a
     * fixed fallback. The endpoint strings below are concatenated at that same moment, so setting
     * the property later changes none of them.
     */
    private static String URL_SERVER = System.getProperty("interbus.server", "http://www.schedules.example/WebServices/");
    private static String URL_GET_COMPANIES = URL_SERVER + "getCompanies.php";
    /**
     * Endpoints ending in a question mark receive their query string from the calling method. The
     * detail endpoint instead ends in its parameter name, and the id is appended directly.
     */
    private static String URL_GET_COMPANY_LINES = URL_SERVER + "getBusLines.php?";
    private static String URL_GET_FREQUENCIES  = URL_SERVER + "getBusLineFrequencies.php?";
    private static String URL_GET_ADVANCED_FREQUENCIES = URL_SERVER + "getBusLineFrequenciesAdvanced.php?";
    private static String URL_GET_FREQUENCIES_DETAIL  = URL_SERVER + "getFrequencyDetail.php?FrequencyID=";
    private static String URL_GET_UPDATE_INFO = URL_SERVER + "getUpdateInfo.php";

    /**
     * Loads every company, and on success the Response carries an ArrayList of Company.
     * observer.onSuccess is called inside the try block, so an exception it throws is caught and
     * the observer then also receives onFailure. The same holds for every other method here.
     */
    public void getCompanies(final Notifiable observer) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(URL_GET_COMPANIES, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d(DEBUG_TAG, "start GetCompanies WS");
                observer.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Decodes the body with the platform default charset.
                String jsonStr = new String(response);
                ArrayList<Company> companies = new ArrayList<Company>();
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // A missing Companies key throws and ends in onFailure, while an empty array
                    // yields onSuccess with an empty list.
                    JSONArray companiesJsonArray = jsonObj.getJSONArray("Companies");

                    for (int i = 0; i < companiesJsonArray.length(); i++) {
                        JSONObject companyJson = companiesJsonArray.getJSONObject(i);
                        // The JSON carries the id as a string; getString plus parseInt means a
                        // non-numeric value throws and the load fails.
                        int id = Integer.parseInt(companyJson.getString("companyID"));
                        String name = companyJson.getString("companyName");
                        companies.add(new Company(id, name));
                    }
                    observer.onSuccess(new Response(statusCode, companies));
                }
                catch (Throwable t) {
                    Log.e(DEBUG_TAG, t.getMessage()
                            + ", JSON: \"" + jsonStr + "\"");
                    // A parse error passes the status of the successful reply with no body and no
                    // cause, and the exception itself is only logged.
                    observer.onFailure(statusCode, headers, null, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                Log.e(DEBUG_TAG, "connectionManager.onFailure " + statusCode);
                // Transport and HTTP errors reach the observer unchanged.
                observer.onFailure(statusCode, headers, errorResponse, e);
            }

        });
    }

    /**
     * Loads a single text value rather than a list: the Response carries the String found under
     * infoUpdate, so observers must cast it accordingly.
     */
    public void getUpdateInfo(final Notifiable observer) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(URL_GET_UPDATE_INFO, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d(DEBUG_TAG, "start get update info WS");
                observer.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String jsonStr = new String(response);
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String updateString = jsonObj.getString("infoUpdate");
                    observer.onSuccess(new Response(statusCode, updateString));
                }
                catch (Throwable t) {
                    Log.e(DEBUG_TAG, t.getMessage()
                            + ", JSON: \"" + jsonStr + "\"");
                    observer.onFailure(statusCode, headers, null, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                Log.e(DEBUG_TAG, "connectionManager.onFailure " + statusCode);
                observer.onFailure(statusCode, headers, errorResponse, e);
            }

        });
    }

    /**
     * Loads the lines of one company. idCompany is put into the query without encoding, and
     * isVersionTwo=1 is always added.
     */
    public void getCompanyLines(final Notifiable observer, String idCompany) {
        AsyncHttpClient client = new AsyncHttpClient();
        final String urlGetCompanyLinesParms = URL_GET_COMPANY_LINES + "companyID="
                + idCompany + "&isVersionTwo=1";
        client.get(urlGetCompanyLinesParms, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                observer.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String jsonStr = new String(response);
                ArrayList<CompanyLine> companyLines = new ArrayList<CompanyLine>();
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray companyLinesJsonArray = jsonObj.getJSONArray("BusLines");


                    for (int i = 0; i < companyLinesJsonArray.length(); i++) {
                        JSONObject companyLineJson = companyLinesJsonArray.getJSONObject(i);
                        int id = Integer.parseInt(companyLineJson.getString("BusLineID"));
                        String name = companyLineJson.getString("BusLineName");
                        // This local shadows the idCompany parameter, so each line's company comes
                        // from the JSON and not from the request.
                        int idCompany = Integer.parseInt(companyLineJson.getString("CompanyID"));
                        boolean hasScheduleImage;
                        // Only a value that parses to 1 counts as true: 0 or 2 give false, and a
                        // non-numeric value throws and fails the whole list.
                        hasScheduleImage = Integer.parseInt(companyLineJson.getString("hasScheduleImage")) == 1;
                        if (hasScheduleImage){
                            Log.d(DEBUG_TAG, "urlimage name=" + name);
                        }
                        companyLines.add(new CompanyLine(id, name, idCompany, hasScheduleImage));
                    }

                    // Reached only when every row has parsed.
                    observer.onSuccess(new Response(statusCode, companyLines));
                } catch (Throwable e) {
                    Log.e(DEBUG_TAG, e.getMessage());
                    observer.onFailure(statusCode, headers, null, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                // The log omits the status, but the observer still receives it.
                Log.e(DEBUG_TAG, "getCompanyLines");
                observer.onFailure(statusCode, headers, errorResponse, e);
            }
        });
    }

    /**
     * The ids and flag go into the query string without encoding.
     */
    public void getBusLineFrequencies(final Notifiable observer, String idCompanyLine, final String idTypeOfDay, String isReturning){
        // For idCompanyLine 12, idTypeOfDay 1 and isReturning 0, the query becomes
        // companyLineID=12&dayType=1&isReturning=0. All three are strings and are sent as given.
        final String urlGetFrequenciesWithParams = URL_GET_FREQUENCIES +
                "companyLineID=" + idCompanyLine
                + "&dayType=" + idTypeOfDay
                + "&isReturning=" + isReturning;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlGetFrequenciesWithParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d(DEBUG_TAG, "start getBusLineFrequencies " + urlGetFrequenciesWithParams);
                observer.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String jsonStr = new String(response);
                ArrayList<BusLineFrequency> frequencies = new ArrayList<BusLineFrequency>();
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray frequenciesJsonArray = jsonObj.getJSONArray("BusLineFrequencies");

                    // Every row must carry all ten keys, with numeric text wherever parseInt is
                    // used, or the whole reply is discarded. getAdvancedBusLineFrequencies repeats
                    // this loop, so a change to the row format must be made in both.
                    for (int i = 0; i < frequenciesJsonArray.length(); i++) {
                        JSONObject frequencyJson = frequenciesJsonArray.getJSONObject(i);
                        int frequencyID = Integer.parseInt(frequencyJson.getString("frequencyID"));
                        int departureTime = Integer.parseInt(frequencyJson.getString("departureTime"));
                        String departureHour = frequencyJson.getString("departureHour");
                        String departurePlace = frequencyJson.getString("departurePlace");
                        int dayTypeID = Integer.parseInt(frequencyJson.getString("dayTypeID"));
                        // Boolean.parseBoolean returns true only for the text true in any letter
                        // case, so a value such as 1 becomes false.
                        boolean isReturning = Boolean.parseBoolean(frequencyJson.getString("isReturning"));
                        int busLineID = Integer.parseInt(frequencyJson.getString("busLineID"));
                        String frequencyType = frequencyJson.getString("FrequencyType");
                        String frequencyAnnotation = frequencyJson.getString("FrequencyAnnotation");
                        String urlScheduleImage = frequencyJson.getString("urlScheduleImage");
                        frequencies.add(new BusLineFrequency(frequencyID, departureTime, departureHour, departurePlace, dayTypeID, isReturning, busLineID, frequencyType, frequencyAnnotation, urlScheduleImage));
                    }

                    observer.onSuccess(new Response(statusCode, frequencies));
                } catch (Throwable e) {
                    // Logs the full stack trace under a separate tag rather than DEBUG_TAG.
                    Log.e("My App", Log.getStackTraceString(e));
                    observer.onFailure(statusCode, headers, null, null);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                // Forwarded to the observer without logging.
                observer.onFailure(statusCode, headers, errorResponse, e);
            }
        });
    }

    /**
     * Works like getBusLineFrequencies but narrows the result by frequency type and a time range.
     * The Response carries the same ArrayList of BusLineFrequency.
     */
    public void getAdvancedBusLineFrequencies(final Notifiable observer, String idCompanyLine, final String idTypeOfDay,
                                              boolean frequencyType,
                                              int initTime, int endTime, String isReturning){

        // The boolean travels as 1 or 0 and the ints as plain decimal text. For example,
        // frequencyType true with initTime 480 and endTime 600 adds
        // FrequencyType=1&initTime=480&endTime=600.
        String frequencyTypeValue = frequencyType ? "1" : "0";

        final String urlGetFrequenciesWithParams = URL_GET_ADVANCED_FREQUENCIES + "companyLineID=" + idCompanyLine
                + "&dayType=" + idTypeOfDay
                + "&FrequencyType=" + frequencyTypeValue
                + "&initTime=" + initTime +
                "&endTime=" + endTime +
                "&isReturning=" + isReturning;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlGetFrequenciesWithParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.v("InterBus:", "start GetAdvancedBusFrequencies WS");
                observer.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String jsonStr = new String(response);
                ArrayList<BusLineFrequency> frequencies = new ArrayList<BusLineFrequency>();
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray frequenciesJsonArray = jsonObj.getJSONArray("BusLineFrequencies");

                    for (int i = 0; i < frequenciesJsonArray.length(); i++) {
                        JSONObject frequencyJson = frequenciesJsonArray.getJSONObject(i);
                        int frequencyID = Integer.parseInt(frequencyJson.getString("frequencyID"));
                        int departureTime = Integer.parseInt(frequencyJson.getString("departureTime"));
                        String departureHour = frequencyJson.getString("departureHour");
                        String departurePlace = frequencyJson.getString("departurePlace");
                        int dayTypeID = Integer.parseInt(frequencyJson.getString("dayTypeID"));
                        boolean isReturning = Boolean.parseBoolean(frequencyJson.getString("isReturning"));
                        int busLineID = Integer.parseInt(frequencyJson.getString("busLineID"));
                        String frequencyType = frequencyJson.getString("FrequencyType");
                        String frequencyAnnotation = frequencyJson.getString("FrequencyAnnotation");
                        String urlScheduleImage = frequencyJson.getString("urlScheduleImage");
                        frequencies.add(new BusLineFrequency(frequencyID, departureTime, departureHour, departurePlace, dayTypeID, isReturning, busLineID, frequencyType, frequencyAnnotation, urlScheduleImage));
                    }

                    observer.onSuccess(new Response(statusCode, frequencies));
                } catch (Throwable e) {
                    // The same message is logged for any Throwable caught here, including a
                    // non-numeric field or an exception thrown by the observer.
                    Log.e("My App", "Could not parse malformed JSON: \"" + jsonStr + "\"");
                    observer.onFailure(statusCode, headers, null, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                observer.onFailure(statusCode, headers, errorResponse, e);
            }
        });

    }

    /**
     * Loads the stops of one departure, and the Response carries an ArrayList of FrequencyDetail.
     * idFrequency is appended right after FrequencyID= without encoding.
     */
    public void getFrequencyDetail(final Notifiable observer, final String idFrequency) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(URL_GET_FREQUENCIES_DETAIL + idFrequency, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                observer.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String jsonStr = new String(response);
                ArrayList<FrequencyDetail> frequencyDetails = new ArrayList<FrequencyDetail>();
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray frequencyDetailJsonArray = jsonObj.getJSONArray("FrequencyDetails");

                    for (int i = 0; i < frequencyDetailJsonArray.length(); i++) {
                        JSONObject frequencyDetailJson = frequencyDetailJsonArray.getJSONObject(i);
                        int id = Integer.parseInt(frequencyDetailJson.getString("FrequencyDetailID"));
                        String place = frequencyDetailJson.getString("BusLineFrequencyPlace");
                        // The time is parsed to an int while the hour text is kept as it is.
                        // FrequencyDetail can derive minutes from the hour text on its own.
                        int time = Integer.parseInt(frequencyDetailJson.getString("BusLineFrequencyTime"));
                        String hour = frequencyDetailJson.getString("BusLineFrequencyHour");
                        int frequencyID = Integer.parseInt(frequencyDetailJson.getString("FrequencyID"));
                        frequencyDetails.add(new FrequencyDetail(id, place, time, hour, frequencyID));
                    }
                    observer.onSuccess(new Response(statusCode, frequencyDetails));
                } catch (Throwable e) {
                    // This handler logs nothing, so a parse failure is visible only through the
                    // observer.
                    observer.onFailure(statusCode, headers, null, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                observer.onFailure(statusCode, headers, errorResponse, e);
            }
        });
    }


}
