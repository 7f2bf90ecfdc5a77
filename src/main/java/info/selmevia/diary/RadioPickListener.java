/*
 * A radio button handler on the preferences screen that maps the chosen calendar display style
 * onto two settings flags. Dot shows neither faces nor weather, face shows faces only, and
 * weather/activity shows weather only. The optional callback runs after a choice is saved.
 */
package info.selmevia.diary;

import android.widget.CompoundButton;

class RadioPickListener implements CompoundButton.OnCheckedChangeListener {

    final AppPreferenceActivity activity;
    final Runnable callback;

    RadioPickListener(AppPreferenceActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            // Unchecked events are ignored, so when the checked radio changes, only the newly
            // checked button writes settings. The callback also runs for a checked button whose ID
            // matches no case, and nothing runs while the preferences context is null.
            if (isChecked) {
                if (AppPreferenceActivity.appContext != null) {
                    switch (buttonView.getId()) {
                        case R.id.radioDot:
                            AppSettings.getInstance(AppPreferenceActivity.appContext).setShowFaceOnCalendar(false);
                            AppSettings.getInstance(AppPreferenceActivity.appContext).setShowWeatherOnCalendar(false);
                            break;
                        case R.id.radioFace:
                            AppSettings.getInstance(AppPreferenceActivity.appContext).setShowFaceOnCalendar(true);
                            AppSettings.getInstance(AppPreferenceActivity.appContext).setShowWeatherOnCalendar(false);
                            break;
                        case R.id.radioWeatherActivity:
                            AppSettings.getInstance(AppPreferenceActivity.appContext).setShowFaceOnCalendar(false);
                            AppSettings.getInstance(AppPreferenceActivity.appContext).setShowWeatherOnCalendar(true);
                            break;
                    }
                    if (callback != null)
                        callback.run();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
