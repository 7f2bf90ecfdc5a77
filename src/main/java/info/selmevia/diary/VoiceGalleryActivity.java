/*
 * Shows and manages the voice recordings attached to one diary entry. Recordings are files named
 * <diaryId>-<slot>.3gp, with slots 1 to 5, in the diary-data folder. loadRecordings rescans them
 * into recordingPaths, the same list object RecordingAdapter displays, so every change is made in
 * place and followed by notifyDataSetChanged and updateEmptyView. New recordings come from
 * VoiceRecordDialog, whose stop callback rescans the folder and sets RESULT_OK. The static helpers
 * are entry points for the separate listener classes that handle menus, delete confirmation and
 * playback through the shared video view and media controller.
 */
package info.selmevia.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VoiceGalleryActivity extends AppCompatActivity {
	private Context context = this;
	private TextView emptyView;
	/**
	 * alwaysShow is set true while a recording plays and false whenever playback is stopped or
	 * completes.
	 */
	BackKeyMediaController mediaController;
	private DiaryVideoView videoView;
	private int diaryId;
	private ListView listView;
	private RecordingAdapter adapter;
	FloatingActionButton fabAdd;
	private PopupMenu popupMenu;

	/**
	 * Backing list of RecordingAdapter; replacing it with a new list instead of mutating it would
	 * leave the adapter showing the old one.
	 */
	ArrayList<String> recordingPaths = new ArrayList<String>();

	boolean playbackReady = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_gallery);

		// The caller sees RESULT_CANCELED unless a recording is finished in this screen, which
		// switches the result to RESULT_OK.
		setResult(Activity.RESULT_CANCELED);

		DiaryUtils.applyActionBarTheme(context, this);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// A missing diaryId extra gives -999, which makes loadRecordings do nothing; with no
			// extras at all the field keeps its default of 0.
			diaryId = intent.getIntExtra("diaryId", -999);
		}

		loadRecordings();

		fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
		fabAdd.setOnClickListener(new VoiceGalleryClickListener(this));

		videoView = (DiaryVideoView) findViewById(R.id.videoView);
		mediaController = new BackKeyMediaController(context, this);

		emptyView = (TextView) findViewById(R.id.emptyView);
		emptyView.setVisibility(View.GONE);
		emptyView.setOnClickListener(new VoiceGalleryEmptyClickListener(this));

		listView = (ListView)findViewById(R.id.lvMain);
		// The resource ids of 0 are never used for inflation, because getView inflates
		// recording_item itself.
		adapter = new RecordingAdapter(context, 0, 0);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new VoiceGalleryLongClickListener(this));
		listView.setOnItemClickListener(new VoiceGalleryItemClickListener(this));

		// Must run after listView and emptyView are found, since it toggles both.
		updateEmptyView();

		ActionBar bar = getSupportActionBar();
		DiaryUtils.setupHomeAsUp(bar);

		setTitle(context.getString(R.string.recording));
	}

	/**
	 * Rebuilds recordingPaths from disk by probing each slot file. For diaryId 42 it checks
	 * 42-1.3gp through 42-5.3gp and adds only the files that exist, so if slots 1 and 3 are
	 * present the list holds two paths in slot order. It returns before clearing when diaryId is
	 * -999.
	 */
	private void loadRecordings() {
		// -999 means no diary id was passed in
		if (diaryId == -999) return;

		recordingPaths.clear();

		if (DiaryUtils.ensureDiaryDataDir(true, this)) {
			String path = DiaryUtils.getStorageRoot(this).getAbsolutePath() + "/diary-data";

			if (new File(path).exists()) {
				// i runs from 1 to 5, the same five slots that the limit in attachVoice counts.
				for (int i = 1; i != 6; i++) {
					String voiceName = diaryId + "-" + i + ".3gp";

					if (new File(path + "/" + voiceName).exists()) {
						recordingPaths.add(path + "/" + voiceName);
					}
				}
			}
		} else {
			Toast.makeText(context, context.getString(R.string.sdcard_not_ready), Toast.LENGTH_SHORT).show();
		}
	}

	private void updateEmptyView() {
		try {
			if (recordingPaths.size() == 0) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops any playback first. It then refuses to record when storage is unavailable or all five
	 * slots are already filled, and only otherwise opens the recorder.
	 */
	final void attachVoice() {
		this.mediaController.alwaysShow = false;
		this.mediaController.hide();
		if (this.videoView != null) {
			this.videoView.stopPlayback();
		}

		if (!DiaryUtils.ensureDiaryDataDir(true, this)) {
			Toast.makeText(this.context, this.context.getString(R.string.sdcard_not_ready), Toast.LENGTH_SHORT).show();
		}
		else if (this.recordingPaths != null && this.recordingPaths.size() >= 5) {
			Toast.makeText(this.context, this.context.getString(R.string.attach_voice_reach_max_limit), Toast.LENGTH_SHORT).show();
		}
		else {
			showRecorder();
		}
	}//attachVoice

	final void showRecorder() {
		VoiceRecordDialog recordDialog = new VoiceRecordDialog();

		Bundle args = new Bundle();
		args.putInt("diaryId", diaryId);
		recordDialog.setArguments(args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		recordDialog.show(fragmentManager, "voice");

		// Attached after show(); it fires only when recording stops, and it rescans the disk
		// rather than working out the new file's slot.
		recordDialog.setRecordStopListener(new VoiceRecordDialog.RecordStopListener() {
			@Override
			public void onRecordingStopped() {
				setResult(Activity.RESULT_OK);

				loadRecordings();

				updateEmptyView();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.voice_gallery, menu);
		
		MenuItem item = menu.findItem(R.id.action_attach_voice);

		PackageManager packageManager = context.getPackageManager();
		// Devices without a microphone never see the attach action.
		if (!packageManager.hasSystemFeature(
				PackageManager.FEATURE_MICROPHONE)) {
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_attach_voice) {
			attachVoice();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}//onOptionsItemSelected

	@Override
	protected void onPause() {
		// Flag shared with MainActivity, cleared on pause and set again on resume.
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
	 * Reads the length by opening a MediaPlayer on the file. MediaPlayer.create returns null for a
	 * file it cannot play, and the resulting exception yields "". For example, 125000 ms gives 2
	 * minutes and 125 - 120 = 5 seconds, formatted as "2:05".
	 */
	public String formatDuration(File recording) {
		try{
			MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(recording));
			int duration = mp.getDuration();
			mp.release();

			return String.format("%d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(duration),
					TimeUnit.MILLISECONDS.toSeconds(duration) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
			);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	class RecordingAdapter extends ArrayAdapter<String> {
		public RecordingAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId, recordingPaths);
		}

		/**
		 * Picks the unit from the base-1024 logarithm. For 1536 bytes the log is 1.06, so the
		 * group is 1 and 1536/1024 = 1.5 gives "1.5 KB"; 500 bytes stays "500 B". A size of zero
		 * or less returns "0" with no unit.
		 */
		public String formatSize(long size) {
			if(size <= 0) return "0";
			final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
			int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
			return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		}

		@Override
		public int getCount() {
			if (recordingPaths != null) {
				return recordingPaths.size();
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			RecordingViewHolder viewHolder = null;
			// Rows are recycled: a new view gets a holder stored in its tag, and a reused view
			// gets its holder back from the tag.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(R.layout.recording_item, null);
				viewHolder = new RecordingViewHolder(view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (RecordingViewHolder) view.getTag();
			}

			try{
				String path = recordingPaths.get(position);
				File recording = new File(path);
				// If the file is gone the texts are left unchanged, so a recycled row keeps the
				// previous row's size and duration.
				if (recording.exists()) {
					viewHolder.sizeText.setText(formatSize(recording.length()));
					viewHolder.durationText.setText(formatDuration(recording));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	static class RecordingViewHolder {
		public TextView sizeText;
		public TextView durationText;
		public TextView createdText;

		public RecordingViewHolder(View instance) {
			sizeText = (TextView)instance.findViewById(R.id.tvSize);
			durationText = (TextView)instance.findViewById(R.id.tvDuration);
			createdText = (TextView)instance.findViewById(R.id.tvCreateDate);
		}
	}

	/**
	 * Dismisses any open popup first so only one item menu exists at a time; the chosen position
	 * travels to VoiceGalleryMenuListener.
	 */
	static void showItemMenu(VoiceGalleryActivity activity, View anchor, final int position) {
		if (activity.popupMenu != null) {
			activity.popupMenu.dismiss();
		}

		activity.popupMenu = new PopupMenu(activity.context, anchor);
		MenuInflater inflater = activity.popupMenu.getMenuInflater();
		inflater.inflate(R.menu.popup_voice_gallery, activity.popupMenu.getMenu());

		activity.popupMenu.setOnMenuItemClickListener(
				new VoiceGalleryMenuListener(activity, position));

		activity.popupMenu.show();
	}

	/**
	 * Prepares playback of one file in the shared video view. The previous stream is stopped
	 * before the new URI is set. Playback only starts in onPrepared, which also shows the
	 * controller.
	 */
	protected void playRecording(String path) {
		this.mediaController.alwaysShow = true;
		this.mediaController.setMediaPlayer(this.videoView);
		this.videoView.stopPlayback();
		this.videoView.setVideoURI(Uri.parse(path));

		this.videoView.setMediaController(this.mediaController);

		this.videoView.setPlaybackCallback(new VoiceGalleryPlaybackCallback(this));

		this.videoView.setOnErrorListener(
				new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						setLoading(VoiceGalleryActivity.this, true);
						// Returning true marks the error as handled, so MediaPlayer does not also
						// call the completion listener.
						return true;
					}
				}
		);
		this.videoView.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaController.alwaysShow = false;
						mediaController.hide();

						setLoading(VoiceGalleryActivity.this, true);
						// On completion the controller is hidden and the add button is shown
						// again.
						fabAdd.setVisibility(View.VISIBLE);
					}
				}
		);
		this.videoView.setOnPreparedListener(
				new MediaPlayer.OnPreparedListener()  {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaController.show();
						videoView.start();

						setLoading(VoiceGalleryActivity.this, false);
						Log.d("mydiary", "onPrepared");

						playbackReady = true;
					}
				}
		);
	}

	/**
	 * Only asks for confirmation; VoiceDeleteConfirmListener removes the file later if the user
	 * accepts.
	 */
	static void confirmDelete(VoiceGalleryActivity activity, int position) {
		if (activity.popupMenu != null) {
			activity.popupMenu.dismiss();
		}

		String title = activity.context.getString(R.string.delete_voice_confirm);
		String desc = activity.context.getString(R.string.delete_voice_confirm_desc);
		String yes = activity.context.getString(R.string.ok);
		String no = activity.context.getString(R.string.cancel);

		VoiceDeleteConfirmListener positiveListener = new VoiceDeleteConfirmListener(activity, position);

		VoiceGalleryDismissClickListener negativeListener =
				new VoiceGalleryDismissClickListener(activity);

		DiaryUtils.showConfirmDialog(
				activity.context, title, desc, yes, no,
				positiveListener,
				negativeListener
		);
	}//confirmDelete

	/**
	 * Deletes the file and removes the first list entry whose path string is equal. When the file
	 * does not exist the method returns at once and leaves the list as it is, even if the list
	 * still holds that path.
	 */
	static void deleteRecording(VoiceGalleryActivity activity, String recordingPath){
		File file = new File(recordingPath);

		if (file.exists()) {
			file.delete();

			int position = -1;
			for (int i = 0; i != activity.recordingPaths.size(); i++) {
				String path = activity.recordingPaths.get(i);

				if (path.equals(recordingPath)) {
					position = i;
					break;
				}
			}

			if (position != -1) {
				activity.recordingPaths.remove(position);
			}

			// Refreshes after the in-place removal so the adapter count and the empty view match
			// the list.
			activity.adapter.notifyDataSetChanged();
			activity.updateEmptyView();
		} else {
			return;
		}
	}//deleteRecording

	/**
	 * Runs the same stop sequence that attachVoice runs before recording.
	 */
	static void stopPlayback(VoiceGalleryActivity activity) {
		activity.mediaController.alwaysShow = false;
		activity.mediaController.hide();
		if (activity.videoView != null) {
			activity.videoView.stopPlayback();
		}
	}

	static void setLoading(VoiceGalleryActivity activity, boolean loading) {

	}
}
