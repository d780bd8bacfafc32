package com.evnozo.Interlocution.adapter;

import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Plays the audio of one row of a list at a time: a tap on the playing row pauses it, a tap on a
 * paused row resumes it, a tap on another row starts that one. The adapter is redrawn when the
 * playing row changes; at the end of a clip the completion listener hears of it.
 */
class RowAudioPlayer {

    interface CompletionListener {
        void onAudioComplete(int row);
    }

    private final RecyclerView.Adapter<?> adapter;
    private MediaPlayer player;
    private int row = -1;
    private boolean paused;
    private CompletionListener completionListener;

    RowAudioPlayer(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    boolean isPlaying(int position) {
        return position == row && !paused;
    }

    void toggle(int position, String url) {
        if (position == row && player != null) {
            if (paused) {
                player.start();
            } else {
                player.pause();
            }
            paused = !paused;
            adapter.notifyDataSetChanged();
            return;
        }
        play(position, url);
    }

    void play(final int position, String url) {
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            player.reset();
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                    if (completionListener != null) {
                        completionListener.onAudioComplete(position);
                    }
                }
            });
            player.prepareAsync();
            row = position;
            paused = false;
        } catch (Exception e) {
            row = -1;
        }
        adapter.notifyDataSetChanged();
    }

    void pause() {
        if (player != null && row >= 0 && !paused) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                // still preparing: the prepared listener will start it; stop instead
                player.reset();
                row = -1;
            }
            paused = row >= 0;
            adapter.notifyDataSetChanged();
        }
    }

    void stop() {
        if (player != null) {
            player.reset();
        }
        row = -1;
        paused = false;
        adapter.notifyDataSetChanged();
    }

    void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        row = -1;
    }
}
