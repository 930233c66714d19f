/*
 * Lookup tables that map enum ordinals to case numbers starting at 1, used to switch over
 * PlaylistStatus, PlayerState and RepeatMode values. Each table is sized by values().length, so
 * any constant not listed keeps 0. Example: PlayerState.Paused.ordinal() indexes a slot holding 4.
 */
package com.fenvetor.missouri;

final class SwitchMapHolder2 {
    /**
     * Sized and indexed by PlaylistStatus despite its name. It is initialized before the static
     * block runs, because field initializers and static blocks run in textual order.
     */
    static final int[] $SwitchMap$com$fenvetor$missouri$PlaylistResult = new int[com.fenvetor.missouri.PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$fenvetor$missouri$PlayerState;
    static final int[] $SwitchMap$com$fenvetor$missouri$RepeatMode;

    static {
        // Each assignment catches NoSuchFieldError, so a missing enum constant leaves its slot at
        // 0 instead of failing class initialization.
        try {
            $SwitchMap$com$fenvetor$missouri$PlaylistResult[com.fenvetor.missouri.PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$fenvetor$missouri$PlaylistResult[com.fenvetor.missouri.PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$fenvetor$missouri$PlaylistResult[com.fenvetor.missouri.PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Created inside the static block, so it must come before the assignments that index into
        // it.
        $SwitchMap$com$fenvetor$missouri$PlayerState = new int[com.fenvetor.missouri.PlayerState.values().length];
        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[com.fenvetor.missouri.PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[com.fenvetor.missouri.PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[com.fenvetor.missouri.PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$fenvetor$missouri$PlayerState[com.fenvetor.missouri.PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // RepeatMode OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$fenvetor$missouri$RepeatMode = new int[com.fenvetor.missouri.RepeatMode.values().length];
        try {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[com.fenvetor.missouri.RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[com.fenvetor.missouri.RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[com.fenvetor.missouri.RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
