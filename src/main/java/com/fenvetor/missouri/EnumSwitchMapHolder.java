/*
 * Fills static int tables that translate enum ordinals into case numbers starting at 1, so a
 * switch can branch on plain ints. Each array length equals its enum's values() length. Slots that
 * are never assigned keep the default 0.
 */
package com.fenvetor.missouri;

// Ordinal lookup tables for switches on these enums
final class EnumSwitchMapHolder {
    /**
     * This table is sized and indexed by PlaylistStatus even though its name says PlaylistError;
     * its three error constants map to 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$fenvetor$missouri$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$fenvetor$missouri$PlayerState;
    static final int[] $SwitchMap$com$fenvetor$missouri$RepeatMode;

    static {
        // The separate try blocks mean that a constant absent at run time only leaves its own slot
        // at 0, and the remaining slots are still filled.
        try {
            $SwitchMap$com$fenvetor$missouri$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // For example, RepeatMode.ONE_TRACK's ordinal slot below holds 2, and a switch on that
        // table reaches the case labelled 2.
        $SwitchMap$com$fenvetor$missouri$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$fenvetor$missouri$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
