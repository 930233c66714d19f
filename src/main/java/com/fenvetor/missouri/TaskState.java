/*
 * Plain enum of five job states with no fields or methods.
 */
package com.fenvetor.missouri;

/**
 * The life of a PlaylistStore or PlaylistExpander job. CANCELLED may be set from another thread.
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
