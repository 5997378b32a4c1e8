/*
 * Audio95563 passes MANUAL when its next button moves the local selection.
 */
package com.velreNo.MaherZain2016;

/** Why the playlist moves on: a user press (MANUAL) or the end of a track (AUTOMATIC). */
public enum AdvanceType {
	MANUAL, AUTOMATIC
}
