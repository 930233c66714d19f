/*
 * Holds the same three tables as RadioEnumMapsA, with the same case numbers. Each slot is reached
 * by the constant's ordinal, and a slot left unassigned reads 0.
 */
package com.fenvetor.missouri;

/**
 * Switch lookup tables for ErrorStatus, PlayerState and PlaybackMode.
 */
final class RadioEnumMapsB {
	/**
	 * Its length equals PlaylistStatus.values().length, so the ordinal writes below stay in range.
	 */
	static final int[] $SwitchMap$com$fenvetor$missouri$ErrorStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$fenvetor$missouri$PlayerState;
	static final int[] $SwitchMap$com$fenvetor$missouri$PlaybackMode;

	static {
		// If a constant is missing at run time, NoSuchFieldError is swallowed and the remaining
		// entries are still filled.
		try {
			$SwitchMap$com$fenvetor$missouri$ErrorStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$fenvetor$missouri$ErrorStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$fenvetor$missouri$ErrorStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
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
		// Indexed by RepeatMode ordinals, so it must be sized by RepeatMode.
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
