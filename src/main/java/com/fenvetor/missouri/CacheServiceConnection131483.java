/*
 * Ties a Radio131483 to AudioCacheService. On connect it stores the service, sets downloadsAllowed
 * and calls loadCache for its own file. On disconnect it clears downloadsAllowed and nulls
 * pendingLoader, keeping the service reference.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection131483 implements ServiceConnection {
  /**
   * The activity whose audioCacheService, downloadsAllowed and pendingLoader fields the callbacks
   * write; it is fixed at construction.
   */
  final Radio131483 activity;

  CacheServiceConnection131483(final Radio131483 radio) {
    this.activity = radio;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    this.activity.audioCacheService = (AudioCacheService)((ServiceBinder) binder).getService();
    this.activity.downloadsAllowed = true;
    // Cache state loads as soon as the service binds. The file name is per activity, separate from
    // Radio131482_cache.dat.
    this.activity.audioCacheService.loadCache("Radio131483_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // The bound flag is cleared before the pending loader is dropped on an unexpected disconnect.
    this.activity.downloadsAllowed = false;
    this.activity.pendingLoader = null;
  }
}
