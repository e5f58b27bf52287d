/*
 * Builds, in code, an overlay of a bottom control bar (elapsed time, seek bar, total time) and a
 * centred play/pause button, then drives it from the playback state an FNVideoView reports.
 * createControllerView must run before use, because it stores the video view and wires the seek
 * bar and button to it. The playing flag is shared by the button, the show methods and the
 * auto-hide logic. Showing and hiding the whole overlay goes through setShow, which posts to
 * hideHandler so only the newest request stays pending, and a shown overlay fades out after
 * autoHideTimeout while playing.
 */
package com.zenlavik.player.fnplayerlib.BelriNo;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class FNVideoController {

    /**
     * Fixed view IDs, so the seek bar's RIGHT_OF and LEFT_OF rules can refer to the two time
     * labels.
     */
    public static final int CURRENT_TIME_ID = 1;
    public static final int DURATION_ID = 2;

    public RelativeLayout rootLayout;
    public RelativeLayout controlBar;
    public ImageView playButton;
    public SeekBar seekBar;
    public TextView currentTimeText;
    public TextView durationText;

    public String url;
    public boolean playing = false;
    /**
     * Milliseconds the overlay stays up while playing before fading out; -1 turns auto-hide off
     * (see setAutoHide).
     */
    public long autoHideTimeout = 5000;

    public FNVideoView videoView;

    public FNVideoController(Context context) {

        /* root layout */
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        /* control bar */
        controlBar = new RelativeLayout(context);
        controlBar.setBackgroundColor(0x99000000);
        controlBar.setVisibility(View.GONE);
        // A press on the bar cancels any pending hide, and a release restarts the show timer.
        // Returning true consumes the touch, so it does not pass to views beneath.
        controlBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideHandler.removeMessages(0);
                        break;

                    case MotionEvent.ACTION_UP:
                        setShow(true, 300, 0);
                        break;
                }
                return true;
            }
        });
        RelativeLayout.LayoutParams controlBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        controlBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlBar.setLayoutParams(controlBarParams);

        currentTimeText = new TextView(context);
        currentTimeText.setId(CURRENT_TIME_ID);
        currentTimeText.setText(formatTime(0));
        currentTimeText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        currentTimeText.setTextColor(0xFFFFFFFF);
        currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        currentTimeText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams currentTimeParams = new RelativeLayout.LayoutParams(dpToPx(context, 70), RelativeLayout.LayoutParams.WRAP_CONTENT);
        currentTimeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        currentTimeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        currentTimeText.setLayoutParams(currentTimeParams);
        controlBar.addView(currentTimeText);

        durationText = new TextView(context);
        durationText.setId(DURATION_ID);
        durationText.setText(formatTime(0));
        durationText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        durationText.setTextColor(0xFFFFFFFF);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        durationText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(dpToPx(context, 70), RelativeLayout.LayoutParams.WRAP_CONTENT);
        durationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        durationParams.addRule(RelativeLayout.CENTER_VERTICAL);
        durationText.setLayoutParams(durationParams);
        controlBar.addView(durationText);

        seekBar = new SeekBar(context);
        // Disabled until updateProgress sees a stream that is not live.
        seekBar.setEnabled(false);
        RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        seekBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekBarParams.addRule(RelativeLayout.RIGHT_OF, currentTimeText.getId());
        seekBarParams.addRule(RelativeLayout.LEFT_OF, durationText.getId());
        seekBar.setLayoutParams(seekBarParams);
        controlBar.addView(seekBar);
        rootLayout.addView(controlBar);

        // Added after the control bar so it draws above it; it stays hidden until setVideoPath
        // receives a new URL.
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams playButtonParams = new RelativeLayout.LayoutParams(dpToPx(context, 55), dpToPx(context, 55));
        playButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton.setLayoutParams(playButtonParams);
        rootLayout.addView(playButton);
    }

    /**
     * Converts density-independent pixels to device pixels for the current display, e.g. 70 dp is
     * 140 px at a density of 2.0.
     */
    public final int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Binds the controller to a video view and returns the root layout for the caller to add to
     * its hierarchy. The listeners use the stored view, so this must be called before any seek or
     * button press.
     */
    public RelativeLayout createControllerView(FNVideoView view) {
        videoView = view;

        /* 監聽播放進度條手勢事件 */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek. Progress is in seconds, so a drag to 42 seeks to 42000 ms;
                // changes made by updateProgress arrive with false and are ignored here.
                if (b) {
                    long progress = i * 1000;
                    videoView.seekTo(progress);
                    currentTimeText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the overlay up while dragging; the release restarts the hide timer.
                hideHandler.removeMessages(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setShow(true, 300, 0);
            }
        });

        /* 監聽播放按鈕事件 */
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the shared playing flag, so the icon and the command follow whatever
                // showPlaying or showPaused last set.
                if (playing) {
                    playing = false;
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                    videoView.pause();
                } else {
                    playing = true;
                    playButton.setImageResource(android.R.drawable.ic_media_pause);
                    videoView.play();
                }
            }
        });
        return rootLayout;
    }

    /* 顯示animation */
    public void showPlaying() {
        // When the whole overlay is hidden, the bar is made visible without its own fade, because
        // setShow below fades in the root layout. Otherwise the bar fades in by itself.
        if (rootLayout.getVisibility() != View.VISIBLE) controlBar.setVisibility(View.VISIBLE);
        else {
            /* 顯示播放顯示 */
            if (controlBar.getVisibility() != View.VISIBLE) {
                controlBar.setVisibility(View.VISIBLE);
                AlphaAnimation controlBarAnimation = new AlphaAnimation(0.0f, 1.0f);
                controlBarAnimation.setDuration(300);
                controlBar.startAnimation(controlBarAnimation);
            }
        }
        setShow(true, 300, 0);

        if (!playing) {
            /* 顯示播放按鈕狀態 */
            playing = true;
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    /* 更新播放進度 數值轉換 */
    public void updateProgress(long currentTime, long playTime) {
        // A positive time with zero length is treated as live: the labels show "Live" and the
        // elapsed time, and the bar is pinned full and disabled. Otherwise both millisecond values
        // become seconds on the bar, e.g. 62500 of 125000 ms gives progress 62 of max 125. A pair
        // of zeros also lands here and enables the bar.
        if (currentTime > 0 && playTime == 0) {
            /* 顯示直播資訊 */
            currentTimeText.setText("Live");
            durationText.setText(formatTime(currentTime));
            seekBar.setMax(1);
            seekBar.setProgress(1);
            seekBar.setEnabled(false);
        } else {
            /* 顯示影片進度資訊 */
            currentTimeText.setText(formatTime(currentTime));
            durationText.setText(formatTime(playTime));
            seekBar.setMax((int) (playTime / 1000));
            seekBar.setProgress((int) (currentTime / 1000));
            seekBar.setEnabled(true);
        }
    }

    /* 設定影音完整url */
    public void setVideoPath(String url) {
        // Repeating the current URL changes nothing. A new one resets the overlay to just the play
        // button, with the control bar gone.
        if (this.url != null && this.url.equals(url)) return;
        this.url = url;

        /* 初始化播放資訊 */
        if (playButton.getVisibility() != View.VISIBLE)
            playButton.setVisibility(View.VISIBLE);
        if (controlBar.getVisibility() != View.GONE) controlBar.setVisibility(View.GONE);
    }

    /* 數值轉換成時間表示法 */
    public final String formatTime(long time) {
        int h = (int) (time / (1000 * 60 * 60));
        int m = (int) ((time % (1000 * 60 * 60)) / (1000 * 60));
        int s = (int) ((time % (1000 * 60)) / 1000);
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /* 影片暫停顯示UI */
    public void showPaused() {
        if (playing) {
            playing = false;
            playButton.setImageResource(android.R.drawable.ic_media_play);
        }
        // With playing false, the handler queues no auto-hide, and setShow has removed any hide
        // already pending, so the paused overlay stays up.
        setShow(true, 300, 0);
    }

    /* 影片重製 */
    public void showStopped() {
        if (playing) {
            playing = false;
            playButton.setImageResource(android.R.drawable.ic_media_play);
        }
        // Hides the bar and clears the times, then shows the root, so only the play button is left
        // on screen.
        controlBar.setVisibility(View.GONE);
        currentTimeText.setText(formatTime(0));
        durationText.setText(formatTime(0));
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        setShow(true, 300, 0);
    }

    /* 是否顯示 */
    public boolean isShowing() {
        return rootLayout.getVisibility() == View.VISIBLE;
    }

    /* 自動隱藏 */
    public void setAutoHide(boolean autoHide, long time) {
        // The negative value is the off flag that hideHandler checks; with true, time is used as
        // given, in milliseconds.
        if (autoHide) autoHideTimeout = time;
        else autoHideTimeout = -1;
    }

    /* 顯示/隱藏,畫面 (animation) */
    public void setShow(boolean show, long animationTime, long delayTime) {
        // Packs the request into message 0. Pending 0 messages are removed first, so a later call
        // replaces an earlier one; e.g. a show cancels a queued auto-hide. The delay is in
        // milliseconds.
        if (rootLayout == null) return;

        Bundle bundle = new Bundle();
        bundle.putBoolean("show", show);
        bundle.putLong("animDuration", animationTime);
        Message msg = new Message();
        msg.what = 0;
        msg.setData(bundle);

        hideHandler.removeMessages(0);
        hideHandler.sendMessageDelayed(msg, delayTime);
    }

    /* 隱藏顯示控制 */
    public Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean show = msg.getData().getBoolean("show", false);
            long animDuration = msg.getData().getLong("animDuration", 0);

            switch (msg.what) {
                case 0:
                    if (show) {
                        if (rootLayout.getVisibility() != View.VISIBLE) {
                            rootLayout.setVisibility(View.VISIBLE);
                            /* GONE -> VISIBLE 動畫 */
                            AlphaAnimation rootLayoutAnimation = new AlphaAnimation(0.0f, 1.0f);
                            rootLayoutAnimation.setDuration(animDuration);
                            rootLayout.startAnimation(rootLayoutAnimation);
                        }

                        if (autoHideTimeout >= 0 && playing) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("show", false);
                            bundle.putLong("animDuration", 300);
                            msg = new Message();
                            msg.what = 0;
                            msg.setData(bundle);

                            hideHandler.removeMessages(0);
                            hideHandler.sendMessageDelayed(msg, autoHideTimeout);
                        }
                    } else {
                        /* VISIBLE -> GONE 動畫 */
                        if (rootLayout.getVisibility() != View.GONE) {
                            rootLayout.setVisibility(View.GONE);
                            AlphaAnimation rootLayoutAnimation = new AlphaAnimation(1.0f, 0.0f);
                            rootLayoutAnimation.setDuration(animDuration);
                            rootLayout.startAnimation(rootLayoutAnimation);
                        }
                    }
                    break;
            }
        }
    };
}
