/*
 * Reports the create, resume and pause of each subclassing activity to LogEventUtils, with resume
 * logged as a start and pause as a stop.
 */
package lab.prada.collage;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import lab.prada.collage.consts.LogEventUtils;

public class BaseActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEventUtils.activityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogEventUtils.activityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogEventUtils.activityStop(this);
    }
}
