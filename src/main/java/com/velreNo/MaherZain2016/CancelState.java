/*
 * Five job states: waiting, running, and three end states for success, failure and cancel.
 */
package com.velreNo.MaherZain2016;

/** Job state of a PlaylistCache or PlaylistExpander. */
public enum CancelState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
