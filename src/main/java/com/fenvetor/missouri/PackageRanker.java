/*
 * Scores resolved activities by how recently and how heavily their package appears in a history
 * list, then sorts the list in place.
 */
package com.fenvetor.missouri;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageRanker
    implements PlaylistListener
{

    private PackageRanker(ActivityChooserModel model)
    {
        this.model = model;
        scores = new HashMap();
    }

    /**
     * The marker byte is ignored; it only selects this constructor.
     */
    PackageRanker(ActivityChooserModel model, byte marker)
    {
        this(model);
    }

    @Override
    public final void onListsUpdated(List resultlist, List pendinghistoricalrecordlist)
    {
        Map map = scores;
        map.clear();
        int count = resultlist.size();
        for (int k = 0; k < count; k++)
        {
            ScoredResolveInfo info = (ScoredResolveInfo)resultlist.get(k);
            info.score = 0.0F;
            // A later result with the same package name replaces the earlier one in the map, so
            // only that later one gets history score.
            map.put(info.resolveInfo.activityInfo.packageName, info);
        }

        float factor = 1.0F;
        // History is read newest-last, from the end, and factor shrinks only on a match. Three
        // matching records of weight 1 give 1.0, 0.95 and 0.9025.
        for (int j = pendinghistoricalrecordlist.size() - 1; j >= 0; j--)
        {
            ScoredResolveInfo match = (ScoredResolveInfo)map.get(((WeightedActivity)pendinghistoricalrecordlist.get(j)).component.getPackageName());
            if (match != null)
            {
                match.score += ((WeightedActivity)pendinghistoricalrecordlist.get(j)).weight * factor;
                factor *= 0.95F;
            }
        }

        // The order comes from ScoredResolveInfo's natural ordering.
        Collections.sort(resultlist);
    }

    final ActivityChooserModel model;
    private final Map scores;
}
