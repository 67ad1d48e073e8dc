// Stand-in for the phone's camera, a device that is absent here: it hands the scan screen the
// picture in front of the lens as one Bitmap frame. Nothing is in front of it until setFrame()
// (a test) puts a picture there.
package device;

import android.graphics.Bitmap;

public class CameraFrames {
    private static Bitmap frame;

    /** Puts a picture in front of the camera; null takes it away. */
    public static synchronized void setFrame(Bitmap picture) {
        frame = picture;
    }

    /** The current frame, or null when the camera sees nothing. */
    public static synchronized Bitmap takeFrame() {
        return frame;
    }
}
