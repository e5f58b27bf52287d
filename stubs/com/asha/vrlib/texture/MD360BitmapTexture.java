// Stand-in for the MD360 VR library's MD360BitmapTexture (not served): the callback a bitmap provider fills the texture through.
package com.asha.vrlib.texture;

import android.graphics.Bitmap;

public class MD360BitmapTexture {
    public interface Callback {
        void texture(Bitmap bitmap);
    }
}
