package belsator.interbus.models;

import java.util.ArrayList;

/**
 * What a web service call hands to its Notifiable: the HTTP status and the parsed object, a list
 * of models or, for the update info, a String.
 */
public class Response {
    private int statusCode;
    private Object object;

    public Response(int statusCode, Object object) {
        this.statusCode = statusCode;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public ArrayList<?> getObjectList() {
        // Only for calls whose object is a list; for the update info String this cast throws
        // ClassCastException.
        return (ArrayList<?>) object;
    }
}
