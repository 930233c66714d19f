/*
 * Builds lookup tables from enum ordinals to case numbers 1, 2, 3 and so on for switches over
 * PlaylistStatus, PlayerState and RepeatMode. Each array is sized from values(), so any constant
 * not listed keeps slot value 0.
 */
package com.fenvetor.missouri;

/* Auto-generated class for enum switch map ordinal tables */
final class SwitchMaps477 {
    static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        // If a named constant is missing at run time, NoSuchFieldError is swallowed, so only that
        // slot stays 0 and class initialization still completes.
        try { playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        // Example: if Paused had ordinal 2, playerStateMap[2] would hold 4.
        playerStateMap = new int[PlayerState.values().length];
        try { playerStateMap[PlayerState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { playerStateMap[PlayerState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { playerStateMap[PlayerState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { playerStateMap[PlayerState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        repeatModeMap = new int[RepeatMode.values().length];
        try { repeatModeMap[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) {}
    }
}
