/*
 * Drives the music cell of the function tab. The player loads two tracks from a content provider
 * registered under the media authority, then plays, forwards the visualizer waveform, and responds
 * to next, previous, mode, play and the track picker. Each step's frame is compared in order. The
 * visualizer shadow supplies the capture size range and rate the player reads, and AudioProvider
 * makes the list show one.mp3 and two.mp3. Finally, destroying the player must release both audio
 * effects.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.util.Arrays;

/**
 * Applies the capture-range shadow to every test in this class.
 */
@Config(shadows = MusicTest.ShadowVisualizerRange.class)
public class MusicTest extends AppTest {

	/** Host setup: the phone's capture size range and rate, which Robolectric's Visualizer leaves null / 0. */
	@Implements(Visualizer.class)
	public static class ShadowVisualizerRange extends ShadowVisualizer {
		@Implementation
		protected static int[] getCaptureSizeRange() {
			// These are the minimum and maximum capture sizes in bytes.
			return new int[] {128, 1024};
		}

		@Implementation
		protected static int getMaxCaptureRate() {
			// Visualizer reports capture rates in milliHertz, so 20000 means 20 captures a second.
			return 20000;
		}
	}

	/** The phone's music list: two tracks, files in the app's cache folder. */
	public static class AudioProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The columns follow the caller's projection. MatrixCursor.addRow throws unless the
			// projection has exactly the eight columns filled below.
			MatrixCursor c = new MatrixCursor(projection);
			for (String name : new String[] {"one.mp3", "two.mp3"}) {
				File f = new File(getContext().getCacheDir(), name);
				try {
					// The file must exist for its path to be played. createNewFile returns false
					// without error when the file already exists, so repeated queries reuse the
					// same files.
					f.createNewFile();
				} catch (java.io.IOException e) {
					throw new RuntimeException(e);
				}
				// The id is the current row count plus one, giving 1 and 2. Each track lasts 60000
				// ms and its path points to the cache file.
				c.addRow(new Object[] {c.getCount() + 1, name, 60000, "artist", "album", name, f.getPath(), 1000});
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void musicCellPlaysThePhonesTracksAndSendsTheWaveform() throws Exception {
		// Registering under MediaStore.AUTHORITY makes media queries reach AudioProvider.
		Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
		MainActivity main = functionTab(mainScreen(MAC), 4);
		// the player loads the list in an AsyncTask: run it in line so the first play does not race it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MusicPlayerActivity player = cell(main, 4);
		clearFrames();
		click(player, R.id.iv_play);
		// The shadow lets the test supply a waveform and fire a capture with no real audio.
		ShadowVisualizer visualizer = Shadow.extract(player.mVisualizer);
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] wave) {
				// Every sample is the midpoint 128 except the first two, 200 (C8) and 60 (3C), so
				// the capture frame shows where these bytes end up.
				Arrays.fill(wave, (byte) 128);
				wave[0] = (byte) 200;
				wave[1] = (byte) 60;
				return 0;
			}
		});
		visualizer.triggerDataCapture();
		click(player, R.id.iv_next);
		click(player, R.id.iv_pre);
		click(player, R.id.iv_mode);
		click(player, R.id.iv_play);
		click(player, R.id.iv_folder);
		Intent pick = shadowOf(player).getNextStartedActivityForResult().intent;
		MusicListActivity list = start(MusicListActivity.class, pick);
		// List entries are numbered, the second as "2.". Row 1 is two.mp3, so picking it makes the
		// player show that title.
		assertTrue(texts(list.getWindow().getDecorView()).contains("one.mp3\n2.\ntwo.mp3"));
		tap(list, R.id.list, 1, false);
		click(list, R.id.btn_ok);
		back(player, list);
		// There is one frame per step, in order: play, the capture carrying C8 and 3C, next,
		// previous, mode, the second play, and the picked track.
		assertEquals(Arrays.asList("32:01:08:00:00", "32:01:08:C8:3C", "34:01:08:00:00", "31:01:08:00:00", "30:01:08:00:00",
				"33:01:08:00:00", "32:01:08:00:00"), sent('3', 2, 3, 11, 12));
		assertEquals("two.mp3", text(player, R.id.tv_title));

		// leaving the screen frees the audio effects
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(player);
		// A released Visualizer or Equalizer throws IllegalStateException from getEnabled, which
		// is how the test tells that they were freed.
		assertThrows(IllegalStateException.class, () -> player.mVisualizer.getEnabled());
		assertThrows(IllegalStateException.class, () -> player.mEqualizer.getEnabled());
	}
}
