// Stand-in for the app's server (which cannot be had): draws the pictures the catalogue links to
// (/img/<kind>/<id>.png), a plain card coloured by its id, so image views have something to load.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

final class Images {
    private final Map<String, byte[]> cache = new HashMap<>();

    /** Keeps a picture someone uploaded, served under its key. */
    synchronized void put(String key, byte[] bytes) {
        cache.put(key, bytes);
    }

    /** PNG bytes for a key such as "p/SPU1001", "banner/SPU1001" or "nav/C01"; null for an unknown kind. */
    synchronized byte[] png(String key) throws IOException {
        byte[] bytes = cache.get(key);
        if (bytes != null) {
            return bytes;
        }
        int w;
        int h;
        if (key.startsWith("p/")) {
            w = 400;
            h = 400;
        } else if (key.startsWith("banner/")) {
            w = 750;
            h = 320;
        } else if (key.startsWith("nav/")) {
            w = 300;
            h = 200;
        } else {
            return null;
        }
        float hue = (key.hashCode() & 0xffff) / 65535f;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.95f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.75f));
        g.fillRoundRect(w / 6, h / 6, w * 2 / 3, h * 2 / 3, w / 10, w / 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        bytes = out.toByteArray();
        cache.put(key, bytes);
        return bytes;
    }
}
