/*
 * Runs the same two-step swap for a Drawable. When the fade-out on the ImageView ends, the
 * drawable is set and the fade-in starts, so the new image replaces the old one only once the old
 * one has faded out.
 */
package info.selmevia.diary;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;

class DrawableFadeListener implements android.view.animation.Animation.AnimationListener {
    final ImageView imageView;
    final Drawable drawable;
    final Animation fadeIn;

    DrawableFadeListener(ImageView imageView, Drawable drawable, Animation fadeIn) {
        this.imageView = imageView;
        this.drawable = drawable;
        this.fadeIn = fadeIn;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {

        imageView.setImageDrawable(drawable);
        // Any listener the fade-in held is replaced by one whose callbacks all do nothing.
        fadeIn.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(fadeIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
