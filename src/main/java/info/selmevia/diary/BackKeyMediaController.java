/*
 * MediaController that finishes its activity when Back is released. While alwaysShow is true, it
 * keeps its controls on screen by answering every hide request with show.
 */
package info.selmevia.diary;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;

public class BackKeyMediaController extends MediaController {
    public boolean alwaysShow;
    private AppCompatActivity mActivity = null;

    public BackKeyMediaController(Context context, AppCompatActivity activity){
        super(context);
        // Starts true, so hide acts as show until a caller clears the flag.
        alwaysShow = true;
        mActivity = activity;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent){
        try {
            // Acts only on ACTION_UP, so one press finishes the activity once; the event still
            // goes to the superclass afterwards.
            if ((keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK) && keyevent.getAction() == KeyEvent.ACTION_UP && mActivity != null){
                mActivity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(keyevent);
    }

    @Override
    public void hide(){
        if(alwaysShow)
        {
            super.show();
            return;
        } else
        {
            super.hide();
            return;
        }
    }
}
