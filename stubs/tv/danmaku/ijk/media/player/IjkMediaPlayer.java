// Stand-in for ijkplayer's IjkMediaPlayer (not served): hands the playing on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Each call and event goes through one android.media.MediaPlayer, unlike ijkplayer, which decodes
 * with its own FFmpeg-based native code, so only the formats and options MediaPlayer supports take
 * effect.
 */
public class IjkMediaPlayer implements IMediaPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    // Four-character code of the 32-bit RGBX overlay format, 'R' 'V' '3' '2'.
    public static final long SDL_FCC_RV32 = 0x32335652L;

    public static final int IJK_LOG_DEFAULT = 1;
    public static final int IJK_LOG_DEBUG = 3;

    public static int logLevel = IJK_LOG_DEFAULT;

    public final MediaPlayer player = new MediaPlayer();
    // Every option given, by category and name. MediaPlayer applies "enable-accurate-seek"; the
    // others it has no equivalent for, or the views do themselves (start on prepared), are only kept.
    public final Map<Integer, Map<String, Object>> options = new HashMap<>();
    public boolean logEnabled;
    public boolean liveDecoding;
    public final Set<Integer> filters = new HashSet<>();
    public int lastFilter;
    public Context context;
    public Uri uri;
    public String path;

    public OnPreparedListener preparedListener;
    public OnCompletionListener completionListener;
    public OnBufferingUpdateListener bufferingListener;
    public OnVideoSizeChangedListener sizeChangedListener;
    public OnErrorListener errorListener;
    public OnInfoListener infoListener;

    /**
     * No native library is loaded and no native player is created here, unlike ijkplayer's
     * constructor; the wrapper only hooks itself to each MediaPlayer event.
     */
    public IjkMediaPlayer() {
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
    }

    /**
     * Only stores the level, unlike ijkplayer, which passes it on to its native logger.
     */
    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setOption(int category, String name, long value) {
        keepOption(category, name, value);
    }

    public void setOption(int category, String name, String value) {
        keepOption(category, name, value);
    }

    public final void keepOption(int category, String name, Object value) {
        Map<String, Object> values = options.get(category);
        if (values == null) {
            values = new HashMap<>();
            options.put(category, values);
        }
        values.put(name, value);
    }

    public final boolean isOptionOn(String name) {
        Map<String, Object> values = options.get(OPT_CATEGORY_PLAYER);
        return values != null && Long.valueOf(1).equals(values.get(name));
    }

    public void setLiveDecoding(boolean enable) {
        liveDecoding = enable;
    }

    // The mirror filter is kept by id; MediaPlayer has no filter to draw it with.
    public int setMirror() {
        filters.add(++lastFilter);
        return lastFilter;
    }

    public void removeFilter(int filter) {
        filters.remove(filter);
    }

    /**
     * Copies the frame at the current position of a file or content source into the bitmap,
     * scaled to its size; false for other sources or when no frame can be read.
     */
    public boolean getCurrentFrame(Bitmap bitmap) {
        if (path == null && uri == null) return false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri != null) retriever.setDataSource(context, uri);
            else retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(getCurrentPosition() * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame == null) return false;
            new Canvas(bitmap).drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    public byte[] decodeIdr(byte[] data, int length) {
        throw new UnsupportedOperationException("no H.264 frame decoder behind this player");
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.context = context;
        this.uri = uri;
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        this.path = path;
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(final IMediaDataSource dataSource) {
        player.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return dataSource.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return dataSource.getSize();
            }

            @Override
            public void close() throws IOException {
                dataSource.close();
            }
        });
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void seekTo(long msec) {
        if (isOptionOn("enable-accurate-seek")) player.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
        else player.seekTo((int) msec);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    // MediaPlayer reports its video size in square pixels.
    @Override
    public int getVideoSarNum() {
        // The 1:1 ratio is fixed here, unlike ijkplayer, which returns the sample aspect ratio
        // read from the stream.
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (preparedListener != null) preparedListener.onPrepared(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (completionListener != null) completionListener.onCompletion(this);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (bufferingListener != null) bufferingListener.onBufferingUpdate(this, percent);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The sample aspect ratio is passed as 1:1 here as well, where ijkplayer passes the
        // stream's own.
        if (sizeChangedListener != null) sizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return errorListener != null && errorListener.onError(this, what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The codes passed on are MediaPlayer's own, so ijkplayer's rotation-changed and
        // audio-rendering-start events do not arrive through this stub.
        return infoListener != null && infoListener.onInfo(this, what, extra);
    }
}
