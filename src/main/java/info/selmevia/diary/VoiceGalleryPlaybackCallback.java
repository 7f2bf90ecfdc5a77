/*
 * Carries the VoiceGalleryActivity passed to its constructor in a final field, in the type that
 * DiaryVideoView accepts as its PlaybackCallback.
 */
package info.selmevia.diary;

/**
 * Playback callback of the voice gallery: lets DiaryVideoView reach the gallery whose controls it
 * switches as playback starts and pauses.
 */
class VoiceGalleryPlaybackCallback implements DiaryVideoView.PlaybackCallback {
    final VoiceGalleryActivity activity;

    VoiceGalleryPlaybackCallback(VoiceGalleryActivity argument) {
        this.activity = argument;
    }
}
