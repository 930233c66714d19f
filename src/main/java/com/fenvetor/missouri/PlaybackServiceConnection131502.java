/*
 * Handles Radio131502's binding to AudioService in a fixed order. It stores the service and sets
 * serviceConnected, refreshes the playback UI, and starts the progress blink if paused on this
 * playlist. It then reconciles playlists and runs any pending list setup. Nothing changes when
 * both sides hold different non-empty playlists: the activity keeps its own and the service keeps
 * its own. needsListSetup is cleared only inside the playlist branch, so connecting while playlist
 * is null leaves the setup pending for a later connection.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the activity's playlist with whatever
 * playlist the service already holds.
 */
final class PlaybackServiceConnection131502
        implements
        ServiceConnection
{

    final Radio131502 radio;

    PlaybackServiceConnection131502(Radio131502 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Expects the binder to be a ServiceBinder wrapping an AudioService; any other binder
        // fails the cast.
        radio.audioService = (AudioService) ((ServiceBinder) service)
                .getService();
        radio.serviceConnected = true;
        // refreshPlaybackUi runs after audioService is assigned, so it can read the newly bound
        // service's state.
        radio.refreshPlaybackUi();
        // The time blinks only when the service is paused on this playlist.
        if (radio.audioService != null
                && radio.isServicePlayingPlaylist()
                && radio.audioService.getState() == PlayerState.Paused)
            radio.startProgressBlink();
        if (radio.playlist != null
                && radio.audioService != null)
        {
            final Playlist service_playlist = radio.audioService
                    .getPlaylist();
            // An absent or empty service playlist gets ours. A matching one replaces our instance
            // so both sides share one object.
            if (service_playlist == null
                    || service_playlist.size() == 0)
            {
                // The service has no playlist yet: hand it ours
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            }
            else if (radio.playlist
                    .matches(service_playlist))
            {
                // Adopt the service's playlist instance
                radio.playlist = service_playlist;
                radio.audioService.refresh();
                // getListAdapter returns null until an adapter has been set, hence the check
                // below.
                final PlaylistAdapter adapter = (PlaylistAdapter) radio
                        .getListAdapter();
                // The adapter is pointed at the adopted instance so the list reflects the
                // service's copy.
                if (adapter != null)
                    adapter.setPlaylist(service_playlist);
            }
            // List setup runs after reconciliation, so it sees the final playlist.
            if (radio.needsListSetup)
            {
                radio.updateListView(radio.getListView());
                // Clearing the flag keeps later reconnections from repeating the setup.
                radio.needsListSetup = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceConnected = false;
    }
}
