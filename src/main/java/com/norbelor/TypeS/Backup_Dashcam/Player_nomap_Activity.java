/*
 * Plays a dashcam recording named in the launching intent, either as a local path or an SMB URL,
 * on an FNVRVideoView with a seek bar, a remaining-time label and play and pause controls.
 * onCreate builds the views and the player listener. It then starts a worker thread that logs on
 * to the SMB host and scans the file's box headers into vrInfo. That worker checks the camera
 * session, reconnecting through connect_try when the session reports an error, and calls
 * showLoading, which posts a start task to the UI thread. The player listener keeps playState and
 * IsSeek in step with playback, and the click and seek handlers read them; GPSParser fills
 * gpsPoints, which onTimeChange turns into a growing polyline track. Screen-off, closing system
 * dialogs, back, pause and the close buttons all finish the activity and clear the album screen's
 * is_playing flag.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.command.PlayerNomapStartTask;
import app.command.PlayerStartTask;
import app.util.TextHelper;

import com.norbelor.TypeS.R;
import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;
import com.zenlavik.player.fnplayerlib.FN360Player.OnFN360PlayerListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;
import jcifs.smb.SmbSession;

/**
 * Fields are public, and several of them (IP_ADDRESS, smbAccessFile and vrInfo) are written from
 * worker threads started by runOnWorkThread.
 */
@SuppressLint("ResourceType")
public class Player_nomap_Activity extends AppCompatActivity {

    public static final String TAG = Player_nomap_Activity.class.getSimpleName();
    public FNVRVideoView videoView;
    public RelativeLayout videoLayout;
    public ImageView playIcon,close_button;
    public TextView titleText,timeText;
    public AppCompatSeekBar seekBar;
    /**
     * Local path of the recording; it is scanned for box headers only when smbUrl is null.
     */
    public String playUrl;
    public ImageView centerPlayIcon;
    /**
     * Set true by onPlaying and false on error, stop or completion; it stays true while paused, so
     * a seek-bar drag while paused also resumes play.
     */
    public boolean IsSeek = false;
    /**
     * Written by connect_try on a worker thread, once for each scanned device that has an IP.
     */
    public String IP_ADDRESS;
    /**
     * Null when the intent has no smb_url extra, which makes the worker in onCreate scan playUrl
     * as a local file instead.
     */
    public String smbUrl = "";
    /**
     * Opened by the SMB overload of isVR360Video and closed by its caller in onCreate, so the
     * handle is shared across those two steps.
     */
    public SmbRandomAccessFile smbAccessFile;
    /**
     * Set by the player listener: 3 while playing or on each time tick, 2 after pause, 0 after
     * stop or completion; the play icon's tap chooses its action from it.
     */
    public int playState = 0;
    /**
     * Static, and called from worker threads: every UI change is posted with runOnUiThread. Posts
     * run in order, so for a PlayerActivity the start task runs before videoView is pointed at its
     * vrVideoView.
     */
    public static void showLoading(final Player_nomap_Activity activity){
        if (activity instanceof PlayerActivity) {
            final PlayerActivity player = (PlayerActivity) activity;
            activity.runOnUiThread(new PlayerStartTask(player));
            // The controls of this screen act on videoView.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.videoView = player.vrVideoView;
                }
            });
            return;
        }
        // Any other activity is loaded by the no-map start task.
        activity.runOnUiThread(new PlayerNomapStartTask(activity));
    }

    public View playControlsLayout;
    public View closeLayout;
    public ImageView loadingIcon;

    public AnimationDrawable loadingAnimation;

    public OnFN360PlayerListener playerListener;
    /**
     * Rebuilt on each onTimeChange tick whose current time is past zero.
     */
    public PolylineOptions polylineOptions;
    /**
     * Registered in onCreate for screen-off and close-system-dialogs broadcasts; either one ends
     * playback and closes this screen.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals(Intent.ACTION_SCREEN_OFF)) {

                // Unregisters itself and nulls the field so that onDestroy skips the unregister; a
                // second unregister would throw IllegalArgumentException, which is swallowed.
                if (closeReceiver != null) {
                    try {
                        unregisterReceiver(closeReceiver);
                    } catch (IllegalArgumentException e) {
                    }
                }
                closeReceiver = null;

                AlbumActivity.m_AlbumActivity.is_playing = false;
                Player_nomap_Activity.this.finish();
                System.out.println("close close close close close close ");

                // The album activity is finished only while its finish_falg is 0; after it is set
                // to 2, a later broadcast no longer finishes the album activity.
                if (AlbumActivity.m_AlbumActivity.finish_falg.get() == 0) {
                    AlbumActivity.m_AlbumActivity.finish();
                }
                AlbumActivity.m_AlbumActivity.finish_falg.set(2);
            }
        }
    }

    /**
     * One listener is shared by the close layout, the center play icon, the bottom play/pause icon
     * and the close button, and the view id tells them apart.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.close_layout){
                AlbumActivity.m_AlbumActivity.is_playing = false;
                Player_nomap_Activity.this.finish();
            }
            if (v.getId() == R.id.play_icon2) {
                // The session check and the reconnect scan run on a new worker thread; only the
                // spinner start is posted back to the UI thread.
                runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object>  connect = ((ExampleApplication) getApplication()).mCamera.sessionHolder();
                        // The errorCode entry of the session map is compared to Integer 0; any
                        // other value triggers a device rescan and reconnect before loading.
                        if(!connect.get("errorCode").equals(0))
                        {
                            connect_try();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingIcon.setVisibility(View.VISIBLE);
                                loadingAnimation.start();
                            }
                        });
                        showLoading(Player_nomap_Activity.this);
                    }
                });
                // Hidden at once on the UI thread, before the worker has finished.
                centerPlayIcon.setVisibility(View.GONE);
            }

            if (v.getId() == R.id.play_icon) {
                // 3 means playing, so a tap pauses; 2 means paused, so a tap resumes.
                if (playState == 3) {
                    videoView.pause();
                } else if (playState == 2) {
                    videoView.play();
                }else if(v.getId() == R.id.play_icon){
                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingIcon.setVisibility(View.VISIBLE);
                                    loadingAnimation.start();
                                }
                            });
                            showLoading(Player_nomap_Activity.this);
                        }
                    });
                }
            }
            if (v.getId() == R.id.close2) {
                AlbumActivity.m_AlbumActivity.is_playing = false;
                Player_nomap_Activity.this.finish();
            }
        }
    };
    /**
     * Installed on the camera on every onResume; most of its callbacks do nothing.
     */
    public OnRemoteCameraListener remoteCameraListener = new OnRemoteCameraListener() {
        @Override
        public void onDisconnected() {

        }

        @Override
        public void onFileTransfer(Object o, File file, String s, long l, long l1, HashMap<String, Object> hashMap, FNDataTransferStatus fnDataTransferStatus) {

        }

        @Override
        public void onThumbTransfer(Object o, File file, String s, long l, long l1, HashMap<String, Object> hashMap, boolean b, FNDataTransferStatus fnDataTransferStatus) {

        }

        @Override
        public void onCameraUnstableAndReconnectSuccess() {

        }

        @Override
        public void onNotification(int i, HashMap<String, Object> hashMap) {
            // Only notification code 37 gets a response: a camera session query on a fresh thread,
            // so the callback returns at once.
            if(i == 37){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object>  connect = ((ExampleApplication) getApplication()).mCamera.sessionHolder();
                    }
                }).start();
            }
        }
    };

    /**
     * Blocking rescan and reconnect, called from worker threads when the camera session reports a
     * non-zero errorCode. Devices come from MainActivity2's discovery object, and an empty list
     * returns without connecting.
     */
    public void connect_try()
    {


        ArrayList<HashMap<String, String>> deviceList = MainActivity2.mCameraDiscovery.scanAllDevice(1000);
        Log.i(TAG, "deviceList: " + deviceList);
        if (deviceList.size() == 0) {

            return;
        }

        // Each device with an IP is connected in turn and the loop does not stop on success, so
        // IP_ADDRESS and the application's connect map end up holding the last device tried;
        // entries without an IP are skipped.
        for (HashMap<String, String> device : deviceList) {
            IP_ADDRESS = device.get("IP");
            if (IP_ADDRESS == null) {
                continue;
            }
            ((ExampleApplication) getApplication()).connect = ((ExampleApplication) getApplication()).mCamera.connect(IP_ADDRESS,  true);
            Log.i(TAG, "connect: " + ((ExampleApplication) getApplication()).connect);
            ((ExampleApplication) getApplication()).connect.get("errorCode").equals(0);
        }
    }
    public ScreenOffReceiver closeReceiver;

    /**
     * Total length of the current recording in ms, updated on each onTimeChange.
     */
    public AtomicLong durationMs = new AtomicLong();
    @Override
    public Resources getResources() {
        // keep the default font scale regardless of the system setting
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Only a font scale other than 1 triggers the replacement; otherwise the resources come
        // back untouched.
        if (configuration.fontScale != 1) {
            configuration = TextHelper.createDefaultConfiguration();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        }
        return resources;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // vrInfo holds Integer objects that start as null; zeroing them first makes any entry the
        // box scan never sets read as 0.
        for (int i = 0; i < vrInfo.length; i++) {
            vrInfo[i] = 0;
        }
        setContentView(com.norbelor.TypeS.R.layout.player_nomap);

        playControlsLayout = findViewById(R.id.play_crot_lin);
        playControlsLayout.setVisibility(View.VISIBLE);

        loadingIcon = findViewById(R.id.loading3);
        loadingIcon.setBackgroundResource(R.drawable.animation); // 設定自己寫的動畫檔
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        // The spinner runs from launch until onPlaying, onStop, onPause or an SMB error hides it.
        loadingIcon.setVisibility(View.VISIBLE);
        loadingAnimation.start();

        closeLayout = findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(clickListener);

        // Extras read here are play_url, smb_url (may be absent) and play_name for the title; the
        // bundle itself must be present.
        Bundle bundle = getIntent().getExtras();
        playUrl = bundle.getString("play_url");//播放url
        smbUrl = bundle.getString("smb_url");

        playIcon = findViewById(R.id.play_icon);

        centerPlayIcon = findViewById(R.id.play_icon2);
        centerPlayIcon.setOnClickListener(clickListener);

        close_button  = findViewById(R.id.close2);
        String name = bundle.getString("play_name");

        videoLayout = findViewById(R.id.video_view);
        playIcon.setOnClickListener(clickListener);
        close_button.setOnClickListener(clickListener);
        titleText = findViewById(R.id.title_value);
        titleText.setText(name);
        seekBar = findViewById(R.id.seekBar_bn);

        timeText = findViewById(R.id.time_text);

        // Stays disabled until onPlaying, so the bar cannot be dragged before playback starts.
        seekBar.setEnabled(false);
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mainblue), PorterDuff.Mode.SRC_IN);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the seek bar position (whole seconds, as set in onTimeChange) back to
                // milliseconds.
                videoView.seekTo(seekBar.getProgress() * 1000L);

                // After a stop, completion or error IsSeek is false and the drag only seeks;
                // otherwise playback resumes from the new position.
                if (IsSeek) {
                    videoView.play();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        // These callbacks keep playState, IsSeek, the seek bar, the icons and the spinner in step
        // with the player.
        playerListener = new OnFN360PlayerListener() {

            @Override
            public void onPlaying() {
                // Clears polylines left from an earlier run before playback starts again.
                for(Polyline polyline: polylines) {
                    polyline.remove();
                }
                seekBar.setEnabled(true);
                polylines.clear();
                playState = 3;
                playControlsLayout.setVisibility(View.VISIBLE);
                System.out.println("onPlaying");
                centerPlayIcon.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.GONE);
                loadingAnimation.stop();
                IsSeek = true;


            }

            @Override
            public void onError() {
                IsSeek = false;
                playControlsLayout.setVisibility(View.GONE);
                playIcon.setImageResource(com.norbelor.TypeS.R.mipmap.play);

                centerPlayIcon.setVisibility(View.VISIBLE);
                // A max of 0 empties the seek bar until the next onTimeChange sets the real
                // length.
                seekBar.setMax(0);

            }

            @Override
            public void onStop() {
                // 如果播完影片後，停止影片與恢復介面
                IsSeek = false;
                playState = 0;

                playControlsLayout.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.GONE);
                loadingAnimation.stop();
                playIcon.setImageResource(com.norbelor.TypeS.R.mipmap.play);

                centerPlayIcon.setVisibility(View.VISIBLE);
                seekBar.setMax(0);

            }

            // Same reset as onStop, except the spinner is left as it is.
            @Override
            public void onCompletion() {
                IsSeek = false;
                playState = 0;
                centerPlayIcon.setVisibility(View.VISIBLE);
                playControlsLayout.setVisibility(View.GONE);
                playIcon.setImageResource(com.norbelor.TypeS.R.mipmap.play);
                seekBar.setMax(0);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onTimeChange(long currentTimeMs, long totalTimeMs) {
                // Each tick also marks the state as playing, so after a resume the next tap on the
                // play icon pauses.
                playState = 3;
                durationMs.set(totalTimeMs);

                playIcon.setImageResource(com.norbelor.TypeS.R.mipmap.stop);
                // Max and progress are whole seconds, and the long is cast to int before the
                // division; for example, 95,500 ms gives a max of 95.
                seekBar.setMax((int) totalTimeMs / 1000);
                seekBar.setProgress((int) currentTimeMs / 1000);
                // The label counts down. With a total of 95,500 ms and a current time of 30,000
                // ms, 65,500 ms remain, so minute is 1 and sec is round(5.5) = 6, shown as 01:06;
                // a negative remainder leaves the label unchanged.
                long currentRemainTime = totalTimeMs - currentTimeMs;
                if (currentRemainTime >= 0) {
                    long minute = currentRemainTime / 60000;
                    long sec = Math.round((float) (currentRemainTime % 60000) / 1000);
                    System.out.println("fffffffff "+currentTimeMs);
                    // No track is built before the first millisecond of playback.
                    if (currentTimeMs * 0.001 > 0) {
                        polylineOptions = new PolylineOptions();
                        polylineOptions.color(getColor(R.color.colorRed));

                        // currentTimeMs / 1000 is integer division, so the rounding changes
                        // nothing and one GPS point is taken per elapsed second. At 4,700 ms the
                        // first 4 points (indices 0 to 3) are added, but only if gpsPoints holds
                        // at least 5 entries; otherwise the options stay empty.
                        if (Math.round((float) (currentTimeMs / 1000)) < gpsPoints.size()) {
                            for (int i = 0; i < Math.round((float) (currentTimeMs / 1000)); i++) {
                                // Points with a latitude above 90 or a longitude above 180 are
                                // dropped; there is no lower-bound check.
                                if ((gpsPoints.get(i).m_Latitude <= 90) && (gpsPoints.get(i).m_Longitude <= 180)) {
                                    polylineOptions.add(new LatLng(
                                            gpsPoints.get(i).m_Latitude,
                                            gpsPoints.get(i).m_Longitude));
                                }
                            }
                        }
                    }

                    String tsec;
                    String tmin;
                    // Both fields are zero-padded to two digits, and minutes above 99 simply print
                    // wider.
                    tsec = sec < 10 ? "0" + sec : "" + sec;
                    tmin = minute < 10 ? "0" + minute : "" + minute;
                    String msec = tmin + ":" + tsec;
                    timeText.setText(msec);
                }
            }

            @Override
            public void onPause() {

                // Pause leaves IsSeek and the seek bar as they are.
                playIcon.setImageResource(com.norbelor.TypeS.R.mipmap.play);
                loadingIcon.setVisibility(View.GONE);
                loadingAnimation.stop();
                playState = 2;
                System.out.println("onPause");
            }
        };
        if (videoView != null) {
            videoView.stop();
        }
        // jcifs reads these system properties, so they are set before any SmbFile or session is
        // created: DFS off, a 3,000 ms socket timeout and a 30,000 ms response timeout.
        System.setProperty("jcifs.smb.client.dfs.disabled", "true");
        System.setProperty("jcifs.smb.client.soTimeout", "3000");
        System.setProperty("jcifs.smb.client.responseTimeout", "30000");

        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Guest logon to the host in MainActivity2.IP_ADDRESS; a failure is only printed
                // and the worker carries on.
                try {
                    String android_ap = MainActivity2.IP_ADDRESS;
                    SmbSession.logon(UniAddress.getByName(android_ap), new NtlmPasswordAuthentication(android_ap, "guest", "guest"));
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (SmbException e) {
                    e.printStackTrace();
                }

                    // Without an SMB URL, only the local file at playUrl is scanned to fill
                    // vrInfo.
                    if (smbUrl == null) isVR360Video(playUrl, vrInfo);
                    else {
                        // A malformed URL is only printed and leaves smbFile null, which skips the
                        // length check.
                        SmbFile smbFile=null;
                        try {
                            smbFile = new SmbFile(smbUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        try {
                            if(smbFile!=null) {
                                if (smbFile.isFile()) {
                                    long length = smbFile.length();
                                    System.out.println("length : " + (int) (length) + "    ");
                                }
                            }

                        } catch (SmbException e) {
                            // An SMB error while checking the file ends this task, so the session
                            // check and loading below never run; the spinner is stopped and the
                            // play icon shown instead.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingIcon.setVisibility(View.GONE);
                                    loadingAnimation.stop();
                                    centerPlayIcon.setVisibility(View.VISIBLE);
                                }
                            });
                            return;
                        }
                        // The scan opens smbAccessFile, and it is closed right after the scan
                        // returns.
                        if (smbUrl != null) {
                            boolean vr360 = isVR360Video(smbFile, vrInfo);
                            try {
                                if (smbAccessFile != null) {
                                    smbAccessFile.close();
                                }
                            } catch (SmbException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                // Starts only after the box scan above has finished; it checks the camera session,
                // reconnects when needed and then starts loading.
                runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object>  connect = ((ExampleApplication) getApplication()).mCamera.sessionHolder();
                        if(!connect.get("errorCode").equals(0))
                        {
                            connect_try();
                        }
                        showLoading(Player_nomap_Activity.this);
                    }
                });

            }
        });

        // onDestroy unregisters this receiver, unless the receiver has already unregistered itself
        // on a broadcast.
        closeReceiver = new ScreenOffReceiver();
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(closeReceiver, screenOffFilter);

        try {
            // Appends each collected point to gps.csv under the storage root as m_Latitude and
            // m_Longitude separated by a space. A newline is written before each point, so each
            // run starts on a new line; IO errors are only printed.
            File file = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/gps.csv");
            BufferedWriter bw = new BufferedWriter(new FileWriter(file,true));
            for(gps i : gpsPoints)
            {
                bw.newLine();
                bw.write(i.m_Latitude+" "+i.m_Longitude);
            }
            bw.close();
        }catch (IOException e){
            e.printStackTrace();
        }


    }

    /**
     * GPSParser fills this in file order, one entry per 32-byte record; onTimeChange indexes it by
     * elapsed second.
     */
    public ArrayList<gps> gpsPoints = new ArrayList<gps>();
    /**
     * onPlaying removes these polylines and clears the list.
     */
    public ArrayList<Polyline> polylines = new ArrayList<Polyline>();
    /**
     * Walks the top-level box headers of the file at playUrl to find the _gps0 box, then reads its
     * payload as 32-byte records into gpsPoints. Returns false when the first box is not _ftyp,
     * when no _gps0 box is found before the end, or on any IOException, and true otherwise. Points
     * already added stay in gpsPoints even if a later read fails.
     */
    public final boolean GPSParser(String playUrl)
    {
        int gpsatEntCnt;
        final int atomSize = 8;
        byte[] arrByte = new byte[32];
        boolean checkHeadAtom = true;

        try {
            File move_atom = new File(playUrl);
            RandomAccessFile bw = new RandomAccessFile(move_atom, "r");
            int fileLength = (int) move_atom.length();

            int flag = 0;
            int flag_length = 0;

            boolean Parse_Done=false;

            // Each header is 8 bytes read big-endian: a 32-bit size that includes the header, then
            // the type. flag counts the bytes stepped over, and the loop ends once flag equals the
            // file length.
            while (!Parse_Done && (flag != fileLength))
            {
                bw.read(arrByte, 0, atomSize);
                flag_length = bytes2Int(arrByte, 0, true);
                int value = bytes2Int(arrByte, 4, true);

                flag += atomSize;
                if (checkHeadAtom)
                {
                    if(value==_ftyp)
                    {
                        checkHeadAtom=false;
                    }
                    else
                    {
                        return false;
                    }
                }

                switch (value) {

                    // _moov and _trak are entered rather than skipped, so the next read is the
                    // header of their first child.
                    case _moov:
                        break;
                    case _trak: {
                        break;
                    }

                    // flag_length becomes the payload size of the GPS box, and the file pointer
                    // stays at its first record.
                    case _gps0: {
                        flag_length = flag_length - atomSize;
                        Parse_Done = true;
                        break;
                    }

                    // The _gpsa payload is passed over with skipBytes.
                    case _gpsa: {
                        flag_length = flag_length - atomSize;
                        bw.skipBytes(flag_length);
                        break;
                    }

                    // Example: a box of size 24 at offset 32 moves flag from 40 (just after its
                    // header) to 56, the start of the next box.
                    default:
                        //seek to next box start
                        flag_length = flag_length - atomSize;
                        flag = flag + flag_length;
                        bw.seek(flag);
                        break;
                }

            }
            if((Parse_Done==false)){
                return false;
            }
            float lati;
            float longi;
            gps tempgps;
            short speed;
            long timestamp;
            long timeOld = 0;
            // Example: a GPS box of 3,208 bytes has a 3,200-byte payload, which gives 100 records;
            // a remainder under 32 bytes is ignored.
            gpsatEntCnt=(flag_length/32);
            for(int i=0;i<gpsatEntCnt;i++)
            {
                // each entry is 32 bytes: two little-endian doubles, speed, date and time
                bw.read(arrByte,0,32);
                double new_Longitude = readDouble(arrByte,0,false);
                double new_Latitude = readDouble(arrByte,8,false);

                // The double at offset 0 is held in lati and the one at offset 8 in longi, and the
                // gps constructor receives longi first.
                lati = (float) new_Longitude;
                longi = (float) new_Latitude;

                bytes2Int(arrByte, 16, false);

                ByteBuffer b = ByteBuffer.wrap(arrByte, 20, 2);
                b.order(ByteOrder.LITTLE_ENDIAN);
                short anInt = b.getShort();
                speed = anInt;


                // Bytes 22 to 31 are single-byte fields; timestamp is hour * 3600 + minute * 60 +
                // second, so 1:02:03 gives 3,723.
                Byte year = arrByte[22];
                Byte month = arrByte[23];
                Byte tday = arrByte[24];
                Byte hour = arrByte[25];
                Byte mini = arrByte[26];
                Byte sec = arrByte[27];

                Byte millisec = arrByte[28];
                Byte gpsValid = arrByte[29];
                Byte latType= arrByte[30];
                Byte lonType = arrByte[31];
                timestamp =  hour*60*60+mini*60+sec;
                if(timeOld==0)
                {
                    timeOld=timestamp;
                }

                // The integer part divided by 100 gives the whole units, the integer part modulo
                // 100 adds that many sixtieths, and the first four fraction digits over 600,000
                // add the rest. Example: 2503.5 gives 25 + 3/60 + 5000/600000 = 25.058333.
                lati = (float) ((((long) lati) / 100) + ((((long) lati)-((((long) lati) / 100)*100))/ 60.0f) + ((((long)((lati - (long) lati) * 10000))/ 600000.0f)));
                longi = (float) ((((long) longi) / 100) + ((((long) longi) - ((((long) longi) / 100) * 100)) / 60.0f ) + (((long) ((longi - (long)  longi)* 10000.0f))/ 600000.0f));
                System.out.println("Longitude"+lati);
                System.out.println("Longitude"+longi+"Latitude"+lati);
                tempgps = new gps(longi,lati,speed);
                gpsPoints.add(tempgps);
                System.out.println("wwwwwwwwww "+gpsPoints.size());

            }
        } catch (IOException e) {

            return false;
        }


        return true;
    }
    /**
     * Box types, compared against the second word of each big-endian box header.
     */
    public static final int _ftyp = 0x66747970;
    public static final int _moov = 0x6D6F6F76;
    public static final int _uuid = 0x75756964;
    public static final int _trak = 0x7472616B;
    public static final int _tkhd = 0x746B6864;
    public static final int _mdia = 0x6D646961;
    public static final int _minf = 0x6D696E66;
    public static final int _dinf = 0x64696E66;
    public static final int _stbl = 0x7374626C;
    public static final int _stsd = 0x73747364;
    public static final int _stsz = 0x7374737A; //hex 73 74 73 7A
    public static final int _stco = 0x7374636F;
    public static final int _gps0 = 0x67707330;
    public static final int _gpsa = 0x67707361;
    public static final int _avc1 = 0x61766331;
    public static final int _avcC = 0x61766343;
    public static final int _otus = 0x6F747573;

    /**
     * Reads 8 bytes from start in the given byte order; arr must hold at least start + 8 bytes, or
     * ByteBuffer.wrap throws IndexOutOfBoundsException.
     */
    public double readDouble(byte[] arr, int start, boolean bigEndian) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(arr, start, 8);
        if (bigEndian)
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
        else
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getDouble();
    }
    /**
     * Same as readDouble for a 32-bit int; byteArrayDWORDToInt below is the big-endian case of
     * this.
     */
    public final int bytes2Int(byte[] arr, int start, boolean bigEndian) {

        ByteBuffer byteBuffer = ByteBuffer.wrap(arr, start, 4);

        if (bigEndian)
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
        else
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getInt();

    }

    public final int byteArrayDWORDToInt(byte[] arr, int start) {

        ByteBuffer byteBuffer = ByteBuffer.wrap(arr, start, 4);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return byteBuffer.getInt();

    }

    /**
     * Scans the SMB file's top-level boxes as GPSParser does: a _uuid box sets vrInfo[0] to 1 and
     * is skipped, and an _otus box puts its first payload byte in vrInfo[1] and ends the scan.
     * Returns false if the first box is not _ftyp or an IOException occurs, and true otherwise,
     * including when no _otus box is seen.
     */
    public final boolean isVR360Video(SmbFile playurl, Integer[] vrInfo) {
        boolean ParsingDone = false;
        boolean ftyp_found = true;
        int tlen = 8;
        byte[] arrByte = new byte[tlen];

        try {
            smbAccessFile = new SmbRandomAccessFile(playurl, "r");
            int file_len = (int) smbAccessFile.length();
            int flag = 0;
            int flag_length = 0;

            while (!ParsingDone && flag != file_len) {
                smbAccessFile.read(arrByte, 0, tlen);

                flag_length = byteArrayDWORDToInt(arrByte, 0);
                int value = byteArrayDWORDToInt(arrByte, 4);
                flag = flag + tlen;
                if (ftyp_found) {
                    if (value == _ftyp) ftyp_found = false;
                    else {
                        return false;
                    }
                }
                switch (value) {

                    case _moov:
                        break;
                    case _trak:
                        break;
                    case _uuid: {
                        vrInfo[0] = 1;
                        flag_length = flag_length - tlen;
                        flag = flag + flag_length;
                        smbAccessFile.seek(flag);
                        System.out.println("UUID");
                        break;
                    }
                    case _otus:
                        smbAccessFile.read(arrByte, 0, 1);
                        // The byte is sign-extended, so a stored 0xFF reads as -1.
                        vrInfo[1] = (int) arrByte[0];
                        System.out.println("VRInfo[1]  " + vrInfo[1]);
                        ParsingDone = true;
                        smbAccessFile.close();
                        break;
                    default:
                        flag_length = flag_length - tlen;
                        flag = flag + flag_length;
                        smbAccessFile.seek(flag);
                        break;
                }
            }

        } catch (IOException e) {
            return false;
        }
        return true;
    }
    /**
     * Local-file version of the SMB scan, with the same vrInfo rules and return values; the file
     * is closed only when the loop ends without an exception.
     */
    public final boolean isVR360Video(String playurl, Integer[] vrInfo) {
        boolean ParsingDone = false;
        boolean ftyp_found = true;
        int tlen = 8;
        byte[] arrByte = new byte[tlen];
        try {
            File file = new File(playurl);
            RandomAccessFile bw = new RandomAccessFile(file, "r");
            int file_len = (int) file.length();
            int flag = 0;
            int flag_length = 0;

            while (!ParsingDone && (flag != file_len)) {
                bw.read(arrByte, 0, tlen);

                flag_length =byteArrayDWORDToInt(arrByte, 0);

                int value =byteArrayDWORDToInt(arrByte, 4);

                flag = flag + tlen;
                if (ftyp_found) {

                    if (value == _ftyp) ftyp_found = false;
                    else return false;
                }
                switch (value) {

                    case _moov:
                        break;
                    case _trak:
                        break;
                    case _uuid: {
                        vrInfo[0] = 1;
                        flag_length = flag_length - tlen;
                        flag = flag + flag_length;
                        bw.seek(flag);
                        System.out.println("UUID");
                        break;
                    }
                    case _otus:
                        bw.read(arrByte, 0, 1);
                        vrInfo[1] = (int) arrByte[0];
                        System.out.println("VRInfo[1]  " + vrInfo[1]);
                        ParsingDone = true;
                        break;

                    default:
                        flag_length = flag_length - tlen;
                        flag = flag + flag_length;
                        //seek to next box start
                        bw.seek(flag);
                        break;
                }
            }

            bw.close();

        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Seven slots, zeroed in onCreate; the scans write only indices 0 and 1.
     */
    public Integer[] vrInfo = new Integer[7];

    @Override
    public void onDestroy() {
        // Unregisters only if the receiver has not already done so, then stops playback and clears
        // the album screen's playing flag.
        if (closeReceiver != null) {
            try {
                unregisterReceiver(closeReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
        }
        if (videoView != null) {
            videoView.stop();
        }
        AlbumActivity.m_AlbumActivity.is_playing = false;
        this.finish();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) triggers finish, which runs on a new thread;
        // the event still passes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            runOnWorkThread(new Runnable() {

                @Override
                public void run() {
                    AlbumActivity.m_AlbumActivity.is_playing = false;
                    Player_nomap_Activity.this.finish();
                }
            });

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any pause, such as switching apps, finishes the player and clears the album screen's playing
     * flag.
     */
    @Override
    public void onPause() {
        AlbumActivity.m_AlbumActivity.is_playing = false;
        this.finish();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Installs remoteCameraListener on the application's camera each time the screen comes
        // back.
        super.onResume();
        ((ExampleApplication) getApplication()).mCamera.setRemoteCameraListener(remoteCameraListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the seek bar to 80 percent of the display width, for example 864 px on a 1,080 px
        // display.
        Display mDispay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        mDispay.getSize(size);
        int width = size.x;

        getResources().getDisplayMetrics();
        int screenWidth = (int) (width);

        seekBar.getLayoutParams().width = (int) (screenWidth * 0.8);
    }


    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Starts a new, unpooled thread for each call, and separate calls have no ordering between
     * them.
     */
    public final void runOnWorkThread(Runnable r) {
        Thread t = new Thread(r);
        t.start();
    }
}
