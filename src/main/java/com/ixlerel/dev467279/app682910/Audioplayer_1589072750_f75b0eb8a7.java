/*
 * Runs the audio player screen: a track list in a RecyclerView with play, pause, seek, shuffle and
 * repeat controls, with playback driven by starting and binding AudioService, whose playlist the
 * activity keeps in step with its own. The playlist is either built straight from resource arrays
 * or, when those arrays are expandable, loaded, expanded and saved by the playlist manager
 * service, whose local broadcasts PlaylistManagerReceiver handles. AudioServiceReceiver turns
 * playback broadcasts into UI updates, and CacheSyncTask reconciles the bound AudioCacheService's
 * entries with files on disk and with what is playing. Service binding and receiver registration
 * happen in onStart and are undone in onStop, while the per-row context menu offers track info
 * dialogs, sharing, cache downloads and setting a track as ringtone, notification or alarm sound
 * once the needed permissions are granted.
 */
package com.ixlerel.dev467279.app682910;

import android.Manifest;
import android.app.Activity;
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

import com.ixlerel.dev467279.app682910.Playlist.RepeatMode;
import com.ixlerel.dev467279.app682910.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Implements three listener interfaces so the activity itself handles control-button clicks
 * (onClick), taps on playlist rows (onItemClick) and the per-row context menu
 * (onCreateItemContextMenu); refreshPlaylistView passes the activity to the adapter as all three
 * listeners.
 */
public class Audioplayer_1589072750_f75b0eb8a7 extends AndromoActivity
	implements
		View.OnClickListener,
		PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ItemContextMenuListener
{

	private static boolean enabledByDefault = true;

	/**
	 * Whether the options menu keeps its refresh item; set when the resource track arrays are
	 * expandable and carried across recreation in the saved state, since onCreate does not
	 * recompute it on recreation while the playlist manager is busy.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a refresh-spinner request made while refreshMenuItem was still null, so
	 * onCreateOptionsMenu can start the spinner once the menu exists; stopRefreshSpinner clears
	 * it.
	 */
	private boolean progressWhenReady;
	/**
	 * True when the playlist comes from the playlist manager rather than directly from resources;
	 * onStop then saves it and onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when the framework asks for a non-configuration instance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	private MenuItem refreshMenuItem;
	
	/**
	 * The list this screen shows. When the connected audio service reports the same playlist, this
	 * field is replaced by the service's own instance so both sides share one object.
	 */
	private Playlist playlist;
	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;
	/**
	 * Checked after autoPlayTrack: when set, the next refresh with a bound service starts track 0
	 * if the service is stopped or paused on another list, and the flag is then cleared.
	 */
	private boolean refreshPending;
	/**
	 * Request code (1 ringtone, 2 notification, 3 alarm) and playlist index of a set-as-sound
	 * action waiting on a permission; -1 in both means nothing is pending. onActivityResult and
	 * onRequestPermissionsResult read them back.
	 */
	private int pendingRequestCode = -1;
	private int pendingItemId = -1;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Single Toast reused by showToast.
	 */
	private Toast toast = null;
	
	/**
	 * Color for the shuffle and repeat indicators while their mode is off; applyThemeColors
	 * overwrites the starting value.
	 */
	private int tintColor = -536870913;
	/**
	 * Color for the transport buttons, times and title and for an active shuffle or repeat
	 * indicator; set by applyThemeColors.
	 */
	private int accentColor = -536870913;
	private TextView trackTitleView;
	private SeekBar seekBar;
	/**
	 * Last text handed to setTrackTitle. The receivers compare it with the no_track string to
	 * decide whether a stopped player should blank the title, and it is saved across recreation.
	 */
	private String statusText;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * serviceBound turns true once the connection callback runs; serviceBinding marks that
	 * bindService has been issued. onStart binds only when both are false, and onStop unbinds when
	 * either is true.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Taken from the binder's weak reference, so it can be null even after a connection; its uses
	 * are null-checked for that reason.
	 */
	private AudioService audioService;

	/**
	 * Connection state and instance of the download cache service, bound together with the audio
	 * service in onStart.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	/**
	 * Receivers are created and registered with localBroadcastManager in onStart and unregistered
	 * and nulled in onStop, so a non-null field means registered.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Started each time the cache service connects; cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	private CacheSession pendingTask;
	
	/**
	 * Switches for which per-row context menu entries and the options-menu share action are
	 * offered; each handler re-checks its switch before acting.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean optionsShareEnabled = true;
	
	/**
	 * Visibility the next blink tick applies to the elapsed-time text; flipped on every tick.
	 */
	private boolean blinkVisible = false;
	
	/**
	 * Created with the activity on the main thread, so runnables posted here, such as track-info
	 * results, run on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int lastRotation = -1;
	
    /**
     * Builds share text for a track. With a title, the title is followed by whichever of artist,
     * album and year are present in parentheses, then a space and the uri when the item has a URL;
     * without a title the bare uri is used. The result is passed through the listening_to format
     * string.
     */
    private String buildNowPlayingText(AudioItem item) {
    	String details =  "";
    	String info = "";
    	if (item != null) {
    		String title = item.title;
    		if (title != null && title.length() > 0) {
    			details = title;
    			String artist = item.artist;
    			String album = item.album;
    			String year = item.year;
    			boolean hasArtist = artist != null && artist.length() > 0;
    			boolean hasAlbum = album != null && album.length() > 0;
    			boolean hasYear = year != null && year.length() > 0;
    			// Example: title Song, artist Band, no album, year 1999 gives Song (Band, 1999);
    			// with only an album LP it gives Song (LP); with none of the three the text stays
    			// Song.
    			if (hasArtist || hasAlbum || hasYear) {
    				info = title + " (";
    				if (hasArtist) {
    					info = info + artist;
    					if (hasAlbum) {
    						info = info + ", " + album;
    					}
    					if (hasYear) {
    						info = info + ", " + year;
    					}
    				} else {
    					if (hasAlbum) {
    						info = info + album;
    						if (hasYear) {
    							info = info + ", " + year;
    						}
    					} else {
    						if (hasYear) {
    							info = info + year;
    						}
    					}
    				}
    				info = info + ")";
    				details = info;
    			}
    			// The uri is appended only for items with a URL, so other items share only the
    			// title text.
    			if (item.hasUrl()) {
        			if (details.length() > 0) {
        				details = details + " ";
        			}
        			details = details + item.uri;
        		}
    		} else {
    			// An untitled item falls back to its uri; an item with neither leaves details
    			// empty before formatting.
    			String uri = item.uri;
    			if (uri != null && uri.length() > 0) {
    				details = item.uri;
    			}
    		}
    	}
    	String result = getString(R.string.listening_to, details);
    	return result;
    }

    /**
     * Second step of setting a track as ringtone, notification or alarm sound (request codes 1, 2,
     * 3). Without WRITE_EXTERNAL_STORAGE it requests it, first through a confirm dialog when the
     * system wants a rationale, and the grant is handled in onRequestPermissionsResult with the
     * stored pendingItemId; with the permission it calls setAsSound at once and clears the pending
     * pair.
     */
    private void checkStoragePermissionAndSet(int requestCode, int itemId) {
        // Stored before any asynchronous step because the dialog and permission callbacks only get
        // the request code back, not the item.
        pendingRequestCode = requestCode;
        pendingItemId = itemId;
        final Activity activity = this;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    		!= PackageManager.PERMISSION_GRANTED)
    	{
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
            	showConfirmDialog(
    				getString(R.string.file_save_permission_request),
    					new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case Dialog.BUTTON_POSITIVE: {
								        // Requests with the stored code, so
								        // onRequestPermissionsResult's switch picks the matching
								        // sound type.
								        ActivityCompat.requestPermissions(activity,
											new String[] {
												Manifest.permission.WRITE_EXTERNAL_STORAGE
											},
											pendingRequestCode);
										break;
									}
									case Dialog.BUTTON_NEGATIVE:
									default: {
								        // Declining drops the pending pair so a later result
								        // cannot apply to a stale item.
								        pendingRequestCode = -1;
								        pendingItemId = -1;
										break;
									}								
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
						        pendingRequestCode = -1;
						        pendingItemId = -1;
							}
						});
	        } else {
	            ActivityCompat.requestPermissions(this,
	                new String[] {
	    	            Manifest.permission.WRITE_EXTERNAL_STORAGE
	    	        },
	                requestCode);
	        }
        } else {
            // Example: code 2 with item 4 sets playlist entry 4 as notification sound. Other codes
            // set nothing but still clear the pending pair.
            switch (requestCode) {
        		case 1: {
        			setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
        			break;
        		}
        		case 2: {
        			setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
        			break;
        		}
        		case 3: {
        			setAsSound(itemId, RingtoneManager.TYPE_ALARM);
        			break;
        		}
    		}
			pendingRequestCode = -1;
			pendingItemId = -1;
        }
	}

	/**
	 * Used when canWriteSettings is false. After the user agrees it opens the system
	 * write-settings screen for this package with request code 50; onActivityResult rechecks
	 * access and, if granted, continues with checkStoragePermissionAndSet using the stored pending
	 * pair.
	 */
	private void requestWriteSettingsPermission(int requestCode, int itemId) {
		pendingRequestCode = requestCode;
		pendingItemId = itemId;
		showConfirmDialog(
			getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case Dialog.BUTTON_POSITIVE: {
								// Action string of Settings.ACTION_MANAGE_WRITE_SETTINGS; the
								// package: data uri opens the screen on this app.
								Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
								intent.setData(Uri.parse("package:com.ixlerel.dev467279.app682910"));
								startActivityForResult(intent, 50);
								break;
							}
							case Dialog.BUTTON_NEGATIVE:
							default: {
								pendingRequestCode = -1;
								pendingItemId = -1;
								break;
							}
						}
					}
				},
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingItemId = -1;
					}
				});
	}

    /**
     * Asks the playlist manager service to load the saved JSON playlist no older than
     * maxAgeMillisecs. The answer arrives as a PLAYLIST_LOADED broadcast, or PLAYLIST_NOT_LOADED,
     * which makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
		Intent loadIntent = new Intent(
			"com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.action.LOAD",	null, Audioplayer_1589072750_f75b0eb8a7.this,
			Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.class);
		loadIntent.putExtra(
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
			"Audioplayer_1589072750_f75b0eb8a7_playlist.json");
		loadIntent.putExtra(
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAgeMillisecs);
		startService(loadIntent);    	
    }

	/**
	 * Persists the current playlist through the playlist manager under the same JSON file name
	 * that loadPlaylist and expandPlaylist use.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent(
			"com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.action.SAVE", null, this,
			Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.class);
		saveIntent.putExtra(
			"com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
			"Audioplayer_1589072750_f75b0eb8a7_playlist.json");
		// The playlist travels through a static slot on the manager rather than in the intent, so
		// it has to be set before the service is started.
		Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Track-info dialog state. fetchTrackInfo fills these fields or onCreate restores them,
	 * onPrepareDialog reads them, and onSaveInstanceState writes them so the dialog reappears with
	 * the same contents and scroll offset after recreation.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being looked up while the progress dialog shows; non-null means a lookup
	 * is pending, which onCreate treats like an open info dialog.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running lookup task; cancelled by the progress dialog's cancel listener and in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Compared against by isNewHtml: a live stream whose uri equals it opens the info dialog with
	 * empty metadata instead of a new lookup. Saved and restored with the instance state.
	 */
	volatile String lastBadHtml;
	boolean showingTrackInfo;

	/**
	 * -1 until onCreate resolves it through AppHelper; passed along when share text falls back to
	 * the app name.
	 */
	int themeColor = -1;
	
    /**
     * Audio service connection. On connect it refreshes the controls, resumes the paused blink,
     * reconciles the two playlists and finally runs a pending auto-play; when both hold the same
     * list the service's instance wins, so the UI shows the service's current index and state.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The service object comes from the binder's weak reference and may be null, which is
            // why the steps below check it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            refreshPlayerState();
            
            // A player paused on this list resumes blinking the elapsed time when the activity
            // comes back.
            if (audioService != null) {
            	if (isCurrentPlaylistPlaying()) {
            		AudioService.PlaybackState state = audioService.getState();
            		if (state == AudioService.PlaybackState.Paused) {
            			if (blinkTimer != null) {
            				blinkTimer.start();
            			}
            		}
            	}
            }
            
            if (playlist != null && audioService != null) {
	            Playlist servicePlaylist = audioService.getPlaylist();
	            // A service with no tracks simply takes this activity's list, with retries reset
	            // and auto-resume off as in every handover.
	            if (servicePlaylist == null || servicePlaylist.size() == 0) {
	            	audioService.setPlaylist(playlist);
	            	audioService.retryCount = 0;
	            	audioService.setAutoResume(false);
	            } else {
	            	// For the same list the activity adopts the service's instance and points the
	            	// adapter at it, so rows show the service's position rather than a reloaded
	            	// copy.
	            	if (playlist.isSamePlaylist(servicePlaylist)) {
	            		playlist = servicePlaylist;
	            		audioService.retryCount = 0;
	            		audioService.setAutoResume(false);
	            		PlaylistAdapter adapter =
	                		(PlaylistAdapter)recyclerView.getAdapter();
	                	if (adapter != null) {
	                		adapter.setPlaylist(servicePlaylist);
	                	}
	            	}
	            }
	            
	            // An AutoPlayTrack index from the launching intent takes priority over
	            // refreshPending; both are consumed here so each fires once.
	            if (autoPlayTrack >= 0) {
	            	playTrack(autoPlayTrack);
	            	autoPlayTrack = -1;
	            	refreshPending = false;
	            } else if (refreshPending) {
	            	playTrack(0);
	            	refreshPending = false;
	            }
        	}
            
            // Icons are refreshed after the service is known because getShuffleMode and
            // getRepeatMode can fall back to the service's modes.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        // Only the flag drops; audioService keeps its last value until onDestroy.
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Cache service connection. It merges entries from audio_cache.dat into the service and
     * switches it to this player's own cache file, and only then starts a CacheSyncTask to
     * reconcile cache states with the playlist.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.mergeCacheFile("audio_cache.dat");
            audioCacheService.switchCacheFile("Audioplayer_1589072750_f75b0eb8a7_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1589072750_f75b0eb8a7.this;
            cacheSyncTask.execute();
        }

        // pendingTask is dropped together with the connection.
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            pendingTask = null;
        }
    };


    // -------------
    // Blinker
    // -------------

    private BlinkController blinkTimer = new BlinkController(new Runnable() {
		// Each tick flips the elapsed-time text between visible and invisible, so the time blinks
		// while paused; stopBlink halts the timer and forces the text visible.
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
    });

    /**
     * Polls the service once a second while it plays, moving the seek bar and the elapsed-time
     * text; it stops re-posting itself once isPlaying is false, and refreshPlayerState starts it
     * again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
        	if (audioService == null) {
        		return;
        	}
        	
        	if (seekBar != null) {
	            int currentSeekPosition = audioService.getCurrentPosition();
	            // A position of -1 means the service has none to report, so the text shows 0:00.
	            if (currentSeekPosition != -1) {
	                seekBar.setProgress(currentSeekPosition);
	                setCurrentTime(TimeFormatter.format(currentSeekPosition));
	            } else {
	            	seekBar.setProgress(currentSeekPosition);
	                setCurrentTime("0:00");
	            }
	            
	            if (audioService.isPlaying()) {
	                seekBar.postDelayed(progressRunnable, 1000);
	            }
        	}
        }
    };

	/**
	 * Returns audio_event.
	 */
	private static String getEventName() {
		String event = "Audio" + "_event";
		return event.toLowerCase();
    }

    /**
     * Active shuffle tints the current icon with accentColor; sequential and any other mode
     * restore the plain shuffle drawable in tintColor, so color alone shows the state.
     */
    private void updateShuffleIcon(ShuffleMode mode) {
    	ImageView indicator =
    		(ImageView)findViewById(R.id.indicator_shuffle);
    	if (indicator != null) {
    		switch (mode) {
	    		case SHUFFLE: {
		    		indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	    			return;
	    		}
	    		case SEQUENTIAL: {
					indicator.setImageDrawable(getResources().getDrawable(
		    			R.drawable.ic_shuffle_black_24dp));
		    		indicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
	    			return;
	    		}
	    		default: {
					indicator.setImageDrawable(getResources().getDrawable(
		    			R.drawable.ic_shuffle_black_24dp));
		    		indicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		    		break;
	    		}
	    	}
    	}
    }
    
	/**
	 * Applies a shuffle mode to both the activity's and the service's playlists, updates the
	 * indicator, stores the mode name under PLAYLIST_MODE and toasts msg when given. Switching to
	 * SHUFFLE reorders the activity's list first.
	 */
	private void setShuffleMode(ShuffleMode newMode, String msg) {
		if (playlist != null) {
			playlist.shuffleMode = newMode;
			if (newMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = newMode;
			// The service's list is shuffled only when hasSameOrder reports that its order differs
			// from the activity's just-shuffled list, so a list already in that order is not
			// reshuffled.
			if (newMode == ShuffleMode.SHUFFLE) {
				boolean needsShuffle = true;
				if (playlist != null) {
					needsShuffle = !servicePlaylist.hasSameOrder(playlist);
				}
				if (needsShuffle) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(newMode);
		// commit writes synchronously, so the stored mode is in place before getShuffleMode next
		// reads it.
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString(PLAYLIST_MODE, newMode.name());
				e.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * OFF shows the plain repeat icon in tintColor, ONE_TRACK the repeat-one icon in accentColor,
	 * and ALL_TRACKS the plain icon in accentColor.
	 */
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView indicator =
			(ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
				case OFF: {
					indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
					break;
				}
				case ONE_TRACK: {
					indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_one_black_24dp));
					indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					return;
				}
				case ALL_TRACKS: {
					indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
					int colorPrimary = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
					indicator.setColorFilter(colorPrimary);
					indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					return;
				}
				default: {
					indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
		}
	}
	
	/**
	 * Sets the repeat mode on the service and on the activity's list, updates the icon and stores
	 * the mode name under REPEAT_MODE, which getRepeatMode reads first.
	 */
	private void setRepeatMode(RepeatMode newMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.repeatMode = newMode;
		}
		updateRepeatIcon(newMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString(REPEAT_MODE, newMode.name());
				e.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * One listener serves both buttons and tells them apart by the which argument (BUTTON_POSITIVE
	 * or BUTTON_NEGATIVE); back presses and outside taps go to cancelListener.
	 */
	private void showConfirmDialog(
		String msg,
		DialogInterface.OnClickListener listener,
		DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(Audioplayer_1589072750_f75b0eb8a7.this)
			.setMessage(msg)
			.setPositiveButton(android.R.string.yes, listener)
			.setNegativeButton(android.R.string.no, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}
	
	/**
	 * Shows exactly one of play and pause: pause only while playing and while the service holds
	 * this activity's playlist. Both button views are looked up lazily and cached.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isCurrentPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
    /**
     * Called with a stream's metadata, or StreamMetadata.empty() when there is none, to fill the
     * info fields and swap the progress dialog for the info dialog. The work is posted to the
     * main-thread handler, so callers on other threads can use it.
     */
    void fetchTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// Clearing the task and item first turns the progress dialog's cancel listener into a
		// no-op from here on.
		trackInfoTask = null;
		trackInfoItem = null;
    	if (handler == null) {
        	return;
        }
        handler.post(new Runnable() {
	    	@Override
	    	public final void run() {
	    		removeDialog(DIALOG_PROGRESS);
	    		String streamInfo = "";
					
	    		// Without metadata only the item title is shown and the stream section stays
	    		// empty, which onPrepareDialog hides.
	    		if (metadata == null || metadata == StreamMetadata.empty()) {
	    			trackInfoTitle = item.title;
	    		} else {
	    			String lf = System.getProperty("line.separator");
    				if (metadata.getSongTitle().length() > 0) {
    					trackInfoTitle = item.title + lf + lf + metadata.getSongTitle();
    				} else {
    					trackInfoTitle = item.title;
    				}
    				// A non-zero status counts as online; the listener counts and bitrate are
    				// formatted into string resources and joined with the platform line separator.
    				int statusStringResId = metadata.status != 0
    					? R.string.metadata_status_online
    					: R.string.metadata_status_offline;
	    			String statusText = getString(statusStringResId);
	    			String currentListenersText = getString(
    					R.string.metadata_current_listeners,
    					metadata.currentListeners,
    					metadata.uniqueListeners);
	    			String peakListenersText = getString(
    					R.string.metadata_peak_listeners,
    					metadata.peakListeners);
	    			String maxListenersText = getString(
    					R.string.metadata_max_listeners,
    					metadata.maxListeners);
	    			String bitrateText = getString(
    					R.string.metadata_bitrate,
    					metadata.bitrate);
					streamInfo = "" +
						statusText + lf +
						currentListenersText + lf +
						peakListenersText + lf +
						maxListenersText + lf +
						bitrateText;
	    		}
					
	    		trackInfoShoutcast = streamInfo;

	    		// No artist, album or year is filled here, so those rows are hidden; the scroll
	    		// offset resets to the top for new info.
	    		trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				trackInfoScrollY = 0;
				showingTrackInfo = true;
				showDialog(DIALOG_INFO);

				isNewHtml(item.uri);
			}
		});

    }
    
    /**
     * True for a non-null uri that differs from lastBadHtml; onPrepareDialog starts a stream
     * lookup only in that case.
     */
    private boolean isNewHtml(String html) {
    	return html != null && !html.equals(lastBadHtml);
    }

	/**
	 * True only when the cache service is bound, the name is non-empty and a file exists at the
	 * service's cached path for it.
	 */
	private boolean cacheFileExists(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
			&& new File(audioCacheService.getCachedFilePath(fileName)).exists();
	}

	// Keeps the service in step with a newly loaded playlist, carrying over the current track
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When the service's list does not match the activity's current one, its position
				// must be carried into the new list by hand; a service list that is not the same
				// playlist as the new one at all ends the method with nothing handed over.
				if (!servicePlaylist.matches((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service list's own index is trusted only while it still points at the
					// service's current item; otherwise the current item is looked up in the new
					// list, first as an item and then by uri.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					// Example: the service plays uri B, its list index no longer points at B,
					// indexOf finds nothing but indexOfUri finds 5, so the new list's current
					// index becomes 5. An index of -1 leaves the new list's index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes over the service's playback state, which saveListPosition
				// later records.
				newPlaylist.playerState = audioService.getState();
			}
			// From here on the service holds the new instance, and its retryCount is reset to 0
			// like every other handover in this class.
			audioService.setPlaylist(newPlaylist);
			audioService.retryCount = 0;
		}
	}
	
	/**
	 * Turns audio service broadcasts into UI updates. Every broadcast is ignored unless the
	 * service's playlist is this activity's, so playback of another list does not move these
	 * controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		public AudioServiceReceiver() {}
		
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (!isCurrentPlaylistPlaying()) {
				return;
			}
			if ("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
				// valueOf throws for a missing or unknown state name, so the service must send
				// PlaybackState names.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
				switch (state) {
				// A new track is starting: its title is shown, position resets to zero and the
				// pause button is already shown.
				case Preparing: {
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopBlink();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;
				}
				case Playing: {
					refreshPlayerState();
					updatePlayPauseButtons(true);
					stopBlink();
					break;
				}
				// Paused starts the blink timer on the elapsed time; the other states stop it.
				case Paused: {
					updatePlayPauseButtons(false);
					if (blinkTimer != null) {
						blinkTimer.start();
					}
					break;
				}
				case Stopped: {
					if (seekBar == null) {
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					updatePlayPauseButtons(false);
					stopBlink();
					// A stopped player blanks the title unless it already shows the no_track text,
					// which then stays visible.
					if (statusText != null) {
						if (!statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
					}
					break;
				}
				}
				// After any state change the list is redrawn so row indicators follow the new
				// state; recyclerView is set up in onCreate.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
    			if (adapter != null) {
    				adapter.notifyDataSetChanged();
    			}
			} else if ("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int currentPosition =
						intent.getIntExtra("com.ixlerel.dev467279.app682910.extra.SEEK_POSITION", 0);
					seekBar.setProgress(currentPosition);
					setCurrentTime(TimeFormatter.format(currentPosition));
				}
			} else if ("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. Non-empty text arriving while the service is
				// stopped is blanked, as in the Stopped case above, unless the title currently
				// shows no_track, in which case the new text is shown.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else {
					if (audioService != null) {
        				final AudioService.PlaybackState state = audioService.getState();
        				if (state == AudioService.PlaybackState.Stopped) {
        					if (statusText != null) {
        						if (!statusText.equals(getString(R.string.no_track))) {
        							text = "";
        						}
        					}
        				}
        			}
				}
				setTrackTitle(text);
			} else if ("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED".equals(action)) {
				// track changes need no handling here
			} else if ("com.ixlerel.dev467279.app682910.broadcast.ERROR".equals(action)) {
				// Errors replace the track title; a missing message leaves the title as it is.
				String error = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE");
				if (error != null) {
					setTrackTitle(error);
				}
			}
		}
	}
	
	/**
	 * Handles replies from the playlist manager service. Loaded and expanded lists replace the
	 * activity's playlist while keeping the current shuffle and repeat modes, are handed to the
	 * service when it held the old list or none, and redraw the list and icons.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		public PlaylistManagerReceiver() {}
		
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if ("com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, since it compares the service's
				// list with the old one.
				boolean syncService =
					audioService != null &&
					(audioService.getPlaylist() == null ||
					audioService.getPlaylist().isSamePlaylist(playlist));
				
				// get the shuffle & repeat modes before resetting the playlist
				RepeatMode oldRepeatMode = getRepeatMode();
				ShuffleMode oldShuffleMode = getShuffleMode();

				// A null manager playlist ends handling without touching the current list.
				Playlist p = Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.getCurrentPlaylist();
				if (p == null) {
					return;
				}
				playlist = p;
				playlist.repeatMode = oldRepeatMode;
				playlist.shuffleMode = oldShuffleMode;
				// syncServicePlaylist may already hand the new list to the service; the
				// syncService branch below hands it over again when the service held the old list
				// or nothing.
				syncServicePlaylist(playlist);
				refreshPlaylistView();
        		updateShuffleIcon(getShuffleMode());
        		updateRepeatIcon(getRepeatMode());
				savePlaylist(); // cache the playlist for the future
				if (syncService) {
	            	audioService.setPlaylist(playlist);
	            	audioService.retryCount = 0;
	            }
				// Controls and the paused blink are restored against the new list.
				refreshPlayerState();
				
				if (audioService != null) {
	            	if (isCurrentPlaylistPlaying()) {
	            		AudioService.PlaybackState state = audioService.getState();
	            		if (state == AudioService.PlaybackState.Paused) {
	            			if (blinkTimer != null) {
	            				blinkTimer.start();
	            			}
	            		}
	            	}
	            }
			} else if ("com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No stored copy could be used, so the list is rebuilt from the resource arrays.
				expandPlaylist();
			} else if ("com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean syncService =
					audioService != null &&
					(audioService.getPlaylist() == null ||
					audioService.getPlaylist().isSamePlaylist(playlist));
				
				// get the shuffle & repeat modes before resetting the playlist
				RepeatMode oldRepeatMode = getRepeatMode();
				ShuffleMode oldShuffleMode = getShuffleMode();
				
				Playlist p = Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					playlist = p;
					playlist.repeatMode = oldRepeatMode;
					playlist.shuffleMode = oldShuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
	        		updateShuffleIcon(getShuffleMode());
	        		updateRepeatIcon(getRepeatMode());
					if (syncService) {
		            	audioService.setPlaylist(playlist);
		            	audioService.retryCount = 0;
		            }
				}
				// The spinner started by expandPlaylist stops whether or not a list came back.
				stopRefreshSpinner();
			} else if ("com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				return;
			} else if ("com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Errors without a status are ignored, and valueOf throws for an unknown status
				// name; only ERROR_EXPANDING has a visible effect, stopping the spinner.
				String statusVal = intent.getStringExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.STATUS");
				if (statusVal == null) {
					return;
				}
				PlaylistStatus status = PlaylistStatus.valueOf(statusVal);
				switch (status) {
					case ERROR_EXPANDING: {
						stopRefreshSpinner();
						break;
					}
				}
			}
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		public SetRingtoneReceiver() {}

		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// results of setting a sound need no handling here
			if ("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		public AudioCacheServiceReceiver() {}

		public void onReceive(Context context, Intent intent) {
			// cache broadcasts need no handling here
		}
	}
	
    /**
     * Reconciles the cache service's per-uri entries with files on disk and with what the audio
     * service plays. doInBackground runs on a worker thread and reads the activity's fields
     * through activity, returning true when any entry changed; onPostExecute then redraws the list
     * on the UI thread.
     */
    final class CacheSyncTask extends AsyncTask{

		/**
		 * Set by the cache connection before execute.
		 */
		Audioplayer_1589072750_f75b0eb8a7 activity;

        @Override
        protected final void onCancelled() {
        }

		/**
		 * contains is taken to guarantee that getItem returns an entry for the same uri.
		 */
		@Override
        protected final Object doInBackground(Object[] params) {
			Boolean result = false;
			final Playlist playlist = activity.playlist;
			final AudioService audioService = activity.audioService;
			if (playlist != null && activity.audioCacheService != null) {
				// keepPlayedTracks decides whether downloaded files stay marked as cached,
				// keepOnline whether QUEUED entries are sent for download.
				boolean keepPlayedTracks = CacheSettings.isCacheEnabled();
				boolean keepOnline = CacheSettings.isAutoDownloadEnabled();
				// Without an audio service no track is playing, so only cached flags and
				// DOWNLOADED states are reconciled.
				if (audioService == null) {
					int count = playlist.size();
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (activity.audioCacheService.contains(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								String fileName = cacheItem.fileName;
								// An entry marked cached stays so only when keeping is enabled and
								// its file exists; otherwise its cached flag is cleared. Example:
								// cached entry with caching disabled has its flag cleared and
								// result becomes true.
								if (cacheItem.cached) {
									if (keepPlayedTracks && activity.cacheFileExists(fileName)) {
										continue;
									}
									activity.audioCacheService.setStatus(uri, false);
								} else {
									// Entries not marked cached are touched only once fully
									// downloaded: they become cached if kept and present on disk,
									// or fall back to NONE.
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (keepPlayedTracks && activity.cacheFileExists(fileName)) {
										activity.audioCacheService.setStatus(uri, true);
									} else {
										activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								// Reached only after a status change, since the unchanged cases
								// continue first.
								result = true;
							}
						}
					}
				} else {
					// The audio service is running therefore, treat the current item in special fashion
					boolean needsNotification;
					AudioItem currentItem;
					// The current item counts only when the service plays this same list;
					// otherwise AudioItem.empty() is used for the comparison.
					boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
					if (sameList) {
						currentItem = audioService.getCurrentItem();
					} else {
						currentItem = AudioItem.empty();
					}
					int count = playlist.size();
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(i);
						if (item == null) {
							continue;
						}
						String uri = item.uri;
						boolean isCurrent = item.isSameAs(currentItem);
						if (activity.audioCacheService.contains(uri)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(uri);
							String fileName = cacheItem.fileName;
							needsNotification = false;
							// Same cached and DOWNLOADED reconciliation as the branch above,
							// recorded in needsNotification instead of by continue.
							if (cacheItem.cached) {
								if (!(keepPlayedTracks && activity.cacheFileExists(fileName))) {
									activity.audioCacheService.setStatus(uri, false);
									needsNotification = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (keepPlayedTracks && activity.cacheFileExists(fileName)) {
									activity.audioCacheService.setStatus(uri, true);
								} else {
									activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
								}
								needsNotification = true;
							}
							// itemState is read from the entry fetched before the updates above.
							CacheItem.CacheState itemState = cacheItem.state;
							// With auto-download on, QUEUED entries are queued again, except items
							// that are not downloadable and live streams.
							if (keepOnline && itemState == CacheItem.CacheState.QUEUED) {
								// Ignore live streams
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									activity.audioCacheService.queueDownload(item.uri);
								}
							} else if (itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING) {
								if (!sameList || !isCurrent) {
									activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
									needsNotification = true;
								}
							}
							if (needsNotification) {
								result = true;
							}
						}
						// The live-state step applies only when the service plays this list.
						if (!sameList) {
							continue;
						}
						// The current track's entry mirrors the service: STREAMING or PLAYING
						// while playing, PAUSED while paused; in any other state it is left alone.
						if (isCurrent) {
							CacheItem.CacheState state;
							if (audioService.isPlaying()) {
								if (audioService.isStreaming()) {
									state = CacheItem.CacheState.STREAMING;
								} else {
									state = CacheItem.CacheState.PLAYING;
								}
							} else if (audioService.isPaused()) {
								state = CacheItem.CacheState.PAUSED;
							} else {
								continue;
							}
							activity.audioCacheService.setStatus(uri, state);
							result = true;
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService audioCacheService = activity.audioCacheService;
			}
			return result;
        }

		@Override
        protected final void onPostExecute(Object result) {
			// A cancelled task leaves the UI alone; otherwise a true result redraws the list so
			// rows pick up new cache states.
			Boolean hasHappened = (Boolean) result;
			if (isCancelled()) {
				return;
			}
			if (hasHappened && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
    			if (adapter != null) {
    				adapter.notifyDataSetChanged();
    			}
			}
        }
    }
	
    /**
     * Reuses one Toast so each message replaces the text of the previous one; null or empty
     * messages are ignored.
     */
    private void showToast(String msg) {
    	if (msg != null && msg.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(msg);
            	toast.show();
    		}
    	}
    }
	
    private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
    }

	private int swatchColor;
	
	/**
	 * Derives accentColor and tintColor and applies them to the control views. A toolbarColor of
	 * -1 takes the accent from the toolbar theme's background through ThemeUtils.getPrimaryColor;
	 * any other value is used as is. tintColor starts equal to the accent and becomes
	 * ThemeUtils.getSecondaryColor of that background and accent when the theme attribute
	 * resolves.
	 */
	private void applyThemeColors(int toolbarColor) {
		// If the theme attribute does not resolve, a -1 request leaves accentColor at its previous
		// value.
		if (toolbarColor == -1) {
			int themeRes = ThemeUtils.resolveResourceId(
				this, R.attr.toolbar_theme);
			if (themeRes != 0) {
				accentColor = ThemeUtils.getPrimaryColor(
					ThemeUtils.getBackgroundColor(this,
					themeRes));
			}
		} else {
			accentColor = toolbarColor;
		}

		tintColor = accentColor;

		int themeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (themeRes != 0) {
			tintColor = ThemeUtils.getSecondaryColor(
				ThemeUtils.getBackgroundColor(this, themeRes),
				accentColor);
		}
		// Transport buttons, title and times take the accent; shuffle and repeat take the tint
		// until updateShuffleIcon and updateRepeatIcon recolor active modes.
		ImageView playView =
			(ImageView)findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView =
			(ImageView)findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitleView =
			(TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setTextColor(accentColor);
		}
		TextView currentTimeView =
			(TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(accentColor);
		}
		ImageView prevView =
			(ImageView)findViewById(R.id.prev);
		if (prevView != null) {
			prevView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextView =
			(ImageView)findViewById(R.id.next);
		if (nextView != null) {
			nextView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleView =
			(ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			shuffleView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatView =
			(ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			repeatView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTimeView =
			(TextView)findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setTextColor(accentColor);
		}
	}
	
	/**
	 * Validates a track and hands it to SetRingtoneService. Checks run in order: external storage
	 * mounted, playlist present, index valid, not a live stream, and for ringtones
	 * isNonCellularDevice true; each failure shows a long toast and stops, naming the sound type
	 * through getSoundTypeName where the message needs it.
	 */
	private void setAsSound(int itemId, int type) {
		if (!isExternalStorageMounted()) {
			String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
    	
    	if (playlist == null) {
    		String msg = getString(R.string.error_no_playlist);
    		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
    	}
    	
    	AudioItem item = null;
    	if (playlist.isValidIndex(itemId)) {
    		item = playlist.getItem(itemId);
    	}
		if (item == null) {
			String msg = getString(R.string.error_could_not_get_selected_item);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		if (item.type.isLiveStream()) {
			String msg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		// Notification and alarm sounds skip this check; ringtones go on only when
		// isNonCellularDevice returns true.
		if (!isNonCellularDevice() && type == RingtoneManager.TYPE_RINGTONE) {
			String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		// The service receives the item, the playlist's folder and the sound type; its result
		// broadcasts reach SetRingtoneReceiver.
		Intent service = new Intent(this, SetRingtoneService.class);
		service.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_ITEM", item);
		service.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		service.putExtra("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_TYPE", type);
		startService(service);
	}
	
    /**
     * Caches the elapsed-time view on first use; a missing view is skipped.
     */
    private void setCurrentTime(String time) {
    	if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
    	if (currentTimeView != null) {
    		currentTimeView.setText(time);
    	}
    }
	
	/**
	 * statusText is updated even when the view is missing, so later comparisons and the saved
	 * state still see the text.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
	}

	/**
	 * Halts the blink and forces the elapsed time visible; both require the time view to have been
	 * cached.
	 */
	private void stopBlink() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks the playlist manager to rebuild the list from the four resource arrays and save the
	 * result. A skeleton playlist carrying id, modes and owner class is placed in the manager's
	 * static slot before the service starts; the spinner runs until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING broadcast arrives.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent(
			"com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Audioplayer_1589072750_f75b0eb8a7/playlist_5";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = getClass().getName();
		Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.setCurrentPlaylist(builder.build());
		expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589072750_f75b0eb8a7_track_files);
		expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589072750_f75b0eb8a7_track_titles);
		expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589072750_f75b0eb8a7_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589072750_f75b0eb8a7_track_types);
		expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.FILENAME",
			"Audioplayer_1589072750_f75b0eb8a7_playlist.json");
		expandIntent.putExtra("com.ixlerel.dev467279.app682910.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		startRefreshSpinner();
	}
	
	/**
	 * Creates the adapter on the first call and swaps the playlist into it afterwards, restores
	 * the saved scroll position, then runs a pending auto-play once a service is bound.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
        	recyclerView.setAdapter(
        		new PlaylistAdapter(this, this, this, playlist,
			R.layout.audio_list_row_audioplayer_1589072750_f75b0eb8a7));
		} else {
        	PlaylistAdapter adapter =
        		(PlaylistAdapter)recyclerView.getAdapter();
        	if (adapter != null) {
        		adapter.setPlaylist(playlist);
        	}
		}

		restoreListPosition();

		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean currentPlaylist = playlist.isSamePlaylist(servicePlaylist);
				// && binds tighter than ||. This plays when the service is stopped, or when it is
				// paused on a different playlist.
				if (audioService.isStopped() || audioService.isPaused() && !currentPlaylist) {
		        	playTrack(autoPlayTrack);
				}
	        	// The auto-play index is consumed even when the service was busy and nothing
	        	// started.
	        	autoPlayTrack = -1;
			} else if (!refreshPending) {
				return;
			} else {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean currentPlaylist = playlist.isSamePlaylist(servicePlaylist);
				if (audioService.isStopped() || audioService.isPaused() && !currentPlaylist) {
		        	playTrack(0);
				}
			}
			refreshPending = false;
		}
	}

	/**
	 * Saves list position, player state and current index before the activity may be stopped.
	 */
	@Override
	public void onPause() {
		super.onPause();

		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Keys for the shuffle and repeat mode names in getPrefs.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Mode settings use a named preferences file, while list position uses this activity's own
	 * getPreferences file.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev467279.app682910.AudioActivity",
			Context.MODE_PRIVATE);
	}

	/**
	 * Defaults to OFF when nothing is stored and returns null only when getPrefs returns null;
	 * valueOf throws if the stored text is not a RepeatMode name.
	 */
	private RepeatMode getSavedRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getPrefs();
		String repeatModeStr;
    	if (prefs != null) {
    		repeatModeStr = prefs.getString(REPEAT_MODE, RepeatMode.OFF.name());
    		repeatMode = RepeatMode.valueOf(repeatModeStr);
    	}
    	return repeatMode;
	}
	
	/**
	 * Defaults to SEQUENTIAL when nothing is stored and returns null only when getPrefs returns
	 * null; valueOf throws for text that is not a ShuffleMode name.
	 */
	private ShuffleMode getSavedShuffleMode() {
		ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
    	String shuffleModeStr;
    	if (prefs != null) {
    		shuffleModeStr = prefs.getString(PLAYLIST_MODE, ShuffleMode.SEQUENTIAL.name());
    		shuffleMode = ShuffleMode.valueOf(shuffleModeStr);
    	}
    	return shuffleMode;
	}
	
	/**
	 * The stored preference comes first; the playlist's mode, the service's mode and finally OFF
	 * are used only when no preferences are available.
	 */
	private RepeatMode getRepeatMode() {
		RepeatMode repeatMode = getSavedRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null){
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same order as getRepeatMode, ending in SEQUENTIAL.
	 */
	private ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = getSavedShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null){
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Index from the launching intent's AutoPlayTrack extra, -1 for none; read only on a fresh
	 * start and consumed by the first refresh or connection that can use it.
	 */
	private int autoPlayTrack = -1;
	
	/**
	 * Scrolls to the row index saved by saveListPosition, or row 0 when none is saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}
	
	/**
	 * Stores the first fully visible row (0 when none is fully visible) and, with a playlist, its
	 * player state name and current index in this activity's private preferences.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int listIndex = layoutManager
				.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor e = prefs.edit();
				if (e != null) {
					e.putInt("listIndex", listIndex);
					if (playlist != null) {
						e.putString("playerState", playlist.playerState.name());
						e.putInt("currentTrack", playlist.getCurrentIndex());
					}
					e.commit();
				}
			}
		}
	}
	
	/**
	 * Moves the playlist to index and starts that track in the audio service. The adapter must
	 * return an item for the index, else nothing more happens; without a service only the index
	 * moves. The play intent carries the index, and if the service is not bound yet the same
	 * intent is used to bind.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = adapter != null
			? (AudioItem)adapter.getItem(index)
			: null;
		if (item == null) {
			return;
		}

		if (audioService != null) {
			// The list is handed over with retries reset and auto-resume off, as in the other
			// handovers, so the service plays from this list.
			audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null,
				Audioplayer_1589072750_f75b0eb8a7.this, audioService.getClass());
			playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Nulling the cached view makes the next setTrackTitle look it up again.
			trackTitleView = null; // force refresh of track title view
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
			} else {
				refreshPlayerState();
			}
		}
	}
	
	/**
	 * True only when a service is known, a playlist exists and isSamePlaylist says the service
	 * holds this list; most controls and receivers act on playback only then.
	 */
	private boolean isCurrentPlaylistPlaying() {
		if (audioService == null) {
			return false;
		}
		if (playlist == null) {
			return false;
		}
		return playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * WRITE_SETTINGS needs a separate user grant from API 23; earlier versions grant it through
	 * the manifest, so this returns true there.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * Returns true when no TelephonyManager is available or when its phone type is anything other
	 * than PHONE_TYPE_NONE; the ringtone menu entry and setAsSound's ringtone check both use this
	 * result.
	 */
	private boolean isNonCellularDevice() {
		TelephonyManager telephonyManager =
			(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
			|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * MEDIA_MOUNTED means the external storage is mounted with read and write access.
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED
			.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Expands the refresh item's action view as a spinner, or records the request in
	 * progressWhenReady when the menu has not been created yet.
	 */
	private void startRefreshSpinner() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}
	
	/**
	 * Collapses the spinner if the menu exists and drops any deferred request.
	 */
	private void stopRefreshSpinner() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressWhenReady = false;
	}
	
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		int resId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				resId = R.string.ringtone;
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				resId = R.string.notification_sound;
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				resId = R.string.alarm_sound;
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: "
					+ type);
			}
		}
		return getString(resId);
	}
	
	/**
	 * Managed dialog ids for showDialog and removeDialog; onCreateDialog builds each once and
	 * onPrepareDialog runs on every show.
	 */
	private static final int DIALOG_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1589072750_f75b0eb8a7_activity_title);
	}

	@Override
	protected boolean isParentReachable() {
		// Reachability of the parent screen is decided by parentChecker with the material key.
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
	 * Request code 50 is the write-settings screen from requestWriteSettingsPermission. If access
	 * is now granted and a pending pair exists, the flow continues to the storage permission step;
	 * otherwise the pending pair is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingItemId != -1) {
					checkStoragePermissionAndSet(pendingRequestCode, pendingItemId);
				}
			} else {
				pendingRequestCode = -1;
				pendingItemId = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request codes 1, 2 and 3 come from checkStoragePermissionAndSet; a grant sets the pending
	 * item as the matching sound. The pending pair is cleared for every code, granted or not.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// An empty grantResults array, as for an interrupted request, counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingItemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingItemId, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		pendingRequestCode = -1;
		pendingItemId = -1;
	}

	/**
	 * Binds the audio and cache services and registers the three local receivers, each only if not
	 * already done, then refreshes the controls; onStop reverses all of it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// BIND_AUTO_CREATE creates the services when needed; serviceBinding marks the bind as
		// issued so a second onStart does not bind twice before the callback arrives.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent playIntent = new Intent("com.ixlerel.dev467279.app682910.audio.action.START", null,
				Audioplayer_1589072750_f75b0eb8a7.this, AudioService.class);
			// Player type extra 0, the same value the play button and cache downloads send.
			playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
			bindService(playIntent, audioServiceConnection,
				Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// localBroadcastManager is created in onCreate, which runs before the first onStart.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev467279.app682910.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev467279.app682910.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev467279.app682910.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev467279.app682910.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev467279.app682910.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev467279.app682910.Audioplayer_1589072750_f75b0eb8a7.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Refreshed now with whatever service is known; the connection callback refreshes again
		// once bound.
		refreshPlayerState();
	}
	
	/**
	 * Brings seek bar, times, title and play/pause in line with the service. With no service or
	 * playback of another list, everything resets and the bar is disabled; otherwise the bar's
	 * range is the track duration, the title is filled when none is shown, polling starts while
	 * playing, and user drags seek the service.
	 */
	private void refreshPlayerState() {
		// Looked up every time because onStop nulls the cached field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
    			if (adapter != null) {
    				adapter.notifyDataSetChanged();
    			}
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					// The service's text replaces the title only when no title is cached yet or it
					// shows no_track, so an error or stream title set by a broadcast is kept.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int currentSeekPosition = audioService.getCurrentPosition();
		            if (currentSeekPosition != -1) {
		                seekBar.setProgress(currentSeekPosition);
		                setCurrentTime(TimeFormatter.format(currentSeekPosition));
		            } else {
		            	seekBar.setProgress(0);
						setCurrentTime("0:00");
		            }
					
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
		            
		            if (audioService.isPlaying()) {
		                seekBar.postDelayed(progressRunnable, 1000);
		            }
				} else {
					seekBar.setProgress(0);
				}
				// The listener is replaced on every refresh. Only user-initiated changes seek, and
				// only while this list plays; the time text follows the drag either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	                	if (fromUser && audioService != null) {
	                		if (isCurrentPlaylistPlaying()) {
	                			audioService.seekTo(progress);
	                		}
	                        setCurrentTime(TimeFormatter.format(progress));
	                    }
	                }

					public final void onStartTrackingTouch(SeekBar arg0) {
					}

					public final void onStopTrackingTouch(SeekBar arg0) {
					}
	            });
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * Saves the track-info dialog state, its scroll offset (read from the dialog view only while
	 * it shows), the spinner and menu flags and the status text; onCreate reads the same keys
	 * back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView2 =
				(View)trackInfoView.findViewById(R.id.scrollview);
			if (scrollView2 != null) {
				trackInfoScrollY = scrollView2.getScrollY();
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
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * A swatch of -1 leaves the controls background untouched; the toolbar color always goes on to
	 * applyThemeColors, where -1 means use the theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int newToolbarColor) {
		if (swatchColor != -1) {
			this.swatchColor = swatchColor;
			LinearLayout musicControls =
				(LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(this.swatchColor);
			}
		}
		applyThemeColors(newToolbarColor);
	}
	
	/**
	 * On coming back from stopped, an expandable list follows the manager's last recorded status:
	 * re-expanded if it was expanded, reloaded from the saved file if it was saved, and left alone
	 * for any other status.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status =
				Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Allow loading if cached time is less then 24 hours
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Saves an expandable list unless the manager is already saving or expanding, then cancels the
	 * cache sync task, unbinds both services, unregisters the receivers and drops cached views, so
	 * the next onStart rebuilds all of it.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Record playlist modifications in PlaylistManager
		if (playlistExpandable) {
			if (!Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Both services are unbound together because onStart binds them together; the flags are
		// cleared so onStart binds again.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			unbindService(cacheServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached views are dropped so refreshPlayerState and setTrackTitle look them up again.
		trackTitleView = null;
		seekBar = null;
		
		stopRefreshSpinner();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Control-button clicks. Play hands the playlist to the service and plays its current index,
	 * or 0 without a list; pause and stop go to the service; prev and next go to the service only
	 * when it plays this list and otherwise move the local cursor. Shuffle toggles, and repeat
	 * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.play: {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
					Intent playIntent = new Intent(audioService.getPlayAction(), null,
						Audioplayer_1589072750_f75b0eb8a7.this, audioService.getClass());
					playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", playlist != null
						? playlist.getCurrentIndex()
						: 0);
					playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
					startService(playIntent);
					
					getEventName();
					getActivityTitleForAnalytics();
				}
				break;
			}
			case R.id.pause: {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
						Audioplayer_1589072750_f75b0eb8a7.this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
						Audioplayer_1589072750_f75b0eb8a7.this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			}
			case R.id.prev: {
				if (isCurrentPlaylistPlaying()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
						Audioplayer_1589072750_f75b0eb8a7.this, audioService.getClass());
					startService(prevIntent);
				} else {
					// Moving the cursor locally starts no playback; the list is redrawn to show
					// the new current row.
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case R.id.next: {
				if (isCurrentPlaylistPlaying()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null,
						Audioplayer_1589072750_f75b0eb8a7.this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case R.id.indicator_shuffle: {
				ShuffleMode mode = getShuffleMode();
				if (mode == ShuffleMode.SEQUENTIAL) {
					// Activate Shuffle mode
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}
			case R.id.indicator_repeat: {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF: {
						// Activate repeat mode for the current song
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						// Activate repeat mode for the entire set
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
				}
				break;
			}
    	}
	}
	
	@Override
	public void onItemClick(int position) {
		// Negative positions mean no valid row and are ignored.
		if (position < 0) return;
		playTrack(position);
		
		getEventName();
		getActivityTitleForAnalytics();
	}
	
	/**
	 * Builds a row's context menu. Each entry uses the row position as its item id and its action
	 * as the group id, which onContextItemSelected reads back; out-of-range positions get no
	 * entries.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
    	// The ringtone entry is offered only when isNonCellularDevice returns true, the same test
    	// setAsSound applies.
    	if (ringtoneMenuEnabled && isNonCellularDevice()) {
			menu.add(GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
    	}
    	if (notificationMenuEnabled) {
			menu.add(GROUP_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
    	}
    	if (alarmMenuEnabled) {
			menu.add(GROUP_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareMenuEnabled) {
			menu.add(GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Dispatches per-row actions by group id, the item id being the row position. Handled groups
	 * return true; an id of -1 or an unknown group goes to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		Intent intent = null;
		switch (item.getGroupId()) {
			// Info is looked up by showing the progress dialog; onPrepareDialog starts the lookup
			// for trackInfoItem.
			case GROUP_TRACK_INFO: {
				if (playlist != null) {
		    		AudioItem audioItem = playlist.getItem(itemId);
		    		if (audioItem != null) {
		        		trackInfoItem = audioItem;
		    			showDialog(DIALOG_PROGRESS);
		    		}
		    	}
				break;
			}
    		// Sound actions first make sure of WRITE_SETTINGS access, then storage permission;
    		// both steps carry the request code (1, 2, 3) and the row.
    		case GROUP_RINGTONE: {
    			if (ringtoneMenuEnabled) {
					if (canWriteSettings()) {
    					checkStoragePermissionAndSet(1, itemId);
	    		    } else {
	    		    	requestWriteSettingsPermission(1, itemId);
	    		    }
    			}
    			break;
    		}
    		case GROUP_NOTIFICATION_SOUND: {
    			if (notificationMenuEnabled) {
	    			if (canWriteSettings()) {
    					checkStoragePermissionAndSet(2, itemId);
	    		    } else {
	    		    	requestWriteSettingsPermission(2, itemId);
	    		    }
    			}
    			break;
    		}
    		case GROUP_ALARM_SOUND: {
    			if (alarmMenuEnabled) {
	    			if (canWriteSettings()) {
    					checkStoragePermissionAndSet(3, itemId);
	    		    } else {
	    		    	requestWriteSettingsPermission(3, itemId);
	    		    }
    			}
    			break;
    		}
    		// Shares text from buildNowPlayingText, falling back to the app name when it is empty.
    		case GROUP_SHARE: {
    			if (shareMenuEnabled) {
    				if (playlist != null) {
    					AudioItem audioItem = playlist.getItem(itemId);
    			        if (audioItem != null) {
    			        	String details = buildNowPlayingText(audioItem);
    			        	if (details.length() == 0) {
    			        		details = getString(R.string.listening_to, AppHelper.getAppName(this, themeColor));
    			        	}
    			        	intent = new Intent(Intent.ACTION_SEND);
		   					intent.setType("text/plain");
		   					intent.putExtra(Intent.EXTRA_TEXT, details);
    			        } else {
    			        	String msg = getString(R.string.error_could_not_get_selected_item);
			    			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    			        }
    				} else {
    					String msg = getString(R.string.error_no_playlist);
		    			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    				}
					if (intent != null) {
						startActivity(intent);
					}
				}
    			break;
    		}
			// Downloads a track and plays it when done. The play intent names the track, playlist
			// id, manager prefix and title and carries a PendingIntent that reloads the playlist;
			// it is itself wrapped in a PendingIntent for the cache service to fire. The download
			// goes through the bound service when there is one, otherwise as a started DOWNLOAD
			// intent with autoplay on.
			case GROUP_CACHE_CACHE: {
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(itemId);
					if (cacheItem == null || !cacheItem.isDownloadable() || cacheItem.type.isLiveStream()) {
						break;
					}
					// Each PendingIntent gets its own request code from RequestCodes.next so it is
					// not matched to an earlier one built from an equal intent.
					int requestCode = RequestCodes.next();
					Playlist p = playlist;
					String title = cacheItem.title;
					Intent playIntent =
						new Intent("com.ixlerel.dev467279.app682910.audio.action.PLAY",
							null, Audioplayer_1589072750_f75b0eb8a7.this, AudioService.class);
					playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TRACK_INDEX", itemId);
					playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYER_TYPE", 0);
					if (p != null) {
						playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_ID", p.id);
					}
					playIntent.putExtra(
						"com.ixlerel.dev467279.app682910.extra.PLAYLIST_MANAGER_PREFIX",
						Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.TITLE", title);
					}
					
					Intent loadIntent = Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.newLoadIntent(this,
						"Audioplayer_1589072750_f75b0eb8a7_playlist.json");
					playIntent.putExtra("com.ixlerel.dev467279.app682910.extra.PLAYLIST_LOAD_INTENT",
						PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
	
					PendingIntent pendingIntent = PendingIntent.getService(this, 
						requestCode, playIntent, 0);
					if (pendingIntent != null) {
						if (audioCacheService != null) {
							audioCacheService.download(cacheItem.uri, false, true, pendingIntent);
						} else {
							Intent downloadIntent = new Intent(
								"com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", cacheItem.uri);
							downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY_INTENT",
								pendingIntent);
							startService(downloadIntent);
						}
						
						getEventName();
						getActivityTitleForAnalytics();
					} else {
						String msg = getString(R.string.error_unable_to_start_audio_service);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			// Queues a downloadable, non-live track for download without autoplay.
			case GROUP_CACHE_ENQUEUE: {
				if (playlist != null) {
					AudioItem queueItem = playlist.getItem(itemId);
					if (queueItem == null || !queueItem.isDownloadable() || queueItem.type.isLiveStream()) {
						break;
					}
					if (audioCacheService != null) {
						audioCacheService.queueDownload(queueItem.uri);
					} else {
						Intent downloadIntent = new Intent(
							"com.ixlerel.dev467279.app682910.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", queueItem.uri);
						downloadIntent.putExtra("com.ixlerel.dev467279.app682910.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
				}
				break;
			}
			// Cancelling needs the bound cache service; there is no intent-based route.
			case GROUP_CACHE_CANCEL: {
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem cancelItem = playlist.getItem(itemId);
						if (cancelItem != null) {
							audioCacheService.cancelDownload(cancelItem.uri);
						}
					}
				}
				break;
			}
			// Deletes the cached file directly or through a DELETE intent to the cache service.
			case GROUP_CACHE_DELETE: {
				if (playlist != null) {
					AudioItem deleteItem = playlist.getItem(itemId);
					if (deleteItem == null) {
						break;
					}
					if (audioCacheService != null) {
						audioCacheService.deleteCachedFile(deleteItem.uri);
					} else {
						Intent deleteIntent = new Intent(
							"com.ixlerel.dev467279.app682910.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.ixlerel.dev467279.app682910.extra.FROM_URI", deleteItem.uri);
						startService(deleteIntent);
					}
				}
				break;
			}
			case GROUP_CACHE_PLAY:
			case GROUP_PLAY_AT: {
				playTrack(itemId);
				
				getEventName();
				getActivityTitleForAnalytics();
				break;
			}
			// Pause and stop act only when the service plays this list and the row index is valid;
			// the intent carries no index, so it affects whichever track is playing.
			case GROUP_PAUSE_AT: {
				if (audioService != null && playlist != null) {
					boolean matchingList = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean validIndex = matchingList && playlist.isValidIndex(itemId);
					if (matchingList && validIndex) {
						audioService.retryCount = 0;
			            audioService.setAutoResume(false);
						Intent pauseIntent =
							new Intent(audioService.getPauseAction(), null,
								Audioplayer_1589072750_f75b0eb8a7.this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			}
			case GROUP_STOP_AT: {
				if (audioService != null && playlist != null) {
					boolean matchingList = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean validIndex = matchingList && playlist.isValidIndex(itemId);
					if (matchingList && validIndex) {
						audioService.retryCount = 0;
			            audioService.setAutoResume(false);
						Intent stopIntent =
							new Intent(audioService.getStopAction(), null,
								Audioplayer_1589072750_f75b0eb8a7.this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			}
			// Resets the saved position of the row's track to 0. On the list the service plays,
			// the service also seeks to 0 on its current track; otherwise only the cache entry is
			// reset. The list is redrawn when anything changed.
			case GROUP_BOOK_MARK_AT: {
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean matchingList = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean validIndex = matchingList && playlist.isValidIndex(itemId);
					if (matchingList && validIndex) {
						audioService.retryCount = 0;
			            audioService.setAutoResume(false);
			            audioService.seekTo(0);
			            if (audioCacheService != null) {
			            	audioCacheService.setPosition(playlist.getUri(itemId), 0);
			            }
			            changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(itemId), 0);
						changed = true;
					}
					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
    	}
		
		return true;
    }
	
	private static final int
		GROUP_BASE = 0;
	/**
	 * Group ids for context menu actions; the values only need to be distinct. Example: Share on
	 * row 7 arrives with group 4 and item id 7.
	 */
	private static final int
		GROUP_TRACK_INFO = GROUP_BASE + 6,
		GROUP_RINGTONE = GROUP_BASE + 1,
		GROUP_NOTIFICATION_SOUND = GROUP_BASE + 2,
		GROUP_ALARM_SOUND = GROUP_BASE + 3,
		GROUP_SHARE = GROUP_BASE + 4,
		GROUP_CACHE_CACHE = GROUP_BASE + 11,
		GROUP_CACHE_ENQUEUE = GROUP_BASE + 12,
		GROUP_CACHE_CANCEL = GROUP_BASE + 13,
		GROUP_CACHE_DELETE = GROUP_BASE + 19,
		GROUP_CACHE_PLAY = GROUP_BASE + 14,
		GROUP_PLAY_AT = GROUP_BASE + 15,
		GROUP_PAUSE_AT = GROUP_BASE + 16,
		GROUP_STOP_AT = GROUP_BASE + 17,
		GROUP_BOOK_MARK_AT = GROUP_BASE + 18;

	private static ParentChecker parentChecker = new ParentChecker();

	/**
	 * Inflates the options menu, pins share as an always-visible icon when enabled, keeps the
	 * refresh item only when needRefreshAction is set and replays a deferred spinner request.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

    	inflater.inflate(R.menu.audio_list_options_menu, menu);

    	if (optionsShareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem
						.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
    	if (needRefreshAction) { // only if source is expandable
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if (progressWhenReady) {
    			startRefreshSpinner();
			}
    	} else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}

        return super.onCreateOptionsMenu(inflater, menu, false);
    }
    
	/**
	 * Checks the submenu entries matching the current shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
	        if (shuffleSubMenu != null) {
	        	ShuffleMode shuffleMode = getShuffleMode();
	        	int menuItemId = R.id.shuffle_mode_off;
	        	// Any mode other than SEQUENTIAL checks the shuffle-on entry.
	        	if (shuffleMode != ShuffleMode.SEQUENTIAL) {
	    			menuItemId = R.id.shuffle_mode_on;
	    		}
	        	MenuItem shuffleItem = shuffleSubMenu.findItem(menuItemId);
	        	if (shuffleItem != null) {
	        		shuffleItem.setChecked(true);
	        	}
	        }
		}
		
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
	        if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuItemId;
				switch(repeatMode) {
					case OFF: {
						menuItemId = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK: {
						menuItemId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
						menuItemId = R.id.repeat_mode_all;
						break;
					}
					default: {
						menuItemId = R.id.repeat_mode_off;
						break;
					}
				}
				MenuItem repeatItem = repeatSubMenu.findItem(menuItemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Options-menu actions; found records handled items, and anything left unhandled goes to
	 * super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean found = false;
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.share: {
				String details = "";
				// With a loaded track the share text comes from the service's now-playing text,
				// skipped when it is the no_track text, plus the current item's URL; otherwise it
				// comes from the playlist's current item.
				if (audioService != null && audioService.hasTrack()) {
					String trackTitle = audioService.getNowPlayingText();
					if (trackTitle != null) {
						if (trackTitle.length() > 0) {
							String noTrackTitle = getString(R.string.no_track);
							if (!trackTitle.equals(noTrackTitle)) {
								details = getString(R.string.listening_to, trackTitle);
							}
						}
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null && audioItem.hasUrl()) {
			        	if (details.length() > 0) {
			        		details += " ";
			        	}
						details += audioItem.uri;
		        	}
				} else {
					if (playlist != null) {
						int currentIndex = playlist.getCurrentIndex();
						if (currentIndex != -1) {
							AudioItem audioItem = playlist.getCurrentItem();
							details = buildNowPlayingText(audioItem);
						}
					}
				}
				// Fallback when nothing describes a track.
				if (details.length() == 0) {
					details = getString(R.string.listening_to, AppHelper.getAppName(this, themeColor));
				}
				Intent intent =  new Intent(Intent.ACTION_SEND);
	   			intent.setType("text/plain");
	   			intent.putExtra(Intent.EXTRA_TEXT, details);
	   			startActivity(intent);
				return true;
			}
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
						Audioplayer_1589072750_f75b0eb8a7.this, audioService.getClass());
					startService(stopIntent);
				}
				found = true;
				break;
			}
			case R.id.shuffle_mode_on:
			case R.id.shuffle_mode_off: {
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				if (itemId == R.id.shuffle_mode_off) {
					shuffleMode = ShuffleMode.SEQUENTIAL;
				}
				setShuffleMode(shuffleMode, null);
				break;
			}
			case R.id.repeat_mode_off:
			case R.id.repeat_mode_single:
			case R.id.repeat_mode_all: {
				// Repeat choices are ignored without a playlist.
				if (playlist == null) {
					break;
				}
				RepeatMode repeatMode;
				switch (itemId) {
					case R.id.repeat_mode_single: {
						repeatMode = RepeatMode.ONE_TRACK;
						break;
					}
					case R.id.repeat_mode_all: {
						repeatMode = RepeatMode.ALL_TRACKS;
						break;
					}
					case R.id.repeat_mode_off:
					default: {
						repeatMode = RepeatMode.OFF;
						break;
					}
				}
				setRepeatMode(repeatMode, null);
				found = true;
				break;
			}
			// Refresh saves the list position and re-expands the list from resources.
			case R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				found = true;
				break;
			}
			case R.id.goto_current_track: {
				String msg = getString(R.string.no_current_track);
        		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				found = true;
				break;
			}
		}
		
		return found || super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the two managed dialogs; other ids go to super.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;

		switch (dialogId) {
			// The inflated view is kept in trackInfoView for onPrepareDialog to fill and for
			// onSaveInstanceState to read the scroll offset from.
			case DIALOG_INFO: {
				trackInfoView =
					(View)LayoutInflater.from(this).inflate(
						R.layout.audio_track_info,
						null);

				android.support.v7.app.AlertDialog.Builder dBuilder =
					new android.support.v7.app.AlertDialog.Builder(this)
						.setCancelable(true)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog,
									int which) {
									// Closing the dialog clears the flag so it is not reopened
									// after recreation.
									showingTrackInfo = false;
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public final void onCancel(DialogInterface dialog) {
									showingTrackInfo = false;
								}
							});
				dialog = dBuilder.create();
				break;
			}
			// Indeterminate progress shown while info is looked up; cancelling it cancels the
			// running task, clears the pending item and removes the dialog.
			case DIALOG_PROGRESS: {
				final ProgressDialog progressDialog =
					new ProgressDialog(Audioplayer_1589072750_f75b0eb8a7.this);
				progressDialog.setMessage(
					getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							if (trackInfoTask != null) {
								trackInfoTask.cancel(true);
								trackInfoTask = null;
								trackInfoItem = null;
								removeDialog(DIALOG_PROGRESS);
							}
						}
					});
				dialog = progressDialog;
				break;
			}
			default: {
				dialog = super.onCreateDialog(dialogId);
				break;
			}
		}

		return dialog;
	}

	/**
	 * Fills the info dialog or starts the info lookup each time one of the managed dialogs is
	 * shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_INFO: {
				// The info view is filled only while showingTrackInfo is set.
				if (!showingTrackInfo || trackInfoView == null) {
					break;
				}

				TextView titleText =
					(TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					String title = (trackInfoTitle != null &&
						trackInfoTitle.length() > 0)
						? trackInfoTitle
						: getString(R.string.track_has_no_title);
					titleText.setText(title);
				}

				View artistHeading =
					(View)trackInfoView.findViewById(R.id.artist_heading);
				View artistLine =
					(View)trackInfoView.findViewById(R.id.artist_line);
				TextView artistText =
					(TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each section's heading, divider line and text are shown together when its value
				// is non-empty and hidden together otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading =
					(View)trackInfoView.findViewById(R.id.album_heading);
				View albumLine =
					(View)trackInfoView.findViewById(R.id.album_line);
				TextView albumText =
					(TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading =
					(View)trackInfoView.findViewById(R.id.year_heading);
				View yearLine =
					(View)trackInfoView.findViewById(R.id.year_line);
				TextView yearText =
					(TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading =
					(View)trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine =
					(View)trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText =
					(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading =
					(View)trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine =
					(View)trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText =
					(TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
					} else {
						break;
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
					break;
				}

				// The scroll is posted so it runs after the dialog has been laid out and the
				// content height is known.
				final ScrollView scrollView =
					(ScrollView)trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					scrollView.post(new Runnable() {
						@Override
						public final void run() {
							scrollView.scrollTo(0, trackInfoScrollY);
						}
					});
				}

				break;
			}
			case DIALOG_PROGRESS: {
				// Without an item to look up, an error runnable is posted instead.
				if (trackInfoItem == null) {
					if (handler != null) {
						handler.post(new TrackInfoErrorRunnable(this));
					}
					break;
				}
				// Live streams fetch server metadata with StreamInfoTask unless their uri equals
				// lastBadHtml, in which case the info dialog opens at once with empty metadata.
				if (trackInfoItem.type.isLiveStream()) {
					boolean newHtml = isNewHtml(trackInfoItem.uri);
					if (newHtml) {
						final AudioItem item = trackInfoItem;
						trackInfoItem = item;
						PlayerDownloadCallback callback = new PlayerDownloadCallback(
							Audioplayer_1589072750_f75b0eb8a7.this,
							item);
						StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[] { item.uri });
						break;
					}
					fetchTrackInfo(trackInfoItem, StreamMetadata.empty());
				} else {
					final AudioItem item = trackInfoItem;
					trackInfoItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(
						Audioplayer_1589072750_f75b0eb8a7.this,
						item);
					// Assets are opened from the playlist's audio folder when one is set; a
					// playlist still loading counts as having none.
					if (item.isAsset()) {
						// Asset tracks are read through an AssetFileDescriptor. Example: folder
						// audio and uri a.mp3 open audio/a.mp3, while a null or empty folder opens
						// a.mp3.
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String fileName = item.uri;
							String audioFolder = playlist != null ? playlist.folder : null;
							if (audioFolder == null || "".equals(audioFolder)) {
								fileName = item.uri;
							} else {
								fileName = audioFolder + "/" + item.uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, item));
							}
						}
					} else {
						// Other tracks are looked up from their uri by UrlInfoTask, whose callback
						// reports back to this activity.
						UrlInfoTask task = new UrlInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.uri });
					}
				}

				break;
			}
		}
	}

	/**
	 * Reloads the content ad into the same layout used in onCreate.
	 */
	@Override public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadAd(this,
			(LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * Cancels a running track-info task and drops the service reference before the activity goes
	 * away.
	 */
	@Override
    public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;
		
		super.onDestroy();
    }

	@Override
    protected void onUserLeaveHint() {
	}

	/**
	 * Handle onCreate() in activity and set up buttons on screen for initial
	 * state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed before onStart registers the receivers.
		localBroadcastManager = LocalBroadcastManager
			.getInstance(this);
		
		setToolbarTitle(R.string.Audioplayer_1589072750_f75b0eb8a7_activity_title);
		
		// Inflates the music controls layout into the stub; View.NO_ID leaves the inflated root
		// with its own layout id instead of an assigned one.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// wire up buttons to the event handlers
		if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		playButton.setOnClickListener(this);
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(this);
    	}
    	ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    	if (prevButton != null) {
    		prevButton.setOnClickListener(this);
    	}
    	ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    	if (nextButton != null) {
    		nextButton.setOnClickListener(this);
    	}
    	ImageButton shuffleIndicator =
    		(ImageButton)findViewById(R.id.indicator_shuffle);
    	if (shuffleIndicator != null) {
    		shuffleIndicator.setOnClickListener(this);
    	}
    	ImageButton repeatIndicator =
    		(ImageButton)findViewById(R.id.indicator_repeat);
    	if (repeatIndicator != null) {
    		repeatIndicator.setOnClickListener(this);
    	}
    	
    	// PlayList
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Rows have a fixed size, so the RecyclerView can skip re-measuring itself when the
        // adapter's contents change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        
        int color = themeColor;
        if (color == -1) {
        	themeColor = AppHelper.getThemeColor(this);
        }
 
        boolean trackInfoPending = false;
        // Restores the track-info dialog state; an open info dialog or a pending lookup sets
        // trackInfoPending, which changes how the playlist is loaded below.
        if (savedInstanceState != null) {
        	showingTrackInfo =
        		savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoPending = showingTrackInfo;
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	
	        trackInfoItem = (AudioItem)savedInstanceState
	        	.getParcelable("GettingTrackInfo");
	        if (trackInfoItem != null) {
	    		trackInfoPending = true;
	    	}
	        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	trackInfoScrollY =
        		savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
			progressWhenReady =
				savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction =
	    		savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
				savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        Intent intent = getIntent();
		// AutoPlayTrack is honored only on a fresh start, so recreation does not restart a track.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		
    	refreshPending = false;
    	// With the manager idle, an expandable list is loaded from its saved file and any other
    	// list is built straight from the resource arrays; while the manager is busy only the
    	// flags are set and a running expansion shows the spinner, with the result arriving by
    	// broadcast.
    	if (!Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable =
    			Playlist.isExpandable(
					this,
					R.array.Audioplayer_1589072750_f75b0eb8a7_track_types,
					R.array.Audioplayer_1589072750_f75b0eb8a7_track_files);
    		if (playlistExpandable) {
        		needRefreshAction = true;
            	
            	// A max age of 0 is passed while track info is showing or pending, instead of the
            	// 86400000 ms used otherwise.
            	long millisecsSinceLastCache = 0;	            	
            	if (!showingTrackInfo && !trackInfoPending) {
            		// Allow loading if cached time is less then 24 hours
            		millisecsSinceLastCache = 86400000L;
	            }
            	
            	loadPlaylist(millisecsSinceLastCache);
    		} else {
        		// Lists that are not expandable are built synchronously from the four resource
        		// arrays with the same id, modes and owner class that expandPlaylist uses, then
        		// shown at once.
        		Playlist.PlaylistBuilder b =
        			new Playlist.PlaylistBuilder(this);
        		b.id = "Audioplayer_1589072750_f75b0eb8a7/playlist_5";
        		Playlist.PlaylistBuilder resourceBuilder = b.fromResources(this,
					R.array.Audioplayer_1589072750_f75b0eb8a7_track_files,
					R.array.Audioplayer_1589072750_f75b0eb8a7_track_titles,
					R.array.Audioplayer_1589072750_f75b0eb8a7_track_descriptions,
					R.array.Audioplayer_1589072750_f75b0eb8a7_track_types);
        		resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        		resourceBuilder.shuffleMode = getShuffleMode();
        		resourceBuilder.repeatMode = getRepeatMode();
        		resourceBuilder.ownerClassName = getClass().getName();
        		playlist = resourceBuilder.build();
        		refreshPlaylistView();
        	}
    	} else {
	    	// On recreation the saved flags are kept instead of recomputed.
	    	if (savedInstanceState == null) {
	    		playlistExpandable =
	    			Playlist.isExpandable(
						this,
						R.array.Audioplayer_1589072750_f75b0eb8a7_track_types,
						R.array.Audioplayer_1589072750_f75b0eb8a7_track_files);
	    		needRefreshAction = playlistExpandable;
	    	}
	    	if (Audioplayer_1589072750_f75b0eb8a7_PlaylistManager.isExpanding(this)) {
	    		startRefreshSpinner(); // expanding in progress...
	    	}
    	}
    	
    	// Hardware volume keys adjust the music stream while this activity is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
		LinearLayout contentAdLayout;
		contentAdLayout =(LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadAd(this, contentAdLayout);
		
        WindowManager wm =
            (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Initial colors come from the theme; onToolbarSwatchReady may recolor the controls later.
        applyThemeColors(-1);
	}
	
	/**
	 * Marks a configuration-change restart; onPause clears the flag.
	 */
	@Override
    public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
}
