/*
 * On connect it stores the cache service, sets pendingStart and asks the service to load
 * Audio93126_cache.dat; on disconnect it clears pendingStart and calls
 * Audio93126.onCacheDisconnected. Both paths call getPlaybackPreference and discard its result.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyCacheServiceConnection implements ServiceConnection
{
	final Audio93126 player;

	LegacyCacheServiceConnection(Audio93126 player)
	{
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		this.player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.player.pendingStart = true;
		this.player.audioCacheService.requestLoad("Audio93126_cache.dat");
		Audio93126.getPlaybackPreference();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		this.player.pendingStart = false;
		Audio93126.onCacheDisconnected(this.player);
		Audio93126.getPlaybackPreference();
	}
}
