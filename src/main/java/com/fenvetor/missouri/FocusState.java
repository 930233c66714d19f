/*
 * Two values only: audio focus is either held or not held.
 */
package com.fenvetor.missouri;

/**
 * Whether AudioService holds the audio focus.
 */
enum FocusState {
    NoFocus, Focused
}
