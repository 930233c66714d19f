/*
 * Declares one yes-or-no check, isReady, for implementers to answer.
 */
package com.fenvetor.missouri;

public interface Predicate {
  boolean isReady();
}
