// Stand-in for the device's camera (a device is not rebuilt here): each frame it "sees" is the
// picture in the image file that the system property "camera.picture" names. Without that
// setting, or with an unreadable file, it sees nothing.
package stubdevice;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Camera {

    /** One frame: its size and its pixels as ARGB ints, row by row. */
    public static class Frame {
        public final int width;
        public final int height;
        public final int[] pixels;

        Frame(int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }

    /** Takes a frame, or returns null when the camera sees nothing. */
    public static Frame capture() {
        String path = System.getProperty("camera.picture");
        if (path == null) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            int w = image.getWidth();
            int h = image.getHeight();
            return new Frame(w, h, image.getRGB(0, 0, w, h, null, 0, w));
        } catch (IOException e) {
            return null;
        }
    }
}
