/*
 * Static helpers for the Drive REST client: building an authorized service, listing files page by
 * page, fetching one file by id, and uploading a local file with progress reporting.
 * getDriveService supplies the Drive instance the other calls take; it, the single-file lookup and
 * the upload return null instead of throwing when they fail. The upload sends each progress event
 * to UploadProgressListener, which drives the given dialog and wake lock.
 */
package info.selmevia.diary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveApiREST {
    /** System property naming the Drive server's root URL; Google's address when unset. */
    public static final String ROOT_URL_PROPERTY = "diary.drive.rootUrl";

    /**
     * Follows page tokens until the server returns a null or empty one. Any error ends the loop by
     * clearing the token, so the caller gets the files from the pages read so far, possibly none,
     * and the error is only logged.
     */
    public static List<File> retrieveAllFiles(Drive service) throws IOException {
        List<File> result = new ArrayList<File>();
        Drive.Files.List request = service.files().list();

        do {
            try {
                FileList files = request.execute();
                result.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (Exception e) {
                Log.d("mydiary","DriveApiREST - An error occurred: " + e);
                request.setPageToken(null);
            }
        } while (request.getPageToken() != null &&
                request.getPageToken().length() > 0);

        return result;
    }

    /**
     * Returns null when the request throws IOException.
     */
    public static File getDriveFile(String fileId, Drive service){
        try {
            return service.files().get(fileId).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uploads the content of filename as a new file with the given title, description and type,
     * placed under parentId when that is non-empty. Returns the created file's metadata, or null
     * on IOException.
     */
    public static File insertFile(final Activity activity,final Drive service, String title, String description,
                                  String parentId,
                                  String mimeType, String filename,
                                  final ProgressDialog dialog,
                                  final PowerManager.WakeLock lock) {
        File body = new File();
        body.setTitle(title);
        body.setDescription(description);
        body.setMimeType(mimeType);

        // Set the parent folder.
        if (parentId != null && parentId.length() > 0) {
            body.setParents(
                    Arrays.asList(new ParentReference().setId(parentId)));
        }

        // File's content.
        java.io.File localFile = new java.io.File(filename);
        FileContent mediaContent = new FileContent(mimeType, localFile);
        try {
            Drive.Files.Insert insert = service.files().insert(body, mediaContent);
            // Direct upload is turned off, so the uploader sends the file in resumable chunks of
            // the minimum size and reports progress as each chunk goes, which lets the dialog
            // advance step by step.
            insert.getMediaHttpUploader()
                    .setDirectUploadEnabled(false)
                    .setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE)
                    .setProgressListener(new UploadProgressListener(activity, dialog, lock));
            File file = insert.execute();
            Log.d("diary", "File created!");
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("diary","Cannot upload file!");
            return null;
        }

    }


    /**
     * Only logs; it neither throws nor returns a result.
     */
    public static void logIfBackupPathMissing(String path){
        if(!DiaryUtils.isDirectoryExists(path)){
            Log.d("diary","Backup Failed: File not found!");
        }
    }

    public static Drive getDriveService(Context context){
        try{
            String accountName = AppSettings.getInstance(context).getAccountName();

            // The credential is limited to the Drive app data scope and uses the account name
            // stored in AppSettings.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(DriveScopes.DRIVE_APPDATA));
            credential.setSelectedAccountName(accountName);

            // The root URL comes from the ROOT_URL_PROPERTY system property when it is set,
            // otherwise from the library default; any failure while building the service returns
            // null.
            return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                    .setRootUrl(System.getProperty(ROOT_URL_PROPERTY, Drive.DEFAULT_ROOT_URL)).build();
        } catch (Exception ex){
            ex.printStackTrace();
            return null;
        }

    }

}
