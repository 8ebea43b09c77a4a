/*
 * Saves and reads a single registration id string under one key in an app-private shared
 * preferences file.
 */
package belsator.interbus.activities;

import android.content.Context;
import android.content.SharedPreferences;

class GCMPreference {
    private final static String PREFERENCE_NAME = "KiiTest";
    private final static String PROPERTY_REG_ID = "GCMregId";

    static String getRegistrationId(Context context) {
        final SharedPreferences prefs = context
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // An empty string comes back when nothing has been stored yet.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        return registrationId;
    }

    static void setRegistrationId(Context context, String newValue) {
        final SharedPreferences prefs = context
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, newValue);
        // commit writes synchronously before returning, so a later read sees the new value.
        editor.commit();
    }

}
