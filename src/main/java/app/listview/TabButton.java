/*
 * Paints a tab as a filled, outlined trapezoid that is wider at the top, with its caption inside.
 * tabShape builds the four-corner polygon from bounds, swapping x with y and width with height
 * when vertical is set. paintTab fills that shape pale yellow when highlighted or light grey
 * otherwise, outlines it in black and draws the caption.
 */
package app.listview;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public class TabButton extends Cell {
    /**
     * Horizontal inset of the bottom corners, which makes the bottom edge 12 pixels shorter than
     * the top.
     */
    private final int arrowInset = 6;
    public Image icon;
    public Image altIcon;
    public String caption;

    /**
     * Swaps x with y and width with height in place, turning a rectangle on its side.
     */
    private void swapAxes(Rectangle rc) {
        int n = rc.x;
        rc.x = rc.y;
        rc.y = n;
        n = rc.width;
        rc.width = rc.height;
        rc.height = n;
    }

    public TabButton(Rectangle rc, String s, String caption1) {
        super(rc, s);
        caption = caption1;
    }

    public Polygon tabShape(boolean vertical) {
        Rectangle br;
        if (!vertical)
            br = bounds;
        else {
            br = new Rectangle(bounds);
            swapAxes(br);
            if (Cell.traceMode != 0)
                br = bounds;
        }
        // Corners in order are top-left, top-right, then bottom-right and bottom-left pulled in by
        // arrowInset; x 0 and width 80 give 0, 80, 74 and 6.
        int[] x = new int[4];
        int[] y = new int[4];
        x[0] = br.x;
            x[1] = br.x + br.width;
            x[2] = br.x + br.width - arrowInset;
            x[3] = br.x + arrowInset;
            y[0] = br.y;
            y[1] = br.y;
            y[2] = br.y + br.height;
            y[3] = br.y + br.height;
        Polygon result = new Polygon(x, y, 4);
        return result;
    }

    public void paintTab(Graphics g, boolean vertical, boolean dirty,
                         Image image, ImageObserver observer,
                         int offsetX) {
        Rectangle r = new Rectangle(bounds);
        // Nothing is painted unless dirty is set.
        if (!dirty)
            return;
        if (vertical)
            swapAxes(r);
        Polygon clip = tabShape(vertical);
        Color oldc = g.getColor();
        g.setColor((isHighlighted()) ? new Color(255, 255, 224) : Color.lightGray);
        g.fillPolygon(clip);
        g.setColor(Color.black);
        g.drawPolygon(clip);
        if (!isHighlighted()) {
                // Unhighlighted tabs get an extra line one pixel inside the right slanted edge.
                g.drawLine(clip.xpoints[1] - 1, clip.ypoints[1], clip.xpoints[2] - 1, clip.ypoints[2]);
        } else {
                g.setColor(new Color(128, 128, 255));
        }
        g.setColor(Color.black);
        FontMetrics fm = g.getFontMetrics();
        int h = fm.getMaxAscent();
        // The caption starts 6 pixels right of the top-left corner and is centred by maximum
        // ascent; height 20 and ascent 12 put the baseline at y + 15.
        g.drawString(caption, clip.xpoints[0] + 6, r.y + ((r.height + h) / 2) - 1);
        g.setColor(oldc);
    }
 }
