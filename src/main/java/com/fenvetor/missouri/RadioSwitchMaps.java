/*
 * Lookup tables that turn an enum constant's ordinal into a fixed case number, one table each for
 * PlaylistStatus, PlayerState and RepeatMode. Switch code indexes a table with the constant's
 * ordinal and branches on the number it reads. That keeps the branches right even if the enum's
 * declaration order changes. Each table is sized to the enum's constant count at class load.
 */
package com.fenvetor.missouri;

final class RadioSwitchMaps
{

    static final int[] $SwitchMap$com$fenvetor$missouri$PlaylistResult = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$fenvetor$missouri$PlayerState;
    static final int[] $SwitchMap$com$fenvetor$missouri$RepeatMode;

    static 
    {
        // Each entry sits in its own try so that a constant missing at run time throws a
        // NoSuchFieldError, which is swallowed, and the other entries still get filled. A constant
        // that is missing or not listed reads 0.
        try
        {
            $SwitchMap$com$fenvetor$missouri$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$fenvetor$missouri$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$fenvetor$missouri$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$fenvetor$missouri$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        // Example: RepeatMode.ONE_TRACK reads 2 from this table, whatever its ordinal.
        $SwitchMap$com$fenvetor$missouri$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
