/*
 * Plays one local recording at a time: each call releases any earlier player, prepares a new one
 * synchronously and starts it, or toasts on failure.
 */
package com.ralvefen.xyteach.pub;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import java.io.File;

/**
 * Plays a local recording once, e.g. straight after it was made.
 */
public class RecordPlayer {
    private Context mContext;
    private MediaPlayer mPlayer;

    public RecordPlayer(Context context) {
        mContext = context;
    }

    public void playRecordFile(File file) {
        // A clip still playing from an earlier call stops here.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(file.getAbsolutePath());
            mPlayer.setOnCompletionListener(MediaPlayer::release);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            // Cleared so the next call has nothing left to release.
            mPlayer.release();
            mPlayer = null;
            Toast.makeText(mContext, "录音播放失败", Toast.LENGTH_SHORT).show();
        }
    }
}
