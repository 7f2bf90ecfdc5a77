/*
 * Shows a swipeable gallery of one diary entry's photos, opened at the photo that was tapped. The
 * intent supplies the tapped file's path and the entry id. The activity finds which of that
 * entry's numbered photo files exist in the diary-data folder, gives that list to a file pager
 * adapter and moves to the tapped photo's place. While visible, it marks the app as in the
 * foreground.
 */
package info.selmevia.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.FilePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class SingleImageLoopViewerActivity extends AppCompatActivity {
    private Context context = this;
    private String filePath = "";
    private String fileName = "";
    /**
     * -999 means no id was passed; without an id the gallery is never built and only the empty
     * layout shows.
     */
    private int diaryId = -999;

    private ArrayList<String> imageFiles = new ArrayList<>();
    private GalleryViewPager viewPager = null;
    private int startIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DiaryUtils.applyActionBarTheme(this, this);
        Intent i = getIntent();
        if (i != null) {
            filePath = i.getStringExtra("filename");
            diaryId = i.getIntExtra("diaryId", diaryId);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle(getString(R.string.view_image));
        setContentView(R.layout.activity_view_image_loop);

        // A missing or empty path, or a failed existence check, stops here after the layout is
        // set, leaving the screen blank.
        if (filePath == null || filePath.equals("") || !DiaryUtils.isDirectoryExists(filePath))
            return;

        File f = new File(filePath);
        // Only the name is kept; it is matched against the candidate names below, whatever folder
        // the passed path pointed to.
        fileName = f.getName();

        if (diaryId != -999) {

            if (diaryId != -999) {
                imageFiles.clear();
                startIndex = 0;
                // If the data folder cannot be made ready, the list stays empty and the pager
                // opens with no pages.
                if (!DiaryUtils.ensureDiaryDataDir(true, this)) {
                    Toast.makeText(context, context.getString(R.string.sdcard_not_ready), Toast.LENGTH_SHORT).show();
                }
                else {
                    //Check if exists
                    File root = (DiaryUtils.getStorageRoot(this));
                    String sdcardPhotoDirPathName = root.getAbsolutePath() + "/diary-data";
                    if (new File(sdcardPhotoDirPathName).exists()) {
                        // Photos are looked up as <id>-1.jpg through <id>-10.jpg, so an entry has
                        // at most ten, kept in numeric order.
                        for (int j = 1; j != 11; j++) {
                            String fName = "" + diaryId + "-" + j + ".jpg";
                            // The start page is the tapped file's place among the files that
                            // exist: with 42-1.jpg missing, "42-3.jpg" gives 1.
                            if (fName.equals(fileName))
                                startIndex = imageFiles.size();

                            if (startIndex < 0)
                                startIndex = 0;

                            // Only existing files are added, so gaps in the numbering are skipped
                            // rather than shown as empty pages.
                            if (new File(sdcardPhotoDirPathName + "/" + fName).exists()) {
                                imageFiles.add(sdcardPhotoDirPathName + "/" + fName);
                            }
                        }
                    }
                }
            }

            BasePagerAdapter adapter = new FilePagerAdapter(this, imageFiles);
            adapter.setOnItemChangeListener(new GalleryPageChangeListener(this));


            viewPager = (GalleryViewPager) findViewById(R.id.viewer);
            // Keeps up to three pages on each side of the current one loaded.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(adapter);
            // If the tapped name was not among the candidates, startIndex stays 0 and the first
            // photo is shown.
            viewPager.setCurrentItem(startIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        MainActivity.inForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        MainActivity.inForeground = true;
        super.onResume();
    }
}
