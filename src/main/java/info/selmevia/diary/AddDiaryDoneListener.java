/*
 * When voice recording stops, refreshes the diary attachments and sets the activity's result to OK
 * for its caller.
 */
package info.selmevia.diary;

class AddDiaryDoneListener implements VoiceRecordDialog.RecordStopListener {
    final AddDiaryActivity activity;
    AddDiaryDoneListener(AddDiaryActivity argument) { this.activity = argument; }

    public void onRecordingStopped() {
        activity.refreshAttachments();
        activity.setResult(AddDiaryActivity.RESULT_OK);
    }
}
