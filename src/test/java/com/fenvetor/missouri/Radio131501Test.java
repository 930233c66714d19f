package com.fenvetor.missouri;

/**
 * Radio131501's jobs through its own launcher entry, as Radio131498Test does them.
 */
public class Radio131501Test extends Radio131498Test {
    @Override
    protected String station() {
        return "Radio131501";
    }
}
