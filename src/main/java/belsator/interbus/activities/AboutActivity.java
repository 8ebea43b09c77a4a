package belsator.interbus.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import belsator.interbus.R;

/**
 * Opened from the main screen's menu (action_about); shows what the app does.
 */
public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds the whole screen; nothing else is set up here.
        setContentView(R.layout.activity_about);
    }
}
