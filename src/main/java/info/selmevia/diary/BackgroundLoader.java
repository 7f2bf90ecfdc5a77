/*
 * Sets a background ImageView from AppSettings.wallpaperIndex: 0 clears it, 1 shows the device
 * wallpaper, and 2 shows a JPEG stored in the diary data folder. Both image cases fade the current
 * picture out and swap in the new one when the fade ends, through DrawableFadeListener or
 * BitmapFadeListener, which then fade it back in. Any other index changes nothing.
 */
package info.selmevia.diary;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;

public class BackgroundLoader {

    /**
     * ARGB colour drawn over the image in both image branches, parsed once for the class.
     */
    private static final int overlayColor = Color.parseColor("#33000000");

    public static void applyBackground(Context context, ImageView imgView) {
        if(AppSettings.wallpaperIndex == 0) {
            if(imgView != null) {
                imgView.setImageDrawable(null);
            }
        } else if(AppSettings.wallpaperIndex == 1) {
            try {
                // The wallpaper is read only when DiaryUtils.isAndroid13OrLater is false and the
                // read-storage permissions are granted; otherwise the view keeps its current
                // image.
                if (!DiaryUtils.isAndroid13OrLater() && AgeGateHelper.hasPermissions(context, MainActivity.readStoragePermissions)) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                    Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                    if(wallpaperDrawable != null) {

                        // Alpha 200 of 255 makes the wallpaper drawable partly transparent before
                        // the overlay colour is added.
                        wallpaperDrawable.setAlpha(200);
                        wallpaperDrawable.setColorFilter(overlayColor, PorterDuff.Mode.SRC_OVER);

                        if(imgView != null) {
                            Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                            Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

                            fadeOut.setAnimationListener(new DrawableFadeListener(imgView, wallpaperDrawable, fadeIn));
                            imgView.startAnimation(fadeOut);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(AppSettings.wallpaperIndex == 2) {
            // ensureDiaryDataDir must succeed before the path is built. A missing file leaves the
            // view unchanged.
            if (AgeGateHelper.hasPermissions(context, MainActivity.readStoragePermissions) && DiaryUtils.ensureDiaryDataDir(true, context)) {
                try {
                    String diaryDataDir = DiaryUtils.getStorageRoot(context).getAbsolutePath() + "/diary-data";
                    File backgroundFile = new File(diaryDataDir, "list-background-image.jpg");
                    if (backgroundFile.exists()) {
                        // decodeFile returns null for a file it cannot decode, and the fade then
                        // ends on an empty view.
                        Bitmap bitmap = BitmapFactory.decodeFile(backgroundFile.getAbsolutePath());

                        if(imgView != null) {
                            Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                            Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

                            fadeOut.setAnimationListener(new BitmapFadeListener(imgView, bitmap, fadeIn));
                            imgView.startAnimation(fadeOut);
                            // The filter is applied at once, while the old image is still fading
                            // out, and it stays on the view for later images.
                            imgView.setColorFilter(overlayColor, PorterDuff.Mode.SRC_OVER);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    imgView.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }
}
