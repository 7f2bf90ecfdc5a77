/*
 * Listener for the fade-out half of a background swap. When the fade-out ends, it sets the bitmap
 * on the view and starts the fade-in, so the new image appears only after the old one has faded
 * away.
 */
package info.selmevia.diary;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.widget.ImageView;

class BitmapFadeListener implements android.view.animation.Animation.AnimationListener {
    final ImageView imageView;
    final Bitmap bitmap;
    final Animation fadeIn;

    BitmapFadeListener(ImageView imageView, Bitmap bitmap, Animation fadeIn) {
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.fadeIn = fadeIn;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {

        imageView.setImageBitmap(bitmap);
        // The fade-in receives a listener with empty callbacks, replacing any listener it carried
        // before.
        fadeIn.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {}


            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        imageView.startAnimation(fadeIn);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
