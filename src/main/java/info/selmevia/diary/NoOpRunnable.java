/*
 * A Runnable whose constructor ignores its handler and whose run does nothing.
 */
package info.selmevia.diary;

import info.selmevia.diary.AppPreferenceActivity.PreferenceHandler;

class NoOpRunnable implements Runnable {
    NoOpRunnable(PreferenceHandler preferenceHandler) {
    }

    @Override
    public void run() {
    }
}
