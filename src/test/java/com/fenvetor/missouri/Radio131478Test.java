package com.fenvetor.missouri;

/**
 * Radio131478's jobs through its launcher entry: the same jobs as Radio131479's, done the same way
 * by its own activity, receivers, manager and helpers.
 */
public class Radio131478Test extends Radio131479Test {
    public Radio131478Test() {
        super("Radio131478");
    }
}
