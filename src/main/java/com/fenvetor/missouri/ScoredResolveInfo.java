/*
 * Pairs a ResolveInfo with a mutable score so that a list of them can be sorted by score.
 */
package com.fenvetor.missouri;

import android.content.pm.ResolveInfo;

/**
 * An activity that takes the chooser's intent, with the score PackageRanker gives it from the
 * history; a higher score sorts first.
 */
final class ScoredResolveInfo implements Comparable<ScoredResolveInfo> {
	final ResolveInfo resolveInfo;
	float score;

	ScoredResolveInfo(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}

	public int compareTo(ScoredResolveInfo other) {
		// The arguments are swapped so the sort is descending: scores 0.9 and 0.2 put 0.9 first,
		// and equal scores compare as 0.
		return Float.compare(other.score, score);
	}
}
