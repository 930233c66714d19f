/*
 * Holds three int tables, indexed by enum ordinals, that map PlaylistStatus, PlayerState and
 * RepeatMode constants to the case numbers switch statements use. All three are filled once in the
 * static initializer. Any constant without an entry keeps the default 0 and matches no case.
 */
package com.fenvetor.missouri;

/**
 * Ordinal lookup tables used by switch statements over enums.
 */
final class PlaybackEnumSwitchMaps {
    static final int[] $SwitchMap$com$fenvetor$missouri$StorageError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$fenvetor$missouri$PlayerState;
    static final int[] $SwitchMap$com$fenvetor$missouri$RepeatMode;

    static {
        // A separate try around each entry means a NoSuchFieldError for one absent constant skips
        // only that entry, leaving it 0, while the rest are still filled.
        try {
            $SwitchMap$com$fenvetor$missouri$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$fenvetor$missouri$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$fenvetor$missouri$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // One slot per PlayerState constant, so a switch on a Paused state looks up
        // Paused.ordinal() here and reads 4, while Preparing reads 1.
        $SwitchMap$com$fenvetor$missouri$PlayerState = new int[PlayerState.values().length];

        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        $SwitchMap$com$fenvetor$missouri$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
