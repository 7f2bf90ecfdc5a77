/*
 * Delayed task that toggles the soft keyboard with SHOW_FORCED, but only when its context is an
 * Activity that is not finishing. Any other context does nothing, and errors are printed instead
 * of thrown.
 */
package info.selmevia.diary;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final Context context;

    ShowKeyboardRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (context != null) {
                    try {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                        // toggleSoftInput flips the current keyboard state, so a keyboard that is
                        // already open would close.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
