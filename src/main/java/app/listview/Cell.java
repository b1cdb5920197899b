package app.listview;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A Cell has a bounding rectangle; that is, it belongs somewhere on the
 * client area, and it knows the rectangle within which it believes it belongs.
 * It also carries a text label and flag bits.
 */
public class Cell {
    public static int traceMode;

    public Rectangle bounds;
    public String label = "";
    public int flags = 0;

    static final int FLAG_HIGHLIGHT = 8;

    public boolean isHighlighted() {
        return (flags & FLAG_HIGHLIGHT) != 0;
    }

    public void setHighlighted(boolean value) {
        if (value) {
            flags |= FLAG_HIGHLIGHT;
        } else {
            flags &= ~FLAG_HIGHLIGHT;
        }
    }

    /**
     * Creates the cell.
     *
     * @param rc Bounds of this row in client coordinates
     * @param s Text label
     */
    public Cell(Rectangle rc, String s) {
            bounds = new Rectangle(rc);
            label = s;
    }

    public void draw(Graphics g, int offsetX) {
    }
}
