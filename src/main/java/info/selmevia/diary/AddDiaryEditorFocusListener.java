/*
 * A focus listener on the diary text editor; when the editor gains focus it calls onEditorFocused,
 * so the activity's inputView then points at the editor.
 */
package info.selmevia.diary;

import android.view.View;

/**
 * Notifies the activity only when the editor gains focus. Losing focus is ignored.
 */
class AddDiaryEditorFocusListener implements View.OnFocusChangeListener {
        final AddDiaryActivity activity;

        AddDiaryEditorFocusListener(AddDiaryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                this.activity.onEditorFocused();
            }
        }
    }
