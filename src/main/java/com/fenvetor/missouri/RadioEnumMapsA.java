/*
 * Maps enum constants to small case numbers. Each table is indexed by a constant's ordinal and
 * holds 1 to n in the order listed, so PlayerState.Paused's slot holds 4 and
 * RepeatMode.ALL_TRACKS's holds 3. Slots never assigned stay 0.
 */
package com.fenvetor.missouri;

/**
 * Switch lookup tables for ErrorStatus, PlayerState and PlaybackMode.
 */
final class RadioEnumMapsA {
    /**
     * Sized by PlaylistStatus, so each of its ordinals is a valid index.
     */
    static final int[] $SwitchMap$com$fenvetor$missouri$ErrorStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$fenvetor$missouri$PlayerState;
    static final int[] $SwitchMap$com$fenvetor$missouri$PlaybackMode;

    static {
        // Catching NoSuchFieldError lets the class still load if a named constant is absent from
        // the enum at run time. That slot simply stays 0.
        try {
            $SwitchMap$com$fenvetor$missouri$ErrorStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$ErrorStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$ErrorStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Allocated here, after the first table is filled, and sized by PlayerState's constant
        // count.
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
        // Sized by RepeatMode even though the field name differs, and filled with 1 for OFF, 2 for
        // ONE_TRACK and 3 for ALL_TRACKS.
        $SwitchMap$com$fenvetor$missouri$PlaybackMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$fenvetor$missouri$PlaybackMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$PlaybackMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$PlaybackMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
