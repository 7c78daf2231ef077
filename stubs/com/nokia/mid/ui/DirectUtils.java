// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    /**
     * Unlike the Nokia API, the object returned here implements only fillPolygon, and this class
     * lacks DirectUtils' image-creation methods.
     */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            // Builds an ARGB image of the polygon over the clip and draws it, so that the
            // Graphics blends it and keeps its own clip and translation.
            public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
                int left = g.getClipX(), top = g.getClipY();
                int w = g.getClipWidth(), h = g.getClipHeight();
                if (w <= 0 || h <= 0) {
                    return;
                }
                int[] rgb = new int[w * h];
                for (int row = 0; row < h; row++) {
                    double py = top + row + 0.5;
                    for (int col = 0; col < w; col++) {
                        double px = left + col + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = n - 1; i < n; j = i++) {
                            double xi = xs[xOffset + i], yi = ys[yOffset + i];
                            double xj = xs[xOffset + j], yj = ys[yOffset + j];
                            if ((yi > py) != (yj > py) && px < xi + (py - yi) * (xj - xi) / (yj - yi)) {
                                inside = !inside;
                            }
                        }
                        rgb[row * w + col] = inside ? argb : 0;
                    }
                }
                g.drawImage(Image.createRGBImage(rgb, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
