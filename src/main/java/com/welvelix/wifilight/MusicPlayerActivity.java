/*
 * Plays audio files found in the device's external media store and mirrors the playback to
 * SjsyApplication.wifiMusic. LoadMusicTask fills musicList and selectPos in the background. The
 * click listener, the seek bar listener and onActivityResult pick a track and hand it to play,
 * which prepares the shared MediaPlayer, starts it from onPrepared and then drives the progress
 * loop in updateThread. A Visualizer on the player's audio session writes waveform peaks into
 * musicData, the same five-byte buffer the control buttons zero and send with their own command
 * bytes. On track completion the next track is chosen according to playMode.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.media.audiofx.Visualizer.OnDataCaptureListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.welvelix.wifilight.domain.Music;
import com.welvelix.wifilight.util.LogUtil;
import com.welvelix.wifilight.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * 本地音乐播放
 */
public class MusicPlayerActivity extends Activity {

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvCurrentTime;
    private TextView tvAllTime;
    private ImageView ivIcon;
    private ImageView ivMusicStatusStart;
    private ImageView ivMusicStatusStop;
    private SeekBar sbProgress;
    private ImageView ivMode;
    private ImageView ivPre;
    private ImageView ivPlay;
    private ImageView ivNext;
    private ImageView ivFolder;

    /**
     * Created once in onCreate and reused for every track through reset. onDestroy releases it and
     * sets it to null, which also ends updateThread.
     */
    private MediaPlayer mediaPlayer;
    private RotateAnimation rotateAnimation;

    /**
     * Created on the main thread, so updateThread runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Rebuilt by play whenever the player's audio session id changes, and released on completion
     * and in onDestroy.
     */
    public Visualizer mVisualizer;
    public Equalizer mEqualizer;
    /**
     * mp_idold holds the session id the current Visualizer and Equalizer were built for. A value
     * of 0 forces a rebuild on the next play, and the completion listeners set it to 0.
     */
    private int mp_idnew = 0;
    private int mp_idold = 0;
    /**
     * Last waveform maximum sent, so the capture listener sends only when the peak changes.
     */
    private int Old_max_data = 0;

    private ArrayList<Music> musicList = new ArrayList<Music>();
    private static final int REQCODE_SELECT_MUSIC = 0;
    /**
     * Index into musicList of the current track, or -1 before any list is loaded. LoadMusicTask
     * sets it to 0 when at least one track is found.
     */
    private int selectPos = -1;

    //播放模式
    public enum PlayMode {
        Random, Loop, Single, SingleLoop;
    }

    /**
     * Read by the completion listener and by getPreMusic and getNextMusic. It starts as Loop and
     * cycles on each tap of ivMode.
     */
    private PlayMode playMode = PlayMode.Loop;
    /**
     * Shared five-byte payload. Buttons clear it before each command, and the capture listener
     * writes only bytes 0 and 1.
     */
    private byte[] musicData = new byte[5];

    /**
     * Self-rescheduling progress loop that runs every 100 ms. It turns the player position from
     * milliseconds into whole seconds, e.g. 65400 ms becomes 65, and shows it on the seek bar,
     * whose scale is seconds. It ends when its callbacks are removed or the player field is null.
     */
    private Runnable updateThread = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            int pos = mediaPlayer.getCurrentPosition() / 1000;
            sbProgress.setProgress((pos));
            tvCurrentTime.setText(formateTime(pos));
            handler.postDelayed(updateThread, 100);
        }
    };

    private OnSeekBarChangeListener barChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seek bar units are seconds, so progress 42 seeks to 42000 ms. The update loop is
            // posted again because onStartTrackingTouch removed it.
            int pos = seekBar.getProgress() * 1000;
            mediaPlayer.seekTo(pos);
            handler.post(updateThread);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pausing the update loop while dragging keeps it from pulling the thumb back to the
            // playing position.
            handler.removeCallbacks(updateThread);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires both for user drags and for updateThread's own setProgress calls, so the label
            // follows both.
            tvCurrentTime.setText(formateTime(progress));
        }
    };

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == ivBack) {
                finish();
            } else if (v == ivFolder) {
                // Passes the whole musicList and the current index. The picked index comes back in
                // onActivityResult under the same request code.
                Intent intent = new Intent(MusicPlayerActivity.this, MusicListActivity.class);
                intent.putExtra("list", musicList);
                intent.putExtra("selectPos", selectPos);
                MusicPlayerActivity.this.startActivityForResult(intent, REQCODE_SELECT_MUSIC);
            } else if (v == ivIcon) {

            } else if (v == ivMode) {

                // Each control sends its own command byte with a zeroed payload, and mode changes
                // use 0x30.
                Arrays.fill(musicData, (byte) 0);
                SjsyApplication.wifiMusic((byte) 0x30, SjsyApplication.functionNum, musicData);

                // Cycle order is Loop, Random, Single, SingleLoop, then back to Loop, with the
                // icon matching the new mode.
                if (playMode == PlayMode.Loop) {
                    playMode = PlayMode.Random;
                    ivMode.setImageResource(R.mipmap.music_moshi_random);
                } else if (playMode == PlayMode.Random) {
                    playMode = PlayMode.Single;
                    ivMode.setImageResource(R.mipmap.music_moshi_single);
                } else if (playMode == PlayMode.Single) {
                    playMode = PlayMode.SingleLoop;
                    ivMode.setImageResource(R.mipmap.music_moshi_sigle_loop);
                } else if (playMode == PlayMode.SingleLoop) {
                    playMode = PlayMode.Loop;
                    ivMode.setImageResource(R.mipmap.music_moshi_loop);
                }
            } else if (v == ivPlay) {
                // The tag holds the button's state. "stop" means nothing is playing, so a tap
                // starts playback; "start" means playing, so a tap stops it. A tag must already be
                // set for getTag to be usable here.
                String tag = ivPlay.getTag().toString();
                if ("stop".equals(tag)) { // 开始播放，按钮变成播放状态
                    Arrays.fill(musicData, (byte) 0);
                    SjsyApplication.wifiMusic((byte) 0x32, SjsyApplication.functionNum, musicData);
                    ivPlay.setTag("start");
                    ivIcon.startAnimation(rotateAnimation);
                    ivPlay.setImageResource(R.mipmap.iv_music_stop);
                    ivMusicStatusStart.setVisibility(View.VISIBLE);
                    ivMusicStatusStop.setVisibility(View.GONE);
                    // With no selection yet, the first track is chosen. On an empty list only the
                    // button, icon and status images change and nothing plays.
                    if (selectPos == -1) {
                        if (musicList.size() > 0) {
                            selectPos = 0;
                            Music m = musicList.get(selectPos);
                            play(m);
                        }
                    } else {
                        if (musicList.size() > 0) {
                            Music m = musicList.get(selectPos);
                            play(m);
                        }
                    }
                } else if ("start".equals(tag)) {//停止播放，播放状态变为播放图标
                    ivPlay.setTag("stop");
                    ivIcon.clearAnimation();
                    ivPlay.setImageResource(R.mipmap.iv_music_play);
                    ivMusicStatusStart.setVisibility(View.GONE);
                    ivMusicStatusStop.setVisibility(View.VISIBLE);

                    // The stop command 0x33 is sent after the player is stopped, while the start
                    // command 0x32 is sent before play.
                    stop();

                    Arrays.fill(musicData, (byte) 0);
                    SjsyApplication.wifiMusic((byte) 0x33, SjsyApplication.functionNum, musicData);
                }

            } else if (v == ivPre) {

                // Previous and next act only while a track is playing. In SingleLoop mode both
                // helpers return null, so play returns at once, though the command byte is still
                // sent.
                if (mediaPlayer.isPlaying()) {
                    Music msc = getPreMusic();
                    play(msc);
                    Arrays.fill(musicData, (byte) 0);
                    SjsyApplication.wifiMusic((byte) 0x31, SjsyApplication.functionNum, musicData);
                }

            } else if (v == ivNext) {
                if (mediaPlayer.isPlaying()) {
                    Music msc = getNextMusic();
                    play(msc);

                    Arrays.fill(musicData, (byte) 0);
                    SjsyApplication.wifiMusic((byte) 0x34, SjsyApplication.functionNum, musicData);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_music);
        findViewById(R.id.header).setBackgroundResource(R.drawable.transparent);

        ivBack = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        tvAllTime = (TextView) findViewById(R.id.tv_end_time);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        ivMusicStatusStart = (ImageView) findViewById(R.id.iv_music_start);
        ivMusicStatusStop = (ImageView) findViewById(R.id.iv_music_stop);
        sbProgress = (SeekBar) findViewById(R.id.sb_music_progress);
        ivMode = (ImageView) findViewById(R.id.iv_mode);
        ivPre = (ImageView) findViewById(R.id.iv_pre);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivNext = (ImageView) findViewById(R.id.iv_next);
        ivFolder = (ImageView) findViewById(R.id.iv_folder);

        ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(R.string.music);

        // Stays disabled until play has prepared a track, so the user cannot seek an idle player.
        sbProgress.setEnabled(false);

        // Spins the cover image around its own center at a steady speed, one turn every 5000 ms,
        // without end until clearAnimation.
        rotateAnimation
                = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(5000);

        ivBack.setOnClickListener(clickListener);
        ivMode.setOnClickListener(clickListener);
        ivPre.setOnClickListener(clickListener);
        ivPlay.setOnClickListener(clickListener);
        ivNext.setOnClickListener(clickListener);
        ivFolder.setOnClickListener(clickListener);
        sbProgress.setOnSeekBarChangeListener(barChangeListener);

        // Runs the media store query off the main thread. Until it finishes musicList may be
        // empty, and play taps then start nothing.
        LoadMusicTask task = new LoadMusicTask();
        task.execute();

        mediaPlayer = new MediaPlayer();

    }

    //处理音乐选择回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            // Cancelled results are ignored.
            case RESULT_OK:

                // selectPos comes back from the list screen, defaulting to 0, and indexes
                // musicList directly. The UI is then set to the playing state as the play button
                // does, including command 0x32.
                if (requestCode == REQCODE_SELECT_MUSIC) {

                    selectPos = data.getIntExtra("selectPos", 0);
                    Music m = musicList.get(selectPos);
                    LogUtil.showMsg("onResult selectPos:" + selectPos + ",m:" + m);
                    play(m);
                    ivPlay.setTag("start");
                    ivIcon.startAnimation(rotateAnimation);
                    ivPlay.setImageResource(R.mipmap.iv_music_stop);
                    ivMusicStatusStart.setVisibility(View.VISIBLE);
                    ivMusicStatusStop.setVisibility(View.GONE);
                    Arrays.fill(musicData, (byte) 0);
                    SjsyApplication.wifiMusic((byte) 0x32, SjsyApplication.functionNum, musicData);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped before release so the update loop is removed first. Setting the
        // field to null afterwards also ends any pending updateThread run.
        stop();
        mediaPlayer.release();
        mediaPlayer = null;
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        if (mEqualizer != null) {
            mEqualizer.release();
        }
    }

    private void stop() {
        // Does nothing unless a track is playing, so a second call or a call on an idle player
        // leaves the UI as it is.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            handler.removeCallbacks(updateThread);
            sbProgress.setProgress(0);
            tvCurrentTime.setText(formateTime(0));
            sbProgress.setEnabled(false);
        }
    }

    private void play(final Music music) {
        if (music == null) {
            return;
        }
        // A null track or a path that no longer exists is skipped silently, leaving the previous
        // UI state in place.
        File file = new File(music.url);
        if (!file.exists()) {
            return;
        }
        try {
            // reset returns the player to the idle state, which setDataSource requires once the
            // player has been used for another track.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(music.url);
            mediaPlayer.prepare();//预加载音频
            handler.removeCallbacks(updateThread);
            sbProgress.setProgress(0);
            tvTitle.setText(music.name);
            sbProgress.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Runs only once the track is prepared, with the session the player now has.
        mp_idnew = mediaPlayer.getAudioSessionId();
        Log.d("debug", "mp_idnew = " + mp_idnew);
        // The Visualizer and Equalizer are created only when the session id differs from the one
        // they were built for. Consecutive tracks in one session reuse them.
        if (mp_idnew != mp_idold) {
            mp_idold = mp_idnew;
            mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            // Uses the smallest allowed capture size and half the maximum capture rate, with both
            // waveform and FFT callbacks enabled.
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            mVisualizer.setDataCaptureListener(new VisualizerDataCaptureListener(), Visualizer.getMaxCaptureRate() / 2, true, true);
            mEqualizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            mEqualizer.setEnabled(true);
            mVisualizer.setEnabled(true);

            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    Log.d("debugaa", "mp play over");
                    mp_idold = 0;
                    mVisualizer.release();
                }
            });
        }

        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Duration becomes the seek bar maximum in seconds. For example, 215000 ms gives
                // 215, shown through formateTime as 3 minutes and 35 seconds.
                int duration = mediaPlayer.getDuration() / 1000;//得到音频的长度
                tvAllTime.setText(formateTime(duration));
                sbProgress.setMax(duration);//设置最大值
                mediaPlayer.start();
                handler.post(updateThread);
            }
        });
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {//设置媒体播放完成监听

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing mp_idold makes the next play build a fresh Visualizer after this one is
                // released.
                mp_idold = 0;
                mVisualizer.release();

                // Single replays the same track, Loop steps forward and Random draws a track.
                // SingleLoop has no branch, so in that mode playback ends with the track.
                if (playMode == PlayMode.Single) {
                    play(music);
                } else if (playMode == PlayMode.Loop) {
                    Music msc = getNextMusic();
                    play(msc);
                } else if (playMode == PlayMode.Random) {
                    Music msc = getRandomMusic();
                    play(msc);
                }
            }
        });
    }

    /**
     * Steps selectPos back one with wraparound, e.g. from 0 in a five-track list to 4. Single and
     * Loop step this way and Random draws at random; SingleLoop or an empty list returns null.
     */
    private Music getPreMusic() {
        Music music = null;
        if (musicList.size() > 0) {
            if (playMode == PlayMode.Single || playMode == PlayMode.Loop) {
                if (selectPos > 0) {
                    selectPos--;
                } else {
                    selectPos = musicList.size() - 1;
                }
                music = musicList.get(selectPos);
            } else if (playMode == PlayMode.Random) {
                music = getRandomMusic();
            }
        }
        return music;
    }

    /**
     * Steps selectPos forward with wraparound, e.g. from 4 in a five-track list to 0, or from -1
     * to 0. Mode handling matches getPreMusic.
     */
    private Music getNextMusic() {
        Music music = null;
        if (musicList.size() > 0) {
            if (playMode == PlayMode.Single || playMode == PlayMode.Loop) {
                if (selectPos < musicList.size() - 1) {
                    selectPos++;
                } else {
                    selectPos = 0;
                }
                music = musicList.get(selectPos);
            } else if (playMode == PlayMode.Random) {
                music = getRandomMusic();
            }
        }
        return music;
    }

    /**
     * 获取随机播放的歌曲
     */
    public Music getRandomMusic() {
        Music music = null;
        if (musicList.size() > 0) {
            int pos = new Random().nextInt(musicList.size());
            // With a single track the repeated index is accepted, since no other index can be
            // drawn.
            if (selectPos == pos && musicList.size() > 1) {//如果产生的随机position和上一次的相同，则重新调用获取随机数方法
                return getRandomMusic();
            }
            selectPos = pos;//记录当前的posi
            music = musicList.get(selectPos);
        }
        return music;
    }

    private String formateTime(int time) {
        // Splits seconds into minutes and seconds, e.g. 125 gives 2 and 5, and leaves the text
        // format to StringUtil.formatTime.
        int min = time / 60;
        int sec = time % 60;
        String timeStr = StringUtil.formatTime(min, sec);
        return timeStr;
    }

    class LoadMusicTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {

            ContentResolver resolver = getContentResolver();
            // Rows come sorted by file path. The indices below follow the projection order, so 5
            // is DISPLAY_NAME and 6 is the file path.
            Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
                    new String[]{Media._ID, Media.TITLE, Media.DURATION, Media.ARTIST,
                            Media.ALBUM, Media.DISPLAY_NAME, Media.DATA, Media.SIZE}, null, null,
                    MediaStore.Audio.Media.DATA);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Music item = new Music();
                    item.id = cursor.getInt(0);
                    item.duration = cursor.getInt(2);
                    item.artist = cursor.getString(3);
                    item.name = cursor.getString(5);
                    item.url = cursor.getString(6);
                    item.size = cursor.getInt(7);
                    musicList.add(item);
                }
                cursor.close();
            }

            // A non-empty result leaves the first track selected for the play button.
            if (musicList.size() > 0) {
                selectPos = 0;
            }

            return null;
        }
    }

    class VisualizerDataCaptureListener implements
            OnDataCaptureListener {

        public VisualizerDataCaptureListener() {
        }

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer,
                                          byte[] waveform, int samplingRate) {
            // Bytes are read unsigned, 0 to 255, and the extremes are tracked. For example,
            // samples 128, 200 and 90 give a maximum of 200 and a minimum of 90.
            int maxData = 0;
            int minData = 255;
            for (int i = 0; i < waveform.length; i++) {
                if (maxData < (waveform[i] & 0xFF)) {
                    maxData = (waveform[i] & 0xFF);
                }
                if (minData > (waveform[i] & 0xFF)) {
                    minData = (waveform[i] & 0xFF);
                }
            }
            Log.d("debug", "max_data = " + maxData);
            // Only a change in the peak is sent, in bytes 0 and 1 with command 0x32. Bytes 2 to 4
            // are only ever cleared, so they stay 0.
            if (Old_max_data != maxData) {
                Old_max_data = maxData;

                musicData[0] = (byte) maxData;
                musicData[1] = (byte) (minData);
                SjsyApplication.wifiMusic((byte) 0x32, SjsyApplication.functionNum, musicData);

            }
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft,
                                     int samplingRate) {

            // Logs each FFT byte as an unsigned value, and nothing is sent from this callback.
            Log.d("debugaau", "samplingRate = " + samplingRate + " bytes = " + fft.length);
            for (int i = 0; i < fft.length; i++) {
                int bai = (fft[i] & 0xFF);
                Log.d("debugaa", "bytes[" + i + "] = " + bai);
            }

        }

    }
}
