/*
 * Turns a file holding one encoded H.264 frame into a JPEG in place, using one lazily built
 * IjkMediaPlayer that getInstance shares. decodeIdr reads the whole file and has the player decode
 * it to raw NV21 pixels. Only when the output is large enough does it rewrite the same file as a
 * 440 by 240 JPEG; any exception gives false.
 */
package com.zenlavik.player.fnplayerlib.BelriNo;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class BelriNoUtil {
    public static IjkMediaPlayer instance;

    /**
     * Creation runs under the class lock, so concurrent first callers get one player, and the
     * debug log level is set only when it is created.
     */
    public static IjkMediaPlayer getInstance() {
        synchronized (BelriNoUtil.class) {
            if (instance == null) {
                instance = new IjkMediaPlayer();
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG); // 設定log level
            }
        }
        return instance;
    }

    /* 解碼h264影格(單幀) */
    public static boolean decodeIdr(File input) {
        if (getInstance() != null) {
            try {
                FileInputStream fis = new FileInputStream(input);
                int mLen = fis.available();
                byte[] mByte = new byte[mLen];
                fis.read(mByte, 0, mByte.length);
                fis.close();

                byte[] byteIn = instance.decodeIdr(mByte, mLen);
                // NV21 uses 12 bits per pixel, so 440 × 240 × 3 / 2 = 158400 bytes is the least a
                // full frame needs.
                if (byteIn == null || byteIn.length < 440 * 240 * 3 / 2) {
                    return false;
                }

                OutputStream out = new BufferedOutputStream(new FileOutputStream(input, false));
                YuvImage yuvImage = new YuvImage(byteIn, ImageFormat.NV21, 440, 240, null);
                yuvImage.compressToJpeg(new Rect(0, 0, 440, 240), 50, out);
                out.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
