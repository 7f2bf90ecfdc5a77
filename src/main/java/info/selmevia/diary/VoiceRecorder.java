/*
 * Records microphone audio to a file under the app's storage root. The constructor normalizes the
 * name, fixes outputPath and deletes any existing file at that path; startRecording then
 * configures and starts the recorder, or shows a toast when storage is not available.
 */
package info.selmevia.diary;

import android.content.Context;
import android.media.MediaRecorder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    /**
     * Created with the object and configured only in startRecording.
     */
    final MediaRecorder recorder = new MediaRecorder();
    final String outputPath;

    private String fileName;
    private String filePath;

    private Context context;

    /**
     * Adds a leading slash, and a .3gp extension if the name has no dot. For example, memo becomes
     * /memo.3gp and ends up at <storage root>/memo.3gp, while notes.m4a keeps its extension.
     */
    public VoiceRecorder(String fileName, Context context) {
        this.context = context;

        if (!fileName.startsWith("/")) {
            fileName = "/" + fileName;
        }

        if(!fileName.contains(".")) {
            fileName = fileName + ".3gp";
        }

        this.fileName = fileName;
        this.filePath = DiaryUtils.getStorageRoot(this.context).getAbsolutePath() + this.fileName;

        File file = new File(this.filePath);
        // Removes an earlier recording with the same name before a new one is made.
        if (file.exists()) {
            file.delete();
        }

        this.outputPath = this.filePath;
    }

    public void startRecording() throws IOException {
        try {
            // Makes sure the diary-data folder under the storage root, plus any folders in the
            // file name, exists; if it cannot be created an IOException reaches the caller.
            if (DiaryUtils.isExternalStorageMounted()) {
                File storageRoot = DiaryUtils.getStorageRoot(context);
                File file = new File(String.valueOf(storageRoot)
                        + "/diary-data", this.fileName);
                File dir = file.getParentFile();
                if ((!dir.exists()) && (!dir.mkdirs())) {
                    throw new IOException("Path to file could not be created.");
                }

                recorder.setAudioSamplingRate(44100);              // 44.1kHz
                recorder.setAudioEncodingBitRate(96000);           //96kb
                recorder.setAudioChannels(1); // mono
                // MediaRecorder needs the source, then the output format, then the encoder, output
                // file, prepare and start, in that order; an IllegalStateException from a wrong
                // state is caught below and shown as the storage toast.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                // recQualityIndex 0 selects AMR-NB, 1 selects AAC and 2 selects HE-AAC; any other
                // value skips setting an encoder.
                if (AppSettings.recQualityIndex==0) {
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                } else if (AppSettings.recQualityIndex==1) {
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                } else if (AppSettings.recQualityIndex==2) {
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                }
                recorder.setOutputFile(outputPath);
                // prepare can throw IOException, which is not caught here and propagates out of
                // startRecording.
                recorder.prepare();
                recorder.start();
            } else {
                Toast.makeText(this.context, this.context.getString(R.string.sdcard_not_ready), Toast.LENGTH_LONG).show();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(this.context, this.context.getString(R.string.sdcard_not_ready), Toast.LENGTH_LONG).show();
        }
    }
}
