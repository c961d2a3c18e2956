package com.welvelix.wifilight.host;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

// Host setup: Robolectric has no audio decoder, so MediaPlayer.create returns null unless the data source has
// media info. This gives every data source one (a 60 s track), then creates the player as usual.
@Implements(MediaPlayer.class)
public class ShadowMediaPlayerWithInfo extends ShadowMediaPlayer {
	@Implementation
	protected static MediaPlayer create(Context context, int resid) {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		return ShadowMediaPlayer.create(context, resid);
	}
}
