/*
 * Edits the frame rate and the video duration, kept as integers in shared preferences named after
 * the app, both defaulting to 5. Values are written when the confirm button is tapped and again
 * when back is pressed.
 */
package lab.prada.collage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import lab.prada.collage.util.Consts;
import lab.prada.collage.util.Utils;

public class DebugActivity extends ActionBarActivity {

    private EditText mEditFps;
    private EditText mEditDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        // The preference file name must match the one used in savePrefs, or reads and writes would
        // go to different files.
        SharedPreferences pref = getSharedPreferences(Consts.getAppName(Utils.getApplicationContext()), Context.MODE_PRIVATE);
        int frameRate = pref.getInt("key_frame_rate", 5);
        mEditFps = (EditText) findViewById(R.id.edit_frame_rate);
        mEditFps.setText(String.valueOf(frameRate));

        int duration = pref.getInt("key_duration", 5);
        mEditDuration = (EditText) findViewById(R.id.edit_video_duration);
        mEditDuration.setText(String.valueOf(duration));

        findViewById(R.id.btn_confrim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePrefs();
            }
        });
    }

    @Override
    public void onBackPressed() {
        savePrefs();
        super.onBackPressed();
    }

    private void savePrefs() {
        SharedPreferences pref = getSharedPreferences(Consts.getAppName(Utils.getApplicationContext()), Context.MODE_PRIVATE);
        // Text that is not an integer, including an empty field, keeps the stored value.
        int frameRate = parseInt(mEditFps, pref.getInt("key_frame_rate", 5));
        int duration = parseInt(mEditDuration, pref.getInt("key_duration", 5));

        // apply stores both values in one edit and writes them to disk in the background.
        pref.edit()
                .putInt("key_frame_rate", frameRate)
                .putInt("key_duration", duration)
                .apply();
    }

    /**
     * Returns the field's text as an int, or the fallback when parsing throws: "12" gives 12,
     * while "abc" or "1.5" give the fallback.
     */
    private static int parseInt(EditText edit, int fallback) {
        try {
            return Integer.valueOf(edit.getText().toString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
