/*
 * Shows the fullscreen slider layout and keeps MainActivity.fullscreenSliderVisible true only
 * while this screen is in the foreground, between onResume and onPause.
 */
package info.selmevia.diary;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class FullscreenSliderActivity extends AppCompatActivity {
    private Context context = FullscreenSliderActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_slider);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainActivity.fullscreenSliderVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.fullscreenSliderVisible = true;
    }
}
