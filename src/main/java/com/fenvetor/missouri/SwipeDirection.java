/*
 * Three gesture directions, with NONE meaning no swipe.
 */
package com.fenvetor.missouri;

/**
 * Gesture direction.
 */
public enum SwipeDirection { 
	NONE, 
	DOWN, 
	UP 
}
