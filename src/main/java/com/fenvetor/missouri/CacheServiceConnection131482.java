/*
 * Ties a Radio131482 to AudioCacheService. On connect it stores the service, sets active and calls
 * loadCache rather than requestPlayback. On disconnect it clears active and drops pendingRequest,
 * keeping the service reference.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection131482 implements ServiceConnection {
  /**
   * The activity whose audioCacheService, active and pendingRequest fields the callbacks write; it
   * is fixed at construction.
   */
  final Radio131482 activity;

  CacheServiceConnection131482(final Radio131482 radio1482) {
    this.activity = radio1482;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    this.activity.audioCacheService = (AudioCacheService)((ServiceBinder) binder).getService();
    this.activity.active = true;
    // Cache state loads as soon as the service binds. The file name is per activity, separate from
    // Radio131483_cache.dat.
    this.activity.audioCacheService.loadCache("Radio131482_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // The bound flag is cleared before the pending request is dropped on an unexpected disconnect.
    this.activity.active = false;
    this.activity.pendingRequest = null;
  }
}
