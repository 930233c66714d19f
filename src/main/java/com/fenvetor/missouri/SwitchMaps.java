/*
 * Builds ordinal-to-case lookup tables for PlaylistStatus, PlayerState and RepeatMode in two
 * parallel sets: the $SwitchMap fields and the shorter-named playlistStatusMap, playerStateMap and
 * repeatModeMap. Both sets are filled with the same numbers by two static initializers, which run
 * in textual order when the class loads. Each slot holds 0 unless its constant is listed, so a
 * switch over these numbers sends unlisted constants to its default.
 */
package com.fenvetor.missouri;

final class SwitchMaps {
	// Fields
	static final int[] $SwitchMap$com$fenvetor$missouri$PlaylistError = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$fenvetor$missouri$PlayerState;
	static final int[] $SwitchMap$com$fenvetor$missouri$RepeatMode;

	static {
		// Each assignment sits in its own try, so a constant missing at run time, whose ordinal
		// access throws NoSuchFieldError, leaves only that slot at 0.
		try {
			$SwitchMap$com$fenvetor$missouri$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (final NoSuchFieldError _e) {}
		try {
			$SwitchMap$com$fenvetor$missouri$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (final NoSuchFieldError _e) {}
		try {
			$SwitchMap$com$fenvetor$missouri$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (final NoSuchFieldError _e) {}
		// For example, PlayerState.Playing gets 3 here; if the enum declared Playing first, slot 0
		// of this array would hold 3.
		$SwitchMap$com$fenvetor$missouri$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (final NoSuchFieldError _e) {}
		try {
			$SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (final NoSuchFieldError _e) {}
		try {
			$SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (final NoSuchFieldError _e) {}
		try {
			$SwitchMap$com$fenvetor$missouri$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (final NoSuchFieldError _e) {}
		// RepeatMode cases run from 1 to 3 in the order OFF, ONE_TRACK, ALL_TRACKS, independent of
		// the enum's own ordinal order.
		$SwitchMap$com$fenvetor$missouri$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (final NoSuchFieldError _e) {}
		try {
			$SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (final NoSuchFieldError _e) {}
		try {
			$SwitchMap$com$fenvetor$missouri$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (final NoSuchFieldError _e) {}
	}

	// ordinal lookup tables for switches over enums
	static final int[] playlistStatusMap = new int[PlaylistStatus.values().length];
	static final int[] playerStateMap;
	static final int[] repeatModeMap;

	static {
		// Fills the short-named tables with the same case numbers as the $SwitchMap tables above,
		// so either set yields the same number for a given constant.
		try {
			playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		playerStateMap = new int[PlayerState.values().length];
		try {
			playerStateMap[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			playerStateMap[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			playerStateMap[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			playerStateMap[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
