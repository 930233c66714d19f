package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection131475
implements ServiceConnection
{
    AudioConnection131475(Radio131475 radio)
    {
        this.radio = radio;
    }
	
    /**
     * Stores the service, then syncs playlists. An empty service playlist receives this one; a
     * matching one replaces this one.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        Playlist currentPlaylist;
        PlaylistAdapter adapter;
        radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // The time blinks only when this activity's playlist is the one paused.
        if ((radio.audioService != null) && (radio.isPlaylistPlaying()) && (radio.audioService.getState() == PlayerState.Paused))
            Radio131475.resumePausedTrack(radio);
        if ((radio.playlist != null) && (radio.audioService != null))
        {
            currentPlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist gets this activity's playlist and is refreshed.
            if ((currentPlaylist == null) || (currentPlaylist.size() == 0))
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            }
            else if (radio.playlist.matches(currentPlaylist))
            {
                radio.playlist = currentPlaylist;
                radio.audioService.refresh();
                adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(currentPlaylist);
            }
            // The list position and expanded state are restored only on first load, and only when
            // a playlist exists.
            if (radio.firstLoad)
            {
                Radio131475.restoreListPosition(radio);
                Radio131475.restoreExpandedState(radio);
            }
        }
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
    }
	
	final Radio131475 radio;
}
