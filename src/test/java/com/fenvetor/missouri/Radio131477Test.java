package com.fenvetor.missouri;

/**
 * Radio131477's jobs through its launcher entry: the same jobs as Radio131479's, done the same way
 * by its own activity, receivers, manager and helpers.
 */
public class Radio131477Test extends Radio131479Test {
    public Radio131477Test() {
        super("Radio131477");
    }
}
