/*
 * Handles binding to the audio service: stores it on the screen, refreshes playback controls and
 * syncs playlists. A service with no playlist, or an empty one, receives the screen's playlist. A
 * matching service playlist replaces the screen's own and is handed to the adapter, so both sides
 * then hold one object. A different non-empty playlist is left alone. A deferred list refresh runs
 * once and its flag is cleared.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection131473
    implements ServiceConnection
{
    PlaybackServiceConnection131473(Radio131473 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        // If the playlist is paused on connect, the time blinks.
        if (radio.audioService != null && radio.isPlayingPlaylist())
        {
            PlayerState state = radio.audioService.getState();
            if (state == PlayerState.Paused)
            {
                radio.blinkCurrentTime();
            }
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // The empty-playlist case pushes the screen's playlist to the service, then refresh is
            // called.
            if (playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            } else
            if (radio.playlist.matches(playlist))
            {
                // From here on the screen and the service share the same playlist object.
                radio.playlist = playlist;
                radio.audioService.refresh();
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            // Reached only when the screen has a playlist, so a pending refresh waits for a
            // connect that has one.
            if (radio.needsListRefresh)
            {
                radio.refreshList(radio.getListView());
                radio.needsListRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // audioService keeps its last value here, so null checks on it still pass after a
        // disconnect.
        radio.serviceBound = false;
    }

    final Radio131473 radio;
}
