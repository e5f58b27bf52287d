package app.vr.listener;

import com.asha.vrlib.MDVRLibrary;

/**
 * Applies a scale value to every entry that the library lists.
 */
public class VrProjectionListener implements MDVRLibrary.a_2 {
    public final MDVRLibrary library;
    public VrProjectionListener(MDVRLibrary library){
        this.library = library;
    }

    /**
     * Every entry from library.d.e() gets the same scale, in list order.
     */
    @Override
    public void a(float scale) {
        for (com.asha.vrlib.a_2 m : library.d.e()) {
            m.c(scale);
        }
    }
}
