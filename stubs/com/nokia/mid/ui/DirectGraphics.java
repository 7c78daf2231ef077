// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only what the game calls.
package com.nokia.mid.ui;

public interface DirectGraphics {
    /** Fills the polygon with the ARGB colour, alpha blended onto what is there. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
