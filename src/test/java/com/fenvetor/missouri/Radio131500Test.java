package com.fenvetor.missouri;

/**
 * Radio131500's jobs through its own launcher entry, as Radio131498Test does them.
 */
public class Radio131500Test extends Radio131498Test {
    @Override
    protected String station() {
        return "Radio131500";
    }
}
