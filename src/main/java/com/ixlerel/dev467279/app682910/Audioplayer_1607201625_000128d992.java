/*
 * Shows a list of audio tracks in a RecyclerView with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback by sending command intents to a bound AudioService while an
 * AudioCacheService keeps per-track download state. The playlist is either built straight from
 * string-array resources or, when expandable, loaded or expanded by the playlist manager service,
 * whose local broadcasts reach PlaylistManagerReceiver and replace the playlist field. onStart
 * binds both services and registers three local receivers, and onStop undoes all of that.
 * AudioServiceReceiver updates the seek bar, time labels and title only while the service plays
 * this same playlist. Long-press menus set a track as a system sound after permission steps, share
 * it, show its info dialog, or manage its cached copy.
 */
package com.ixlerel.dev467279.app682910;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements the button click callback and the adapter's item-click and context-menu callbacks, so
 * refreshList can pass this activity to the adapter as all three listeners.
 */
public class Audioplayer_1607201625_000128d992 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {


	/**
	 * Preference key for the repeat mode name, stored in the named file returned by getPrefs;
	 * setRepeatMode writes it and readSavedRepeatMode reads it back.
	 */
	private final static String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Preference key under which the shuffle mode name is stored in the getPrefs file;
	 * setShuffleMode writes it and readSavedShuffleMode reads it.
	 */
	private final static String PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * Key in the activity's own preferences (getPreferences, not getPrefs) for the first fully
	 * visible row, written by saveListPosition and read by restoreListPosition.
	 */
	private final static String LIST_INDEX = "listIndex";

	/**
	 * Key for the playlist's player state name, written by saveListPosition next to the list
	 * index.
	 */
	private final static String PLAYER_STATE = "playerState";

	/**
	 * Key for the playlist's current index, written by saveListPosition next to the list index.
	 */
	private final static String CURRENT_TRACK = "currentTrack";

	private static boolean isFirstRun = true;

	/**
	 * One checker shared by every instance; isParentReachable asks it whether the parent screen
	 * can be reached.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * Cached title view; onStop and playTrackAt reset it to null, and refreshPlaybackUi treats
	 * null as a cue to rewrite the title from the service.
	 */
	private TextView trackTitleView;

	private Playlist playlist;

	private CacheSession playlistLoader;

	/**
	 * Track index from the AutoPlayTrack launch extra, -1 meaning none; refreshList or the audio
	 * connection callback uses it once both playlist and service exist, then resets it to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * In-process broadcast channel; all three receivers are registered on it in onStart and
	 * unregistered in onStop.
	 */
	private LocalBroadcastManager broadcastManager;

	private SeekBar seekbar;

	/**
	 * Refresh menu item, non-null only when needRefreshAction was true at menu creation;
	 * showProgressAction and hideProgressAction expand and collapse its action view.
	 */
	private MenuItem refreshMenuItem;

	private TextView currentTimeView;

	private TextView totalTimeView;

	/**
	 * Set when the audio service connects and cleared on disconnect or in onStop.
	 */
	private boolean serviceBound = false;

	/**
	 * Set when a bind is issued, before the connection arrives, so onStart does not bind a second
	 * time while the first is pending.
	 */
	private boolean bindRequested = false;

	/**
	 * Service reference taken from the binder; it can be null, so every use checks it, and
	 * onDestroy drops it.
	 */
	private AudioService audioService;

	private SetRingtoneReceiver ringtoneReceiver;

	private PlaylistManagerReceiver playlistReceiver;

	private boolean retainingConfig = false;

	/**
	 * Read from PodcastPreferences each time the activity starts.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Flipped on each blink tick so the current-time label alternates between visible and
	 * invisible.
	 */
	private boolean timerVisible = false;

	/**
	 * Decides in onCreateOptionsMenu whether the share item stays in the toolbar or is removed.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * This flag and the three below gate both adding the matching long-press entries and acting on
	 * them in onContextItemSelected.
	 */
	private boolean ringtoneAllowed = true;

	private boolean notificationAllowed = true;

	private boolean alarmAllowed = true;

	private boolean shareAllowed = true;

	/**
	 * Whether the playlist is built by the manager service (load, expand, save) instead of
	 * straight from resources; computed from the track type and file arrays and kept across
	 * recreation.
	 */
	private boolean playlistExpandable;

	/**
	 * When true, refreshList and the audio connection start track 0 if the service is stopped or
	 * paused on another playlist; onCreate clears it, and it is cleared again after use.
	 */
	private boolean pendingAutoRefresh;

	/**
	 * Whether the options menu keeps the refresh item; true for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Records a progress request made before refreshMenuItem existed, so onCreateOptionsMenu can
	 * show it once the item is found.
	 */
	private boolean progressWhenReady;

	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper and the
	 * dialog work in fetchTrackInfo runs on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Cache service from the binder, null until cacheConnection connects; cache menu actions fall
	 * back to start-service intents while it is null.
	 */
	private AudioCacheService audioCacheService;

	private boolean cacheBound;

	/**
	 * Receiver for playback broadcasts, non-null only between onStart and onStop.
	 */
	private AudioServiceReceiver audioServiceReceiver;

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1607201625_000128d992_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}


	/**
	 * Order matters: the controls stub is inflated before the buttons are looked up, the
	 * RecyclerView is set up before refreshList may attach an adapter, and saved dialog state is
	 * restored before the playlist source is chosen, because that state sets the load age.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1607201625_000128d992_activity_title);

		// With NO_ID as the inflated id, the inflated root keeps whatever id its own layout gives
		// it.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(View.NO_ID);
			View inflated = musicControls.inflate();
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			}
		}


		// The button fields may already hold views and are reused by updatePlayPauseButtons, so
		// they are looked up only when still null.
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);

		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) imageButton.setOnClickListener(this);

		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) imageButton.setOnClickListener(this);

		imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (imageButton != null) imageButton.setOnClickListener(this);

		imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (imageButton != null) imageButton.setOnClickListener(this);


		// No null check here, so the layout set in setContentView must contain the recycler view.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// -1 marks the accent color as not yet chosen; it is then taken from the theme.
		if (accentColor == -1) {
			accentColor = AppHelper.getThemeColor(this);
		}

		// These locals decide the age limit passed to loadPlaylistIfStale further down.
		boolean showingTrackInfo = false;
		boolean gettingTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = showingTrackInfo;

			// The key must match the one in onSaveInstanceState exactly, or the remembered failed
			// stream is lost on recreation.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			// A parcelled item here means an info fetch was in progress, so the progress dialog
			// comes back through the managed dialog path.
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				gettingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// setTrackTitle also stores the text in statusText, so the title shown before
			// recreation reappears.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// See if the app was started with the "auto play" parameter. If so, we should
		// do that after the playlist is loaded.
		Intent intent = getIntent();
		// The auto-play extra is read only on a fresh start; after recreation it is ignored, so
		// the same track is not started again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		pendingAutoRefresh = false;

		// While the manager is still loading, its broadcast will deliver the playlist, so only the
		// expandable flag and the progress indicator are set up in the else branch.
		if (!Audioplayer_1607201625_000128d992_PlaylistManager.isLoading(this)) {
			// Determine whether the playlist is expandable.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607201625_000128d992_track_types, R.array.Audioplayer_1607201625_000128d992_track_files);

			if (playlistExpandable) {
				// The list might have been expanded before, so try to load it from file.
				// The manager broadcasts whether the playlist was loaded.

				needRefreshAction = true;

				// Example: with the info dialog showing or being fetched, the age limit is 0 ms;
				// otherwise 86400000 ms, which is 24 hours. The value is sent to the manager as
				// its max-age extra.
				loadPlaylistIfStale(showingTrackInfo || gettingTrackInfo ? 0L : 86400000L);
			} else {
				// It won't be expandable, so just build it from resources and then refresh the list.

				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

				// The same id string is given to the empty playlist built in expandPlaylist.
				builder.id = "Audioplayer_1607201625_000128d992/playlist_12";

				Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1607201625_000128d992_track_files, R.array.Audioplayer_1607201625_000128d992_track_titles, R.array.Audioplayer_1607201625_000128d992_track_descriptions, R.array.Audioplayer_1607201625_000128d992_track_types);

				// The built list carries the saved shuffle and repeat modes and this class name as
				// owner.
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				resourceBuilder.ownerClassName = getClass().getName();

				playlist = resourceBuilder.build();

				// Attaches or updates the adapter and may start the auto-play track if the service
				// is already bound.
				refreshList();
			}
		} else {
			// Without a saved instance state, determine whether the playlist is expandable.
			// (If there was a saved instance state, it tells us.)

			if (savedInstanceState == null) {
				// Chained assignment: the refresh action is kept exactly when the list is
				// expandable.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607201625_000128d992_track_types, R.array.Audioplayer_1607201625_000128d992_track_files);
			}

			// If expansion is still running, the progress indicator resumes; without a menu yet,
			// showProgressAction only sets progressWhenReady.
			if (Audioplayer_1607201625_000128d992_PlaylistManager.isExpanding(this)) {
				// If it hasn't finished expanding yet, start the progress sequence.
				showProgressAction();
			}
		}

		// Hardware volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Remember the current screen rotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 tells applyToolbarTheme to derive the icon colors from the toolbar theme instead of
		// taking a given color.
		applyToolbarTheme(-1);
	}


	@Override
	public void onDelayedAdLoad() {

		super.onDelayedAdLoad();

		// Repeats the ad load into the same content layout used in onCreate.
		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}


	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static checker with the "material" argument.
		return parentChecker.isReachable(this, "material");
	}


	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}


	@Override
	protected void setContentView() {

		setContentView(R.layout.audio_main);
	}

	/**
	 * The share item is pinned to the toolbar with an icon or removed; the refresh item is kept
	 * only when needRefreshAction is true, and any progress request recorded earlier is shown now
	 * that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		boolean res;

		// refreshMenuItem is captured or cleared here, which decides later whether
		// showProgressAction can act at once or must defer.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showProgressAction();
			}
			res = super.onCreateOptionsMenu(inflater, menu, false);
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
			res = super.onCreateOptionsMenu(inflater, menu, false);
		}

		return res;
	}

	/**
	 * Runs before the menu is shown, so the checked entries always follow the current modes even
	 * when they were changed from the indicator buttons.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				Playlist.ShuffleMode mode = getShuffleMode();
				// Any shuffle mode other than SEQUENTIAL checks the "on" entry.
				MenuItem modeItem = shuffleMenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null) modeItem.setChecked(true);
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				// OFF, and any mode not listed in the switch, leaves the "off" entry checked.
				int repeatId = R.id.repeat_mode_off;
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode) {
					case ALL_TRACKS: repeatId = R.id.repeat_mode_all; break;
					case ONE_TRACK: repeatId = R.id.repeat_mode_single; break;
				}
				MenuItem modeItem = repeatMenu.findItem(repeatId);
				if (modeItem != null) modeItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * Handled items return true; the shuffle cases leave handled false, so after the mode is
	 * applied the item is also passed to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {

			// Refresh saves the scroll position, then asks the manager to expand the playlist
			// again; the result arrives as a PLAYLIST_EXPANDED broadcast.
			case R.id.refresh: {

				// If it got refreshed before, it might have changed,
				// so save the position now before re-expanding it.

				saveListPosition();

				expandPlaylist();

				getAnalyticsEventName();
				getActivityTitleForAnalytics();

				handled = true;
				break;
			}

			case R.id.share: {
				String extraText = "";

				// With a track in the service, the text combines its now-playing text with the
				// current item's URL; example: now-playing "Song A" and URL "u" give the
				// listening_to string for "Song A" followed by " u".
				if (audioService != null && audioService.hasTrack()) {
					String trackTitle = audioService.getNowPlayingText();
					// Empty now-playing text and the no_track placeholder are skipped so the share
					// text never quotes the placeholder.
					if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
						extraText = getString(R.string.listening_to, trackTitle);
					}

					AudioItem item2 = audioService.getCurrentItem();
					if (item2 != null && item2.hasUrl()) {
						if (extraText.length() > 0) extraText += " ";
						extraText += item2.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem item2 = playlist.getCurrentItem();
					extraText = buildListeningText(item2);
				}

				// With nothing collected, the text falls back to the app name.
				if (extraText.length() == 0) {
					extraText = getString(R.string.listening_to, AppHelper.getAppName(this, accentColor));
				}

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, extraText);
				startActivity(sharingIntent);

				handled = true;

				break;
			}

			case R.id.repeat_mode_off: {

				// Without a playlist the repeat items are not handled here and fall through to the
				// base class.
				if (playlist != null) {

					setRepeatMode(Playlist.RepeatMode.OFF, null);

					handled = true;
				}

				break;
			}

			case R.id.repeat_mode_all: {

				if (playlist != null) {

					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);

					handled = true;
				}

				break;
			}

			case R.id.repeat_mode_single: {

				if (playlist != null) {

					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);

					handled = true;
				}

				break;
			}

			case R.id.stop: {

				if (audioService != null) {
					// Playback commands travel as start-service intents carrying the service's own
					// action string, not as direct method calls.
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

				handled = true;
				break;
			}

			case R.id.goto_current_track: {

				// This item only shows a toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;
				break;
			}

			case R.id.shuffle_mode_off: {

				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);

				break;
			}

			case R.id.shuffle_mode_on: {

				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);

				break;
			}
		}

		if (handled) {
			return true;
		}


		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Intent intent;
		boolean refresh;
		int soundRequest;

		// The item id carries the playlist position, since onCreateItemContextMenu adds each entry
		// with the position as its id; the group id selects the action.
		int actionId = item.getItemId();

		// An id of -1 cannot be a playlist position, so the item goes straight to the base class.
		if (actionId == -1) {
			return super.onContextItemSelected(item);
		}

		int groupId = item.getGroupId();
		switch (groupId) {
			// Groups 1 to 3 share one flow: the value 1, 2 or 3 doubles as the permission request
			// code and later maps to ringtone, notification or alarm type. Write-settings access
			// is checked first, then storage permission.
			case 1: {

				// Set as ringtone

				if (ringtoneAllowed) {
					soundRequest = 1;
					if (canWriteSettings()) {
						setSoundWithPermission(soundRequest, actionId);
					}
					else {
						requestSettingsPermission(soundRequest, actionId);
					}
				}

				return true;
			}
			case 2: {

				// Set as notification sound

				if (notificationAllowed) {
					soundRequest = 2;
					if (canWriteSettings()) {
						setSoundWithPermission(soundRequest, actionId);
					}
					else {
						requestSettingsPermission(soundRequest, actionId);
					}
				}

				return true;
			}
			case 3: {

				// Set as alarm sound

				if (alarmAllowed) {
					soundRequest = 3;
					if (canWriteSettings()) {
						setSoundWithPermission(soundRequest, actionId);
					}
					else {
						requestSettingsPermission(soundRequest, actionId);
					}
				}

				return true;
			}
			case 4: {

				// Share

				if (shareAllowed) {
					// The share text is built from the long-pressed item, not from the track that
					// is playing.
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(actionId);
						if (item2 != null) {

							String extraText = buildListeningText(item2);

							if (extraText.length() == 0) {
								extraText = getString(R.string.listening_to, AppHelper.getAppName(this, accentColor));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, extraText);

							startActivity(intent);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}

				return true;
			}
			case 6: {

				// Get Track Info

				if (playlist != null) {
					AudioItem item2 = playlist.getItem(actionId);
					if (item2 != null) {
						pendingTrackInfoItem = item2;
						showDialog(3);
					}
				}

				return true;
			}
		}


		switch (item.getGroupId()) {
			// Groups 11 to 19 are the cache and playback actions, checked in this second switch
			// only after the first switch found no match.
			case 11: {

				// Download, then play

				if (playlist != null) {
					AudioItem item2 = playlist.getItem(actionId);
					// Only downloadable items that are not live streams can be downloaded and then
					// played.
					if (item2 != null && item2.isDownloadable() && !item2.type.isLiveStream()) {
						// The PLAY intent is wrapped in a PendingIntent and handed to the cache
						// service to send once the download finishes. PendingIntent matching
						// ignores extras, so every call takes fresh request codes from
						// RequestCodes.next. With a repeated code and flags 0, an earlier
						// TRACK_INDEX would come back.
						int requestCode = RequestCodes.next();

						Playlist playlist2 = playlist;
						String playlistTitle = item2.title;

						// The PLAY intent holds the track index, player type 0, playlist id,
						// manager prefix and title, so the service can find and start the track
						// once the cache service sends it after the download.
						Intent actionIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY", null, this, AudioService.class);
						actionIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", actionId);
						actionIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);

						if (playlist2 != null) {
							actionIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID", playlist2.id);
						}

						actionIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1607201625_000128d992_PlaylistManager.getPrefix());

						if (playlistTitle != null && !playlistTitle.isEmpty()) {
							actionIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", playlistTitle);
						}

						// A second PendingIntent wraps the manager's load intent for the saved
						// playlist file, with its own request code, and rides inside the PLAY
						// intent.
						Intent loadIntent = Audioplayer_1607201625_000128d992_PlaylistManager.createLoadIntent(this, "Audioplayer_1607201625_000128d992_playlist.json");
						PendingIntent pendingLoadIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
						actionIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);

						PendingIntent pendingActionIntent = PendingIntent.getService(this, requestCode, actionIntent, 0);

						if (pendingActionIntent != null) {
							// When bound, the cache service is called directly; otherwise it is
							// started with a DOWNLOAD intent carrying the URI, autoplay true and
							// the pending PLAY intent.
							if (audioCacheService != null) {
								audioCacheService.download(item2.uri, false, true, pendingActionIntent);
							} else {
								intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item2.uri);
								intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
								intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT", pendingActionIntent);
								startService(intent);
							}

							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}

				return true;
			}
			case 12: {

				// Cache Only

				if (playlist != null) {
					AudioItem item2 = playlist.getItem(actionId);
					// Cache Only queues the same kinds of items as group 11 but starts nothing
					// when the download ends, so autoplay is false here.
					if (item2 != null && item2.isDownloadable() && !item2.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.queueDownload(item2.uri);
						} else {
							intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item2.uri);
							intent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}

				return true;
			}
			case 13: {

				// Stop Caching

				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(actionId);

					if (item2 != null) {
						audioCacheService.cancelDownload(item2.uri);
					}
				}

				return true;
			}
			case 19: {

				// Delete from Cache

				if (playlist != null) {
					AudioItem item2 = playlist.getItem(actionId);
					if (item2 != null) {
						// Deletion works bound or unbound: the DELETE intent carries the URI when
						// the service is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(item2.uri);
						} else {
							intent = new Intent("com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", item2.uri);
							startService(intent);
						}
					}
				}

				return true;
			}
			// Both groups simply play the long-pressed position.
			case 14:
			case 15: {

				playTrackAt(actionId);

				getAnalyticsEventName();
				getActivityTitleForAnalytics();

				return true;
			}
			case 16: {

				// Pause acts only when the service plays this playlist and the position is its
				// current track; otherwise the item is consumed with no effect.
				if (audioService != null && playlist != null) {
					refresh = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actionId);
					if (refresh) {
						audioService.retryCount = 0;
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}

				return true;
			}
			case 17: {

				if (audioService != null && playlist != null) {
					refresh = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actionId);
					if (refresh) {
						audioService.retryCount = 0;
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}

				return true;
			}
			case 18: {

				// Restart: for the current track the service seeks to 0 and the stored cache
				// position is reset; for any other track only the stored position is reset. In
				// both cases the rows are redrawn.
				if (audioService != null && playlist != null) {
					refresh = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actionId);
					if (refresh) {
						audioService.retryCount = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(actionId), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(actionId), 0);
						refresh = true;
					}

					if (refresh) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				return true;
			}

		}


		return super.onContextItemSelected(item);
	}


	/**
	 * Codes 1 to 3 come from setSoundWithPermission; a grant continues with the stored position.
	 * The pending fields are cleared afterwards for every code, granted or not.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The second argument selects the system sound type; the first is the playlist
					// position kept in pendingRingtoneType.
					setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}

			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}

			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
				}
				break;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}


		permissionRequestCode = -1;
		pendingRingtoneType = -1;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 50 is the request code requestSettingsPermission uses for the write-settings screen; on
		// return the storage step resumes with the stored request and position only if the stored
		// state is still set.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (permissionRequestCode != -1 && pendingRingtoneType != -1) {
					setSoundWithPermission(permissionRequestCode, pendingRingtoneType);
				}
			} else {
				permissionRequestCode = -1;
				pendingRingtoneType = -1;
			}
		}


		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Left empty, so the base class implementation of this callback is not called.
	 */
	@Override
	protected void onUserLeaveHint() {
		// ignore this


	}

	/**
	 * Binds both services once, registers the three receivers if absent, then redraws the playback
	 * controls from whatever service reference is held.
	 */
	@Override
	public void onStart() {

		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// The two binds are issued together under one flag; onStop unbinds both.
		if (!serviceBound && !bindRequested) {

			bindRequested = true;

			// The bind intent uses the START action with player type 0.
			Intent intent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);

			bindService(intent, audioConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		}

		// Each receiver is created only while its field is null; onStop unregisters and nulls it,
		// so the next onStart registers a fresh one.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// If audioService is still null, isPlayingThisPlaylist is false and the controls show the
		// idle state until the connection callback redraws them.
		refreshPlaybackUi();

	}


	@Override
	protected void onRestart() {

		super.onRestart();

		// Only expandable lists depend on the manager's stored state, so only they are rechecked
		// when the activity returns.
		if (playlistExpandable) {

			AdManager.refresh();

			PlaylistStatus status = Audioplayer_1607201625_000128d992_PlaylistManager.readStatus(this);

			// EXPANDED re-runs the expansion; SAVED reloads the saved file when it is older than
			// 24 hours (86400000 ms).
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(86400000L);
			}

		}

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();

		// Saves the scroll position and the playlist's state and index whenever the activity
		// leaves the foreground.
		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * Writes the dialog strings, the in-flight item, the status text and the menu flags that
	 * onCreate reads back; each key must match its read in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it shows; otherwise the key is
		// not written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);


		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

	}


	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		// Marks the instance as being kept for a configuration change; onPause sets it back to
		// false.
		retainingConfig = true;

		return super.onRetainCustomNonConfigurationInstance();
	}


	@Override
	public void onStop() {

		super.onStop();

		// The list is written to file only when the manager is not busy.
		if (playlistExpandable && !Audioplayer_1607201625_000128d992_PlaylistManager.isBusy(this)) {
			savePlaylist();
		}

		// Cancelling stops the cache sync loop, which checks isCancelled on each track.
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Clearing both flags after unbinding lets the next onStart bind again.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are dropped so later calls look them up again.
		trackTitleView = null;
		seekbar = null;

		// Collapses the progress item and clears any deferred progress request.
		hideProgressAction();
	}


	@Override
	public void onDestroy() {

		// Cancels an info fetch still running, so its listener does not post dialogs after the
		// activity is destroyed.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;


		audioService = null;

		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(int position) {

		// Negative positions are ignored.
		if (position < 0) {
			return;
		}

		playTrackAt(position);

		getAnalyticsEventName();
		getActivityTitleForAnalytics();

	}

	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		// Each entry is added with the position as its item id, so onContextItemSelected can look
		// up the track; the group ids 1, 2, 3, 4 and 6 match the cases there.
		if (playlist != null && playlist.isValidIndex(position)) {
			final int ringtone_group = 1;
			final int notification_group = 2;
			final int alarm_group = 3;
			final int share_group = 4;
			final int track_info_group = 6;

			AudioItem item = playlist.getItem(position);

			// The track info entry needs an item, so a null item gets only the generic header.
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(track_info_group, position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, checked through isTelephonyAvailable.
			if (ringtoneAllowed && isTelephonyAvailable()) {
				menu.add(ringtone_group, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(notification_group, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(alarm_group, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(share_group, position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	// Get and prepare information about the current track to share.

	private String buildListeningText(AudioItem item) {
		// Example: title "T", artist "A", no album, year "Y" gives "T (A, Y)", then " u" is added
		// when the item has URL "u". With no title the URI alone is used, and a null item yields
		// an empty string. The result is always wrapped in the listening_to string.
		String trackExtra = "";
		if (item != null) {
			if (item.title != null && item.title.length() > 0) {
				trackExtra = item.title;

				boolean have_artist = item.artist != null && item.artist.length() > 0,
						have_album = item.album != null && item.album.length() > 0,
						have_year = item.year != null && item.year.length() > 0;

				// Only the parts present are joined with ", ", so no empty slots or stray commas
				// appear inside the parentheses.
				if (have_artist || have_album || have_year) {
					trackExtra += " (";
					if (have_artist) {
						trackExtra += item.artist;
						if (have_album) {
							trackExtra += ", " + item.album;
							if (have_year) {
								trackExtra += ", " + item.year;
							}
						}
						else if (have_year) {
							trackExtra += ", " + item.year;
						}
					} else if (have_album) {
						trackExtra += item.album;
						if (have_year) {
							trackExtra += ", " + item.year;
						}
					} else if (have_year) {
						trackExtra += item.year;
					}
					trackExtra += ")";
				}

				if (item.hasUrl()) {
					if (trackExtra.length() > 0) {
						trackExtra += " ";
					}
					trackExtra += item.uri;
				}
			} else if (item.uri != null && item.uri.length() > 0) {
				trackExtra = item.uri;
			}
		}

		return getString(R.string.listening_to, trackExtra);
	}

	/**
	 * Stores the request and position in fields so they survive the asynchronous permission flow.
	 * Without storage permission it shows a rationale dialog or requests it at once; with
	 * permission it sets the sound now and clears the pending state.
	 */
	private void setSoundWithPermission(int requestCode, int position) {
		permissionRequestCode = requestCode;
		pendingRingtoneType = position;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -2 and -1 are the dialog's negative and positive button values; OK
						// requests storage permission with the stored code, and any other button
						// clears the pending state.
						switch (which) {
							case -2: { // Cancel
								permissionRequestCode = -1;
								pendingRingtoneType = -1;
								break;
							}
							case -1: { // OK
								ActivityCompat.requestPermissions(Audioplayer_1607201625_000128d992.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
							}

							default: {
								permissionRequestCode = -1;
								pendingRingtoneType = -1;
								break;
							}
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionRequestCode = -1;
						pendingRingtoneType = -1;
					}
				};
				showConfirmDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
			} else {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			}
		} else {
			// 1, 2 and 3 map to ringtone, notification and alarm, the same mapping used in
			// onRequestPermissionsResult.
			switch (permissionRequestCode) {
				case 1:
					setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
					break;
			}
			permissionRequestCode = -1;
			pendingRingtoneType = -1;
		}
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		// The one listener serves both buttons and tells them apart by its which argument.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	private void loadPlaylistIfStale(long maxAgeMillis) {
		// The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the
		// receiver turns NOT_LOADED into an expansion.
		Intent playlistIntent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.action.LOAD", null, this, Audioplayer_1607201625_000128d992_PlaylistManager.class);
		playlistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607201625_000128d992_playlist.json");
		playlistIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistIntent);
	}


	/**
	 * URI of the last stream whose metadata query gave no result; volatile because a task listener
	 * writes it, and saved across recreation.
	 */
	volatile String lastBadHtml;

	/**
	 * Clears the task state, then on the UI thread swaps progress dialog 3 for info dialog 2
	 * filled from the item and metadata. Without metadata the title is the item title and the
	 * stream section is empty, which hides it.
	 */
	private void fetchTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (handler != null) handler.post(new Runnable() {
			@Override
			public void run() {
				removeDialog(3);

				// The empty instance is compared by reference, so only the shared
				// StreamMetadata.empty() object counts as "no metadata".
				if (metadata == null || metadata == StreamMetadata.empty()) {
					trackInfoTitle = item.title;
					trackInfoShoutcast = "";
				} else {
					String nl = System.getProperty("line.separator");
					// Example: item title "Radio" and song title "Tune" give "Radio", two line
					// separators, then "Tune"; an empty song title leaves just "Radio".
					trackInfoTitle = metadata.getSongTitle().length() > 0 ?
							item.title + nl + nl + metadata.getSongTitle() :
							item.title;

					// A non-zero status counts as online; the listener counts, peak, maximum and
					// bitrate follow on separate lines.
					trackInfoShoutcast =
							getString(metadata.status != 0 ?
									R.string.metadata_status_online :
									R.string.metadata_status_offline) + nl +
									getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + nl +
									getString(R.string.metadata_peak_listeners, metadata.peakListeners) + nl +
									getString(R.string.metadata_max_listeners, metadata.maxListeners) + nl +
									getString(R.string.metadata_bitrate, metadata.bitrate);
				}
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;

				// A fresh dialog starts at the top rather than at a scroll offset left from an
				// earlier track.
				trackInfoScrollY = 0;
				showingTrackInfo = true;
				showDialog(2);


				differsFromLastBad(item.uri);
			}
		});
	}

	private boolean differsFromLastBad(String uri) {
		// A null URI gives false, so streams without a URI are never queried.
		return uri != null && !uri.equals(lastBadHtml);
	}


	/**
	 * Applies the mode to this activity's list, shuffling it for SHUFFLE, and to the service's
	 * list, then updates the indicator, stores the mode and shows the optional message.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist serviceList;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		} else {
			serviceList = null;
		}

		if (serviceList != null) {
			serviceList.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				boolean playlistChanged = true;
				if (playlist != null) {
					// The service's list is shuffled only when hasSameOrder reports no shared
					// order with ours, so one shared order is not shuffled twice.
					playlistChanged = !serviceList.hasSameOrder(playlist);
				}

				if (playlistChanged) {
					serviceList.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// commit writes synchronously, so a getShuffleMode call right after reads the new
				// value.
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * SHUFFLE keeps the current drawable and tints it with the primary color; every other mode
	 * resets the shuffle icon with the secondary tint.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		ImageButton shuffleIndicatorImage = (ImageButton) findViewById(R.id.indicator_shuffle);

		if (shuffleIndicatorImage != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicatorImage.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
					break;

				case SHUFFLE:
					shuffleIndicatorImage.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					shuffleIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicatorImage.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * The service gets the mode first, then this activity's list, then the indicator and stored
	 * preference.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * ONE_TRACK switches to the repeat-one icon; OFF and ALL_TRACKS use the plain repeat icon, dim
	 * for OFF and primary-tinted for ALL_TRACKS.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		ImageView repeatIndicatorImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicatorImage != null) {
			switch (mode) {
				case OFF:
					repeatIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicatorImage.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
					break;

				case ONE_TRACK:
					repeatIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIndicatorImage.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
					break;

				case ALL_TRACKS:
					repeatIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicatorImage.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					// The later setColorFilter call replaces the earlier one, so the tint shown is
					// primaryIconColor.
					repeatIndicatorImage.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					repeatIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicatorImage.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}


	/**
	 * Root of the inflated info dialog layout, created with dialog 2 and read when the dialog is
	 * prepared and when its scroll offset is saved.
	 */
	private View trackInfoView;

	/**
	 * True while the info dialog is open; its OK button and cancel clear it, and it is saved
	 * across recreation.
	 */
	boolean showingTrackInfo;

	/**
	 * Scroll offset of the info dialog, restored by a posted scrollTo after the text is set.
	 */
	int trackInfoScrollY;

	/**
	 * The info dialog strings below are shown section by section; a null or empty string hides its
	 * heading, divider and text.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Last text passed to setTrackTitle; comparisons with the no_track placeholder decide whether
	 * later updates overwrite it.
	 */
	private String statusText;

	/**
	 * Item whose info is wanted; non-null means a fetch is pending or running, and it is parcelled
	 * on save.
	 */
	AudioItem pendingTrackInfoItem;

	/**
	 * Running info fetch, cancelled by the progress dialog's cancel or in onDestroy.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * One reused toast, so each new message replaces the visible one instead of queueing behind
	 * it.
	 */
	private Toast toast = null;

	/**
	 * Background pass that brings cache records in line with files on disk and with the service's
	 * playback; host must be set before execute, and the Boolean result says whether any record
	 * changed.
	 */
	final class CacheSyncTask extends AsyncTask {

		Audioplayer_1607201625_000128d992 host;

		@Override
		protected Object doInBackground(Object[] params) {

			boolean changed = false;
			// The host fields are read once into locals, so the whole pass works with one pair of
			// references.
			final Playlist playlist = host.playlist;
			final AudioService audioService = host.audioService;

			if (playlist != null && host.audioCacheService != null) {
				// Cache and auto-download settings are read once per pass, not per track.
				final boolean use_cache = CacheSettings.isCacheEnabled();
				final boolean use_queue = CacheSettings.isAutoDownloadEnabled();

				if (audioService != null) {
					boolean playingList = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem current_item;

					// When the service plays another playlist, an empty item stands in as current
					// so no track matches.
					if (playingList) {
						current_item = audioService.getCurrentItem();
					} else {
						current_item = AudioItem.empty();
					}

					int total = playlist.size();

					AudioItem item;
					CacheItem cache_item;
					String from_uri;
					boolean is_current = false;

					for (int track_id = 0; track_id < total && !isCancelled(); ++track_id) {
						item = playlist.getItem(track_id);
						if (item == null) continue;

						from_uri = item.uri;
						is_current = item.isSameAs(current_item);

						if (host.audioCacheService.contains(from_uri)) {
							cache_item = host.audioCacheService.getItem(from_uri);
							if (cache_item.cached) {
								// clear the cached flag if the cached file can't be used
								if (!use_cache || !(host.audioCacheService != null) || !(cache_item.fileName != null) || !(cache_item.fileName.length() > 0) || !new File(host.audioCacheService.getCachedFilePath(cache_item.fileName)).exists()) {
									host.audioCacheService.setStatus(from_uri, false);
									changed = true;
								}
							} else if (cache_item.state == CacheItem.CacheState.DOWNLOADED) {
								if (use_cache && host.audioCacheService != null && cache_item.fileName != null && cache_item.fileName.length() > 0 && new File(host.audioCacheService.getCachedFilePath(cache_item.fileName)).exists()) {
									host.audioCacheService.setStatus(from_uri, true);
								} else {
									host.audioCacheService.setStatus(from_uri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}

							CacheItem.CacheState state = cache_item.state;
							if (use_queue && state == CacheItem.CacheState.QUEUED) {
								// queue items that are waiting for download again
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									host.audioCacheService.queueDownload(item.uri);
								}
							} else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
								// mark as stopped if this item is no longer the one being played
								if (!playingList || !is_current) {
									host.audioCacheService.setStatus(from_uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// The current track's record follows the live player: STREAMING or PLAYING
						// while playing, PAUSED while paused; other states leave it unchanged.
						if (playingList && is_current) {
							if (audioService.isPlaying()) {
								if (audioService.isStreaming()) {
									host.audioCacheService.setStatus(from_uri, CacheItem.CacheState.STREAMING);
								} else {
									host.audioCacheService.setStatus(from_uri, CacheItem.CacheState.PLAYING);
								}
								changed = true;
							} else if (audioService.isPaused()) {
								host.audioCacheService.setStatus(from_uri, CacheItem.CacheState.PAUSED);
								changed = true;
							}
						}
					}
				} else {
					// Without a service only the cached and DOWNLOADED records are reconciled; the
					// continue statements skip records that need no update, so changed stays false
					// for them.
					int total = playlist.size();

					AudioItem item;
					CacheItem cache_item;
					String from_uri;

					for (int track_id = 0; track_id < total && !isCancelled(); ++track_id) {
						item = playlist.getItem(track_id);
						if (item == null) continue;

						from_uri = item.uri;

						if (host.audioCacheService.contains(from_uri)) {

							cache_item = host.audioCacheService.getItem(from_uri);

							if (cache_item.cached) {
								if (use_cache && host.audioCacheService != null && cache_item.fileName != null && cache_item.fileName.length() > 0 && new File(host.audioCacheService.getCachedFilePath(cache_item.fileName)).exists()) {
									continue;
								} else {
									host.audioCacheService.setStatus(from_uri, false);
								}
							} else if (cache_item.state == CacheItem.CacheState.DOWNLOADED) {
								if (use_cache && host.audioCacheService != null && cache_item.fileName != null && cache_item.fileName.length() > 0 && new File(host.audioCacheService.getCachedFilePath(cache_item.fileName)).exists()) {
									host.audioCacheService.setStatus(from_uri, true);
								} else {
									host.audioCacheService.setStatus(from_uri, CacheItem.CacheState.NONE);
								}
							} else {
								continue;
							}

							changed = true;

						}
					}

				}

			} else if (host.playlist != null) {
				AudioCacheService cacheService = host.audioCacheService;

			}

			return changed;
		}


		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// Rows are redrawn only when the task was not cancelled, a record changed and the host
			// still has its recycler view.
			if (!isCancelled() && (Boolean) result && host.recyclerView != null) {
				RecyclerView.Adapter adapter = host.recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	}





	/**
	 * Dialog 2 is the track info dialog, whose OK and cancel both clear showingTrackInfo; dialog 3
	 * is an indeterminate progress dialog shown while info is fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
			case 2: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true)
					   .setView(trackInfoView)
					   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						   @Override
						   public void onClick(DialogInterface dialog, int which) {
							   showingTrackInfo = false;
						   }
					   })
					   .setOnCancelListener(new DialogInterface.OnCancelListener() {
						   @Override
						   public void onCancel(DialogInterface dialog) {
							   showingTrackInfo = false;
						   }
					   })
					   .create();
				break;
			}
			case 3: {
				ProgressDialog tempDialog;
				dialog = tempDialog = new ProgressDialog(this);
				tempDialog.setMessage(getString(R.string.getting_track_info));
				tempDialog.setIndeterminate(true);
				// Cancelling stops the task and removes dialog 3, so the next showDialog(3) builds
				// a new one and onPrepareDialog starts a new fetch.
				tempDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;

							pendingTrackInfoItem = null;

							removeDialog(3);
						}
					}
				});
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}


	/**
	 * Called before each showing: for 2 it fills the sections from the stored strings, for 3 it
	 * starts the fetch matching the pending item's kind.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case 2: {
				// Nothing is filled unless the dialog is meant to be showing and its view exists.
				if (!showingTrackInfo || trackInfoView == null) break;

				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					// A null or empty title shows the track_has_no_title text instead.
					title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
									   trackInfoTitle :
									   getString(R.string.track_has_no_title));
				}

				View artist_heading = trackInfoView.findViewById(R.id.artist_heading);
				View artist_line = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artist_heading != null) artist_heading.setVisibility(View.VISIBLE);
					if (artist_line != null) artist_line.setVisibility(View.VISIBLE);
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artist_heading != null) artist_heading.setVisibility(View.GONE);
					if (artist_line != null) artist_line.setVisibility(View.GONE);
					if (artist != null) artist.setVisibility(View.GONE);
				}

				View album_heading = trackInfoView.findViewById(R.id.album_heading);
				View album_line = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (album_heading != null) album_heading.setVisibility(View.VISIBLE);
					if (album_line != null) album_line.setVisibility(View.VISIBLE);
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (album_heading != null) album_heading.setVisibility(View.GONE);
					if (album_line != null) album_line.setVisibility(View.GONE);
					if (album != null) album.setVisibility(View.GONE);
				}

				View year_heading = trackInfoView.findViewById(R.id.year_heading);
				View year_line = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (year_heading != null) year_heading.setVisibility(View.VISIBLE);
					if (year_line != null) year_line.setVisibility(View.VISIBLE);
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (year_heading != null) year_heading.setVisibility(View.GONE);
					if (year_line != null) year_line.setVisibility(View.GONE);
					if (year != null) year.setVisibility(View.GONE);
				}

				View shoutcast_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcast_heading != null) shoutcast_heading.setVisibility(View.VISIBLE);
					if (shoutcast_line != null) shoutcast_line.setVisibility(View.VISIBLE);
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcast_heading != null) shoutcast_heading.setVisibility(View.GONE);
					if (shoutcast_line != null) shoutcast_line.setVisibility(View.GONE);
					if (shoutcast != null) shoutcast.setVisibility(View.GONE);
				}

				View description_heading = trackInfoView.findViewById(R.id.description_heading);
				View description_line = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (description_heading != null) description_heading.setVisibility(View.VISIBLE);
					if (description_line != null) description_line.setVisibility(View.VISIBLE);
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the new text is laid out; an
						// immediate scrollTo could be limited by the old content height.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (description_heading != null) description_heading.setVisibility(View.GONE);
					if (description_line != null) description_line.setVisibility(View.GONE);
					if (description != null) description.setVisibility(View.GONE);
				}

				break;
			}
			case 3: {
				final AudioItem item = pendingTrackInfoItem;
				if (item != null) {
					// Live streams use StreamInfoTask unless their URI equals lastBadHtml; assets
					// use AssetInfoTask; any other item uses UrlInfoTask.
					if (item.type.isLiveStream()) {
						if (differsFromLastBad(item.uri)) {
							pendingTrackInfoItem = item;

							StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.LoadListener() {
								@Override
								public void onLoaded(StreamMetadata result) {
									// A null result fails the instanceof test, so a null answer
									// marks the stream as bad.
									if (result instanceof StreamMetadata) {
										fetchTrackInfo(item, (StreamMetadata) result);
									} else {
										// Remember the stream so it isn't queried again.
										lastBadHtml = item.uri;
										fetchTrackInfo(item, StreamMetadata.empty());
									}
								}
							});
							trackInfoTask = streamTask;
							streamTask.execute(new String[] {item.uri});
						} else {
							// This stream failed before, so show the basic info only.
							fetchTrackInfo(item, StreamMetadata.empty());
						}
					} else {
						pendingTrackInfoItem = item;

						final StreamInfoTask.LoadListener processor = new StreamInfoTask.LoadListener() {
							@Override
							public void onLoaded(StreamMetadata result) {
								// A null or non-metadata result is replaced by the empty metadata,
								// so the dialog still opens with the item's own details.
								fetchTrackInfo(item, result instanceof StreamMetadata ? (StreamMetadata) result : StreamMetadata.empty());
							}
						};

						if (item.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(processor);
							trackInfoTask = assetTask;

							try {
								String fileName = item.uri;
								String dir = playlist != null ? playlist.folder : null;

								// Example: folder "audio" and URI "a.mp3" open the asset
								// "audio/a.mp3"; a null or empty folder leaves the URI as the
								// path.
								if (dir != null && !"".equals(dir)) {
									fileName = dir + '/' + fileName;
								}

								AssetFileDescriptor fd = getAssets().openFd(fileName);
								assetTask.execute(new AssetFileDescriptor[] {fd});
							}
							catch (IOException e) {
								e.printStackTrace();

								// On an open failure the fetch state is cleared and basic info is
								// shown through a posted fetchTrackInfo with empty metadata.
								trackInfoTask = null;
								pendingTrackInfoItem = null;

								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											fetchTrackInfo(item, StreamMetadata.empty());
										}
									});
								}
							}
						} else {
							UrlInfoTask urlTask = new UrlInfoTask(processor);
							trackInfoTask = urlTask;
							urlTask.execute(new String[] {item.uri});
						}
					}
				} else {
					// With no pending item there is nothing to fetch, so the progress dialog is
					// removed on the next main-loop turn.
					if (handler != null) handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(3);
						}
					});
				}
				break;
			}
		}
	}



	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * LOADED and EXPANDED adopt the manager's current playlist, reapply the saved modes, hand it
	 * to the service and refresh the list; LOADED also saves it and redraws playback, and
	 * NOT_LOADED starts an expansion.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean playingPlaylist = false;

				// Computed before the playlist field is replaced, so it compares the service's
				// list with the old list; a service without a list also counts.
				if (audioService != null) {
					Playlist serviceList = audioService.getPlaylist();
					if (serviceList == null || serviceList.isSamePlaylist(playlist)) {
						playingPlaylist = true;
					}
				}

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loadedList = Audioplayer_1607201625_000128d992_PlaylistManager.getCurrentPlaylist();
				if (loadedList != null) {
					playlist = loadedList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// syncServicePlaylist may move the new list's index to the service's current
					// track before the adapter gets the list.
					syncServicePlaylist(playlist);

					refreshList();

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					savePlaylist();

					if (playingPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}

					refreshPlaybackUi();

					// A paused playback of this list restarts the blinking time label after the
					// reload.
					boolean isPaused = audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused;
					if (isPaused) {
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}
			} else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playingPlaylist = false;

				if (audioService != null) {
					Playlist serviceList = audioService.getPlaylist();
					if (serviceList == null || serviceList.isSamePlaylist(playlist)) {
						playingPlaylist = true;
					}
				}

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loadedList = Audioplayer_1607201625_000128d992_PlaylistManager.getCurrentPlaylist();
				if (loadedList != null) {
					playlist = loadedList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshList();

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (playingPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}

				// Expansion has ended, so the progress item is collapsed even when the manager had
				// no list to hand back.
				hideProgressAction();
			} else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
				PlaylistStatus status;
				if (statusString != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant.
					status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							hideProgressAction();
							break;
					}
				}
			}
		}

	}

	// Hands the loaded playlist to the service, keeping the service's current track where possible.
	private void syncServicePlaylist(Playlist loadedList) {
		// Example: the service's index 3 no longer points to its current item, and that item sits
		// at 5 in the loaded list, so index 5 is set; lookup tries the item itself, then its URI.
		if (audioService != null && loadedList != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// Playlist.prepare runs before the two lists are compared.
				Playlist.prepare();
				if (!serviceList.matches(playlist)) {
					if (!serviceList.isSamePlaylist(loadedList)) {
						// A list that belongs to a different playlist is not handed to the
						// service.
						return;
					}
					int track = serviceList.getCurrentIndex();
					if (track == -1 || !AudioItem.areSame(serviceList.getItem(track), audioService.getCurrentItem())) {
						track = -1;
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							track = loadedList.indexOf(item);
							if (track == -1) {
								track = loadedList.indexOfUri(item.uri);
							}
						}
					}

					if (loadedList.isValidIndex(track)) {
						loadedList.setCurrentIndex(track);
					}
				}

				// The loaded list takes the service's playback state, so list rows reflect what is
				// playing.
				loadedList.playerState = audioService.getState();
			}
			audioService.setPlaylist(loadedList);
			audioService.retryCount = 0;
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private void showToast(String message) {
		// Null and empty messages are ignored; one Toast is reused, only its text changes.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * With -1 the primary icon color comes from the toolbar theme's background; the secondary
	 * color is derived from that background and the primary. If the theme attribute resolves to 0,
	 * the earlier color values stay.
	 */
	private void applyToolbarTheme(int primaryColor) {

		if (primaryColor == -1) {
			int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				primaryIconColor = ThemeUtils.getPrimaryColor(ThemeUtils.getBackgroundColor(this, theme));
			}
		} else {
			primaryIconColor = primaryColor;
		}


		secondaryIconColor = primaryIconColor;

		// The theme is resolved again so the secondary color follows even a primary color passed
		// in from outside.
		int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (theme != 0) {
			secondaryIconColor = ThemeUtils.getSecondaryColor(ThemeUtils.getBackgroundColor(this, theme), primaryIconColor);
		}

		ImageView
				playButton = (ImageView) findViewById(R.id.play),
				pauseButton = (ImageView) findViewById(R.id.pause);

		if (playButton != null) {
			playButton.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
		}
		if (pauseButton != null) {
			pauseButton.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(primaryIconColor);
		}

		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(primaryIconColor);
		}

		ImageView
				previousButton = (ImageView) findViewById(R.id.prev),
				nextButton = (ImageView) findViewById(R.id.next);

		if (previousButton != null) {
			previousButton.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
		}
		if (nextButton != null) {
			nextButton.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView
				shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle),
				repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (shuffleIndicator != null) {
			shuffleIndicator.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
		}
		if (repeatIndicator != null) {
			repeatIndicator.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
		}

		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(primaryIconColor);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int bgColor, int textColor) {

		// -1 means no background color was found; the control strip keeps its color, yet the icons
		// are still re-tinted below.
		if (bgColor != -1) {
			toolbarColor = bgColor;

			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}

		applyToolbarTheme(textColor);
	}


	/**
	 * Checks storage, playlist and index, refuses live streams and refuses ringtones on devices
	 * without telephony, then hands the item, folder and type to SetRingtoneService, which reports
	 * back through broadcasts.
	 */
	private void setSystemSound(int position, final int request) {

		if (isExternalStorageMounted()) {

			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.type.isLiveStream()) {
						// getRingtoneTypeName throws for any type other than ringtone,
						// notification or alarm; callers here pass only those three.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(request)), Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable() && request == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						setRingtoneIntent.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", request);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(request)), Toast.LENGTH_LONG).show();
		}

	}


	/**
	 * The label view is looked up on first use and cached.
	 */
	private void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTimeText(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Moves this list's index, then, only with a service, gives it the list, resets retries,
	 * disables auto-resume and sends PLAY with the position. If unbound it binds with the same
	 * intent.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = null;
		// The item comes from the adapter, so nothing plays until refreshList has attached one.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(position);
		}

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.retryCount = 0;
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", position);
			startService(intent);

			// Resetting the cached title view makes refreshPlaybackUi rewrite the title from the
			// service.
			trackTitleView = null;
			if (serviceBound) {
				refreshPlaybackUi();
			} else {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}


	private static String getAnalyticsEventName() {
		// Always yields "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	private String getRingtoneTypeName(int request) {
		int id;
		switch (request) {
			case RingtoneManager.TYPE_RINGTONE: id = R.string.ringtone; break;
			case RingtoneManager.TYPE_NOTIFICATION: id = R.string.notification_sound; break;
			case RingtoneManager.TYPE_ALARM: id = R.string.alarm_sound; break;
			default: throw new IllegalArgumentException("Invalid type: " + request);
		}

		return getString(id);
	}


	/**
	 * OK opens the system write-settings screen for this package with request code 50;
	 * onActivityResult continues the stored request. Cancel and dismissal clear the pending state.
	 */
	private void requestSettingsPermission(int requestCode, int position) {
		permissionRequestCode = requestCode;
		pendingRingtoneType = position;

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case -1: { // OK
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
						Audioplayer_1607201625_000128d992.this.startActivityForResult(intent, 50);
						break;
					}

					case -2: { // Cancel
						permissionRequestCode = -1;
						pendingRingtoneType = -1;
						break;
					}

					default: {
						permissionRequestCode = -1;
						pendingRingtoneType = -1;
						break;
					}
				}
			}
		};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				permissionRequestCode = -1;
				pendingRingtoneType = -1;
			}
		};

		showConfirmDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
	}


    private boolean canWriteSettings() {
		// Before API 23 the write-settings permission is granted at install, so no check is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
    }

	private boolean isTelephonyAvailable() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as available; PHONE_TYPE_NONE means the device has no
		// phone radio.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void showProgressAction() {
		// Without the menu item yet, the request is kept in progressWhenReady for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	private void hideProgressAction() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		progressWhenReady = false;
	}


	/**
	 * On connect: redraw the controls, restart blinking if this list is paused, then reconcile
	 * lists. A non-empty service list of the same playlist replaces ours, keeping its order and
	 * index; an empty or missing one receives ours. Any pending auto-play then starts.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be a ServiceBinder; the service is read through its serviceRef.
			ServiceBinder binder = (ServiceBinder)service;
			audioService = (AudioService)binder.serviceRef.get();
			serviceBound = true;

			refreshPlaybackUi();

			boolean isPaused = audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused;

			if (isPaused) {
				if (blinkTimer != null) {
					blinkTimer.start();
				}
			}

			if (playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();

				if (serviceList != null && serviceList.size() != 0) {
					// Adopting the service's own list object keeps its shuffled order and current
					// index in the adapter.
					if (playlist.isSamePlaylist(serviceList)) {
						playlist = serviceList;

						audioService.retryCount = 0;
						audioService.setAutoResume(false);

						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

						if (adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoResume(false);
				}

				// A launch track takes priority over the pending refresh; both are cleared after
				// use.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;

					pendingAutoRefresh = false;
				} else if (pendingAutoRefresh) {
					playTrackAt(0);
					pendingAutoRefresh = false;
				}
			}

			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * The cache service merges the shared cache file, then switches to this player's own file
	 * before the sync task runs, so the pass checks this player's records.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			audioCacheService = (AudioCacheService)binder.serviceRef.get();
			cacheBound = true;

			audioCacheService.mergeCacheFile("audio_cache.dat");
			audioCacheService.switchCacheFile("Audioplayer_1607201625_000128d992_cache.dat");
			cacheTask = new CacheSyncTask();
			cacheTask.host = Audioplayer_1607201625_000128d992.this;
			cacheTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			playlistLoader = null;
		}
	};

	/**
	 * Each tick flips the current-time label's visibility; stopBlink stops the controller and
	 * leaves the label visible.
	 */
	private BlinkController blinkTimer = new BlinkController(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timerVisible ? View.VISIBLE : View.INVISIBLE);
				timerVisible = !timerVisible;
			}
		}
	});


	/**
	 * Ignores every broadcast unless the service is playing this playlist. State changes set the
	 * buttons, progress and blinking; position broadcasts move the seek bar; text and error
	 * broadcasts replace the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);

				// valueOf throws when the state extra is missing or names no PlaybackState
				// constant.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state) {
					case Preparing: {
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopBlink();
						if (seekbar != null) {
							seekbar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					}
					case Playing: {
						refreshPlaybackUi();
						updatePlayPauseButtons(true);
						stopBlink();
						break;
					}
					case Paused: {
						updatePlayPauseButtons(false);

						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;
					}
					// Stopped finds the seek bar if needed, resets progress and time, stops
					// blinking, and blanks the title unless it already shows the placeholder.
					case Stopped: {
						if (seekbar == null) {
							seekbar = (SeekBar) findViewById(R.id.seekbar);
						}

						if (seekbar != null) {
							seekbar.setProgress(0);
						}

						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						stopBlink();

						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}

						break;
					}
				}

				// Rows are redrawn after every state change, so list highlights match the new
				// state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekbar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
					seekbar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String info = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");

				// Empty text shows the no_track placeholder; while stopped, a real title is
				// blanked rather than replaced.
				if (info == null || info.length() == 0) {
					info = getString(R.string.no_track);
				} else {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							info = "";
						}
					}
				}

				setTrackTitle(info);
			} else if ("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
				if (error != null) {
					setTrackTitle(error);
				}
			}
		}
	}


	/**
	 * Creates the adapter once with this activity as its three listeners, then only swaps the
	 * playlist; after restoring the scroll it may start the launch track or track 0 when the
	 * service is stopped or paused on another playlist.
	 */
	private void refreshList() {

		if (recyclerView == null) return;

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1607201625_000128d992));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		boolean playingPlaylist;

		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {

				playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playingPlaylist)) {
					playTrackAt(autoPlayTrack);
				}


				// The launch track is cleared even when the service was busy, so it is not retried
				// later.
				autoPlayTrack = -1;
			} else if (pendingAutoRefresh) {
				playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playingPlaylist)) {
					playTrackAt(0);
				}
			} else {
				return;
			}

			pendingAutoRefresh = false;
		}
	}

	/**
	 * A named file shared by name, separate from the activity's own preferences used for the
	 * scroll position.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity", MODE_PRIVATE);
	}

	private Playlist.RepeatMode getRepeatMode() {
		// readSavedRepeatMode falls back to OFF when nothing is stored, so the playlist and
		// service fallbacks apply only when it returns null.
		Playlist.RepeatMode repeatMode = readSavedRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode;

		// The same order as getRepeatMode: stored value, then the playlist, then the service, then
		// SEQUENTIAL.
		shuffleMode = readSavedShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	private Playlist.RepeatMode readSavedRepeatMode() {
		SharedPreferences prefs = getPrefs();

		Playlist.RepeatMode repeatMode;

		if (prefs != null) {
			String repeatName = prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name());
			// valueOf throws if the stored name is not a RepeatMode constant.
			repeatMode = Playlist.RepeatMode.valueOf(repeatName);
		} else {
			repeatMode = null;
		}

		return repeatMode;
	}

	private Playlist.ShuffleMode readSavedShuffleMode() {
		SharedPreferences prefs = getPrefs();

		Playlist.ShuffleMode shuffleMode;

		if (prefs != null) {
			String shuffleName = prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffleMode = Playlist.ShuffleMode.valueOf(shuffleName);
		} else {
			shuffleMode = null;
		}

		return shuffleMode;
	}

	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int position = prefs.getInt(LIST_INDEX, 0);

			// Defaults to row 0 when nothing was saved.
			if (layoutManager != null) layoutManager.scrollToPosition(position);
		}
	}

	private void saveListPosition() {
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			// -1 means no row is fully visible, so 0 is saved instead.
			if (position == -1) {
				position = 0;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt(LIST_INDEX, position);
					if (playlist != null) {
						editor.putString(PLAYER_STATE, playlist.playerState.name());
						editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private boolean isPlayingThisPlaylist() {
		// The service and the list must both exist and describe the same playlist; most playback
		// UI updates depend on this.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Registers an empty list built with the fixed id and saved modes as the manager's current
	 * playlist, then sends EXPAND with the resource arrays, file name and a save-afterwards flag;
	 * the result comes back as a broadcast.
	 */
	private void expandPlaylist() {

		Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1607201625_000128d992_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Audioplayer_1607201625_000128d992/playlist_12";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = getClass().getName();
		Audioplayer_1607201625_000128d992_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607201625_000128d992_track_files);
		intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607201625_000128d992_track_titles);
		intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607201625_000128d992_track_descriptions);
		intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607201625_000128d992_track_types);
		intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607201625_000128d992_playlist.json");
		intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);

		showProgressAction();

	}

	private void savePlaylist() {

		Intent intent = new Intent("com.ixlerel.dev467279.app682910.Audioplayer_1607201625_000128d992.PlaylistManager.action.SAVE", null, this, Audioplayer_1607201625_000128d992_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME", "Audioplayer_1607201625_000128d992_playlist.json");

		// The manager reads the list from its static current-playlist slot, so it is set before
		// the SAVE intent is sent.
		Audioplayer_1607201625_000128d992_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	private CacheSyncTask cacheTask;


	/**
	 * Play sends the current index, or 0 without a list; previous and next go to the service only
	 * when it plays this playlist, otherwise they move this list's index and redraw rows.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) return;

		switch (v.getId()) {
			case R.id.play: {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
					startService(intent);

					getAnalyticsEventName();
					getActivityTitleForAnalytics();

				}
				break;
			}
			case R.id.pause: {

				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1607201625_000128d992.this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			case R.id.stop: {

				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1607201625_000128d992.this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			case R.id.prev: {

				boolean playingPlaylist = isPlayingThisPlaylist();
				if (playingPlaylist) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1607201625_000128d992.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.next: {

				boolean playingPlaylist = isPlayingThisPlaylist();
				if (playingPlaylist) {
					Intent intent = new Intent(audioService.getNextAction(), null, Audioplayer_1607201625_000128d992.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}

			case R.id.indicator_shuffle: {

				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}

			case R.id.indicator_repeat: {

				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
				// own toast.
				switch (getRepeatMode()) {
					case OFF: {
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
				}

				break;
			}
		}
	}

	/**
	 * Needs both the timer and the label; the label is left visible whichever blink phase it
	 * stopped in.
	 */
	private void stopBlink() {

		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Re-finds the seek bar and enables it only while this playlist plays. With a track, the bar
	 * range is the duration, position -1 shows as 0, and progress updates are scheduled every 1000
	 * ms while playing. Otherwise everything resets to the idle state.
	 */
	private void refreshPlaybackUi() {
		seekbar = (SeekBar) findViewById(R.id.seekbar);

		if (seekbar != null) {
			final boolean playing = audioService != null && isPlayingThisPlaylist();
			seekbar.setEnabled(playing);

			if (playing) {
				if (audioService.hasTrack()) {
					seekbar.setMax(audioService.getDuration());

					// The title is rewritten only after the view lookup was reset or while it
					// shows nothing or the placeholder, so an error text is not overwritten.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						String trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}
					String currentTime = "0:00";
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) {
						seekbar.setProgress(currentPosition);
						currentTime = TimeFormatter.format(currentPosition);
					} else {
						seekbar.setProgress(0);
					}
					setCurrentTimeText(currentTime);

					String totalTime = "0:00";
					int totalDuration = audioService.getDuration();
					if (totalDuration != -1) {
						totalTime = TimeFormatter.format(totalDuration);
					}
					setTotalTimeText(totalTime);

					if (audioService.isPlaying()) {
						seekbar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekbar.setProgress(0);
				}

				// User drags seek the service only while this playlist plays; the time label
				// follows the thumb either way.
				seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							boolean playingPlaylist = isPlayingThisPlaylist();
							if (playingPlaylist) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekbar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlink();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}

		}

	}


	/**
	 * Reschedules itself every 1000 ms while the service is playing and stops on its own once
	 * playback ends.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekbar != null) {
					int currentPosition = audioService.getCurrentPosition();
					String currentTime = "0:00";

					if (currentPosition != -1) {
						seekbar.setProgress(currentPosition);
						currentTime = TimeFormatter.format(currentPosition);
					} else {
						seekbar.setProgress(currentPosition);
					}

					setCurrentTimeText(currentTime);

					if (audioService.isPlaying()) {
						seekbar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	private void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when the caller says playing and the service plays this playlist;
		// otherwise play shows.
		boolean isPlaying = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setTrackTitle(String title) {
		// The text is stored even when no view is found, so it is still saved and restored.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) trackTitleView.setText(title);
	}




	protected RecyclerView recyclerView;

	protected LinearLayoutManager layoutManager;


	/**
	 * Icon colors used until applyToolbarTheme sets them from the theme or toolbar swatch.
	 */
	private int primaryIconColor = -536870913;
	private int secondaryIconColor = -536870913;

	/**
	 * -1 means not yet chosen; onCreate then takes it from the theme.
	 */
	int accentColor = -1;
	private int toolbarColor;

	private int lastRotation = -1;


	/**
	 * 1, 2 or 3 while a system sound request waits for permission, -1 otherwise;
	 * pendingRingtoneType holds the track's playlist position, reset to -1 alongside.
	 */
	private int permissionRequestCode = -1;
	private int pendingRingtoneType = -1;

}
