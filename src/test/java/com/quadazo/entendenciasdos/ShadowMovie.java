/*
 * decodeStream reads every GIF frame, paints each one onto a single shared ARGB canvas at the
 * frame's offset, and stores a Bitmap snapshot of that canvas together with the cumulative time at
 * which the frame ends. The other methods read only these two parallel lists. width and height
 * come from the first snapshot, and duration is the last end time. setTime only records the
 * playback position, and draw picks the frame whose interval contains that position.
 */
package com.quadazo.entendenciasdos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

/**
 * Completes the host: Robolectric implements no android.graphics.Movie (its decoder is native), so
 * this shadow decodes the GIF with javax.imageio and plays its frames. Registered for the tests and
 * the start in robolectric.properties.
 */
@Implements(Movie.class)
public class ShadowMovie {
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> ends = new ArrayList<>();
    private int time;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        // An IOException anywhere in decoding makes the result null instead of propagating.
        try (ImageInputStream in = ImageIO.createImageInputStream(is)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            // The Movie is built through its long-taking constructor so that Shadow.extract hands
            // back the ShadowMovie whose lists are filled below.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class,
                    ReflectionHelpers.ClassParameter.from(long.class, 1L));
            ShadowMovie shadow = Shadow.extract(movie);
            BufferedImage screen = null;
            int end = 0;
            for (int i = 0; i < reader.getNumImages(true); i++) {
                BufferedImage frame = reader.read(i);
                IIOMetadata meta = reader.getImageMetadata(i);
                Node root = meta.getAsTree(meta.getNativeMetadataFormatName());
                // A frame without a GraphicControlExtension keeps a delay of 10 hundredths of a
                // second, that is 100 ms.
                int x = 0, y = 0, delay = 10;
                for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeName().equals("ImageDescriptor")) {
                        x = attribute(n, "imageLeftPosition");
                        y = attribute(n, "imageTopPosition");
                    } else if (n.getNodeName().equals("GraphicControlExtension")) {
                        delay = attribute(n, "delayTime");
                    }
                }
                // The canvas is sized once, from the first frame's offset plus its size. Later
                // frames are drawn over what is already there, so each snapshot accumulates the
                // earlier frames.
                if (screen == null) {
                    screen = new BufferedImage(x + frame.getWidth(), y + frame.getHeight(), BufferedImage.TYPE_INT_ARGB);
                }
                screen.getGraphics().drawImage(frame, x, y, null);
                int w = screen.getWidth(), h = screen.getHeight();
                shadow.frames.add(Bitmap.createBitmap(screen.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
                // GIF delays count hundredths of a second, so multiplying by 10 gives
                // milliseconds; delays of 10 and 20 give end times 100 and 300.
                end += delay * 10;
                shadow.ends.add(end);
            }
            return shadow.frames.isEmpty() ? null : movie;
        } catch (IOException e) {
            return null;
        }
    }

    private static int attribute(Node node, String name) {
        return Integer.parseInt(node.getAttributes().getNamedItem(name).getNodeValue());
    }

    @Implementation
    protected int width() {
        return frames.get(0).getWidth();
    }

    @Implementation
    protected int height() {
        return frames.get(0).getHeight();
    }

    @Implementation
    protected int duration() {
        return ends.get(ends.size() - 1);
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        // Returns true only when the position actually moves.
        boolean changed = time != relativeMilliseconds;
        time = relativeMilliseconds;
        return changed;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        // Steps past every frame whose end time has been reached, but never past the last one.
        // With ends 100 and 300, time 150 draws frame 1, and time 350 still draws frame 1.
        int i = 0;
        while (i < ends.size() - 1 && time >= ends.get(i)) i++;
        canvas.drawBitmap(frames.get(i), x, y, paint);
    }

    @Implementation
    protected static void nativeDestructor(long nativeMovie) {
    }
}
