/*
 * Callback receiving the old and new hash lists after an update.
 */
package com.fenvetor.missouri;

import java.util.List;

public interface PlaylistListener {
    void onListsUpdated(List oldHashList, List newHashList);
}
