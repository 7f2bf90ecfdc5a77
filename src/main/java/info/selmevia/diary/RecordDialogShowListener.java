/*
 * Wires the record, stop and cancel buttons of VoiceRecordDialog's alert once it is shown,
 * replacing the dialog's default button handling so clicks don't auto-dismiss it. Record starts
 * the recorder and a timer thread that posts tick messages to the fragment's timerHandler; stop
 * calls stopRecording and closes the dialog; cancel clears the recording flag, resets the timer
 * count and interrupts the thread. All three share the fragment's isRecording, timerThread and
 * timerHandler fields, and each click resets which buttons are enabled.
 */
package info.selmevia.diary;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.util.messages.MessageFormatter;

class RecordDialogShowListener implements DialogInterface.OnShowListener {
        final AlertDialog dialog;
        final VoiceRecordDialog dialogFragment;

        RecordDialogShowListener(VoiceRecordDialog dialogFragment, AlertDialog dialog) {
            this.dialogFragment = dialogFragment;
            this.dialog = dialog;
        }

        public void onShow(DialogInterface dialogInterface) {

            // The buttons exist only once the dialog is shown, which is why they are fetched here
            // rather than in onCreateDialog.
            final Button positiveButton = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            final Button neutralButton = this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            final Button negativeButton = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            if (!DiaryUtils.isExternalStorageMounted()) {
                MessageFormatter.showStringToast(this.dialogFragment.context, R.string.sdcard_not_ready,
                        this.dialogFragment.context, Toast.LENGTH_LONG);
                this.dialog.dismiss();
            }

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling first blocks a second tap from starting the recorder twice.
                    view.setEnabled(false);

                    try {
                        dialogFragment.recorder.startRecording();

                        dialog.setMessage("00:00");

                        dialogFragment.isRecording = true;

                        // Message 0 is sent once right away and then every second while
                        // isRecording is true; each one makes the handler show the elapsed time
                        // and count one more second.
                        dialogFragment.timerThread = new Thread() {
                            public void run() {
                                if(dialogFragment.timerHandler != null){
                                    dialogFragment.timerHandler.sendEmptyMessage(0);
                                }

                                while (dialogFragment.isRecording) {
                                    try {
                                        Thread.sleep(1000);
                                        if(dialogFragment.timerHandler != null){
                                            dialogFragment.timerHandler.sendEmptyMessage(0);
                                        }
                                    } catch (InterruptedException e) {
                                        // An interrupt from stop or cancel lands here; the loop
                                        // then exits because isRecording has already been cleared.
                                        e.printStackTrace();
                                    }
                                }
                                super.run();
                            }
                        };

                        dialogFragment.timerThread.start();
                    } catch (Exception e) {
                        // If starting fails, record is re-enabled and the other buttons keep their
                        // state so the user can retry.
                        e.printStackTrace();
                        positiveButton.setEnabled(true);
                        return;
                    }

                    // While recording, only stop is usable.
                    positiveButton.setEnabled(false);
                    negativeButton.setEnabled(false);
                    neutralButton.setEnabled(true);
                }
            });

            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogFragment.stopRecording();
                    dialog.dismiss();

                    positiveButton.setEnabled(true);
                    neutralButton.setEnabled(false);
                    negativeButton.setEnabled(true);
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cleared before the interrupt so the timer loop ends instead of sleeping
                    // again.
                    dialogFragment.isRecording = false;
                    dialog.dismiss();

                    try {
                        if(dialogFragment.timerHandler != null){
                            // Message 1 resets the elapsed-second count for the next recording.
                            dialogFragment.timerHandler.sendEmptyMessage(1);
                        }
                        if(dialogFragment.timerThread != null && !dialogFragment.timerThread.isInterrupted()){
                            dialogFragment.timerThread.interrupt();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    positiveButton.setEnabled(true);
                    neutralButton.setEnabled(false);
                    negativeButton.setEnabled(true);
                }
            });
        }

    }
