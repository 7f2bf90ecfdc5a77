/*
 * Shows one image file, named by the intent's "filename" extra, in a zoomable view that becomes
 * the whole content. It marks the app as in the foreground while visible, and the Up button closes
 * it.
 */
package info.selmevia.diary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SingleImageViewerActivity extends AppCompatActivity
{
	private Context context = this;
    private String filePath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DiaryUtils.applyActionBarTheme(this, this);
		Intent i = getIntent();
		if (i != null)
		{
			filePath = i.getStringExtra("filename");
		}

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		this.setTitle(this.context.getString(R.string.view_image));

		// With no usable path, no content view is ever set, so the screen stays empty.
		if (filePath == null || filePath.equals("") || !DiaryUtils.isDirectoryExists(filePath))
			return;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding at half width and height needs a quarter of the memory: a 4000x3000 photo loads
		// as 2000x1500. decodeFile returns null if the file cannot be decoded.
		options.inSampleSize = 2;
		Bitmap myBitmap = BitmapFactory.decodeFile(filePath, options);
		ZoomImageView myImageView = new ZoomImageView(this);
		myImageView.setImageBitmap(myBitmap);
		myImageView.maxScale = 4F;
		setContentView(myImageView);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{

			case android.R.id.home:
			{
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
