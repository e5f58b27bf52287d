/*
 * Abstract unit of work whose single execute method subclasses implement.
 */
package com.zenlavik.camera;

public abstract class CameraTask {
    public abstract void execute();
}
