package com.fenvetor.missouri;

/**
 * Radio131499's jobs through its own launcher entry, as Radio131498Test does them.
 */
public class Radio131499Test extends Radio131498Test {
    @Override
    protected String station() {
        return "Radio131499";
    }
}
