/*
 * Builds lookup tables that turn PlaylistStatus, PlayerState and RepeatMode constants into case
 * numbers, each array indexed by a constant's ordinal().
 */
package com.fenvetor.missouri;

final class StateSwitchMap {
	/**
	 * Sized and filled from PlaylistStatus; unset slots keep the int default 0, so only
	 * ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3.
	 */
	static final int[] $SwitchMap$com$fenvetor$missouri$ErrorType = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$fenvetor$missouri$PlayerState;
	static final int[] $SwitchMap$com$fenvetor$missouri$RepeatMode;

	static {
		// Each NoSuchFieldError catch lets the class still initialize if a named constant is
		// absent at runtime, leaving that slot at 0.
		try {
			$SwitchMap$com$fenvetor$missouri$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$fenvetor$missouri$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$fenvetor$missouri$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) {
		}

		// Example: if Paused has ordinal 3, slot 3 holds 4, its case number.
		$SwitchMap$com$fenvetor$missouri$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError e) {
		}

		$SwitchMap$com$fenvetor$missouri$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) {
		}
	}
}
