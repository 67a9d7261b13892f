/* Stand-in for the android-youtube-player view (com.pierfrancescosoffritti...YouTubePlayerView): a
 * frame holding a plain player that plays no real video but goes through a video's states. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

/** A lifecycle observer, so the activity's lifecycle can release it when the activity is destroyed. */
public class YouTubePlayerView extends FrameLayout implements LifecycleEventObserver {

    private final PlayerFrame frame;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        frame = new PlayerFrame(context);
        addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Releases the player when its owner is destroyed: no further states are reported. */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Resume and stop events are ignored here, unlike the library's view, which also handles
        // them.
        if (event == Lifecycle.Event.ON_DESTROY) {
            frame.release();
        }
    }

    /** Adds a listener; it hears "ready" as soon as the player is on a window. */
    public boolean addYouTubePlayerListener(YouTubePlayerListener listener) {
        return frame.player.addListener(listener);
    }

    /** The frame that holds the player's screen. */
    static class PlayerFrame extends FrameLayout {
        private final Player player;

        public PlayerFrame(Context context) {
            super(context);
            player = new Player(context);
            addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void release() {
            player.release();
        }
    }

    /**
     * The player's screen. It is ready once it is on a window; a loaded video is buffered, played
     * for PLAY_MILLIS and ended, each state reported to the listeners on the main looper.
     */
    static class Player extends View implements YouTubePlayer {
        static final long BUFFER_MILLIS = 500L;
        static final long PLAY_MILLIS = 3000L;

        private final List<YouTubePlayerListener> listeners = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean ready;
        private boolean released;
        private String videoId;
        private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNKNOWN;

        Player(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(14f * context.getResources().getDisplayMetrics().scaledDensity);
        }

        boolean addListener(final YouTubePlayerListener listener) {
            if (released || listeners.contains(listener)) {
                return false;
            }
            listeners.add(listener);
            if (ready) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && listeners.contains(listener)) listener.onReady(Player.this);
                    }
                });
            }
            return true;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (ready || released) {
                return;
            }
            ready = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (released) return;
                    for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onReady(Player.this);
                }
            });
        }

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            if (released) {
                return;
            }
            handler.removeCallbacksAndMessages(null);
            // startSeconds is ignored, whereas the library starts the video at that second.
            this.videoId = videoId;
            report(PlayerConstants.PlayerState.UNSTARTED, 0L);
            report(PlayerConstants.PlayerState.BUFFERING, 0L);
            report(PlayerConstants.PlayerState.PLAYING, BUFFER_MILLIS);
            // The states follow fixed delays (playing after 500 ms, ended after 3500 ms), not the
            // length of a real video.
            report(PlayerConstants.PlayerState.ENDED, BUFFER_MILLIS + PLAY_MILLIS);
        }

        private void report(final PlayerConstants.PlayerState newState, long delayMillis) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (released) return;
                    state = newState;
                    invalidate();
                    for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onStateChange(Player.this, newState);
                }
            }, delayMillis);
        }

        void release() {
            released = true;
            handler.removeCallbacksAndMessages(null);
            listeners.clear();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 16:9 unless the parent fixes the height.
            int width = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = width * 9 / 16;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            // Draws the id and the state name where the library shows the video itself.
            canvas.drawText(videoId == null ? "" : videoId, x, y, paint);
            canvas.drawText(state.name(), x, y + paint.getTextSize() * 1.5f, paint);
        }
    }
}
