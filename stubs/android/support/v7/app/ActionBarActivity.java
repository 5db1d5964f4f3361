// Stand-in for the support library's ActionBarActivity (appcompat-v7, served by no registry here):
// the group screen uses only what android.app.Activity already gives, with its own action bar.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike appcompat's class, this adds nothing to Activity, so there is no getSupportActionBar.
 */
public class ActionBarActivity extends Activity {
}
