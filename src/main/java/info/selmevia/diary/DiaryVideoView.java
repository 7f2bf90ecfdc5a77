/*
 * A VideoView that, when given a callback, updates the voice gallery screen as playback pauses and
 * starts; with no callback it behaves like a plain VideoView. The callback interface declares no
 * methods, and the code casts it to VoiceGalleryPlaybackCallback to reach its activity, so any
 * other implementation fails on pause or start.
 */
package info.selmevia.diary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class DiaryVideoView extends VideoView {

    private PlaybackCallback playbackCallback;

    public DiaryVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPlaybackCallback(PlaybackCallback callback)
    {
        this.playbackCallback = callback;
    }

    @Override
    public void pause()
    {
       super.pause();
        if (playbackCallback != null) {
            VoiceGalleryActivity.setLoading(((VoiceGalleryPlaybackCallback) playbackCallback).activity, true);
        }
    }

    @Override
    public void start()
    {
       super.start();
       // Starting hides the add button and pins the media controller visible before it clears the
       // loading state.
       if (playbackCallback != null) {
           VoiceGalleryActivity activity =
                   ((VoiceGalleryPlaybackCallback) playbackCallback).activity;
           activity.fabAdd.setVisibility(View.GONE);
           activity.mediaController.alwaysShow = true;
           activity.mediaController.show();
           VoiceGalleryActivity.setLoading(activity, false);
       }
    }

    public interface PlaybackCallback {

    }
}
