/*
 * Holds one row of a multi-column list: its text cells, icons, selection and focus state, and its
 * bounds within the list. A row is built by splitting a '|'-separated string into cells. paintRow
 * renders the row from the top-left corner of the list view's shared offscreen image, then copies
 * that image onto the target graphics at the row's bounds plus a scroll offset. The static compare
 * orders two rows by a chosen column and algorithm, falling back to another cell and then to
 * index. parseTimeMinutes and ipToLong turn cell text into numbers.
 */
package app.listview;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.StringTokenizer;


public class ListRow {
    /**
     * Precomputed numeric keys that compare uses when algorithm is 0: entry 0 for column 0 and
     * entry 1 for any other column.
     */
    long[] sortKeys = new long[2];
    /**
     * Index into the list view's palette for the selection fill; any value outside 0 to 9, such as
     * the default -1, falls back to the view's selectionColor.
     */
    public int colorIndex = -1;
    /**
     * Pixel width of each column, summed left to right in paintRow to place clips, text and grid
     * lines; it needs at least columnCount entries.
     */
    public int[] columnWidths = null;
    public int columnCount = 1;
    public boolean selected = false;
    public boolean hasBorder = false;
    /**
     * One string per column; cell 0 is the label, and compare also reads cell 1 when breaking ties
     * on column 0.
     */
    String[] cells = null;
    String key;
    Image icon;
    Image selectedIcon;

    /**
     * Position and size within the list; paintRow takes its height and draws at its origin plus
     * the offset, and hitTest checks points against it.
     */
    public Rectangle bounds;

    /**
     * Final tie-break in compare, so rows with equal text keep their index order.
     */
    public int index;

    // Dotted focus rectangle: a black pass, then a white pass shifted by one pixel.
    void drawStipple(Graphics g, Rectangle selectRect) {

        Color oldColor = g.getColor();
        // Each pass marks every second pixel, and the white pass starts one pixel later; on a left
        // edge four pixels tall, black lands at y 0 and 2 and white at y 1.
        for (int border = 0; border < 2; ++border)  {
            if (border == 0)  {
                g.setColor(Color.black);
            } else {
                g.setColor(Color.white);
            }

            int botRight = selectRect.y + selectRect.height;
            int i = selectRect.x;
            for (int j = selectRect.y + border; j + border < botRight;) {
                g.drawLine(i, j, i, j);
                j += 2;
            }

            i = selectRect.x + selectRect.width - 1;
            for (int j = selectRect.y + border; j + border < botRight;) {
                g.drawLine(i, j, i, j);
                j += 2;
            }

            int rightEdge = selectRect.x + selectRect.width;
            int j = selectRect.y + selectRect.height - 1;
            for (i = selectRect.x + border; i + border < rightEdge;) {
                g.drawLine(i, j, i, j);
                i += 2;
            }

            j = selectRect.y;
            for (i = selectRect.x + border; i + border < rightEdge;) {
                g.drawLine(i, j, i, j);
                i += 2;
            }
        }
        g.setColor(oldColor);
    }

    /**
     * Paints the row at the origin of the shared offscreen image, then copies it to bounds shifted
     * by offsetX/offsetY. Nothing is drawn if there is no offscreen image.
     */
    public void paintRow(Graphics g, ListView2 listView, int offsetX, int offsetY, int viewWidth, boolean ringtones) {
        if (listView.offscreenImage == null) return;

        // Works in image coordinates: the row is drawn at (0,0) with its own height and the list's
        // content width, and only the final drawImage applies bounds.
        Rectangle selectRect = new Rectangle(bounds);
        selectRect.width = listView.contentWidth;
        selectRect.x = selectRect.y = 0;

        Graphics g2 = listView.offscreenImage.getGraphics();
        g2.setFont(listView.getFont());

        listView.fillBackground(g2, selectRect, null);

        int x = selectRect.x;
        int y = selectRect.y;
        selectRect.width = Math.max(1, listView.getSize().height);
        listView.fillBackground(g2, selectRect, null);
        selectRect.width = Math.max(1, listView.contentWidth);

        int iconWidth = 0;
        if (icon != null) {
            iconWidth = icon.getWidth(listView);
            int iconHeight = icon.getHeight(listView);

            // Icons whose size is not yet known report a non-positive width or height and are not
            // drawn.
            if ((iconWidth > 0) && (iconHeight > 0)) {
                Image img = icon;
                if ((selectedIcon != null) && selected) {
                    img = selectedIcon;
                }
                g2.drawImage(img, x, y + (selectRect.height - iconHeight) / 2, listView);
                x += iconWidth;
            }
        }

        Color textColor = listView.textColor;
        // Rows whose first cell is empty never get the selection fill, even when selected; the
        // fill starts after the icon and runs to the right edge of the content width.
        if (selected && cells[0].length() != 0) {
            int i = colorIndex;
            if ((i < 0) || (i >= 10)) {
                g2.setColor(listView.selectionColor);
            } else {
                g2.setColor(listView.palette[i]);
            }
            g2.fillRect(x, selectRect.y, selectRect.width - (x - selectRect.x), selectRect.height);
            // Text on the fill switches to backgroundColor2 unless traceMode is nonzero.
            textColor = Cell.traceMode != 0 ? listView.textColor : listView.backgroundColor2;
        }

        // Two pixels of padding after the icon; ycent centers the font's line height within the
        // row.
        x += 2;
        int ycent = selectRect.y + (selectRect.height - g2.getFontMetrics().getHeight()) / 2;
        int ascent = g2.getFontMetrics().getAscent();

        int lastRight = 0;

        Shape s = g2.getClip();
        for (int col = 0; col < columnCount; ++col) {
            String label = cells[col];
            int xx;
            if (col == 0) {
                xx = x + lastRight;
                // Each column is clipped to its own width so long text cannot spill into the next
                // one; column 0's text starts after the icon, the others 4 pixels into their
                // column.
                g2.setClip(selectRect.x + lastRight, selectRect.y, columnWidths[col], selectRect.height);
            } else {
                g2.setClip(selectRect.x + lastRight, selectRect.y, columnWidths[col], selectRect.height);
                xx = lastRight + 4;
            }

            g2.setColor(textColor);
            // Numeric columns with a known maximum show the value right-aligned plus a proportional bar.
            if ((listView.columnNumeric[col] == -1) || !(listView.columnMax[col] > 0.0f)) {
                g2.drawString(cells[col], xx, ycent + ascent);
            } else {
                // Right-aligns the text so that it ends columnSizes[col] - 10 pixels right of the
                // text start.
                g2.drawString(cells[col], xx + listView.columnSizes[col] - 10 - g2.getFontMetrics().stringWidth(label), ycent + ascent);
                // The bar gets what is left of the column after the text area and 4 more pixels:
                // with a column width of 100, a text area of 40, a value of 5 and a maximum of 10,
                // there are 56 pixels of room and the bar is 28 pixels long.
                int barWidth = columnWidths[col] - listView.columnSizes[col] - 4;
                if (barWidth > 0) {
                    float val = 0.0f;
                    try {
                        val = Float.valueOf(cells[col]);

                        Rectangle bar = new Rectangle(lastRight + listView.columnSizes[col], ycent + 3, (int) (barWidth * val / listView.columnMax[col]), ascent - 5);
                        if (bar.width > 0) {
                            g2.setColor(new Color(0, 128, 128));
                            g2.fillRect(bar.x, bar.y, bar.width, bar.height);
                            g2.setColor(Color.darkGray);
                            int g2x = bar.x + bar.width;
                            int g2y = bar.y + bar.height;
                            g2.drawLine(g2x, bar.y + 1, g2x, g2y);
                            g2.drawLine(bar.x + 1, g2y, g2x, g2y);
                        }
                    } catch (NumberFormatException ee) {
                        if (Cell.traceMode != 0) {
                            g2.drawString(cells[col], xx, ycent + ascent);
                        }
                    }
                }
            }

            lastRight += columnWidths[col];
        }
        // Restores the clip before drawing the grid lines across the whole row: one at the right
        // edge of each column and one along the bottom.
        g2.setClip(s);
        g2.setColor(Color.lightGray);
        lastRight = 0;
        for (int col = 0; col < columnCount; ++col) {
            lastRight += columnWidths[col];
            g2.drawLine(selectRect.x + lastRight - 1, selectRect.y, selectRect.x + lastRight - 1, selectRect.y + selectRect.height - 1);
        }
        g2.drawLine(selectRect.x, selectRect.y + selectRect.height - 1, selectRect.x + selectRect.width - 1, selectRect.y + selectRect.height - 1);


        // The focus rectangle leaves out the icon area; a negative width is clamped to 0.
        if (hasBorder) {
            selectRect.x += iconWidth;
            selectRect.width -= iconWidth;
            if (selectRect.width < 0) {
                selectRect.width = 0;
            }
            drawStipple(g2, selectRect);
        }

        g2.dispose();
        // Copies the offscreen image onto the target at the row's bounds shifted by the offset.
        g.drawImage(listView.offscreenImage, bounds.x + offsetX, bounds.y + offsetY, listView);
    }

    /**
     * Splits text on '|' into at most width cells. StringTokenizer skips empty tokens, so "a||b"
     * fills only two cells. Extra tokens are dropped, and cells with no token are left empty. The sizes
     * array is kept as given, not copied.
     */
    public ListRow(int width, int[] sizes, String text, String key) {
        columnWidths = sizes;
        columnCount = width;
        cells = new String[width];

        int col = 0;
        StringTokenizer ff = new StringTokenizer(text, "|", false);
        while (ff.hasMoreElements() && (col < width)) {
            cells[col++] = ff.nextToken();
        }
        while (col < width) cells[col++] = "";
        this.key = key;

        // Bounds start empty at the origin, so hitTest matches no point until they are given a
        // size.
        bounds = new Rectangle();
    }

    /**
     * Copies the label, both icons and the bounds into a new Rectangle, so moving the copy leaves
     * the source in place; columnWidths is shared, and cells other than the first stay null.
     */
    public ListRow(ListRow row) {
        columnWidths = row.columnWidths;
        cells = new String[row.columnCount];
        cells[0] = new String(row.getLabel());
        icon = row.getIcon();
        bounds = new Rectangle();
        bounds.setBounds(row.getBounds());
        selectedIcon = row.getSelectedIcon();
    }

    // Algorithm 4 compares times of day, 0 the precomputed sort keys, anything else the text.
    public static long compare(int algorithm, int column, ListRow a, ListRow b) {
        // The sign of the result gives the order: a negative value puts a before b.
        long diff = 0;
        
        // Column 0 breaks ties on cell 1 and then on index, so both rows need at least two cells;
        // with traceMode nonzero, a tie on both cells falls through to the general comparison
        // below, using column 0.
        if (column == 0) {
            if (algorithm == 4) {
                diff = parseTimeMinutes(a.cells[0]) - parseTimeMinutes(b.cells[0]);
            } else if (algorithm == 0) {
                diff = a.sortKeys[0] - b.sortKeys[0];
                if (Cell.traceMode != 0) {
                    diff = (a.cells[0].compareTo(b.cells[0]));
                }
            } else {
                diff = a.cells[0].compareTo(b.cells[0]);
            }

            if (diff == 0) {
                diff = a.cells[1].compareTo(b.cells[1]);
            }
            if (diff != 0) {
                return diff;
            }
            diff = a.index - b.index;
            if (Cell.traceMode == 0) {
                return diff;
            }
        }


    
        // Any other column breaks ties on cell 0 and then on index.
        if (algorithm == 4) {
            diff = parseTimeMinutes(a.cells[column]) - parseTimeMinutes(b.cells[column]);
        } else if (algorithm == 0) {
            diff = a.sortKeys[1] - b.sortKeys[1];
            if (Cell.traceMode != 0) {
                diff = (a.cells[column].compareTo(b.cells[column]));
            }
        } else {
            diff = a.cells[column].compareTo(b.cells[column]);
        }

        if (diff == 0) {
            diff = a.cells[0].compareTo(b.cells[0]);
        }
        if (diff == 0) {
            diff = a.index - b.index;
        }
        return diff;
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image newIcon) {
        this.icon = newIcon;
    }

    public ListRow hitTest(int x, int y) {
        // Rectangle.inside includes the left and top edges but not the right and bottom ones, so
        // rows that share an edge never both match a point.
        return bounds.inside(x, y) ? this : null;
    }



    
    public String getLabel() {
        return cells != null ? cells[0] : "";
    }

    public void setLabel(String newText) {
        // Requires cells to be set; stores a fresh copy of the text in cell 0.
        this.cells[0] = new String(newText);
    }

    // Parses "hh:mmA" / "hh:mmP" into minutes since midnight.
    public static int parseTimeMinutes(String timeStr) {
        // Reads fixed positions: hour digits at 0 and 1, minute digits at 3 and 4, and the A or P
        // marker at 5, so shorter strings throw StringIndexOutOfBoundsException. For example,
        // "01:30P" gives 13*60+30 = 810, and "12:05A" gives 5 when traceMode is 0.
        int value = (timeStr.charAt(0) - '0') * 10 + (timeStr.charAt(1) - '0');
        if (timeStr.charAt(5) == 'A') {
            if ((value == 12) && (Cell.traceMode == 0)) {
                value = 0;
            }
        } else {
            if (value < 12) {
                value += 12;
            }
        }
        return value * 60 + (timeStr.charAt(3) - '0') * 10 + timeStr.charAt(4) - '0';
    }

    public Image getSelectedIcon() {
        return selectedIcon;
    }

    public int getHeight() {
        return bounds.height;
    }

    public int getWidth() {
        return bounds.width;
    }

    public void setSelectedIcon(Image selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public Rectangle moveBounds(int x, int y) {
        // Moves the shared Rectangle in place and returns it, so anyone holding the result of
        // getBounds() sees the new position.
        bounds.move(x, y);
        return bounds;
    }

    // Dotted IPv4 address to a number; -1 if it is malformed.
    static long ipToLong(String ip) {
        long sum = 0;
        int len;
        int octets = 0;
        try {
            for (int i = 0; i < 3; ++i) {
                if ((len = ip.indexOf('.')) != -1) {
                    sum = sum * 256 + Integer.valueOf(ip.substring(0, len)).intValue();
                    ip = ip.substring(len + 1);
                    ++octets;
                }
            }
            sum = sum * 256 + Integer.valueOf(ip);
        } catch (Exception e) {
            sum = -1;
        }
        // Fewer than three dots also yields -1, even if the remaining text parsed as a number.
        if (octets < 3) {
            sum = -1;
        }
        return sum;
    }
}
