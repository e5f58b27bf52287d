/*
 * Plays a recorded dashcam video in a 360 player view and shows its recorded GPS track on a Google
 * map beside it. A background thread walks the MP4 box tree of the local file or SMB file to read
 * a projection byte, and for local files a table of per-second GPS entries, then posts playback to
 * the UI thread. The player listener drives the controls, seek bar and remaining-time text, and on
 * each time update drops a map marker at the GPS entry for the current second. A one-second timer
 * blinks the no-GPS view through a handler. Closing by button, back key, home key or screen-off
 * finishes the activity and updates flags on the static AlbumActivity instance.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.util.TextHelper;

import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;
import com.zenlavik.player.fnplayerlib.FN360Player.OnFN360PlayerListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * Receives the map through onMapReady and the renderer choice through onMapsSdkInitialized; both
 * are requested in onCreate, and onTimeChange relies on googleMap having been set by then.
 */
public class PlayerActivity2 extends AppCompatActivity implements  OnMapReadyCallback , OnMapsSdkInitializedCallback
{

    /**
     * Box type codes, each compared against the big-endian type field (bytes 4 to 7) of an MP4 box
     * header read by the parsers below.
     */
    public final static int _ftyp = 0x66747970;
    public final static int _moov = 0x6d6f6f76;
    public final static int _trak = 0x7472616b;
    public final static int _tkhd = 0x746b6864;
    public final static int _mdia = 0x6d646961;
    public final static int _minf = 0x6d696e66;
    public final static int _stbl = 0x7374626c;
    public final static int _stsz = 0x7374737a;
    public final static int _stco = 0x7374636f;
    public final static int _gpsa = 0x67707361;
    public final static int _gps0 = 0x67707330;
    public final static int _stsd = 0x73747364;
    public final static int _uuid = 0x75756964;
    public final static int _otus = 0x6f747573;
    /**
     * Opened by the SMB overload of isVR360Video and closed again by the loader runnable in
     * onCreate, so it is shared state between the two.
     */
    public SmbRandomAccessFile smbRandomAccessFile;
    public final static int _dinf = 0x64696e66;
    public final static int _avc1 = 0x61766331;
    public final static int _avcC = 0x61766343;
    /**
     * Drives the one-second no-GPS blink scheduled in onCreate; onDestroy cancels it.
     */
    public Timer        timer             ;
    public String      IP_ADDRESS;

    public OnFN360PlayerListener playerListener;
    public FNVRVideoView videoView;
    public ImageView loadingIcon;
    public String playUrl;
    public SystemEventReceiver receiver;
    public String smbUrl = "";
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static PlayerActivity2 m_PlayerActivity2;
    public ImageView playIcon;
    public ImageView bigPlayIcon;
    public int playState = 0; // 0 stopped, 2 paused, 3 playing
    public RelativeLayout videoContainer;
    public AnimationDrawable loadingAnimation;
    /**
     * Last total duration in milliseconds reported by onTimeChange; atomic because it is a field
     * written from the listener and may be read elsewhere.
     */
    public AtomicLong duration = new AtomicLong(0);
    public TextView titleText;
    public ImageView closeButton;
    public View closeLayout;
    public AppCompatSeekBar seekBar;
    public TextView timeText;
    public View playControls;
    public ImageView noWifiIcon;
    public View noGpsView;
    public TextView speedText;
    /**
     * While true, every timer tick toggles noGpsView so it blinks; while false, each tick hides
     * it.
     */
    public boolean noGpsShown = false;
    public GoogleMap googleMap;
    public View map_balck;
    /**
     * Seven slots, zeroed in onCreate; index 0 becomes 1 when a uuid box is seen and index 1 holds
     * the first payload byte of the otus box.
     */
    public Integer[] vrInfo = new Integer[7];
    /**
     * Filled by GPSParser on the loader thread, one entry per 32-byte record, and indexed by whole
     * playback second in onTimeChange.
     */
    public ArrayList<gps> gpsPoints = new ArrayList<>();
    public ArrayList<Polyline> polylines = new ArrayList<>();
    public PolylineOptions routeOptions;
    /**
     * True from onPlaying until stop, completion or error; after a seek, playback is resumed only
     * while this is set.
     */
    public boolean playing = false;
    public boolean cameraMoved = false; // so there is only one auto center
    /**
     * Every marker added during playback, so that a seek or a new play can remove all of them from
     * the map.
     */
    public ArrayList<Marker> markers = new ArrayList<>();
    public boolean stop_play = true;




    /**
     * Scans a local MP4 for the otus box and stores its first byte in vrInfo[1]. It returns false
     * only when the first box is not ftyp or an IOException occurs, so it returns true even if no
     * otus box exists; callers get the detail from vrInfo rather than from the result.
     */
    public final boolean isVR360Video(String fileName, Integer[] vrInfo)
    {
        Boolean        find    = false, first = true;
        RandomAccessFile randomAccessFile;
        byte[]           data    = new byte[8];
        int              fSize, curSize = 0, size;

        try
        {
            File file = new File(fileName);
            randomAccessFile = new RandomAccessFile(file, "r");
            fSize            = (int)(file.length());

            // Each pass reads one 8-byte header: a big-endian size at offset 0 that includes the
            // header, then the type. curSize tracks the absolute file offset of the next header to
            // read.
            while(!find && curSize < fSize)
            {
                if (randomAccessFile.read(data, 0, 8) < 8)
                {
                    break;
                }
                size = byteArrayDWORDToInt(data, 0);
                // A declared size below 8 cannot even cover its own header; stopping here keeps
                // curSize += size - 8 from moving the position backward and scanning the same
                // bytes forever.
                if (size < 8)
                {
                    break;
                }
                int fileType = byteArrayDWORDToInt(data,  4);

                curSize += 8;
                // Only the very first box is checked, so a file that does not open with ftyp is
                // rejected before anything else is read.
                if (first)
                {
                    first = false;

                    if (fileType != _ftyp)
                    {
                        return false;
                    }
                }

                // moov and trak are not skipped: curSize moves only past their 8-byte header, so
                // the next read lands on their first child box. Every other container, including
                // mdia, minf and stbl, is skipped whole, so otus is found only at top level or
                // inside moov or trak.
                if (fileType != _moov && fileType != _trak)
                {
                    if (fileType == _uuid)
                    {
                        // A uuid box only sets the flag and is then skipped like any other box, so
                        // scanning continues toward otus.
                        vrInfo[0] = 1;
                        curSize += size - 8;
                        randomAccessFile.seek(curSize);
                        System.out.println("UUID");
                    }
                    else if (fileType == _otus)
                    {
                        // Reads the single byte right after the otus header; as a Java byte it is
                        // signed, so values above 127 arrive negative in vrInfo[1].
                        randomAccessFile.read(data, 0, 1);
                        vrInfo[1] = (int)data[0];
                        System.out.println("VRInfo[1]  "+vrInfo[1]);
                        find = true;
                    }
                    else
                    {
                        // Example: a box of size 24 found at offset 32 leaves curSize at 40 after
                        // the header; adding 16 and seeking puts the next header at offset 56.
                        curSize += size - 8;
                        randomAccessFile.seek(curSize);
                    }
                }
            }
            randomAccessFile.close();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Same walk as the local overload but through the smbRandomAccessFile field. When otus is
     * found it closes the handle itself; on any other exit the handle stays open, and the loader
     * in onCreate closes it afterwards.
     */
    public final boolean isVR360Video(SmbFile smbFile, Integer[] vrInfo)
    {
        Boolean        find    = false, first = true;
        byte[]           data    = new byte[8];
        int              fSize, curSize = 0, size;

        try
        {
            smbRandomAccessFile = new SmbRandomAccessFile(smbFile, "r");
            // The length is cast to int, so the scan bound curSize < fSize is a 32-bit value just
            // like curSize.
            fSize = (int)smbRandomAccessFile.length();
            while(!find && curSize < fSize) {
                if (smbRandomAccessFile.read(data, 0, 8) < 8)
                {
                    break;
                }
                size = byteArrayDWORDToInt(data, 0);
                if (size < 8)
                {
                    break;
                }
                int fileType = byteArrayDWORDToInt(data, 4);

                curSize += 8;
                if (first)
                {
                    first = false;

                    if (fileType != _ftyp)
                    {
                        return false;
                    }
                }

                if (fileType != _moov && fileType != _trak)
                {
                    if (fileType == _uuid)
                    {
                        vrInfo[0] = 1;
                        curSize += size - 8;
                        smbRandomAccessFile.seek(curSize);
                        System.out.println("UUID");
                    }
                    else if (fileType == _otus)
                    {
                        smbRandomAccessFile.read(data, 0, 1);
                        vrInfo[1] = (int)data[0];
                        System.out.println("VRInfo[1]  "+vrInfo[1]);
                        find = true;
                        // Closed inside the loop because find is now true and the loop ends on the
                        // next check without touching the handle again.
                        smbRandomAccessFile.close();
                    }
                    else
                    {
                        curSize += size - 8;
                        smbRandomAccessFile.seek(curSize);
                    }
                }
            }
        }
        catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * ByteBuffer.wrap with an offset sets the position to that offset, so getInt reads
     * data[offset] to data[offset+3]; for example bytes 00 00 00 20 give 32. The array must hold
     * at least offset + 4 bytes, or wrap throws.
     */
    public final int byteArrayDWORDToInt(byte[] data, int offset)
    {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data, offset, 4);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return byteBuffer.getInt();
    }

    /**
     * Like byteArrayDWORDToInt but with the byte order chosen by the caller; the box headers are
     * read big-endian and the GPS records little-endian.
     */
    public final int bytes2Int(byte[] data, int offset, boolean bigEndian)
    {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data, offset, 4);

        if (bigEndian)
        {
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
        }
        else
        {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        return byteBuffer.getInt();
    }

    /**
     * Reads an 8-byte IEEE double starting at offset in the chosen byte order; GPSParser uses
     * little-endian for the coordinates stored in each GPS record.
     */
    public double readDouble(byte[] data,  int offset, boolean bigEndian)
    {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data, offset, 8);

        if (bigEndian)
        {
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
        }
        else
        {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        return byteBuffer.getDouble();
    }

    /**
     * Walks the box tree like isVR360Video but looks for gps0, whose payload is a run of 32-byte
     * records that are converted into gpsPoints. Reaching gps0 leaves the read position at the
     * start of its payload, which the record loop then reads in sequence. It returns false on a
     * wrong first box, when gps0 is absent, or on an IOException.
     */
    public final boolean GPSParser(String fileName)
    {
        Boolean        find = false;
        Boolean first = true;
        byte[]           data = new byte[32];
        int              fSize, curSize = 0, size = 0;

        try
        {
            File file = new File(fileName);
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            fSize            = (int)(file.length());

            while(!find && curSize < fSize)
            {
                if (randomAccessFile.read(data, 0, 8) < 8)
                {
                    break;
                }
                size = bytes2Int(data, 0, true);
                if (size < 8)
                {
                    break;
                }
                int fileType = bytes2Int(data, 4, true);

                curSize += 8;
                if (first)
                {
                    first = false;

                    if (fileType != _ftyp)
                    {
                        return false;
                    }
                }

                if (fileType != _moov && fileType != _trak)
                {
                    if (fileType == _gps0)
                    {
                        // size becomes the payload length; no seek follows, so the file pointer
                        // already sits on the first GPS record when the loop ends.
                        size -= 8;
                        find = true;
                    }
                    else if (fileType == _gpsa)
                    {
                        size -= 8;
                        // The gpsa payload is read into the 32-byte buffer and any remainder is
                        // skipped, so the read position stays on the next box header. curSize is
                        // advanced past the payload to match.
                        int readLength = Math.min(size, data.length);
                        randomAccessFile.read(data, 0, readLength);
                        if (size > readLength)
                        {
                            randomAccessFile.skipBytes(size - readLength);
                        }
                        curSize += size;
                        // These two values are the first header bytes of the gpsa payload, taken
                        // from the buffer just filled.
                        byte version = data[0];
                        byte max_sec_flag = data[1];
                    }
                    else
                    {
                        curSize += size - 8;
                        randomAccessFile.seek(curSize);
                    }
                }
            }
            if (!find) {
                return false;
            } else {
                // Any trailing bytes short of a full record are ignored; for example a gps0 box of
                // size 328 gives a 320-byte payload and 10 entries.
                int entryNum = size / 32;
                long seconds_before = 0;

                for (int i = 0; i < entryNum; i++) {
                    // Record layout as read here: longitude double at 0, latitude double at 8, a
                    // 4-byte int at 16, a 2-byte speed at 20, then single bytes for fix, sv,
                    // heading, hour, minute, second, year, month, day and one more.
                    randomAccessFile.read(data, 0, 32);
                    double lon = readDouble(data, 0, false);
                    double lat = readDouble(data, 8, false);
                    bytes2Int(data, 16, false);
                    ByteBuffer bb = ByteBuffer.wrap(data, 20, 2);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    short convertion = bb.getShort();
                    // Divides by 1.60931, the number of kilometres in a mile, and truncates toward
                    // zero; a stored 100 becomes 62.
                    int velocity = (int) (convertion / 1.60931);
                    byte fix = data[22];
                    byte sv = data[23];
                    byte heading = data[24];

                    Byte seconds = data[27];
                    Byte minutes = data[26];
                    Byte h = data[25];
                    byte year = data[28];
                    byte month = data[29];
                    byte day = data[30];
                    byte data2 = data[31];
                    // Hour, minute and second from the record combined into seconds of the day;
                    // for example 01:02:03 gives 3723.
                    Long seconds_now = Long.valueOf(h * 60 * 60 + minutes * 60 + seconds);
                    if (seconds_before == 0) {
                        seconds_before = seconds_now;
                    }

                    // NMEA ddmm.mmmm to decimal degrees
                    float lonValue = (float) lon;
                    long lonInt = (long) lonValue;
                    long lonDeg = lonInt / 100;
                    // Worked example: 12130.5 gives lonInt 12130 and lonDeg 121; the fraction 0.5
                    // becomes 5000/600000 = 0.00833, and the whole minutes 30 become 0.5, for
                    // 121.50833 in total. A negative input keeps its sign through every term, so
                    // -12130.5 gives -121.50833.
                    float longitude = (long) ((lonValue - lonInt) * 10000) / 600000f + ((lonInt - lonDeg * 100) / 60f + lonDeg);
                    System.out.println("Longitude" + longitude);

                    float latValue = (float) lat;
                    long latInt = (long) latValue;
                    long latDeg = latInt / 100;
                    // Same conversion as longitude; both values pass through float first, so only
                    // about seven significant digits of the stored double survive.
                    float latitude = (long) ((latValue - latInt) * 10000) / 600000f + ((latInt - latDeg * 100) / 60f + latDeg);
                    // Entries are appended in file order, so list index i matches the i-th second
                    // of the recording as onTimeChange assumes.
                    gps gps = new gps(longitude, latitude, velocity);
                    gpsPoints.add(gps);
                }

                return true;

            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Whenever the system font scale is not 1, applies the configuration from
     * TextHelper.createDefaultConfiguration to the shared Resources, so the fixed layouts of this
     * screen are not enlarged by user font settings.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1)//非默认值
        {
            res.updateConfiguration(TextHelper.createDefaultConfiguration(), res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, which is why the timer thread posts here instead of touching views.
     */
    public Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1, the timer's message, is handled; while noGpsShown is true each
            // one-second tick flips the view between visible and gone, producing the blink.
            if( msg.what == 1)
            {
                if(noGpsShown)
                {
                    if(noGpsView.getVisibility() == View.VISIBLE){
                        noGpsView.setVisibility(View.GONE);
                    } else noGpsView.setVisibility(View.VISIBLE);

                }
                else noGpsView.setVisibility(View.GONE);

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requests the latest map renderer; the outcome arrives in onMapsSdkInitialized.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
        AlbumActivity.map_falg.set(1);
        m_PlayerActivity2 = this;
        timer = new Timer();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The Integer array starts full of nulls, and playLiveStreaming compares vrInfo[1] to an
        // int; without this loop that unboxing would throw before any otus byte was read.
        for (int i = 0; i < vrInfo.length; i++)
        {
            vrInfo[i] = 0;
        }
        setContentView(R.layout.player2);
        noGpsView = findViewById(R.id.no_gps_view);
        noWifiIcon = findViewById(R.id.nowifiicon);
        playControls = findViewById(R.id.play_crot_lin);
        playControls.setVisibility(View.VISIBLE);
        loadingIcon = findViewById(R.id.loading3);
        loadingIcon.setBackgroundResource(R.drawable.animation);
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        loadingIcon.setVisibility(View.VISIBLE);
        loadingAnimation.start();
        closeLayout = findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(clickListener);
        bigPlayIcon = findViewById(R.id.play_icon2);
        speedText = findViewById(R.id.mph_text);
        bigPlayIcon.setOnClickListener(clickListener);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The intent must carry extras, or getString would be called on null; a null smb_url
        // selects the local-file path in the loader below.
        playUrl = extras.getString("play_url");
        smbUrl = extras.getString("smb_url");


        closeButton = findViewById(R.id.close2);
        String playName = extras.getString("play_name");
        videoContainer = findViewById(R.id.video_view);
        // create control bar
        playIcon = findViewById(R.id.play_icon);
        playIcon.setOnClickListener(clickListener);

        closeButton.setOnClickListener(clickListener);
        titleText = findViewById(R.id.title_value);
        titleText.setText(playName);
        // deal with seek bar
        seekBar = findViewById(R.id.seekBar_bn);
        timeText = findViewById(R.id.time_text);
        map_balck = findViewById(R.id.map_balck);
        // Stays disabled until onPlaying, so no seek can be issued before the player has started.
        seekBar.setEnabled(false);

        Resources resource = this.getResources();
        Drawable image = resource.getDrawable(R.mipmap.record_start);
        // The record_start drawable must be a BitmapDrawable for this cast; the 20 by 20 copy
        // becomes the icon of every GPS marker.
        Bitmap bOriginal = ((BitmapDrawable)image).getBitmap();
        Bitmap bScaledIcon = Bitmap.createScaledBitmap(bOriginal, 20, 20, false);
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mainblue),
                PorterDuff.Mode.SRC_IN);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The progress is in seconds, so the position is progress * 1000 milliseconds.
                videoView.seekTo(seekBar.getProgress() * 1000L);
                // Clearing cameraMoved and the markers lets the next time update recenter the map
                // on the new position and start a fresh trail from there.
                cameraMoved = false;
                for (Marker marker: markers){
                    marker.remove();
                }
                markers.clear();
                if(playing){
                    videoView.play();
                }

            }

        });

        playerListener = new OnFN360PlayerListener()
        {
            @Override
            public void onPlaying() {
                // A new playback starts with no speed shown and no route lines; playState 3 makes
                // the small play icon act as pause.
                speedText.setVisibility(View.GONE);
                for(Polyline polyline:polylines){
                    polyline.remove();
                }
                seekBar.setEnabled(true);
                polylines.clear();
                playState = 3;
                playControls.setVisibility(View.VISIBLE);
                System.out.println("onPlaying");
                bigPlayIcon.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.GONE);
                loadingAnimation.stop();
                playing = true;
            }

            @Override
            public void onPause() {
                playIcon.setImageResource(R.mipmap.play);
                loadingIcon.setVisibility(View.GONE);
                loadingAnimation.stop();
                playState = 2;
                System.out.println("onPause");
            }

            @Override
            public void onStop() {
                speedText.setVisibility(View.GONE);
                cameraMoved = false;
                playing = false;
                playState = 0;
                playControls.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.GONE);
                loadingAnimation.stop();
                playIcon.setImageResource(R.mipmap.play);
                bigPlayIcon.setVisibility(View.VISIBLE);
                // A max of 0 empties the seek bar until onTimeChange sets the real duration on the
                // next play.
                seekBar.setMax(0);
            }

            @Override
            public void onCompletion() {
                speedText.setVisibility(View.GONE);
                cameraMoved = false;
                playing = false;
                playState = 0;
                playControls.setVisibility(View.GONE);
                playIcon.setImageResource(R.mipmap.play);
                bigPlayIcon.setVisibility(View.VISIBLE);
                seekBar.setMax(0);
            }

            @Override
            public void onError() {
                // Unlike onStop, this leaves playState unchanged, so the play icon still branches
                // on whatever state was last reported.
                playing = false;
                cameraMoved = false;
                playControls.setVisibility(View.GONE);
                playIcon.setImageResource(R.mipmap.play);
                bigPlayIcon.setVisibility(View.VISIBLE);
                seekBar.setMax(0);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onTimeChange(long position, long duration) {
                // Both values are in milliseconds; the seek bar works in whole seconds, and the
                // text shows the time remaining, not the time elapsed.
                playState = 3;
                PlayerActivity2.this.duration.set(duration);

                playIcon.setImageResource(R.mipmap.stop);
                seekBar.setMax((int) duration/1000);
                seekBar.setProgress((int) position / 1000);
                if (duration - position >= 0)
                {
                    // Example: duration 185000 and position 60000 leave 125000 ms, giving min 2
                    // and sec 5, which the code below pads to 02:05.
                    long min = (duration - position) / (1000 * 60);
                    int sec = (int) (((duration - position) % (1000 * 60)) / 1000f);

                    System.out.println("fffffffff "+position);
                    if((position*0.001) > 0.0){
                        routeOptions = new PolylineOptions();
                        routeOptions.color(getColor(R.color.colorRed));
                        // one GPS entry per whole second of playback
                        float seconds = position / 1000;
                        // When the current second has no GPS entry, for instance every time for
                        // SMB playback where gpsPoints stays empty, the no-GPS view blinks; the
                        // early return also leaves timeText unchanged for that tick.
                        if(gpsPoints.size()-1 < Math.round(seconds)){
                            noGpsView.setVisibility(View.VISIBLE);
                            noGpsShown = true;
                            return;
                        }
                        // Example: position 4500 gives seconds 4.0 and index 4. The camera centers
                        // at zoom 15 only on the first valid entry after a start or seek, and the
                        // check compares only the upper limits 90 and 180 on the int-truncated
                        // values.
                        if(!cameraMoved && (int)gpsPoints.get(Math.round(seconds)).m_Latitude <= 90 && (int)gpsPoints.get(Math.round(seconds)).m_Longitude <= 180) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsPoints.get(Math.round(seconds)).m_Latitude, gpsPoints.get(Math.round(seconds)).m_Longitude), 15));
                            cameraMoved = true; }
                        if((int)gpsPoints.get(Math.round(seconds)).m_Latitude <= 90 && (int)gpsPoints.get(Math.round(seconds)).m_Longitude <= 180){
                            // A marker is added for every update that lands on a valid entry and
                            // is kept in markers, building a trail along the route until a seek or
                            // new play removes it.
                            markers.add(googleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(gpsPoints.get(Math.round(seconds)).m_Latitude, gpsPoints.get(Math.round(seconds)).m_Longitude))
                                    .icon(BitmapDescriptorFactory.fromBitmap(bScaledIcon))
                            ));
                            // The text shows the entry's altitude field followed by mph.
                            speedText.setText(gpsPoints.get(Math.round(seconds)).altitude + " mph");
                            noGpsView.setVisibility(View.GONE);
                            noGpsShown = false;
                            speedText.setVisibility(View.VISIBLE);
                        }
                        else{
                            noGpsView.setVisibility(View.VISIBLE);
                            noGpsShown = true;
                            speedText.setVisibility(View.GONE);
                            System.out.println("gps gps "+ (int)gpsPoints.get(Math.round(seconds)).m_Latitude);
                            // Returns the map to the same fixed default view at zoom 2.5 that
                            // onMapReady uses.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( 39.763596,  -101.502887), (float) 2.5));
                        }
                    }
                    String timeString = (min < 10 ? "0" : "") + min + ":";
                    timeString = TextHelper.concatIntSuffix((sec < 10) ? TextHelper.concatTwo(timeString, "0") : timeString, sec);
                    timeText.setText(timeString);
                }
            }
        };

        if (videoView != null)
        {
            videoView.stop();
        }

        // load
        Runnable loadTitleRunnable = new Runnable()
        {
            // Runs off the main thread because it reads the file and, in the SMB case, talks to
            // the network. Only the local branch parses GPS; the SMB branch reads just the
            // projection byte, and in both cases playback starts with playUrl.
            public void run()
            {
                if (smbUrl == null)
                {
                    isVR360Video(playUrl, vrInfo);
                    GPSParser(playUrl);
                    System.out.println("gpsm_gps m_gpsm_gpsm_gpsm_gpsm_gps"+gpsPoints.size());
                }
                else
                {
                    SmbFile smbFile = null;

                    try
                    {
                        smbFile = new SmbFile(smbUrl);
                    }
                    catch (MalformedURLException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        // An SmbException here, such as an unreachable share, ends the runnable
                        // without starting playback.
                        if (smbFile != null && smbFile.isFile())
                        {
                            long length = smbFile.length();
                            System.out.println("length : " + (int)(length) + "    ");
                        }
                    } catch (SmbException e) {
                        return;
                    }

                    if (smbUrl != null)
                    {
                        isVR360Video(smbFile, vrInfo);
                        try {
                            if (smbRandomAccessFile != null)
                            {
                                // Closes the handle that isVR360Video leaves open whenever it
                                // stops before reaching an otus box.
                                smbRandomAccessFile.close();
                            }
                        } catch (SmbException e) {
                            e.printStackTrace();
                        }
                    }
                }

                playLiveStreaming();
                ((ExampleApplication)getApplication()).m_retrycmd.start_timstamp = System.currentTimeMillis();
                ((ExampleApplication)getApplication()).m_retrycmd.timeout_flag.set(10000);

                ((ExampleApplication)getApplication()).m_retrycmd.touch_trigger(retrycmd.netweorkcheck_flag);
            }
        };
        new Thread(loadTitleRunnable).start();

        // listen to system event (close by home key)
        receiver = new SystemEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // Registered here and unregistered either by SystemEventReceiver itself or in onDestroy.
        registerReceiver(receiver, intentFilter);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady; onTimeChange uses googleMap, so this callback is
        // expected to run before playback reports time.
        mapFragment.getMapAsync(this);

        // blink the "no GPS" view once a second
        timer.schedule(new TimerTask()
        {

            // TimerTask runs on the Timer's own background thread, so it only posts what = 1 to
            // uiHandler, which changes the view on the main thread.
            @Override
            public void run()
            {
                Message message = new Message();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        }, 1000, 1000 );

    }

    @Override
    public void onDestroy()
    {
        // Stops the blink timer; without this the task would keep posting to uiHandler after the
        // activity is gone.
        timer.cancel();
        if (receiver != null)
        {
            try
            {
                unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException e)
            {
                // already unregistered
            }
        }
        if (videoView != null)
        {
            videoView.stop();
        }
        // Clears the album screen's playing flag on every teardown path, including ones that did
        // not come through the close buttons.
        AlbumActivity.m_AlbumActivity.is_playing = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A repeat count of 0 handles only the first press of a held key. When MENU_FLAG is 2 it
        // shows the album's loading overlay and restarts its Wi-Fi check before finishing,
        // matching the close buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if(AlbumActivity.MENU_FLAG == 2){
                AlbumActivity.m_AlbumActivity.loadinglayout.setVisibility(View.VISIBLE);
                AlbumActivity.m_AlbumActivity.loading2.setVisibility(View.VISIBLE);
                AlbumActivity.m_AlbumActivity.loadingAnimation2.start();
                AlbumActivity.m_AlbumActivity.isconnect2.set(false);
                AlbumActivity.m_AlbumActivity.checkWifiState();
            }
            AlbumActivity.m_AlbumActivity.is_playing = false;
            stop_play = false;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // close_layout, close2 and the back key run the same sequence, so a change to one exit
            // path needs the same change in the others.
            if(v.getId()==R.id.close_layout)
            {
                if(AlbumActivity.MENU_FLAG == 2){
                    AlbumActivity.m_AlbumActivity.loadinglayout.setVisibility(View.VISIBLE);
                    AlbumActivity.m_AlbumActivity.loading2.setVisibility(View.VISIBLE);
                    AlbumActivity.m_AlbumActivity.loadingAnimation2.start();
                    AlbumActivity.m_AlbumActivity.isconnect2.set(false);
                    AlbumActivity.m_AlbumActivity.checkWifiState();
                }
                AlbumActivity.m_AlbumActivity.is_playing = false;
                stop_play = false;
                finish();
            }
            if (v.getId() == R.id.play_icon2)
            {
                // playLiveStreaming posts its own work to the UI thread, so this extra thread only
                // shows the loading spinner first and then hands over.
                Runnable playRunnable =  new Runnable()
                {
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loadingIcon.setVisibility(View.VISIBLE);
                                loadingAnimation.start();
                            }
                        });
                        playLiveStreaming();
                    }
                };

                new Thread(playRunnable).start();
                bigPlayIcon.setVisibility(View.GONE);
            }
            if (v.getId() == R.id.play_icon)
            {
                // playState 3 pauses and 2 resumes the existing stream; 0 after stop, completion
                // or a fresh screen reloads playUrl from the start.
                if (playState == 3)
                {
                    videoView.pause();
                }
                else if (playState == 2)
                {
                    videoView.play();
                }
                else
                {
                    Runnable playRunnable =  new Runnable()
                    {
                        public void run()
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    loadingIcon.setVisibility(View.VISIBLE);
                                    loadingAnimation.start();
                                }
                            });
                            playLiveStreaming();
                        }
                    };

                    new Thread(playRunnable).start();
                }

            }
            if(v.getId() == R.id.close2){
                if(AlbumActivity.MENU_FLAG == 2){
                    AlbumActivity.m_AlbumActivity.loadinglayout.setVisibility(View.VISIBLE);
                    AlbumActivity.m_AlbumActivity.loading2.setVisibility(View.VISIBLE);
                    AlbumActivity.m_AlbumActivity.loadingAnimation2.start();
                    AlbumActivity.m_AlbumActivity.isconnect2.set(false);
                    AlbumActivity.m_AlbumActivity.checkWifiState();
                }
                AlbumActivity.m_AlbumActivity.is_playing = false;
                stop_play = false;
                finish();
            }

        }
    };

    /**
     * Safe to call from any thread, since all work is posted to the UI thread. The video view is
     * created once and reused, so later calls only restart playback of playUrl, clear the marker
     * trail and set the projection again.
     */
    public void playLiveStreaming()
    {
        this.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                if (videoView==null)
                {
                videoView = new FNVRVideoView(PlayerActivity2.this, 1);
                videoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Index 0 puts the video at the bottom of the container's drawing order, so
                    // the controls and overlays added in the layout stay on top.
                    videoContainer.addView(videoView, 0);
                    // The listener is attached only when the view is first created; reused views
                    // keep the same one.
                    videoView.setOnFN360PlayerListener(playerListener);
                    videoView.setLiveDecoding(false);
                }

                Uri preview_url = Uri.parse(playUrl);
                videoView.play(preview_url);
                speedText.setVisibility(View.GONE);
                for (Marker marker : markers){
                    marker.remove();
                }
                markers.clear();
                // projection mode depends on the value read from the otus box
                if(vrInfo[1] == 0)
                {
                    // Any value other than 0 or 1, including a negative byte, takes the third
                    // projection mode below; the interactive mode is 2 in every case.
                    videoView.getVRLibrary().switchInteractiveMode(PlayerActivity2.this, 2);
                    videoView.getVRLibrary().switchProjectionMode(PlayerActivity2.this, 207);
                }
                else
                {
                    videoView.getVRLibrary().switchInteractiveMode(PlayerActivity2.this, 2);
                    if (vrInfo[1] == 1)
                    {
                        videoView.getVRLibrary().switchProjectionMode(PlayerActivity2.this, 218);
                    }
                    else
                    {
                        videoView.getVRLibrary().switchProjectionMode(PlayerActivity2.this, 228);
                    }
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        DisplayMetrics   dm;
        Display          display;
        Point            point;

        display = getWindowManager().getDefaultDisplay();
        point = new Point();
        dm = new DisplayMetrics();
        // getRealMetrics gives the full physical width, including any system bars.
        display.getRealMetrics(dm);

        // Width is about one ninth of the screen width and height 1.6 times that; on a
        // 1080-pixel-wide screen this gives 119 by 191 pixels.
        noWifiIcon.getLayoutParams().height = (int)(dm.widthPixels *0.33333 *0.33333 *1.6);
        noWifiIcon.getLayoutParams().width = (int)(dm.widthPixels *0.33333 *0.33333);
        ((ExampleApplication)getApplication()).mCamera.setRemoteCameraListener(cameraListener);
    }

    /**
     * Only onNotification acts; the other callbacks are empty, so disconnects and transfers have
     * no effect on this screen.
     */
    public OnRemoteCameraListener cameraListener = new OnRemoteCameraListener()
    {
        @Override
        public void onDisconnected()
        {

        }

        @Override
        public void onThumbTransfer(Object userData, File file, String type, long timeUsed, long elapsedTime, HashMap<String, Object> metaData, boolean bIsPreview, FNDataTransferStatus status)
        {
        }

        @Override
        public void onFileTransfer(Object userData, File file, String type, long timeUsed, long elapsedTime, HashMap<String, Object> metaData, FNDataTransferStatus status)
        {
        }

        // The call that replies after the camera event notify occurs
        @Override
        public void onNotification(int notifyId, HashMap<String, Object> dataMap)
        {
            // Notification 37 triggers sessionHolder on a new thread, keeping the camera call off
            // the thread that delivered the notification.
            if(notifyId == 37)
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((ExampleApplication)getApplication()).mCamera.sessionHolder();
                    }
                }).start();

            }
        }

        @Override
        public void onCameraUnstableAndReconnectSuccess() {

        }
    };


    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer)
    {
        // Both renderer cases are accepted with no action, so either renderer is used as it comes.
        switch (renderer) {
            case LEGACY:
                break;
            case LATEST:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getSize returns the area usable by the app, which can be smaller than the real metrics
        // used in onResume.
        Display d = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        int width = size.x;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The seek bar gets 40 percent of the usable width, for example 432 pixels on a
        // 1080-pixel-wide screen.
        int gridMargin = (int)(width * 0.4);
        (seekBar.getLayoutParams()).width = gridMargin;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Starts with a fixed wide view at zoom 2.5 until the first valid GPS entry recenters it.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( 39.763596,  -101.502887), (float) 2.5));
    }


    public class SystemEventReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Closing system dialogs, as the home key does, or turning the screen off ends
            // playback and also finishes the album screen when its finish_falg is still 0.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals(Intent.ACTION_SCREEN_OFF))
            {
                if (receiver != null)
                {
                    try
                    {
                        unregisterReceiver(receiver);
                    }
                    catch (IllegalArgumentException e)
                    {

                    }
                }

                // Clearing the field makes onDestroy skip its own unregister call for this
                // receiver.
                receiver = null;
                stop_play = false;
                AlbumActivity.m_AlbumActivity.is_playing = false;
                finish();
                if(AlbumActivity.m_AlbumActivity.finish_falg.get() ==0){
                    AlbumActivity.m_AlbumActivity.finish();
                }
                // Set to 2 after the check, so a later broadcast will not call finish on the album
                // activity a second time.
                AlbumActivity.m_AlbumActivity.finish_falg.set(2);
                return;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The album's playing flag clears whenever this screen loses the foreground, even if the
        // player keeps running.
        AlbumActivity.m_AlbumActivity.is_playing = false;
    }

}
