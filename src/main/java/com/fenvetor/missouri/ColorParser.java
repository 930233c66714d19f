/*
 * A static wrapper over Color.parseColor. The private constructor keeps the class from being
 * instantiated.
 */
package com.fenvetor.missouri;

import android.graphics.Color;

/**
 * Reads a colour such as "#bebebe"; a bad one throws IllegalArgumentException.
 */
public final class ColorParser {
	private ColorParser() {
	}

	public static int parse(String color) {
		return Color.parseColor(color);
	}
}
