package belsator.interbus.models;

import org.apache.http.Header;

/**
 * Callback contract for ConnectionManager. On a parse error every call invokes onFailure with null
 * errorResponse and throwable.
 */
public interface Notifiable {

    public void onStart();

    /**
     * r's payload type depends on the call: a list of models, or a String for the update info.
     */
    public void onSuccess(Response r);

    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                          Throwable throwable);
}
