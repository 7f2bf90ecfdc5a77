/*
 * Dialog fragment that records a voice attachment for a diary entry and shows a running timer.
 * onCreate reads the entry id, and onCreateDialog picks a free numbered file name, builds the
 * VoiceRecorder, and builds an alert whose buttons RecordDialogShowListener wires up. timerHandler
 * turns tick messages from that listener's thread into an mm:ss label. stopRecording ends and
 * releases the recorder and notifies an optional RecordStopListener; onPause stops any active
 * recording and closes the dialog, and onDestroy releases the recorder again.
 */
package info.selmevia.diary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;

import app.util.messages.MessageFormatter;

public class VoiceRecordDialog extends DialogFragment {

    Context context = null;
    VoiceRecorder recorder;
    boolean isRecording;
    Thread timerThread;
    private int elapsedSeconds;

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds the fragment. Message 0 is a one-second tick and message 1 is a reset.
     */
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if(progressDialog != null){
                        // The label is shown before the count rises: 75 seconds gives 1 and 15,
                        // shown as 01:15, and the first tick sent at start shows 00:00.
                        int minutes = elapsedSeconds / 60;
                        int seconds = elapsedSeconds % 60;
                        String timeString = String.format("%02d", Integer.valueOf(minutes)) + ":"
                                + String.format("%02d", Integer.valueOf(seconds));
                        progressDialog.setMessage(getString(R.string.recording) + " - " + timeString);
                    }
                    elapsedSeconds++;
                    break;
                case 1:
                    elapsedSeconds = 0;
                    break;
                default:
                    break;
            }
        }
    };

    private AlertDialog progressDialog = null;
    private RecordStopListener recordStopListener;

    /**
     * -999 marks that no arguments were given; a bundle without the key yields 0, not -999.
     */
    private int diaryId = -999;

    public void setRecordStopListener(final RecordStopListener listener) {
        this.recordStopListener = listener;
    }

    public interface RecordStopListener {
        void onRecordingStopped();
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = getActivity();
        if(getArguments() != null){
            this.diaryId = getArguments().getInt("diaryId");
        }
     }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String voiceletName = "";

        // Without an id, or when the data folder is missing, the name stays empty and the recorder
        // gets it unchanged.
        if(this.diaryId != -999){
            File storageRoot = DiaryUtils.getStorageRoot(context);
            String absPath = storageRoot.getAbsolutePath();
            absPath = MessageFormatter.concatStrings(absPath, "/diary-data");
            if(MessageFormatter.fileExists(absPath)){
                boolean foundSuitableName = false;
                // up to five voice attachments per diary entry
                for(int i = 1; i < 6; i++){
                    // Names are tried in order: for id 7, if the check is true for 7-1.3gp and
                    // 7-2.3gp, the loop stops at 7-3.3gp and the name becomes /diary-data/7-3.3gp.
                    voiceletName = this.diaryId + "-" + i + ".3gp";
                    if(!MessageFormatter.matchesConcatenated(absPath, "/", voiceletName)){
                        foundSuitableName = true;
                        break;
                    }
                }
                // When all five are taken, the user is told and the name is cleared.
                if(!foundSuitableName){
                    MessageFormatter.showStringToast(context, R.string.attach_voice_reach_max_limit,
                            context, Toast.LENGTH_SHORT);
                    voiceletName = "";
                }
                else{
                    voiceletName = MessageFormatter.concatStrings("/diary-data/", voiceletName);
                }
            }
        }

        // create voice recorder instance
        this.recorder = new VoiceRecorder(voiceletName, this.context);

        // Each new dialog starts not recording, with the timer at zero.
        this.isRecording = false;
        this.elapsedSeconds = 0;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.rec_title))
                .setMessage(getString(R.string.rec_desc))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.rec), new RecordClickListener(this))
                .setNeutralButton(getString(R.string.stop), new StopClickListener(this))
                .setNegativeButton(getString(R.string.cancel), new CancelClickListener(this));

        this.progressDialog = builder.create();

        this.progressDialog.setMessage(getString(R.string.rec_desc));

        final AlertDialog dialog = this.progressDialog;
        dialog.setOnShowListener(new RecordDialogShowListener(this, dialog));

        return dialog;

    }

    void stopRecording(){
        try {
            // Only an active recording is stopped, released and reported; otherwise just the timer
            // thread is interrupted.
            if(this.isRecording){
                // A failing stop is printed and release still runs, so the recorder is freed
                // either way.
                try {
                    this.recorder.recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                this.recorder.recorder.release();
                this.isRecording = false;

                Toast.makeText(this.context, getString(R.string.recording_end), Toast.LENGTH_SHORT).show();

                if(this.timerHandler != null){
                    this.timerHandler.sendEmptyMessage(1);
                }
                if(this.timerThread != null){
                    this.timerThread.interrupt();
                }
                // listener
                if(this.recordStopListener != null){
                    this.recordStopListener.onRecordingStopped();
                }
            }
            else{
                if(this.timerThread != null){
                    this.timerThread.interrupt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(){
        // Leaving the screen ends a running recording, so the recorder is released and the
        // listener is told.
        if(isRecording){
            this.stopRecording();
        }

        if(progressDialog != null){
            progressDialog.dismiss();
        }

        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /** Releases the recorder made for this dialog, also when nothing was recorded. */
    @Override
    public void onDestroy(){
        if(this.recorder != null){
            this.recorder.recorder.release();
        }
        super.onDestroy();
    }

    @Override
    public void show(final FragmentManager fragmentManager, final String tag){
        // Adds the fragment with commitAllowingStateLoss so showing after the host saved its state
        // does not throw; an IllegalStateException from the manager is logged and the dialog is
        // not shown.
        try {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (final IllegalStateException e) {
            Log.d("mydiary", "Exception", e);
        }
    }

}
