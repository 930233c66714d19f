package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
  final Radio131482 activity;

  CacheServiceConnection3(final Radio131482 radio1482) {
    this.activity = radio1482;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    this.activity.cacheService = (AudioCacheService)((ServiceBinder) binder).getService();
    this.activity.cacheServiceBound = true;
    // Cache state loads as soon as the service binds. The file name is per activity, separate from
    // Radio131483_cache.dat.
    this.activity.cacheService.loadCache("Radio131482_cache.dat");

    Radio131482.getOwnerTag();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // The bound flag is cleared before clearCacheService runs on an unexpected disconnect.
    this.activity.cacheServiceBound = false;
    this.activity.clearCacheService();
    Radio131482.getOwnerTag();
  }
}
