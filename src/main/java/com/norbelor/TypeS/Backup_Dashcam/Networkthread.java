/*
 * Runs a background worker that takes integer commands from a shared queue; for a retry command,
 * it checks whether the activity's live video player is playing and rebuilds the player when it is
 * not. Callers enqueue codes through touch_trigger, which also notifies this object's monitor to
 * wake run(). run re-queues retries itself, so a single trigger starts a chain that repeats about
 * every 3 s. Player checks and rebuilds run on the UI thread through runOnUiThread, and a latch
 * makes the worker wait for the check's result. The thread starts in the constructor, so
 * addactivity must supply a MainActivity2 before the first retry command arrives, because activity
 * is dereferenced outside the try block.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.util.TextHelper;

import com.norbelor.TypeS.R;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class Networkthread implements Runnable {
    /**
     * Tag and prefix for the error logged when the worker wakes to an empty queue.
     */
    public String logTag = "Type_S_Drive";
    public String logPrefix = "Networkthread - ";


    public MainActivity2 activity;
    /**
     * A single shared slot, written by the two-argument touch_trigger and read when the player is
     * rebuilt; a later trigger overwrites an earlier message. volatile makes a write by a caller
     * thread visible to the worker.
     */
    public volatile String messagetoSend;
    /**
     * Command codes placed on vector: 1 starts or continues the playback retry, and 2 stops it.
     */
    public final static int playertry_flag=1;
    public final static int playertry_clear=2;
    /**
     * FIFO command queue read from index 0; Vector's own synchronization covers add and remove
     * across threads.
     */
    public Vector<Integer> vector = new Vector<>();
    /**
     * Set by the clear command; once it is true, a not-playing check ends the retry chain instead
     * of re-queuing.
     */
    public AtomicBoolean playretry_break = new AtomicBoolean( false );


    /**
     * Other Activity types are ignored, leaving activity unchanged.
     */
    public void addactivity(Activity mactivity) {
        if (mactivity instanceof MainActivity2) {
            activity = (MainActivity2) mactivity;
        }

    }

    public Networkthread() {


        // The worker starts at once and blocks in wait() until a command is queued.
        Thread thread = new Thread( this );
        thread.start();

    }

    @Override
    public void run() {
        for (; ; ) {
            synchronized (this) {
                try {
                    // wait() is entered only for an empty queue, so a command added before the
                    // worker reaches this point is not missed; a wake-up with nothing queued falls
                    // through to the error log below.
                    if (vector.size()==0){
                        this.wait();
                    }



                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (vector != null && vector.size() > 0)
                switch (vector.remove( 0 )) {
                    case playertry_flag:
                        // With no player yet, the command re-queues itself with no delay, so the
                        // worker keeps cycling until playerView is set.
                        if (activity.playerView == null) {
                            this.touch_trigger(playertry_flag,messagetoSend);
                            synchronized (this) {
                                this.notify();
                            }
                            break;
                        }
                        try {
                            try{
                                // Gives the player 3 s before each check; with the immediate
                                // re-queue below, checks land about 3 s, 6 s and 9 s after the
                                // first trigger while playback stays down.
                                Thread.sleep( 3000 );
                            }catch (InterruptedException ex){
                                ex.printStackTrace();
                            }



                            // isPlaying() is read on the UI thread. The array is a mutable holder
                            // the anonymous Runnable can write, and the latch blocks this thread
                            // until the read is done; countDown sits in finally so the worker
                            // cannot hang if the read throws.
                            final boolean[] isplaying = {false};
                            final CountDownLatch uiCheckDone = new CountDownLatch( 1 );
                            activity.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (activity.playerView != null)
                                            isplaying[0] = activity.playerView.isPlaying();
                                    } finally {
                                        uiCheckDone.countDown();
                                    }
                                }
                            } );
                            try {
                                uiCheckDone.await();
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }

                            if (!isplaying[0]) {
                                // Leaves the switch without re-queuing, which ends the chain.
                                if (playretry_break.get()) {

                                    break;
                                }

                                // queue another retry, then rebuild the player view on the UI thread
                                this.touch_trigger(playertry_flag,messagetoSend);
                                synchronized (this) {
                                    this.notify();
                                }

                                activity.runOnUiThread( new Runnable() {
                                    @Override
                                    public void run() {
                                        // Playback is checked again on the UI thread, since it may
                                        // have started after the worker's check.
                                        if (!activity.playerView.isPlaying()) {

                                            activity.wifiIconImage.setVisibility( View.INVISIBLE );
                                            activity.messageText.setVisibility( View.INVISIBLE );
                                            activity.notConnectText.setVisibility( View.INVISIBLE );
                                            if (activity.playerView != null)
                                                activity.playerView.stop();

                                            // The old view is removed, and the new one is added at
                                            // index 0 so it is drawn before the layout's other
                                            // children; it is then pointed at the RTSP live stream
                                            // built from MainActivity2.IP_ADDRESS.
                                            activity.belriNoVideoViewLayout.removeAllViews();
                                            activity.playerView = new FNVRVideoView( activity, 0 );
                                            activity.playerView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
                                            activity.playerView.setBackground( activity.getResources().getDrawable( R.color.colorBlack ) );
                                            RelativeLayout.LayoutParams layoutlayoutParamsPlayer = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
                                            activity.belriNoVideoViewLayout.addView( activity.playerView, 0 );
                                            activity.playerView.setLiveDecoding( true );
                                            Uri liveuri = Uri.parse( "rtsp://" + MainActivity2.IP_ADDRESS + "/live1.sdp" );
                                            activity.playerView.play( liveuri );
                                            if (activity.playerView.isPlaying()) {
                                                activity.playerView.getVRLibrary().switchInteractiveMode( activity, 2 );
                                                activity.playerView.getVRLibrary().switchProjectionMode( activity, 207 );
                                            } else {
                                                // A second playback check runs 5000 ms
                                                // later. The mode switches apply only if playback is
                                                // running by then.
                                                new Handler( Looper.getMainLooper() ).postDelayed( new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (activity.playerView.isPlaying()) {
                                                            activity.playerView.getVRLibrary().switchInteractiveMode( activity, 2 );
                                                            activity.playerView.getVRLibrary().switchProjectionMode( activity, 207 );

                                                        }
                                                    }
                                                }, 5000 );

                                            }

                                            // The pending message, if any, is sent again after the
                                            // rebuild.
                                            if (messagetoSend != null) {
                                                activity.message_send( messagetoSend );
                                            }
                                        }

                                    }
                                } );
                            } else {
                                // While the player is playing, nothing is re-queued, so the chain
                                // ends here.
                                System.out.println( "playing" );
                            }

                        } catch (NullPointerException ex) {

                            // A NullPointerException raised on this thread inside the try
                            // re-queues the retry; exceptions inside the runnables posted to the
                            // UI thread are not caught here.
                            this.touch_trigger(playertry_flag,messagetoSend);
                            synchronized (this) {
                                this.notify();
                            }
                        }
                        break;
                    case playertry_clear:
                        // Marks the retry chain as stopped and drops every queued command, pending
                        // retries included.
                        playretry_break.set( true );
                        vector.clear();
                        break;
                }

            else{
                // Reached when the worker wakes to an empty queue.
                TextHelper.appendAndLogError(new StringBuilder(), logPrefix,  "run -> routine fail", logTag );


            }
        }
    }

    /**
     * Enqueues flag, replaces the shared message, then notifies while holding the monitor so a
     * waiting run() wakes; calling notify without the monitor would throw
     * IllegalMonitorStateException.
     */
    public void touch_trigger(int flag,String message) {
        vector.add( flag );
        messagetoSend=message;
        synchronized (this) {
            this.notify();
        }


    }
    /**
     * Works like the two-argument form but leaves messagetoSend unchanged, so a later rebuild
     * sends the last message given.
     */
    public void touch_trigger(int flag) {
        vector.add( flag );

        synchronized (this) {
            this.notify();
        }


    }


}
