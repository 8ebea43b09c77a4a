// Stand-in for the support library's ActionBarActivity: a platform Activity whose Toolbar
// becomes the action bar. Up on screens with a manifest parent goes through the platform
// (Activity.onNavigateUp, then navigateUpTo).
package android.support.v7.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        // false means the parent was not reached and this activity is simply finished, as the
        // platform documents; a host without the system side leaves the finishing to us.
        boolean reached = super.navigateUpTo(upIntent);
        if (!reached) {
            finish();
        }
        return reached;
    }
}
