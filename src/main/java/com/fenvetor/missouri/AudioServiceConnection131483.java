/*
 * Links a Radio131483 activity with the bound AudioService. It stores the service, sets
 * serviceBound, refreshes now-playing, and starts progressIndicator when the activity's playlist
 * is paused in the service. It then reconciles the playlists and runs the first-load list update
 * once. Only fields on the activity are shared, and onServiceDisconnected clears serviceBound
 * alone.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with the activity's playlist once connected.
 */
final class AudioServiceConnection131483 implements ServiceConnection {
  /**
   * Every write goes to this activity, which is set once by the constructor.
   */
  final Radio131483 activity;

  AudioServiceConnection131483(final Radio131483 radio) {
    this.activity = radio;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    // The binder must be a ServiceBinder whose service is an AudioService; any other binder throws
    // ClassCastException here.
    this.activity.audioService = (AudioService)((ServiceBinder) binder).getService();
    this.activity.serviceBound = true;
    this.activity.refreshNowPlaying();

    if (this.activity.audioService != null && this.activity.isPlayingCurrentPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
      this.activity.progressIndicator.start();
    }

    if (this.activity.playlist != null &&  this.activity.audioService != null) {
      final Playlist playlist = this.activity.audioService.getPlaylist();

      // If the service playlist is non-empty with the same items, the activity adopts that
      // instance so both share it. If it has different items, it is left alone. If it is empty or
      // null, it gets the activity's playlist.
      if (playlist != null && playlist.size() != 0) {
        if(this.activity.playlist.matches(playlist)) {
          // Example: the service already holds a matching list of four tracks. The activity drops
          // its own instance for the service's, then the refresh and the adapter update follow.
          this.activity.playlist = playlist;
          this.activity.audioService.refresh();
          PlaylistAdapter playlistAdapter = ((PlaylistAdapter)this.activity.getListAdapter());
          if  (playlistAdapter != null) {
            playlistAdapter.setPlaylist(playlist);
          }
        }
      } else {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
      }

      // The first load runs only after the playlist handoff, so playback starts on the reconciled list.
      if (this.activity.firstLoad) {
        this.activity.updateListView(this.activity.getListView());
        // Reset only when the update ran, which needs both the playlist and the service to be
        // non-null.
        this.activity.firstLoad = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // Called by Android when the service's process is lost; a restart calls onServiceConnected
    // again.
    this.activity.serviceBound = false;
  }
}
