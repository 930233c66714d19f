/*
 * Handles binding to the audio service: stores it, marks it bound, refreshes playback controls and
 * resumes handling of a paused track. If the service holds no playlist or an empty one, it gets
 * the screen's playlist. If the service's playlist matches the screen's, the screen and adapter
 * adopt the service's instance. A pending list refresh restores the list position and the expanded
 * state.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection131474
    implements ServiceConnection
{

    PlaybackServiceConnection131474(Radio131474 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isPlayingPlaylist())
        {
            PlayerState state = radio.audioService.getState();
            // Only a Paused state, while the playlist is playing, leads to resumePausedTrack.
            if (state == PlayerState.Paused)
            {
                Radio131474.resumePausedTrack(radio);
            }
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            } else
            if (radio.playlist.matches(playlist))
            {
                // The adapter is pointed at the adopted instance, so the list shows the service's
                // copy.
                radio.playlist = playlist;
                radio.audioService.refresh();
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            // needsListRefresh is not reset here, so each connect with a playlist repeats both
            // restores while the flag stays set.
            if (radio.needsListRefresh)
            {
                Radio131474.restoreListPosition(radio);
                Radio131474.restoreExpandedState(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag changes; audioService still holds the old service.
        radio.serviceBound = false;
    }

    final Radio131474 radio;
}
