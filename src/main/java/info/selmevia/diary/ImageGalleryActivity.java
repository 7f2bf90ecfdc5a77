package info.selmevia.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.origamilabs.library.views.StaggeredGridView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows the images attached to one diary entry, "<diaryId>-<n>.jpg" in diary-data with n from 1
 * to 10, in a staggered grid. Tapping one pages through them from there, a long press offers
 * delete, and add stores an image picked from the device in the next free slot.
 */
public class ImageGalleryActivity extends AppCompatActivity {
    /** Request code of the image picker. */
    static final int PICK_IMAGE = 1;

    private Context context = this;
    private int diaryId = -999;
    private ImageAdapter adapter;
    private TextView emptyView;
    private StaggeredGridView gridView;
    private PopupMenu popupMenu;

    ArrayList<String> imagePaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        // Stays canceled unless an image is added or deleted, so the caller can tell whether the
        // attachments changed.
        setResult(Activity.RESULT_CANCELED);

        DiaryUtils.applyActionBarTheme(context, this);
        diaryId = getIntent().getIntExtra("diaryId", -999);
        loadImages();

        findViewById(R.id.fabAdd).setOnClickListener(new GalleryFirstClickListener(this));
        emptyView = (TextView) findViewById(R.id.emptyView);
        emptyView.setOnClickListener(new GallerySecondClickListener(this));

        gridView = (StaggeredGridView) findViewById(R.id.gridView);
        gridView.setColumnCount(2);
        adapter = new ImageAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ImageGalleryItemClickListener(this));
        gridView.setOnItemLongClickListener(new ImageGalleryLongClickListener(this));
        updateEmptyView();

        DiaryUtils.setupHomeAsUp(getSupportActionBar());
        setTitle(context.getString(R.string.image_gallery));
    }

    /** Fills imagePaths with the entry's images that exist, in slot order. */
    private void loadImages() {
        imagePaths.clear();
        if (diaryId == -999 || !DiaryUtils.ensureDiaryDataDir(true, this)) {
            return;
        }
        String path = DiaryUtils.getStorageRoot(this).getAbsolutePath() + "/diary-data";
        for (int i = 1; i != 11; i++) {
            File image = new File(path + "/" + diaryId + "-" + i + ".jpg");
            if (image.exists()) {
                imagePaths.add(image.getAbsolutePath());
            }
        }
    }

    /** Shows either the grid or the empty view, never both. */
    private void updateEmptyView() {
        gridView.setVisibility(imagePaths.size() == 0 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(imagePaths.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Reloads the images after one was added or deleted and reports the change to the caller. */
    private void refresh() {
        setResult(Activity.RESULT_OK);
        loadImages();
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /** Opens the picker unless storage is not ready or all ten slots are taken. */
    void checkAndAttachImage() {
        if (!DiaryUtils.ensureDiaryDataDir(true, this)) {
            Toast.makeText(context, context.getString(R.string.sdcard_not_ready), Toast.LENGTH_SHORT).show();
        } else if (imagePaths.size() >= 10) {
            Toast.makeText(context, context.getString(R.string.attach_image_reach_max_limit), Toast.LENGTH_SHORT).show();
        } else {
            launchImagePicker();
        }
    }

    /** Asks the device's gallery for an image; the pick arrives in onActivityResult. */
    void launchImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE);
    }

    /** Saves a picked image in the entry's next free slot. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            DiaryUtils.saveImageAttachment(context, bitmap, diaryId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refresh();
    }

    /** Pages through the entry's images, starting at the one at imagePath. */
    static void openImageViewer(ImageGalleryActivity activity, String imagePath) {
        Intent intent = new Intent(activity.context, SingleImageLoopViewerActivity.class);
        intent.putExtra("filename", imagePath);
        intent.putExtra("diaryId", activity.diaryId);
        activity.startActivity(intent);
    }

    /** Shows the item menu of the image at position, dismissing any open one first. */
    static void showItemPopupMenu(ImageGalleryActivity activity, View anchor, int position) {
        if (activity.popupMenu != null) {
            activity.popupMenu.dismiss();
        }
        activity.popupMenu = new PopupMenu(activity.context, anchor);
        activity.popupMenu.getMenuInflater().inflate(R.menu.popup_image_gallery, activity.popupMenu.getMenu());
        activity.popupMenu.setOnMenuItemClickListener(new ImageMenuItemClickListener(activity, position));
        activity.popupMenu.show();
    }

    /** Asks before deleting the image at position. */
    static void confirmDeleteImage(ImageGalleryActivity activity, int position) {
        if (activity.popupMenu != null) {
            activity.popupMenu.dismiss();
        }
        DiaryUtils.showConfirmDialog(activity.context,
                activity.getString(R.string.delete_image_confirm),
                activity.getString(R.string.delete_image_confirm_desc),
                activity.getString(R.string.ok),
                activity.getString(R.string.cancel),
                new GalleryItemClickListener(activity, position),
                new NoOpGalleryClickListener(activity));
    }

    /** Deletes the image file and drops it from the grid. */
    static void deleteImageFile(ImageGalleryActivity activity, String imagePath) {
        new File(imagePath).delete();
        activity.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        MainActivity.appInForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.appInForeground = true;
        MainActivity.onActivityResumed(context);
    }

    /**
     * One grid cell an image, decoded at a reduced size. The image view is tagged with its file
     * path, which ImageGalleryItemClickListener reads.
     */
    class ImageAdapter extends ArrayAdapter<String> {
        ImageAdapter(Context context) {
            super(context, 0, imagePaths);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_gallery_item, parent, false);
            }
            String path = imagePaths.get(position);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            image.setTag(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Halves the size while the result stays at least 512 pixels wide.
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= 512) {
                options.inSampleSize *= 2;
            }
            image.setImageBitmap(BitmapFactory.decodeFile(path, options));
            return view;
        }
    }
}
