/*
 * Holds static lookup tables that turn enum constants into fixed case numbers. Each array is
 * indexed by a constant's ordinal and stores 1, 2, 3 or 4 for the listed constants, in the order
 * they are listed. Every other slot stays at 0. For example, the slot at
 * PlayerState.Paused.ordinal() holds 4.
 */
package com.fenvetor.missouri;

final class SwitchMapHolderOne {

    /**
     * Sized and indexed by PlaylistStatus values, so only ERROR_SAVING, ERROR_LOADING and
     * ERROR_EXPANDING get the nonzero entries 1, 2 and 3.
     */
    final static int[] $SwitchMap$com$fenvetor$missouri$StorageStatus = new int[PlaylistStatus.values().length];
    final static int[] $SwitchMap$com$fenvetor$missouri$PlayerState;
    final static int[] $SwitchMap$com$fenvetor$missouri$RepeatMode;

    static {
        // Each assignment has its own catch. A constant missing from the loaded enum class throws
        // NoSuchFieldError for that entry only. That entry stays 0 while the rest of the table is
        // still filled.
        try {
            $SwitchMap$com$fenvetor$missouri$StorageStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$StorageStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenvetor$missouri$StorageStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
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
