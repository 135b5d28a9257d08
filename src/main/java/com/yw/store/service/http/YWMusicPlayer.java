/*
 * Plays audio files or URLs through one MediaPlayer that is reused for every track on the music
 * stream. play() stops any current playback, then on a new thread resets the player, sets the
 * source and starts asynchronous preparation; the caller's prepared listener is expected to call
 * start(). canPlay() turns true once that setup thread finishes, which can be before preparation
 * completes.
 */
package com.yw.store.service.http;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import com.yw.store.base.YWLogger;

public class YWMusicPlayer {

  private MediaPlayer mPlayer = null;
  private Thread mThreadPrepare;

  public YWMusicPlayer() {
    mPlayer = new MediaPlayer();
    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
  }

  public void play(final String path, final OnPreparedListener preparedListener,
      final OnCompletionListener completionListener) {
    if (mPlayer.isPlaying()) {
      stop();
    }
    mThreadPrepare = new Thread() {
      @Override
      public void run() {
        try {
          long time = System.currentTimeMillis();
          // Resetting first returns the player to the idle state, which setDataSource requires.
          mPlayer.reset();
          mPlayer.setDataSource(path);
          mPlayer.prepareAsync();
          mPlayer.setLooping(false);
          mPlayer.setOnPreparedListener(preparedListener);
          mPlayer.setOnCompletionListener(completionListener);
          YWLogger.i("Music", "play time:" + (System.currentTimeMillis() - time));
        } catch (Exception e) {
          e.printStackTrace();
          // A setup failure is reported as completion, so callers move on as if the track had
          // ended.
          completionListener.onCompletion(mPlayer);
        }
        // Clearing the thread reference is what lets canPlay() report true again.
        mThreadPrepare = null;
      }
    };
    mThreadPrepare.start();
  }

  public void start() {
    mPlayer.start();
  }

  public void pause() {
    mPlayer.pause();
  }

  /**
   * Resuming is just start() again; it continues from the paused position.
   */
  public void resume() {
    mPlayer.start();
  }

  public void stop() {
    mPlayer.pause();
    mPlayer.stop();
    // The reset after stop returns the player to idle so the next play() can set a new source.
    mPlayer.reset();
  }

  public boolean canPlay() {
    return mThreadPrepare == null;
  }

  public int getDuration() {
    return mPlayer.getDuration();
  }

  public int getCurrentPosition() {
    return mPlayer.getCurrentPosition();
  }
}
