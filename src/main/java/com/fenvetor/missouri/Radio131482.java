package com.fenvetor.missouri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Handles playing selected tracks from the list of radio tracks.
 *
 */

//###################################################################################
public class Radio131482 extends SherlockListActivity implements View.OnClickListener {

	/** <code>true</code> if debug output is enabled. */
	private static boolean debugEnabled = true;

	/** Helper for ActionBar operations. */
	private static ActionBarStyler themeHelper = new ActionBarStyler();
	
	/** Index of theme to use. */
	int themeStyle = -1;
	
	/** The default player type. */
	private PlayerType playerType = PlayerType.STREAM;
	
	/** The playlist broadcast receiver. */
	private Radio131482PlaylistManagerReceiver playlistReceiver;

	/** Background task cancelled when the activity stops. */
	private CacheRefreshTask131482 cacheTask;
	
	/** Toast to allow faster consecutive toasts. */ 
	private Toast toast = null;
	
	/** <code>true</code> if we are bound to and started the audio service. */
	boolean serviceBound = false;

	/** Used to make sure we don't try to rebind when the service is still connecting. */
	private boolean bindingPending = false;
	
	/** The broadcast receiver for audio service messages. */
	private Radio131482AudioServiceReceiver audioServiceReceiver;

	/** The broadcast receiver for set ringtone messages. */
	private Radio131482SetRingtoneReceiver setRingtoneReceiver;
    
	/** Handler for posting work to the UI thread. */
	private final Handler mainHandler = new Handler();
	
	/** The content view of the track info dialog. */
	private View trackInfoView;

	/** Scroll position of the track info dialog. */
	int trackInfoScrollY;

	/** Track info dialog: title. */
	String trackInfoTitle;

	/** Track info dialog: album. */
	String trackInfoAlbum;

	/** Track info dialog: artist. */
	String trackInfoArtist;

	/** Track info dialog: year. */
	String trackInfoYear;

	/** Track info dialog: stream status. */
	String trackInfoShoutcast;

	/** Track info dialog: description. */
	String trackInfoDescription;

	/** The item whose track info is being retrieved. */
	AudioItem pendingItem;

	/** The task that retrieves track info. */
	MetadataTask metadataTask;

	/** The last stream URI for which no track info could be retrieved. */
	volatile String lastBadHtml;

	/** Controls whether "Set as Ringtone" is available on the options menu. */
	private boolean ringtoneEnabled = false;
	
	/** Controls whether "Set as Notification Sound" is available on the options menu. */
	private boolean notificationEnabled = false;
	
	/** Controls whether "Set as Alarm Sound" is available on the options menu. */
	private boolean alarmEnabled = false;
	
	/** Controls whether "Share..." is available on the options menu. */
	private boolean shareEnabled = true;

	/** Controls whether the share action provider is shown in the options menu. */
	private boolean shareAvailable = false;

	boolean playRequested = false;

	/** The audio cache service, if connected. */
	AudioCacheService audioCacheService;
	
	/** The TextView that shows the current track's title. */
	private TextView trackTitleView;
	
	/** The artwork image view. */
	private ImageView artView;

	/** Refreshes the position bar. */
	ProgressTicker progressTicker =
		new ProgressTicker(new BlinkRunnable131482(this));
	
	/** Updates the position bar. */
	Runnable positionUpdater =
		new ProgressUpdater131482(this);

	/** Shows the current playback time. */
	TextView currentTimeView;

	/** The play button. */
	private ImageButton playButton;

	/** The pause button. */
	private ImageButton pauseButton;

	/** The stop button. */
	private ImageButton stopButton;

	/** The text shown as the track title. */
	String statusText;

	/** The options menu item that shows an action spinner. */
	private MenuItem refreshMenuItem;

	/** <code>true</code> if the progress indicator should be shown once the refresh item exists. */
	private boolean progressPending;

	/** <code>true</code> if the refresh action belongs in the options menu. */
	private boolean needRefreshAction;

	/** <code>true</code> if the playlist can be expanded. */
	private boolean playlistExpandable;

	/** Parcelable for the list view scroll position. */
	private Parcelable listState;

	/** Offset added to list positions to get playlist indexes. */
	private int listOffset;

	boolean active;

	/** <code>true</code> while the track info dialog is showing. */
	boolean showingTrackInfo;
	
	/** The current playlist. Contains session state (e.g. shuffle
	 * and repeat). */
	Playlist playlist;

	CacheRefreshTask131482 pendingRequest;
	
	/** first time through. */
	boolean initialLoad;

	/** <code>true</code> if onRetainNonConfigurationInstance has been called. */
	private boolean retainingInstance;
	
	/** The service that runs the audio player. */
	AudioService audioService;

	/** The display rotation at creation. */
	private int displayRotation = -1;
	
	/** The playback position bar. */
	SeekBar seekBar;

	/** Watches the audio service connection. */
	private ServiceConnection mAudioConnection = new AudioServiceConnection131482(this);

	/** Watches the audio cache service connection. */
	private ServiceConnection cacheConnection = new CacheServiceConnection131482(this);

	//******************************************************
	// onActivityResult
	//******************************************************

	/**
	 * Called when an activity launched from here exits.
	 * 
	 *  @param requestCode the request code
	 *  @param resultCode the result code
	 *  @param data the data result
	 */

	@Override
	protected void onActivityResult( final int requestCode,
			final int resultCode, final Intent data ) {
		// Just let the superclass handle it.
		super.onActivityResult( requestCode, resultCode, data );
	}


	//******************************************************
	// onBackPressed
	//******************************************************

	/**
	 * Back key pressed.
	 */

	@Override
	public void onBackPressed() {
		// The tracker is told first because the default super.onBackPressed finishes the activity.
		ActivityTracker.onBackPressed( this );
		super.onBackPressed();
	}


	//******************************************************
	// onClick
	//******************************************************

	/**
	 * Click processor.
	 * 
	 * @param view the view that was clicked
	 */

	@Override
	public void onClick( final View view ) {
		if ( view != null ) {
			final int id = view.getId();
			if ( id == R.id.play ) {
				if ( audioService != null ) {
					// The service gets this playlist before the play request, so TRACK_INDEX
					// refers to an entry of the same list.
					audioService.setPlaylist( playlist );
					audioService.refresh();
					final Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass() );
					// Falls back to index 0 when there is no local playlist.
					intent.putExtra(
							"com.fenvetor.missouri.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0 );
					intent.putExtra(
							"com.fenvetor.missouri.extra.PLAYER_TYPE",
							3 );
					startService( intent );
				}
			} else if ( id == R.id.pause ) {
				if ( audioService != null ) {
					startService(
							new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
				}
			} else if ( id == R.id.stop ) {
				if ( audioService != null ) {
					startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
				}
			} else if ( id == R.id.prev ) {
				// While the service plays this playlist, previous goes through the service.
				// Otherwise only the local cursor moves and the list is redrawn so the highlighted
				// row follows it.
				if ( isPlayingThisPlaylist() ) {
					startService( new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() ) );
				} else if ( playlist != null ) {
					playlist.previous();
					// The cast assumes the list adapter is a BaseAdapter, which PlaylistAdapter is
					// expected to be.
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText( this, R.string.error_no_playlist,
							Toast.LENGTH_LONG ).show();
				}
			} else if ( id == R.id.next ) {
				// Same split as previous: the service moves when it plays this playlist, otherwise
				// only the local cursor advances, with a MANUAL reason.
				if ( isPlayingThisPlaylist() ) {
					startService( new Intent( audioService.getNextAction(), null, this, audioService.getClass() ) );
				} else if ( playlist != null ) {
					playlist.next( AdvanceReason.MANUAL );
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText( this, R.string.error_no_playlist,
							Toast.LENGTH_LONG ).show();
				}
			} else if ( id == R.id.indicator_shuffle_box ) {
				// Set the playlist and service playlist modes, plus the preferences.
				if ( getPlaylistMode() == PlaylistMode.SEQUENTIAL ) {
					applyPlaylistMode( PlaylistMode.SHUFFLE,
							getString( R.string.audio_shuffle_is_on ) );
				} else {
					applyPlaylistMode( PlaylistMode.SEQUENTIAL,
							getString( R.string.audio_shuffle_is_off ) );
				}
			} else if ( id == R.id.indicator_repeat_box ) {
				// Determine the next repeat mode.
				final RepeatMode currentMode = getRepeatMode();
				switch ( currentMode ) {

				case OFF:
					applyRepeatMode( RepeatMode.ONE_TRACK,
							getString( R.string.repeating_current_song ) );
					break;
				case ONE_TRACK:
					applyRepeatMode( RepeatMode.ALL_TRACKS,
							getString( R.string.repeating_all_songs ) );
					break;
				case ALL_TRACKS:
					applyRepeatMode( RepeatMode.OFF,
							getString( R.string.repeat_is_off ) );
					break;
				default:
					break;
				}
			}
		}
	}


	//******************************************************
	// onContextItemSelected
	//******************************************************

	/**
	 * Processes requests from the context menu.
	 * 
	 * @param item the selected menu items
	 * 
	 * @return <code>true</code> if the context menu selection was processed here
	 */

	@Override
	public boolean onContextItemSelected(
			final android.view.MenuItem item ) {
		boolean handled;
		// The item id holds the list row that onCreateContextMenu stored, not the playlist index.
		final int menuId = item.getItemId();
		// An id of -1 is not one of the rows added here, so it goes to the superclass unchanged.
		if ( menuId != -1 ) {

			// Converts the row back into a playlist index. For example, listOffset 2 and row 5
			// give playlist index 7.
			final int position = listOffset + menuId;
			final int group = item.getGroupId();

			switch ( group ) {

			// Groups 14 and 15 both play the chosen track.
			case 14:
				// Play the track.
				playTrack( position );
				break;

            case 15:
				// Play the track.
				playTrack( position );
				break;

			case 1:
				// Set as ringtone.
				if ( ringtoneEnabled ) {
					setAsSound( position, RingtoneManager.TYPE_RINGTONE );
				}
				break;

			case 2:
				// Set as notification sound.
				if ( notificationEnabled ) {
					setAsSound( position,
							RingtoneManager.TYPE_NOTIFICATION );
				}
				break;

			case 3:
				// Set as alarm sound.
				if ( alarmEnabled ) {
					setAsSound( position, RingtoneManager.TYPE_ALARM );
				}
				break;

			case 4:
				// Share.
				if ( shareEnabled ) {
					// The intent stays null on every failure path, so startActivity runs only when
					// the share text was built.
					Intent intent = null;
					if ( playlist != null ) {
						final AudioItem item2 = playlist.getItem( position );
						if ( item2 != null ) {
							String text = buildNowPlayingText( item2 );
							// Falls back to the app title when the built text comes out empty.
							if ( text.length() == 0 ) {
								text = getString( R.string.listening_to,
										ActionBarHelper.getThemeName( this, themeStyle ) );
							}
							intent = new Intent(
									android.content.Intent.ACTION_SEND );
							intent.setType( "text/plain" );
							intent.putExtra( Intent.EXTRA_TEXT, text );
						} else {
							Toast.makeText( this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG ).show();
						}
					} else {
						Toast.makeText( this, R.string.error_no_playlist,
								Toast.LENGTH_LONG ).show();
					}
					if ( intent != null ) {
						startActivity( intent );
					}
				}
				break;

			case 6:
				// Show the track info.
				if ( playlist != null ) {
					final AudioItem item2 = playlist.getItem( position );
					if ( item2 != null ) {
						item2.getType().isLive();
						// pendingItem must be set before showDialog, because onPrepareDialog for
						// dialog 3 reads it to start the lookup.
						pendingItem = item2;
						showDialog( 3 );
					}
				}
				break;

			case 11:
				// Download and play.
				if ( playlist != null ) {
					final AudioItem item2 = playlist.getItem( position );
					// Streams and items that are not downloadable are ignored without any message.
					if ( item2 != null && item2.isDownloadable() && !item2.getType().isLive() ) {
						// A bound cache service is called directly. Otherwise the same request is
						// sent as a DOWNLOAD intent.
						if ( audioCacheService != null ) {
							audioCacheService.download( item2.getUri(), false, true );
						} else {
							final Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class );
							intent.putExtra(
									"com.fenvetor.missouri.extra.FROM_URI",
									item2.getUri() );
							// AUTOPLAY is true here and false in the plain download case below.
							// That is the only difference between the two branches.
							intent.putExtra(
									"com.fenvetor.missouri.extra.AUTOPLAY",
									true );
							startService( intent );
						}
					}
				}
				break;

			case 12:
				// Download.
				if ( playlist != null ) {
					final AudioItem item2 = playlist.getItem( position );
					if ( item2 != null && item2.isDownloadable() && !item2.getType().isLive() ) {
						// Same routing as download-and-play, but the third argument and the
						// AUTOPLAY extra are false.
						if ( audioCacheService != null ) {
							audioCacheService.download( item2.getUri(), false, false );
						} else {
							final Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class );
							intent.putExtra(
									"com.fenvetor.missouri.extra.FROM_URI",
									item2.getUri() );
							intent.putExtra(
									"com.fenvetor.missouri.extra.AUTOPLAY",
									false );
							startService( intent );
						}
					}
				}
				break;

			case 13:
				// Cancel the download.
				if ( playlist != null && audioCacheService != null ) {
					final AudioItem audioItem = playlist.getItem( position );
					if ( audioItem != null ) {
						audioCacheService.cancelDownload( audioItem
								.getUri() );
					}
				}
				break;

			case 16:
				// Pause.
				if ( audioService != null && playlist != null ) {
					// Pause only acts when the service plays this playlist and the row is its
					// current track. Any other row is ignored.
					if ( playlist.matches(
							audioService.getPlaylist() )
							&& playlist.isCurrentIndex( position ) ) {
						audioService.refresh();
						audioService.setAutoPlay( false );
						startService( new Intent( audioService.getPauseAction(),
								null, this, audioService.getClass() ) );
					}
				}
				break;

			case 17:
				// Stop.
				if ( audioService != null && playlist != null ) {
					// Stop follows the same rule as pause: it applies only to the current track of
					// the playlist the service is playing.
					if ( playlist.matches(
							audioService.getPlaylist() )
							&& playlist.isCurrentIndex( position ) ) {
						audioService.refresh();
						audioService.setAutoPlay( false );
						startService( new Intent( audioService.getStopAction(),
								null, this, audioService.getClass() ) );
					}
				}
				break;

			case 18:
				// Discard the cached file, releasing the player if it's using it.
				if ( audioService != null && playlist != null ) {
					boolean changed;
					// When the row is the track being played, the player is released before the
					// file is discarded. Without that order the player could still hold the file.
					if ( playlist.matches(
							audioService.getPlaylist() )
							&& playlist.isCurrentIndex( position ) ) {
						audioService.refresh();
						audioService.setAutoPlay( false );
						audioService.resetPosition();
						if ( audioCacheService != null ) {
							audioCacheService.setProgress(
									playlist.getItem( position ).getUri(), 0 );
						}
						changed = true;
					} else if ( audioCacheService != null ) {
						audioCacheService.setProgress(
								playlist.getItem( position ).getUri(), 0 );
						// Discarding a track that is not current needs no release.
						changed = true;
					} else {
						changed = false;
					}
					// The list is redrawn only when a discard was requested, so row cache markers
					// stay in step.
					if ( changed ) {
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if ( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Delete the cached file.
				if ( playlist != null ) {
					final AudioItem item2 = playlist.getItem( position );
					if ( item2 != null ) {
						// A bound cache service deletes directly. Otherwise a DELETE intent
						// carries the URI.
						if ( audioCacheService != null ) {
							audioCacheService.deleteItem( item2.getUri() );
						} else {
							final Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class );
							intent.putExtra(
									"com.fenvetor.missouri.extra.FROM_URI",
									item2.getUri() );
							startService( intent );
						}
					}
				}
				break;

			default:
				// Unknown groups return here, so handled is not forced to true for them.
				return super.onContextItemSelected( item );
			}
			handled = true;
		} else {
			// Items with id -1 fall through to the superclass result.
			handled = super.onContextItemSelected( item );
		}

		return handled;
	}


	//******************************************************
	// onCreate
	//******************************************************

	/**
	 * Called when the activity is created.
	 * 
	 * @param savedInstanceState Any saved activity state
	 */

	@Override
	public void onCreate( final Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

 		// The layout must be set before any findViewById below. Otherwise every lookup returns
 		// null.
 		setContentView( R.layout.audio_list );

		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if ( stub != null ) {
			// Inflates the radio controls into the stub's place. NO_ID makes the inflated root
			// keep its own id from the layout.
			stub.setLayoutResource( R.layout.radio_controls );
			stub.setInflatedId( View.NO_ID );
			final View inflatedView = stub.inflate();
			if ( inflatedView == null ) {
				stub.setVisibility( View.GONE );
			}
            else
            {
                final TextView text_view = (TextView)inflatedView.findViewById( R.id.track_title );
                if ( text_view != null )
                {
                    try
                    {
                        // If the color string cannot be parsed, the title keeps its layout color.
                        text_view.setTextColor( ColorParser.parse( "#bebebe" ) );
                    }
                    catch (IllegalArgumentException e) {

                        // Color parsing failed, so just leave it alone.

                    }
                }
            }
		}

		// The buttons are looked up only when not yet cached. updatePlayControls follows the same
		// rule.
		if ( playButton == null ) {
			playButton = (ImageButton)findViewById( R.id.play );
		}
		if ( playButton != null ) {
			playButton.setOnClickListener( this );
		}

		if ( pauseButton == null ) {
			pauseButton = (ImageButton)findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			pauseButton.setOnClickListener( this );
		}

		if ( stopButton == null ) {
			stopButton = (ImageButton)findViewById( R.id.stop );
		}
		if ( stopButton != null ) {
			stopButton.setOnClickListener( this );
		}


		// Set up the ActionBar.

		if ( themeStyle == -1 ) {
			// -1 marks the theme as unresolved. After the first resolve, the index is kept for the
			// lifetime of the instance.
			themeStyle = ActionBarHelper.getThemeId( this );
		}
		final ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			// Uses the "list" style from the shared styler for this screen's action bar.
			ActionBarHelper.setupActionBar( actionBar,
					false, themeHelper.getStyle( this, "list" ) );
			ActionBarHelper.applyTheme( this, actionBar, themeStyle );
		}

		final ListView listView = getListView();
		// Long-pressing a row builds its menu in onCreateContextMenu.
		registerForContextMenu( listView );

		final View backgroundFrosting = findViewById( R.id.background_frosting );
		if ( backgroundFrosting != null ) {
			// ARGB: alpha 0x7F (127 of 255) over grey 0x333333, so the frosting is about half
			// opaque.
			backgroundFrosting.setBackgroundColor( 0x7F333333 );
		}

		boolean showTrackInfoImmediately = false;
		// Restores the track info dialog state and the action bar flags saved by
		// onSaveInstanceState. The keys must match the ones written there.
		if ( savedInstanceState != null ) {
			showingTrackInfo = savedInstanceState.getBoolean(
					"ShowingTrackInfo" );
			lastBadHtml = 
					savedInstanceState.getString( "LastBad7Html" );
			final AudioItem audioItem = savedInstanceState.getParcelable(
					"GettingTrackInfo" );
			// A saved pendingItem means a lookup was still running, so the lookup is started
			// again. A completed dialog is only reshown.
			if ( audioItem != null ) {
				pendingItem = audioItem;
				showTrackInfoImmediately = true;
			} else {
				showTrackInfoImmediately = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState
					.getString( "TrackInfoTitle" );
			trackInfoAlbum = savedInstanceState
					.getString( "TrackInfoAlbum" );
			trackInfoArtist = savedInstanceState
					.getString( "TrackInfoArtist" );
			trackInfoYear = savedInstanceState
					.getString( "TrackInfoYear" );
			trackInfoShoutcast = savedInstanceState
					.getString( "TrackInfoShoutcast" );
			trackInfoDescription = savedInstanceState
					.getString( "TrackInfoDescription" );
			// Defaults to 0 when the dialog was not showing at save time.
			trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );

			statusText = savedInstanceState
					.getString( "StatusText" );
			// The title is only set when one was saved. A null leaves the layout text.
			if ( statusText != null ) {
				setTrackTitle( statusText );
			}

			progressPending = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady" );
			needRefreshAction = savedInstanceState.getBoolean(
					"NeedRefreshAction" );
			playlistExpandable = savedInstanceState
					.getBoolean( "PlaylistIsExpandable" );
		}

		// Only a fresh start sets initialLoad. refreshListAdapter uses it to start the first track
		// once.
		initialLoad = savedInstanceState == null;

		//----- Load the playlist


		if ( !Radio131482_PlaylistManager.isLoadingOrExpanding( this ) ) {

			// Not loading or expanding. An expandable playlist is loaded by the playlist
			// manager, at most a day old unless track info is showing; otherwise the
			// playlist is built from the resources.

			playlistExpandable = Playlist.isExpandable(
					this, R.array.Radio131482_track_types, R.array.Radio131482_track_files );
			// An expandable playlist is loaded by the playlist manager in the background, and the
			// refresh action is offered for it.
			if ( playlistExpandable ) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. A max age of 0 forces an expand
				// while track info is, or is about to be, shown.
				loadPlaylist( !showingTrackInfo
						&& !showTrackInfoImmediately ? 24 * 60 * 60 * 1000L : 0L );
			} else {
				// A playlist that is not expandable is built right away from the resource arrays
				// and shown at once.
				playlist = new PlaylistExpander( this )
				.setFolder( "Radio131482/radio_playlist_515082_504518_131482" )
				.setResources( this, 
					R.array.Radio131482_track_files,
					R.array.Radio131482_track_titles,
					R.array.Radio131482_track_descriptions, 
					R.array.Radio131482_track_types )
				.setLoadMode( PlaylistLoadMode.AUTOMATIC )
				.setPlaylistMode( getPlaylistMode() )
				.setRepeatMode( RepeatMode.OFF )
				.setOwner( getClass().getName() )
				.build();
				refreshListAdapter( listView );
			}
		} else {

			// When the manager is already busy, the flags are recomputed on a fresh start only.
			// After a restore they come from the bundle.
			if ( savedInstanceState == null ) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable( this,
						R.array.Radio131482_track_types, R.array.Radio131482_track_files );
			}

			// Show the indeterminate progress icon again while the playlist is expanding.

			if ( Radio131482_PlaylistManager.isExpanding( this ) ) {
				showProgressIndicator();
			}
		}
        // The volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        ActivityTracker.onCreate( this,
        		(LinearLayout)findViewById( R.id.contentLayout ) );
        WindowHelper.apply( this );
        final Display display =
        		((WindowManager)getSystemService( WINDOW_SERVICE )).getDefaultDisplay();
        if ( display != null ) {
        	// displayRotation stays -1 when no display is returned.
        	displayRotation = display.getRotation();
        }
	}

	//******************************************************
	// onCreateContextMenu
	//******************************************************

	/**
	 * Called when the context menu is created.
	 * 
	 * @param menu the context menu
	 * @param view the list view
	 * @param menuInfo info about the list item selected
	 */

	@Override
	public void onCreateContextMenu( final ContextMenu menu,
			final View view, final ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu( menu, view, menuInfo );
		// The cast holds because only the ListView is registered for context menus.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// The playlist index is used to validate the row and title the menu. The items store the
		// raw row, which onContextItemSelected offsets again.
		final int position = info.position + listOffset;
		if ( playlist != null && playlist.isValidIndex( position ) ) {
			final AudioItem selectedItem = playlist.getItem( position );
			if ( selectedItem != null ) {
				menu.setHeaderTitle( selectedItem.getTitle() );
				// Group 6 opens the track info, and the item id carries the row position.
				menu.add( 6,
						info.position, 0, R.string.audio_context_menu_track_info );
			} else {
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}

			// Ringtone is offered only on devices with telephony. setAsSound checks this again.
			if ( ringtoneEnabled && hasPhoneService() ) {
				menu.add( 1,
						info.position, 0, R.string.audio_context_menu_ringtone );
			}
			if ( notificationEnabled ) {
				menu.add( 2,
						info.position, 0, R.string.audio_context_menu_notification_sound );
			}
			if ( alarmEnabled ) {
				menu.add( 3, info.position, 0,
						R.string.audio_context_menu_alarm_sound );
			}
			if ( shareEnabled ) {
				menu.add( 4, info.position, 0,
						R.string.audio_context_menu_share );
			}
		}
	}

	//******************************************************
	// onCreateDialog
	//******************************************************

	/**
	 * Called to create a dialog.
	 * 
	 * @param id the dialog id
	 * 
	 * @return a dialog (only if this code can be paired with onPrepareDialog)
	 */

	@Override
	protected Dialog onCreateDialog( final int id ) {
		Dialog dialog = null;
		switch ( id ) {
		// Dialog 0 comes from DialogFactory. Dialog 1 is not handled here and goes to the
		// superclass.
		case 0:
			dialog = DialogFactory.create( this );
			break;

		case 2:
			// Track info.

				trackInfoView = LayoutInflater.from( this ).inflate(
						R.layout.audio_track_info, null );
				// The dialog is built once. Its fields are filled in onPrepareDialog on every
				// show, which is why trackInfoView is kept.
				dialog = new AlertDialog.Builder( this )
				.setTitle( R.string.track_info_dialog_title )
				.setView( trackInfoView ).setPositiveButton(
						android.R.string.ok, new DismissListener( this ) )
						.setOnCancelListener( new CancelListener131482( this ) )
						.create();
			break;

			case 3:
				// Getting track info.
				final ProgressDialog progress = new ProgressDialog( this );
				dialog = progress;
				progress.setMessage( getString( R.string.getting_track_info ) );
				progress.setIndeterminate( true );
				progress.setOnCancelListener( new DialogCancelListener131482( this ) );
				break;

		default:
			dialog = super.onCreateDialog( id );
			break;
		}
		return dialog;
	}


	//******************************************************
	// onCreateOptionsMenu
	//******************************************************

	/**
	 * Initializes the options menu.
	 * 
	 * @param menu the options menu object
	 * 
	 * @return <code>true</code> always
	 */

	@Override
	public boolean onCreateOptionsMenu( final Menu menu ) {

		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate( R.menu.radio_list_options_menu, menu );

		// Without shareAvailable the share item is removed, so R.id.share is reachable only when
		// it stays in the menu.
		if ( shareAvailable ) {
			final MenuItem item = menu.findItem( R.id.share );
			if ( item != null ) {
				final ShareActionProvider sap =
						(ShareActionProvider)item.getActionProvider();
				if ( sap != null ) {
					sap.setHistoryFileName( "share_history.xml" );
					sap.setShareIntent( createShareIntent() );
				}
			}
		} else {
			menu.removeItem( R.id.share );
		}

		// The default menu is appended after the radio menu, so its items follow the radio ones.
		inflater.inflate( R.menu.default_options_menu, menu );

		if ( needRefreshAction ) {
			// The refresh item is kept for the progress indicator. A request made before the menu
			// existed is replayed here.
			refreshMenuItem = menu.findItem( R.id.refresh );
			if ( progressPending ) {
				showProgressIndicator();
			}
		} else {
			// With no refresh action the reference is nulled, so showProgressIndicator only
			// records a pending request.
			refreshMenuItem = null;
			menu.removeItem( R.id.refresh );
		}

		return super.onCreateOptionsMenu( menu );
	}


	//******************************************************
	// onDestroy
	//******************************************************

	/**
	 * Called before the activity dies.
	 */

	@Override
	protected void onDestroy() {

		ActivityTracker.onDestroy( this );
		super.onDestroy();
		
		final AudioService localAudioService = audioService;
		
		// Cancels a track info lookup still running and drops the item, so nothing is kept for a
		// finished instance.
		if ( metadataTask != null ) {
			metadataTask.cancel( true );
			metadataTask = null;
		}
		pendingItem = null;
		audioService = null;
		// Clears the artwork drawables so the image view no longer holds them after destruction.
		if ( artView != null ) {
			artView.setImageDrawable( null );
			artView.setBackgroundDrawable( null );
			artView = null;
		}
	}


	//******************************************************
	// onListItemClick
	//******************************************************

	/**
	 * Processes click event for the ListView.
	 * 
	 * @param listView the list view
	 * @param view the row
	 * @param position the row's position within the list view
	 * @param id the row ID
	 */

	@Override
	protected void onListItemClick( final ListView listView,
			final View view, final int position, final long id ) {

		// The row is offset into a playlist index, and negative results are ignored. With
		// listOffset 0 the row and the index are equal.
		final int playPosition = listOffset + position;
		if ( playPosition >= 0 ) {
			playTrack( playPosition );
		}

		super.onListItemClick( listView, view, position, id );
	}


	//******************************************************
	// onOptionsItemSelected
	//******************************************************

	/**
	 * Processes selection from the options menu.
	 * 
	 * @param item the selected menu objects
	 * 
	 * @return <code>true</code> if the options menu selection was processed here
	 */

	@Override
	public boolean onOptionsItemSelected( final MenuItem item ) {
		boolean handled = false;
		switch ( item.getItemId() ) {

		case R.id.stop:
			if ( audioService != null ) {
				startService(
						new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
			}
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first, because refreshListAdapter restores it from the
			// same preferences after the expand.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity( createShareIntent() );
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			// handled stays false, so the shuffle items are still offered to ActionBarHelper and
			// the superclass.
			applyPlaylistMode( PlaylistMode.SHUFFLE, null );
			break;

		case R.id.shuffle_mode_off:
			applyPlaylistMode( PlaylistMode.SEQUENTIAL, null );
			break;

		case R.id.repeat_mode_off:
			if ( playlist != null ) {
				// The repeat items count as handled only when a playlist exists.
				applyRepeatMode( RepeatMode.OFF, null );
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if ( playlist != null ) {
				applyRepeatMode( RepeatMode.ONE_TRACK, null );
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if ( playlist != null ) {
				applyRepeatMode( RepeatMode.ALL_TRACKS, null );
				handled = true;
			}
			break;

			case R.id.goto_current_track:
			if ( playlist != null ) {
				final AudioService localAudioService = audioService;
			}
			Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
			handled = true;
			break;

		default:
			break;
		}
		// Order of handling: this class, then ActionBarHelper, then the superclass.
		return handled ? true
				: (ActionBarHelper.handleOptionsItem( this, item )
						? true : super.onOptionsItemSelected( item ));
	}


	//******************************************************
	// onPause
	//******************************************************

	/**
	 * Called when this activity is pausing.
	 */

	@Override
	protected void onPause() {
		ActivityTracker.onPause( this );
		super.onPause();
		
		// Saves the scroll position and the current track on every pause, so they survive the
		// process being killed.
		saveListPosition();
		retainingInstance = false;
	}


	//******************************************************
	// onPrepareDialog
	//******************************************************

	/**
	 * Prepares an existing dialog.
	 * 		
	 * @param dialogId the dialog ID
	 * @param dialog the dialog
	 */

	@Override
	protected void onPrepareDialog( final int dialogId, final Dialog dialog ) {
		super.onPrepareDialog( dialogId, dialog );
		// Dialog 2 is refilled from the trackInfo fields on every show. Each optional section
		// hides its heading, rule and text when its field is null or empty.
		if ( dialogId == 2 ) {
			if ( showingTrackInfo && trackInfoView != null ) {

				TextView textView;
				View labelHeadingView;
				View horizontalRuleView;

				textView = (TextView)trackInfoView.findViewById(
						R.id.title_text );
				if ( textView != null ) {
					if ( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
						textView.setText( trackInfoTitle );
					} else {
						// A missing or empty title shows the no-title string instead of a blank
						// line.
						textView.setText( getString( R.string.track_has_no_title ) );
					}
				}

				labelHeadingView = trackInfoView.findViewById(
						R.id.artist_heading );
				horizontalRuleView = trackInfoView.findViewById(
						R.id.artist_line );
				textView = (TextView)trackInfoView.findViewById(
						R.id.artist_text );
				if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
					if ( labelHeadingView != null ) {
						labelHeadingView.setVisibility( View.VISIBLE );
					}
					if ( horizontalRuleView != null ) {
						horizontalRuleView.setVisibility( View.VISIBLE );
					}
					if ( textView != null ) {
						textView.setText( trackInfoArtist );
						textView.setVisibility( View.VISIBLE );
					}
				} else {
					if ( labelHeadingView != null ) {
						labelHeadingView.setVisibility( View.GONE );
					}
					if ( horizontalRuleView != null ) {
						horizontalRuleView.setVisibility( View.GONE );
					}
					if ( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}

				labelHeadingView = trackInfoView
						.findViewById( R.id.album_heading );
				horizontalRuleView = trackInfoView
						.findViewById( R.id.album_line );
				textView = (TextView)trackInfoView.findViewById(
						R.id.album_text );
				if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
					if ( labelHeadingView != null ) {
						labelHeadingView.setVisibility( View.VISIBLE );
					}
					if ( horizontalRuleView != null ) {
						horizontalRuleView.setVisibility( View.VISIBLE );
					}
					if ( textView != null ) {
						textView.setText( trackInfoAlbum );
						textView.setVisibility( View.VISIBLE );
					}
				} else {
					if ( labelHeadingView != null ) {
						labelHeadingView.setVisibility( View.GONE );
					}
					if ( horizontalRuleView != null ) {
						horizontalRuleView.setVisibility( View.GONE );
					}
					if ( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}

				labelHeadingView = trackInfoView
						.findViewById( R.id.year_heading );
				horizontalRuleView = trackInfoView.findViewById(
						R.id.year_line );
				textView = (TextView)trackInfoView.findViewById(
						R.id.year_text );
				if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
					if ( labelHeadingView != null ) {
						labelHeadingView.setVisibility( View.VISIBLE );
					}
					if ( horizontalRuleView != null ) {
						horizontalRuleView.setVisibility( View.VISIBLE );
					}
					if ( textView != null ) {
						textView.setText( trackInfoYear );
						textView.setVisibility( View.VISIBLE );
					}
				} else {
					if ( labelHeadingView != null ) {
						labelHeadingView.setVisibility( View.GONE );
					}
					if ( horizontalRuleView != null ) {
						horizontalRuleView.setVisibility( View.GONE );
					}
					if ( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}

				labelHeadingView = trackInfoView.findViewById(
						R.id.shoutcast_heading );
				horizontalRuleView = trackInfoView.findViewById(
						R.id.shoutcast_line );
				textView = (TextView)trackInfoView.findViewById(
						R.id.shoutcast_text );
				if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
					if ( labelHeadingView != null ) {
						labelHeadingView.setVisibility( View.VISIBLE );
					}
					if ( horizontalRuleView != null ) {
						horizontalRuleView.setVisibility( View.VISIBLE );
					}
					if ( textView != null ) {
						textView.setText( trackInfoShoutcast );
						textView.setVisibility( View.VISIBLE );
					}
				} else {
					if ( labelHeadingView != null ) {
						labelHeadingView.setVisibility( View.GONE );
					}
					if ( horizontalRuleView != null ) {
						horizontalRuleView.setVisibility( View.GONE );
					}
					if ( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}

				labelHeadingView = trackInfoView.findViewById(
						R.id.description_heading );
				horizontalRuleView = trackInfoView.findViewById(
						R.id.description_line );
				textView = (TextView)trackInfoView.findViewById(
						R.id.description_text );
				if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
					if ( labelHeadingView != null ) {
						labelHeadingView.setVisibility( View.VISIBLE );
					}
					if ( horizontalRuleView != null ) {
						horizontalRuleView.setVisibility( View.VISIBLE );
					}
					if ( textView != null ) {
						textView.setText( trackInfoDescription );
						textView.setVisibility( View.VISIBLE );
						final ScrollView innerScrollView =
								(ScrollView)trackInfoView.findViewById( R.id.scrollview );
						if ( innerScrollView != null ) {

							// Scroll after the dialog has been laid out.

							innerScrollView.post(
									new ScrollRunnable131482( this, innerScrollView ) );
						}
					}
				} else {
					if ( labelHeadingView != null ) {
						labelHeadingView.setVisibility( View.GONE );
					}
					if ( horizontalRuleView != null ) {
						horizontalRuleView.setVisibility( View.GONE );
					}
					if ( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}

			}
		} else if ( dialogId == 3 ) {

			final AudioItem audioItem = pendingItem;
			if ( audioItem != null ) {
				// Streams get their info from the stream metadata fetch. Local files and assets
				// are read directly.
				if ( audioItem.getType().isLive() ) {

					// Skip the lookup if this URI already failed.

					if ( isNewHtml( audioItem.getUri() ) ) {

						pendingItem = audioItem;

						final ItemLoadCallback callback =
								new ItemLoadCallback( this, audioItem );
						final MetadataFetchTask fetchTask = new MetadataFetchTask( callback );
						// The task is kept so onDestroy can cancel it.
						metadataTask = fetchTask;
						fetchTask.execute( new String[] { audioItem.getUri() } );

					} else {

						loadTrackInfo( audioItem, StreamMetadata.empty() );
					}
				} else {
					pendingItem = audioItem;
					final ItemInfoCallback callback =
							new ItemInfoCallback( this, audioItem );
					// Asset paths are prefixed with the playlist folder when it is set. For
					// example, folder "music" and URI "a.mp3" open "music/a.mp3".
					if ( audioItem.isAsset() ) {
						final AssetInfoTask assetTask = new AssetInfoTask( callback );
						metadataTask = assetTask;
						try {
							String assetPath =
								audioItem.getUri();
							final String folder = playlist != null ? playlist.getFolder()
									: "Radio131482/radio_playlist_515082_504518_131482";
							if ( folder != null && !"".equals( folder ) ) {
								assetPath = folder
										+ "/"
										+ assetPath;
							}
							final AssetFileDescriptor assetFileDescriptor = getAssets()
									.openFd( assetPath );
							assetTask.execute( new AssetFileDescriptor[] { assetFileDescriptor } );
						} catch (final IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if ( mainHandler != null ) {
			    				mainHandler.post( new ItemLoadRunnable( this, audioItem ) );
							}
						}
					} else {
						final FileInfoTask fileTask = new FileInfoTask( callback );
						metadataTask = fileTask;
						fileTask.execute( new String[] { audioItem.getUri() } );
					}
				}
			} else {
				// With no pending item, the error runnable is posted to run on the main thread.
				if ( mainHandler != null ) {
					mainHandler.post( new TrackInfoErrorRunnable( this ) );
				}
			}
		}
	}


	//******************************************************
	// onPrepareOptionsMenu
	//******************************************************

	/**
	 * Called prior to displaying the options menu.
	 * 
	 * @param menu the options menu object
	 * 
	 * @return true
	 */

	@Override
	public boolean onPrepareOptionsMenu( final Menu menu ) {
		return super.onPrepareOptionsMenu( menu );
	}


	//******************************************************
	// onRestart
	//******************************************************

	/**
	 * Called when this activity is about to be restarted.
	 */

	@Override
	protected void onRestart() {

		// See if we need to reload the playlist.

		super.onRestart();
		// Only expandable playlists are reloaded on restart. EXPANDED expands again, and SAVED
		// loads a cached copy at most one day old.
		if ( playlistExpandable ) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Radio131482_PlaylistManager.readStatus( this );
			if ( status == PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			} else if ( status == PlaylistStatus.SAVED ) {
				loadPlaylist( 24 * 60 * 60 * 1000L );
			}
		}
	}


	//******************************************************
	// onRestoreInstanceState
	//******************************************************

	/**
	 * Restores the list state from a saved bundle.
	 * 
	 * @param savedInstanceState the saved state
	 */

	@Override
	protected void onRestoreInstanceState(
			final Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		// The list state is applied in onResume, because the list may not be filled yet at this
		// point.
		listState = savedInstanceState.getParcelable( "listState" );
	}


	//******************************************************
	// onResume
	//******************************************************

	/**
	 * Called when this activity has entered the foreground.
	 */

	@Override
	protected void onResume() {
		super.onResume();
		if ( listState != null ) {
			getListView().onRestoreInstanceState( listState );
			// Cleared so the saved scroll is applied only once.
			listState = null;
		}
		ActivityTracker.onResume( this );
	}


	//******************************************************
	// onRetainNonConfigurationInstance
	//******************************************************

	/**
	 * Records that the instance is being retained.
	 */

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}


	//******************************************************
	// onSaveInstanceState
	//******************************************************

	/**
	 * Saves the current state to a bundle.
	 * 
	 * @param outState the bundle where we want to save the state
	 */

	@Override
	public void onSaveInstanceState( final Bundle outState ) {
		super.onSaveInstanceState( outState );
		// Also kept in the field, so a later onResume in the same instance can restore it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable( "listState", listState );
		// A pending item is saved only while a lookup runs. On restore, its presence makes
		// onCreate restart the lookup.
		if ( pendingItem != null ) {
			outState.putParcelable( "GettingTrackInfo",
					pendingItem );
		}
		outState.putString( "LastBad7Html", lastBadHtml );
		outState.putBoolean( "ShowingTrackInfo",
				showingTrackInfo );
		// The scroll offset is read only while the dialog shows. Otherwise the saved key is absent
		// and onCreate reads 0.
		if ( showingTrackInfo && trackInfoView != null ) {

			// Save the scroll position for the description within the track info dialog.

			final View innerScrollView = trackInfoView.findViewById( R.id.scrollview );
			if ( innerScrollView != null ) {
				trackInfoScrollY = innerScrollView.getScrollY();
				outState.putInt( "TrackInfoScrollY",
						trackInfoScrollY );
			}
		}
		outState.putString( "TrackInfoTitle",
				trackInfoTitle );
		outState.putString( "TrackInfoAlbum",
				trackInfoAlbum );
		outState.putString( "TrackInfoArtist",
				trackInfoArtist );
		outState.putString( "TrackInfoYear",
				trackInfoYear );
		outState.putString( "TrackInfoShoutcast",
				trackInfoShoutcast );
		outState.putString( "TrackInfoDescription",
				trackInfoDescription );
		outState.putBoolean( "StartProgressWhenActionReady",
				progressPending );
		outState.putBoolean( "NeedRefreshAction",
				needRefreshAction );
		outState.putBoolean( "PlaylistIsExpandable",
				playlistExpandable );
		outState.putString( "StatusText",
				statusText );
	}


	//******************************************************
	// onStart
	//******************************************************

	/**
	 * Called when the activity is starting.
	 */

	@Override
	protected void onStart() {

		super.onStart();
		ActivityTracker.onStart( this );
		ActionBarHelper.updateTheme( getSupportActionBar(), themeStyle );
		playerType = PodcastPreferences.getDefaultPlayMode( this );
		// bindingPending blocks a second bind while the first connection is still on its way.
		// onStop clears it together with serviceBound.
		if ( !serviceBound && !bindingPending ) {
			bindingPending = true;
			final Intent serviceIntent =
					new Intent( "com.fenvetor.missouri.audio.action.START",
							null, this, AudioService.class );
			serviceIntent.putExtra( "com.fenvetor.missouri.extra.PLAYER_TYPE",
					3 );
			bindService(
					serviceIntent, mAudioConnection, Context.BIND_AUTO_CREATE );
		}
		// Each receiver is registered at most once per start. onStop unregisters it and nulls the
		// field, so every start and stop pair stays balanced.
		if ( audioServiceReceiver == null ) {
			final IntentFilter filter =
					new IntentFilter( "com.fenvetor.missouri.broadcast.STATE_CHANGED" );
			filter.addAction(
					"com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			filter.addAction(
					"com.fenvetor.missouri.broadcast.POSITION_CHANGED" );
			filter.addAction(
					"com.fenvetor.missouri.broadcast.TRACK_CHANGED" );
			filter.addAction(
					"com.fenvetor.missouri.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver =
					new Radio131482AudioServiceReceiver( this );
			if ( audioServiceReceiver != null ) {
				registerReceiver( audioServiceReceiver, filter );
			}
		}

        if ( setRingtoneReceiver == null ) {
        	final IntentFilter filter = new IntentFilter(
        			"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET" );
        	filter.addAction( "com.fenvetor.missouri.SetRingtoneService.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
        	setRingtoneReceiver = new Radio131482SetRingtoneReceiver( this );
        	if ( setRingtoneReceiver != null ) {
        		registerReceiver( setRingtoneReceiver, filter );
        	}
        }
		
        if ( playlistReceiver == null ) {
            final IntentFilter filter = new IntentFilter(
                    "com.fenvetor.missouri.Radio131482.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            filter.addAction(
                    "com.fenvetor.missouri.Radio131482.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            filter.addAction(
                    "com.fenvetor.missouri.Radio131482.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            filter.addAction(
                    "com.fenvetor.missouri.Radio131482.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            filter.addAction(
                    "com.fenvetor.missouri.Radio131482.PlaylistManager.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
            playlistReceiver =
            		new Radio131482PlaylistManagerReceiver( this );
            if ( playlistReceiver != null ) {
                registerReceiver( playlistReceiver, filter );
            }
        }

        seekBar = (SeekBar)findViewById( R.id.seekbar );
        // Brings the title, time and buttons in line with the service state when the service is
        // already connected.
        refreshNowPlaying();
	}


	//******************************************************
	// onStop
	//******************************************************

	/**
	 * Unbinds from the audio service.
	 */

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if ( playlistExpandable
				&& !Radio131482_PlaylistManager.isSavingOrExpanding( this ) ) {
			savePlaylist();
		}

		if ( cacheTask != null ) {
			cacheTask.cancel( true );
			cacheTask = null;
		}

		if ( serviceBound ) {
			// Unbinds only when bound, and resets both flags so the next onStart binds again.
			unbindService( mAudioConnection );
			serviceBound = false;
			bindingPending = false;
		}

		// Unregister all the broadcast receivers.

		if ( audioServiceReceiver != null ) {
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}

		if ( setRingtoneReceiver != null ) {
			unregisterReceiver( setRingtoneReceiver );
			setRingtoneReceiver = null;
		}

		if ( playlistReceiver != null ) {
			unregisterReceiver( playlistReceiver );
			playlistReceiver = null;
		}

		// Nulls the cached views so they are looked up again. refreshNowPlaying only sets the
		// title while trackTitleView is null.
		trackTitleView = null;
		seekBar = null;
		// Hides the indicator and drops any pending request to show it.
		hideProgressIndicator();
		ActivityTracker.onStop( this );
	}


	//******************************************************
	// onUserLeaveHint
	//******************************************************

	/**
	 * Called when the user leaves the activity.
	 */

	@Override
	protected void onUserLeaveHint() {
		final AudioService localAudioService = audioService;
	}


	//******************************************************
	// buildNowPlayingText
	//******************************************************

	/**
	 * Returns a text phrase describing the given track.
	 * 
	 * @param albumTrack the track, if any
	 * 
	 * @return the now-playing text
	 */

	private String buildNowPlayingText( final AudioItem albumTrack ) {
		// For example, title "Song", artist "A" and year "1999" give "Song (A, 1999)", plus " "
		// and the URI when showsUri. The result is then wrapped in listening_to.
		String nowPlayingText;
		if ( albumTrack != null ) {
			nowPlayingText = albumTrack.getTitle();
			if ( nowPlayingText != null && nowPlayingText.length() > 0 ) {
				
				final String artistText = albumTrack.getArtist();
				final String albumText = albumTrack.getAlbum();
				final String yearText = albumTrack.getYear();
				
				if ( (artistText != null && artistText.length() > 0)
						|| (albumText != null && albumText.length() > 0)
						|| (yearText != null && yearText.length() > 0) ) {
					// The parentheses are added only when at least one of artist, album or year is
					// non-empty. The present parts are joined with ", ".
					nowPlayingText += " (";
					if ( artistText != null && artistText.length() > 0 ) {
						nowPlayingText += artistText;
						if ( albumText != null && albumText.length() > 0 ) {
							nowPlayingText += ", " + albumText;
						}
						if ( yearText != null && yearText.length() > 0 ) {
							nowPlayingText += ", " + yearText;
						}
					} else if ( albumText != null && albumText.length() > 0 ) {
						nowPlayingText += albumText;
						if ( yearText != null && yearText.length() > 0 ) {
							nowPlayingText += ", " + yearText;
						}
					} else if ( yearText != null && yearText.length() > 0 ) {
						nowPlayingText += yearText;
					}
					nowPlayingText += ")";
				}
				if ( albumTrack.showsUri() ) {
					if ( nowPlayingText.length() > 0 ) {
						nowPlayingText += " ";
					}
					nowPlayingText += albumTrack.getUri();
				}
				
			} else {
				// With no title the URI is used. With no URI either the text is empty, but it is
				// still wrapped in listening_to.
				final String fileName = albumTrack.getUri();
				if ( fileName != null && fileName.length() > 0 ) {
					nowPlayingText = albumTrack.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		} else {
			nowPlayingText = "";
		}
		return getString( R.string.listening_to, 
				nowPlayingText );
	}


	//******************************************************
	// isNewHtml
	//******************************************************

	/**
	 * Compares a stream URI with the last one whose track info couldn't be retrieved.
	 * 
	 * @param url the URI to check
	 * 
	 * @return <code>true</code> if the URI is not null and differs from the last bad one
	 */

	boolean isNewHtml( final String url ) {
		// Null always returns false, so a null URI is never looked up. A null lastBadHtml makes
		// every non-null URI new.
		return url != null && !url.equals( lastBadHtml );
	}


	//******************************************************
	// playTrack
	//******************************************************

	/**
	 * Tells the audio service to play the specified track. Binds to the 
	 * audio service if not bound yet.
	 * 
	 * @param position the position of the selected track within the current playlist
	 */

	void playTrack( final int position ) {

		if ( playlist != null ) {
			// The local cursor moves even when the service is not connected.
			playlist.setCurrentIndex( position );
		}

		final AudioItem selectedTrack =
				(AudioItem)getListAdapter().getItem( position );
		// Nothing is sent unless the adapter returns an item and the service is connected.
		if ( selectedTrack != null && audioService != null ) {
			audioService.setPlaylist( playlist );
			audioService.refresh();
			audioService.setAutoPlay( false );
			final Intent intent =
					new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
			intent.putExtra( "com.fenvetor.missouri.extra.TRACK_INDEX", position );
			startService( intent );
			// Nulls the cached view, so refreshNowPlaying sets the new title instead of keeping
			// the old one.
			trackTitleView = null;

			// When not yet bound, binds with the same intent. Otherwise the UI refreshes from the
			// service at once.
			if ( !serviceBound ) {
				bindingPending = true;
				bindService( intent, mAudioConnection,
						Context.BIND_AUTO_CREATE );
			} else {
				refreshNowPlaying();
			}
		}
	}


	//******************************************************
	// showToast
	//******************************************************

	/**
	 * Displays the toast message in a fast Toast instance.
	 * 
	 * @param message the string to display in the toast
	 */

	private void showToast( final String message ) {
		if ( message != null && message.length() > 0 ) {
			// One toast is reused, so a new message replaces the one showing instead of waiting in
			// a queue.
			if ( toast == null ) {
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if ( toast != null ) {
				toast.setText( message );
				toast.show();
			}
		}
	}


	//******************************************************
	// getRingtoneTypeLabel
	//******************************************************

	/**
	 * Returns the label for a ringtone type.
	 * 
	 * @param ringtoneType the ringtone type
	 * 
	 * @return the ringtone type label
	 * 
	 * @throws IllegalArgumentException if the ringtone type is invalid
	 */

	private String getRingtoneTypeLabel( final int ringtoneType ) {
		String label;
		switch ( ringtoneType ) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString( R.string.ringtone );
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString( R.string.notification_sound );
			break;

		case RingtoneManager.TYPE_ALARM:
			label = getString( R.string.alarm_sound );
			break;

		default:
			// Only the three RingtoneManager types shown are accepted. Any other value throws.
			throw new IllegalArgumentException( "Invalid type: " + ringtoneType );
		}
		return label;
	}


	//******************************************************
	// setAsSound
	//******************************************************

	/**
	 *  Starts a background service to set a ringtone, notification sound, or alarm sound.
	 * 
	 * @param position the position of the selected track in the current playlist
	 * @param ringtoneType the ringtone type
 	 */

	private void setAsSound( final int position, final int ringtoneType ) {

		// Verify that external storage is mounted.

		if ( Environment.MEDIA_MOUNTED
				.equals( Environment.getExternalStorageState() ) ) {
			// Checks run in this order: storage mounted, playlist present, index valid, item
			// found, not a stream, and telephony for a ringtone.
			AudioItem audioItem = null;
			if ( playlist != null ) {
				// An invalid index leaves audioItem null, which shows the could-not-get-item
				// message.
				if ( playlist.isValidIndex( position ) ) {
					audioItem = playlist.getItem( position );
				}
				if ( audioItem != null ) {
					if ( audioItem.getType().isLive() ) {
						Toast.makeText(
								this,
								getString( R.string.unable_to_set_live_stream,
										getRingtoneTypeLabel( ringtoneType ) ),
								Toast.LENGTH_LONG ).show();
					}

					// A ringtone needs telephony service.

					else if ( !hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE ) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG ).show();
					} else {
						// The item, folder and type go to SetRingtoneService. Its RINGTONE_SET and
						// ERROR broadcasts are the ones registered in onStart.
						final Intent intent = new Intent( this, SetRingtoneService.class );
						intent.putExtra( "com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", audioItem );
						intent.putExtra( "com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
						intent.putExtra( "com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", ringtoneType );
						startService( intent );
					}
				} else {
					Toast.makeText( this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG ).show();
				}
			} else {
				Toast.makeText( this, R.string.error_no_playlist,
						Toast.LENGTH_LONG ).show();
			}
		} else {
			Toast.makeText( this,
					getString( R.string.unable_to_set_no_external_storage,
							getRingtoneTypeLabel( ringtoneType ) ),
							Toast.LENGTH_LONG ).show();
		}
	}


	/**
	 * Starts a background service to load the playlist.
	 * 
	 * @param maxAgeMillis specify 0 to force an expand, or a positive number to retrieve
	 * 			a cached playlist within the specified number of milliseconds.
	 */

	private void loadPlaylist( final long maxAgeMillis ) {
		// The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver
		// registered in onStart handles it.
		final Intent intent =
				new Intent(
						"com.fenvetor.missouri.Radio131482.PlaylistManager.action.LOAD",
						null, this, Radio131482_PlaylistManager.class );
		// The same file name is used by savePlaylist and expandPlaylist.
		intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
				"Radio131482_playlist.json" );
		intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis );
		startService( intent );
	}


	/**
	 * Adds the tracks from the current playlist to the ListView.
	 * 
	 * @param listView a list view accessible from the enclosing activity
	 */

	void refreshListAdapter( final ListView listView ) {
		if ( listView != null ) {
			// The first call creates the adapter. Later calls only swap its playlist.
			if ( getListAdapter() == null ) {
				setListAdapter( new PlaylistAdapter(
						this, playlist,
						R.layout.audio_list_row_radio131482 ) );
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( playlist );
				}
			}
			final SharedPreferences preferences = getPreferences( Context.MODE_PRIVATE );
			if ( preferences != null ) {
				// Restores the scroll saved by saveListPosition. Both values default to 0, the top
				// of the list.
				final int index = preferences.getInt( "listIndex", 0 );
				final int top = preferences.getInt( "listTop", 0 );
				getListView().setSelectionFromTop( index, top );
			}

			// On first load, start playing the first track if the audio service is idle,
			// or busy with a different playlist.

			if ( initialLoad && playlist != null && audioService != null ) {
				final boolean thisPlaylist =
						playlist.matches( audioService.getPlaylist() );
				// Autoplay happens when the service is idle, or when it is paused with another
				// playlist.
				if ( audioService.isIdle()
						|| (audioService.isPaused() && !thisPlaylist) ) {
					playTrack( 0 );
				}
				// initialLoad is cleared only once both playlist and service exist, so a later
				// call can still autoplay.
				initialLoad = false;
			}
		}
	}
	
	/**
	 * Clears the pending request and posts the track info for display.
	 */

	void loadTrackInfo( final AudioItem audioItem,
			final StreamMetadata streamMetadata ) {
		// Clearing pendingItem first keeps a later save from restarting a lookup that has
		// finished.
		metadataTask = null;
		pendingItem = null;
	    if ( mainHandler != null ) {
	        mainHandler.post( new TrackInfoRunnable131482( this, audioItem, streamMetadata ) );
	    }
	}


	/**
	 * Fills the track info fields from an item and its stream metadata.
	 * 
	 * @param activity the activity holding the fields
	 * @param audioItem the track
	 * @param streamMetadata the stream metadata, if any
	 */

	static void setTrackInfo( final Radio131482 activity, final AudioItem audioItem,
			final StreamMetadata streamMetadata ) {
		// The empty sentinel is compared by identity and treated like null metadata.
		if ( streamMetadata != null && streamMetadata != StreamMetadata.empty() ) {
			final String lineSeparator = System.getProperty( "line.separator" );
			// The stream song title follows the item title after a blank line. For example,
			// "Station" and "Song" give "Station", an empty line, then "Song".
			if ( streamMetadata.getSongTitle().length() > 0 ) {
				activity.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator
						+ streamMetadata.getSongTitle();
			} else {
				activity.trackInfoTitle = audioItem.getTitle();
			}
			// Any non-zero status counts as online. The remaining lines list the listener counts
			// and the bitrate.
			activity.trackInfoShoutcast = new StringBuilder()
					.append( streamMetadata.getStatus() != 0
							? activity.getString( R.string.metadata_status_online )
							: activity.getString( R.string.metadata_status_offline ) )
					.append( lineSeparator )
					.append( activity.getString( R.string.metadata_current_listeners,
							Integer.valueOf( streamMetadata.getCurrentListeners() ),
							Integer.valueOf( streamMetadata.getUniqueListeners() ) ) )
					.append( lineSeparator )
					.append( activity.getString( R.string.metadata_peak_listeners,
							Integer.valueOf( streamMetadata.getPeakListeners() ) ) )
					.append( lineSeparator )
					.append( activity.getString( R.string.metadata_max_listeners,
							Integer.valueOf( streamMetadata.getMaxListeners() ) ) )
					.append( lineSeparator )
					.append( activity.getString( R.string.metadata_bitrate,
							Integer.valueOf( streamMetadata.getBitrate() ) ) )
					.toString();
		} else {
			activity.trackInfoTitle = audioItem.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are emptied so onPrepareDialog hides their sections.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = audioItem.getDescription();
	}


	/**
	 * Returns <code>true</code> if the given URI has a cached file.
	 * 
	 * @param activity the activity holding the cache service
	 * @param uri the URI to check
	 */

	static boolean isCached( final Radio131482 activity, final String uri ) {
		// Short-circuits, so without a bound cache service or with an empty URI the file is never
		// checked.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File( activity.audioCacheService.getFilePath( uri ) ).exists();
	}


	/**
	 * Displays the indeterminate progress indicator in its options menu.
	 */

	private void showProgressIndicator() {

		// Add a progress indicator to the options menu.

		if ( refreshMenuItem != null ) {
			// The flag is cleared once the spinner is actually shown.
			refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
			progressPending = false;
		} else {

			// Sometimes this gets called before onCreateOptionsMenu.

			progressPending = true;
		}
	}


	/**
	 * Stops the indeterminate progress indicator animation in the options
	 * menu and removes it from the menu.
	 */

	final void hideProgressIndicator() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView( null );
		}
		progressPending = false;
	}


	/**
	 * Starts the progress ticker and shows the current time.
	 */

	void startProgressTicker() {
		// Needs currentTimeView, which setCurrentTime finds on first use. Until then the ticker is
		// not started.
		if ( progressTicker != null && currentTimeView != null ) {
			progressTicker.start();
			currentTimeView.setVisibility( View.VISIBLE );
		}
	}


	/**
	 * Stops the progress ticker.
	 */

	void stopProgressTicker() {
		if ( progressTicker != null ) {
			progressTicker.stop();
		}
	}


	/**
	 * Resets the position bar and the current time.
	 */

	void resetPosition() {
		if ( seekBar == null ) {
			seekBar = (SeekBar)findViewById( R.id.seekbar );
		}
		if ( seekBar != null ) {
			seekBar.setProgress( 0 );
		}
		// Also sets the time to "0:00", even when the seek bar is missing.
		setCurrentTime( "0:00" );
	}


	//******************************************************
	// refreshNowPlaying
	//******************************************************

	/**
	 * Updates the track title, current time and play controls from the audio service
	 * when it is playing this activity's playlist.
	 */

	final void refreshNowPlaying() {

		if ( audioService != null && isPlayingThisPlaylist() ) {
			if ( audioService.hasTrack() ) {
				// The title is set only when the view is not cached, so a title already set by a
				// broadcast is kept.
				if ( trackTitleView == null ) {
					setTrackTitle( audioService.getNowPlayingText() );
				}
				
				// Set the current time:
				
				final int position = audioService.getPosition();
				// A position of -1 shows "0:00".
				if ( position != -1 ) {
					setCurrentTime( TimeFormatter.format( position ) );
				} else {
					setCurrentTime( "0:00" );
				}
					
				if ( audioService.isPlaying() ) {
					if ( currentTimeView != null ) {
						// The position updater is scheduled one second later, and only while
						// playing.
						currentTimeView.postDelayed( positionUpdater, 
								1000L );
					}
				}
			} else {
				setCurrentTime( "0:00" );
			}

			final boolean playing = audioService.isPlaying();
			updatePlayControls( playing );
		}
	}


	/** Creates an Intent that shares the "now playing" text. */

	private Intent createShareIntent() {
		String nowPlayingText = "";
		// Text comes from the prepared service first, then from the local current track, then from
		// the app title.
		if ( audioService != null && audioService.hasTrack() ) {
			final String serviceText = audioService.getNowPlayingText();
			if ( serviceText != null && serviceText.length() > 0
					&& !serviceText.equals( getString( R.string.no_track ) ) ) {
				nowPlayingText =
						getString( R.string.listening_to, serviceText );
			}
			final AudioItem audioTrack = audioService.getCurrentItem();
			if ( audioTrack != null && audioTrack.showsUri() ) {
				if ( nowPlayingText.length() > 0 ) {
					nowPlayingText += " ";
				}
				nowPlayingText += audioTrack.getUri();
			}
		} else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
			final AudioItem albumTrack =
					playlist.getCurrentItem();
			nowPlayingText = buildNowPlayingText( albumTrack );
		}
		if ( nowPlayingText.length() == 0 ) {
			nowPlayingText = getString( R.string.listening_to,
					ActionBarHelper.getThemeName( this, themeStyle ) );
		}

		final Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND );
		shareIntent.setType( "text/plain" );
		shareIntent.putExtra( Intent.EXTRA_TEXT, nowPlayingText );
		return shareIntent;
	}


	//******************************************************
	// applyRepeatMode
	//******************************************************

	/**
	 * If there's an audio service, sets its repeat mode,
	 * and always stores the repeat mode in the playlist and saved prefs.
	 * Toasts the specified text if there's any.
	 * 
	 * @param repeatMode the new mode
	 * @param toastString the text to toast
	 */

	private void applyRepeatMode( final RepeatMode repeatMode, final String toastString ) {
		if ( audioService != null ) {
			audioService.setRepeatMode( repeatMode );
		}
		if ( playlist != null ) {
			playlist.setRepeatMode( repeatMode );
		}
		final SharedPreferences preferences = getSharedPreferences(
				"com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE );
		if ( preferences != null ) {
			final SharedPreferences.Editor editor = preferences.edit();
			if ( editor != null ) {
				// Stored by enum name, so renaming a RepeatMode constant breaks reading older
				// preferences.
				editor.putString( "REPEAT_MODE", repeatMode.name() );
				editor.commit();
			}
		}
		if ( toastString != null && toastString.length() > 0 ) {
			showToast( toastString );
		}
	}


	//******************************************************
	// applyPlaylistMode
	//******************************************************

	/**
	 * Sets the shuffle mode of this activity's playlist and of the audio service's
	 * playlist, and stores it in the saved prefs.
	 * Toasts the specified text if there's any.
	 * 
	 * @param playlistMode the new mode
	 * @param toastString the text to toast
	 */

	private void applyPlaylistMode( final PlaylistMode playlistMode,
			final String toastString ) {
		if ( playlist != null ) {
			playlist.setPlaylistMode( playlistMode );
		}
		// The service's playlist can be a different object from the local one, so both get the new
		// mode.
		final Playlist localPlaylist = audioService != null ?
				audioService.getPlaylist() : null;
		if ( localPlaylist != null ) {
			localPlaylist.setPlaylistMode( playlistMode );
		}
		final SharedPreferences preferences = getSharedPreferences(
				"com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE );
		if ( preferences != null ) {
			final SharedPreferences.Editor editor = preferences.edit();
			if ( editor != null ) {
				editor.putString( "PLAYLIST_MODE", playlistMode.name() );
				editor.commit();
			}
		}
		if ( toastString != null && toastString.length() > 0 ) {
			showToast( toastString );
		}
	}


	//******************************************************
	// updatePlayControls
	//******************************************************
	
	/**
	 * Show either the "play" or the "pause" button. 
	 * 
	 * @param showPause <code>true</code> if the pause button should be shown
	 */
	
	void updatePlayControls(boolean showPause) {
		
		// Only display the pause button if we're playing this activity's playlist.

		showPause = showPause && isPlayingThisPlaylist();
		if ( playButton == null ) {
			playButton = (ImageButton)findViewById( R.id.play );
		}
		if ( playButton != null ) {
			// Exactly one of play and pause is visible at a time.
			if ( showPause ) {
				playButton.setVisibility( View.GONE );
			} else {
				playButton.setVisibility( View.VISIBLE );
			}
		}
		if ( pauseButton == null ) {
			pauseButton = (ImageButton)findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			if ( showPause ) {
				pauseButton.setVisibility( View.VISIBLE );
			} else {
				pauseButton.setVisibility( View.GONE );
			}
		}
	}


	//******************************************************
	// setCurrentTime
	//******************************************************

	/**
	 * Displays the current playback time.
	 * 
	 * @param currentTime the time in hour:minutes:seconds format
	 */

	void setCurrentTime( final String currentTime ) {
		if ( currentTimeView == null ) {
			currentTimeView = (TextView)findViewById( R.id.time_current );
		}
		if ( currentTimeView != null ) {
			currentTimeView.setText( currentTime );
		}
	}
	
	
	//******************************************************
	// setTrackTitle
	//******************************************************

	/**
	 * Displays the current track's title and saves it.
	 * 
	 * @param newTrackTitle the track title
	 */

	final void setTrackTitle( final String newTrackTitle ) {
		
		// Saved before the view lookup, so onSaveInstanceState keeps the title even when the view
		// is not found.
		this.statusText = newTrackTitle;
		
		if ( trackTitleView == null ) {
			trackTitleView =
					(TextView)findViewById( R.id.track_title );
		}
		if ( trackTitleView != null ) {
			trackTitleView.setText( newTrackTitle );
		}
	}


	/**
	 *  Expands the playlist by launching the playlist manager service. 
	 */

	final void expandPlaylist() {
		final Intent intent = new Intent(
				"com.fenvetor.missouri.Radio131482.PlaylistManager.action.EXPAND", null,
						getApplicationContext(), Radio131482_PlaylistManager.class );
		// The new playlist is handed over through the manager's static slot before the service
		// starts. The manager fills it from the resource arrays below.
		final Playlist newPlaylist = new PlaylistExpander( this )
				.setFolder( "Radio131482/radio_playlist_515082_504518_131482" )
				.setLoadMode( PlaylistLoadMode.AUTOMATIC )
				.setPlaylistMode( getPlaylistMode() )
				.setRepeatMode( RepeatMode.OFF )
				.setOwner( getClass().getName() )
				.build();
		if ( newPlaylist != null ) {
			Radio131482_PlaylistManager.setCurrentPlaylist( newPlaylist );
			intent.putExtra(
					"com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio131482_track_files );
			intent.putExtra(
					"com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio131482_track_titles );
			intent.putExtra(
					"com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio131482_track_descriptions );
			intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio131482_track_types );
			intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
					"Radio131482_playlist.json" );
			// The expanded playlist is saved to the same JSON file afterwards.
			intent.putExtra(  "com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( intent );
			showProgressIndicator();
		} else {
			// If the expander could not build a playlist, the current one is shown again.
			Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
			refreshListAdapter( getListView() );
		}
	}


	/**
	 * Saves the audio playlist to local storage.
	 */

	final void savePlaylist() {
		final Intent intent = new Intent(
				"com.fenvetor.missouri.Radio131482.PlaylistManager.action.SAVE",
						null, this, Radio131482_PlaylistManager.class );
		intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
				"Radio131482_playlist.json" );
		// The manager saves whatever sits in its static slot, so the slot is set before the
		// service starts.
		Radio131482_PlaylistManager.setCurrentPlaylist( playlist );
		startService( intent );
	}


	//******************************************************
	// mergePlaylist
	//******************************************************
	
	/**
	 * Merges new playlist into the one (possibly) playing in the audio
	 * service. Tries to keep the currently playing track the same.
	 * 
	 * @param a the controlling activity
	 * @param newPlaylist the playlist to merge with what's playing
	 */
	
	static void mergePlaylist( final Radio131482 a,
			final Playlist newPlaylist ) {
		if ( a.audioService != null && newPlaylist != null ) {
			final Playlist playingPlaylist =
					a.audioService.getPlaylist();
			if ( playingPlaylist != null ) {
				// When the service already plays this very playlist object, no index search is
				// needed.
				if ( !playingPlaylist.isSameAs( a.playlist ) ) {
					// A playlist that does not match leaves the service untouched.
					if ( !playingPlaylist.matches( newPlaylist ) ) {
						return;
					}

					// Try to find the currently playing track.

					int newIndex = playingPlaylist.getCurrentIndex();
					// Keeps the service's current index if it still points at the playing item.
					// Otherwise looks the item up in the new list, first by item and then by URI.
					if ( newIndex == -1
							|| !AudioItem.isSame(
									playingPlaylist.getItem( newIndex ), 
									a.audioService.getCurrentItem() ) ) {
						final AudioItem currentTrack =
								a.audioService.getCurrentItem();
						if ( currentTrack != null ) {
							newIndex =
									newPlaylist.indexOf( currentTrack );
							if ( newIndex == -1 ) {
								newIndex =
										newPlaylist.indexOfUri( currentTrack.getUri() );
							}
						} else {
							newIndex = -1;
						}
					}
					
					// An index that is not found leaves the new playlist's own current index in
					// place.
					if ( newPlaylist.isValidIndex( newIndex ) ) {
						newPlaylist.setCurrentIndex( newIndex );
					}
				}
				// Carries the player state over so the list shows the right playing marker.
				newPlaylist.setPlayerState( a.audioService.getState() );
			}
			a.audioService.setPlaylist( newPlaylist );
			a.audioService.refresh();
		}
	}

	//******************************************************
	// getPlaylistMode
	//******************************************************
	
	/**
	 * Returns the playlist mode.
	 * 
	 * @return the playlist mode
	 */

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if ( mode == null ) {
			if ( playlist != null ) {
				mode = playlist.getPlaylistMode();
			} else if ( audioService != null ) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	final RepeatMode getRepeatMode() {
		return RepeatMode.valueOf( getSharedPreferences( "com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE )
				.getString( "REPEAT_MODE", RepeatMode.OFF.name() ) );
	}


	//******************************************************
	// saveListPosition
	//******************************************************
	
	/**
	 * Saves the scroll position of the track list.
	 */
	
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();
		final View firstVisibleListItem = getListView().getChildAt( 0 );
		// top is negative when the first row is partly scrolled off. For example, row 12 scrolled
		// up 30 px saves 12 and -30, and setSelectionFromTop(12, -30) restores it.
		final int top = (firstVisibleListItem == null) ? 0
				: firstVisibleListItem.getTop();
		final SharedPreferences preferences = getPreferences( Context.MODE_PRIVATE );
		if ( preferences != null ) {
			final SharedPreferences.Editor editor =
					preferences.edit();
			if ( editor != null ) {
				editor.putInt( "listIndex", index );
				editor.putInt( "listTop", top );
				if ( playlist != null ) {
					// Stored by enum name, like the modes.
					editor.putString( "playerState", 
							playlist.getPlayerState().name() );
					editor.putInt( "currentTrack", 
							playlist.getCurrentIndex() );
				}
				editor.commit();
			}
		}
	}


	/**
	 * Returns <code>true</code> if the playlist playing in the audio service
	 * is this activity's playlist.
	 */

	final boolean isPlayingThisPlaylist() {
		// False whenever the service or the playlist is missing.
		return audioService != null && playlist != null
				&& playlist.matches( audioService.getPlaylist() ); 
	}


	/**
	 * @return <code>true</code> if the device has telephony
	 */

	private boolean hasPhoneService() {
		final TelephonyManager telephonyManager =
				(TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
		// A missing TelephonyManager counts as having telephony, so ringtone options stay
		// available.
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
}
