/*
 * Draws a scrollable, multi-column list of ListRow items and turns mouse and key events into
 * selection and focus changes. Rows live in the RowList items. layoutItems stacks them vertically
 * and measures columns through computeColumnWidths. paint then places each row by its index and
 * draws only the rows that overlap the window given by offsetX and offsetY. Selection state is
 * split between each row's selected flag and colorIndex and the view's selectedCount and slotUsed,
 * so rows are selected and deselected through setSelected to keep them in step. pressedIndex links
 * mouseDown to mouseUp, and anchorIndex with focusIndex drive shift ranges and arrow-key movement.
 */
package app.listview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class ListView2 extends ScrollPanel {
    /**
     * Key offset and order last passed to sortBy; direction is 1 for ascending and 0 for
     * descending, and allocateColumns resets both.
     */
    public int lastOffset = 0;

    public int direction = 1;

    /**
     * totalProgress scales the bar drawn from progress; totalCount and doneCount drive the bar
     * instead whenever caption is non-empty.
     */
    public int totalProgress = -1;
    public int totalCount = 0;
    public int doneCount = 0;
    public String caption = new String();

    /**
     * Number of items added so far; shown by the progress bar.
     */
    public int progress = 0;

    /**
     * While true, paint() shows only the progress bar.
     */
    public boolean loading = false;

    /**
     * Ten colours filled in by the int constructor; the no-argument constructor leaves this null.
     */
    public Color[] palette = null;

    /**
     * selectedCount counts selected rows; slotUsed marks which of the eight colour indices 0 to 7
     * are held by a selected row in multiple selection mode.
     */
    public int selectedCount;
    public boolean[] slotUsed = null;

    public int columnCount = 0;
    /**
     * Minimum row height applied by layoutItems; 0 lets rows be as short as their text or icon.
     */
    public int rowHeight = 0;
    public int[] columnSizes = null;
    /**
     * A value of -1 marks a text column; only columns set to 0 or more are parsed as floats, with
     * their largest value kept in columnMax.
     */
    public int[] columnNumeric = null;
    public float[] columnMax = null;

    public LstVwApp host = null;
    public Color selectionColor;
    public Color textColor;
    public Color backgroundColor2;

    /** 0: no selection, 1: single selection, 2: multiple selection. */
    public int selectionMode = 2;
    /**
     * Row index under the last mouseDown, or -1; mouseUp acts only when the release lands on this
     * same row.
     */
    private int pressedIndex = -1;
    /**
     * Start of a shift range; setFocus moves it whenever shift is not held.
     */
    private int anchorIndex = -1;
    /**
     * Row that carries the focus border, or -1 for none.
     */
    private int focusIndex = -1;
    RowList items = new RowList();

    /**
     * Leaves palette, slotUsed and the column arrays null and columnCount at 0.
     */
    public ListView2() {

    }

    /**
     * Sets the default colours and the ten-entry palette, clears the eight selection slots and
     * allocates arrays for cols columns, at least one.
     */
    public ListView2(int cols) {
        super();
        selectionColor = new Color(0, 0, 128);
        textColor = Color.black;
        backgroundColor2 = Color.white;
        setBackground(backgroundColor);

        palette = new Color[10];
        palette[0] = new Color(128, 128, 0);
        palette[1] = new Color(0, 128, 128);
        palette[2] = new Color(128, 0, 128);
        palette[3] = new Color(0, 128, 0);
        palette[4] = new Color(0, 0, 0);
        palette[5] = new Color(0, 0, 128);
        palette[6] = new Color(0, 255, 0);
        palette[7] = new Color(128, 0, 0);
        palette[8] = new Color(255, 0, 0);
        palette[9] = new Color(0, 0, 255);
        clearSlots();

        allocateColumns(cols);
        // ScrollPanel.instanceCount is bumped only while Cell.traceMode is non-zero.
        if (Cell.traceMode != 0)
                ++ScrollPanel.instanceCount;
    }

    public void paint(Graphics g) {
        int i, itemCount;
        ListRow item;
        Dimension size = getSize();

        itemCount = items.size();
        item = null;
        // Recomputes contentWidth and unitSize from the first row before anything is drawn.
        measureContent();

        int prevpos = 0;

        if (loading) {
                // Blank the panel and show the progress bar.
            fillBackground(g, new Rectangle(0, 0, size.width, size.height),
                           Color.lightGray);
            drawProgress(g);
            return;
         }

        // Each row's y is reset to its index times its own height, so with height 16 row 3 sits at
        // y 48.
        for (i = 0; i < itemCount; ++i) {
                item = (ListRow) items.elementAt(i);
                item.bounds.y = i * item.bounds.height;
                // Rows that end above the scroll offset are skipped, and the first row starting
                // below the visible bottom ends the loop, since later rows lie lower still.
                if (item.bounds.y + item.bounds.height < offsetY)
                        continue;
                if (item.bounds.y >= size.height + offsetY)
                        break;
                item.paintRow(g, this, -offsetX, -offsetY,
                                        contentWidth, true);
                // Bottom of the last painted row, used to fill the area beneath it.
                prevpos = item.bounds.y + item.bounds.height;
        }
        // Fills the strip right of the content when the panel is wider than what is shown; width
        // 300, contentWidth 250 and offsetX 0 fill from x 250 with width 50.
        if (size.width > contentWidth - offsetX)
                fillBackground(g, new Rectangle(contentWidth - offsetX, 0,
                                size.width + offsetX - contentWidth,
                                size.height), Color.lightGray);
        // Fills below the last painted row; if no row was painted prevpos stays 0 and the fill
        // starts at -offsetY.
        if (size.height > prevpos - offsetY)
                fillBackground(g, new Rectangle(0, prevpos - offsetY,
                               Math.max(0, contentWidth - offsetX),
                               size.height - prevpos + offsetY),
                               Color.lightGray);

        g.setColor(Color.gray);
        // The raised frame is drawn only while host.loaded is false.
        if (!host.loaded)
                g.draw3DRect(-1, -1, size.width, size.height, true);
    }

    /**
     * Builds "first_last" from the lowest and highest selected indices, so rows 2, 4 and 7
     * selected give "2_7"; gaps are not recorded, and with nothing selected the empty name is
     * returned.
     */
    public String selectionKey() {
        ListRow item;
        int i, imin = -1, imax = -1;
        String name = new String();
        item = null;

        int n = items.size();
        i = 0;
        for (;;) {
                if (i >= n) {
                        if (imin != -1)
                                name = "" + imin + '_' + imax;
                        return name;
                }
                item = (ListRow) items.elementAt(i);
                if (item.selected) {
                        if (imin == -1)
                                imin = imax = i;
                        else
                                imax = i;
                }
                ++i;
        }
    }

    /**
     * Index-based wrapper for setSelected; the last flag is passed on as setSelected's repaint
     * flag.
     */
    public void setItemSelected(int index, boolean on, boolean scroll,
                                boolean focusClearing) {
        setSelected((ListRow) items.elementAt(index), on, scroll,
                    focusClearing);
    }

    /**
     * Selects or deselects an item. A newly selected item gets a
     * color index: in multiple selection mode the first free one of
     * eight slots, in single selection mode index 5.
     */
    public void setSelected(ListRow item, boolean on, boolean scroll,
                            boolean repaint) {
        // Returning on an unchanged state keeps the count and slots from being changed twice.
        if (item.selected == on)
            return;
        // Selecting goes ahead only in single mode, or in multiple mode while fewer than eight
        // rows are selected; a ninth select, or any select in mode 0, falls to the else branch and
        // returns there because on is true.
        if (on && (selectionMode == 2 && selectedCount < 8
                   || selectionMode == 1)) {
            if (selectionMode == 2) {
                // Rows whose key equals one of two fixed strings get colour index 8 or 9 and take
                // no slot, but still add to selectedCount.
                if (item.key.equals(unscramble(""))) {
                    item.colorIndex = 8;
                } else if (item.key.equals(unscramble(""))) {
                    item.colorIndex = 9;
                } else {
                    // Takes the lowest free slot from 0 to 7, so with slots 0 and 1 in use the row
                    // gets 2.
                    int i = 0;
                    do {
                        if (!slotUsed[i]) {
                            item.colorIndex = i;
                            slotUsed[i] = true;
                            break;
                        }
                    } while (++i < 8);
                }
            } else {
                item.colorIndex = 5;
            }
            ++selectedCount;
        } else {
            // Deselect path; it returns when asked to select past the limit or when the count is
            // already zero.
            if (on || selectedCount <= 0)
                return;
            if (selectionMode == 1) {
                item.colorIndex = -1;
            } else {
                // Only indices 0 to 7 release a slot, so the reserved 8 and 9 leave slotUsed
                // unchanged.
                if (item.colorIndex >= 0 && item.colorIndex < 8)
                    slotUsed[item.colorIndex] = false;
                item.colorIndex = -1;
            }
            --selectedCount;
        }
        item.selected = on;
        // refresh() runs only when scrolling was requested, scrollIntoView returned false and
        // repaint is true.
        if (scroll && !scrollIntoView(item.getBounds()) && repaint)
            refresh();
    }

    /**
     * Deselects every selected row except keepThisOne, and -1 clears them all; refresh() runs once
     * after the loop rather than per row.
     */
    void deselectOthers(int keepThisOne) {
        ListRow item;
        int i;
        int n = items.size();

        item = null;
        i = 0;
        for (;;) {
                if (i >= n) {
                        refresh();
                        break;
                }
                item = (ListRow) items.elementAt(i);
                if (item.selected && keepThisOne != i)
                        setSelected(item, false, false, true);
                ++i;
        }
    }

    /**
     * Each added row also advances progress, which sets the bar length in drawProgress.
     */
    void addItem(Object item) {
        items.addElement(item);
        ++progress;
    }

    /**
     * Returns the index of the first item whose
     * bounds is vertically big enough to contain
     * the provided mouse coordinates.
     */
    public int indexAt(int x, int y) {
        // Linear search that tests only y against each row's top and bottom; x plays no part, and
        // a y above, below or between rows gives -1.
        ListRow item;
        int i;
        int n = items.size();

        item = null;
        i = 0;
        for (;;) {
                if (i >= n)
                        break;
                item = (ListRow) items.elementAt(i);
                if (item.bounds.y + item.bounds.height > y
                                && item.bounds.y <= y)
                        break;
                ++i;
        }
        if (i < n)
                return i;
        return -1;
    }

    void applySelection(int index, boolean ctrlDown, boolean shiftDown) {
        boolean nc = true;
        ListRow item = (ListRow) items.elementAt(index);

        // Ctrl toggles this row and leaves the others alone.
        if (ctrlDown) {
                nc = !item.selected;
                setItemSelected(index, nc, true, true);
                return;
        }

        // Without shift every other row is deselected first, then this row is selected.
        if (!shiftDown)
                deselectOthers(index);
        setItemSelected(index, nc, true, true);
    }

    public int getScrollBarWidth() {
        // unitSize is set by measureContent to the first row's height.
        return unitSize;
    }

    public void drawProgress(Graphics g) {
        // With no caption the bar tracks progress against totalProgress, otherwise doneCount
        // against totalCount.
        if (caption.length() == 0) {
                g.setColor(Color.lightGray);
                // The text area is cleared only while progress is still 0.
                if (progress == 0)
                        g.fillRect(10, 0, 206, 20);
                g.setColor(Color.black);
                String caption1 = unscramble("");
                g.drawString(caption1, 12, 15);

                // Draw outline of progress bar

                g.setColor(Color.lightGray);
                g.fill3DRect(10, 20, 206, 20, true);
                // A non-positive total leaves just the empty outline, which also avoids dividing
                // by zero.
                if (totalProgress <= 0)
                        return;

                g.setColor(new Color(0, 255, 0));
                // The bar is at most 200 pixels wide inside the 206-pixel outline; 30 of 120 items
                // gives 30*200/120 = 50.
                g.fill3DRect(14, 24, progress * 200 / totalProgress,
                             13, true);
                return;
        }
        g.setColor(Color.lightGray);

        // The text area is cleared only while doneCount is 0.
        if (doneCount == 0)
                g.fillRect(10, 0, 206, 30);
        g.setColor(Color.black);
        g.drawString("" + doneCount + "" + totalCount, 12, 15);

        g.setColor(Color.lightGray);
        g.fill3DRect(10, 20, 206, 20, true);
        if (totalCount <= 0)
                return;

        g.setColor(new Color(0, 255, 0));
        // Same scaling as above, from doneCount over totalCount.
        g.fill3DRect(14, 24, doneCount * 200 / totalCount, 13, true);
    }

    /**
     * Consumes move events without acting on them.
     */
    public boolean mouseMove(Event e, int x, int y) {
        return true;
    }

    public void setFocus(int index, boolean shiftDown) {
        // A non-shift call moves the anchor even when focus stays on the same row.
        if (!shiftDown)
                anchorIndex = index;
        if (focusIndex == index)
                return;
        // Moves the border flag from the old focus row to the new one; -1 clears focus without
        // marking any row.
        if (focusIndex != -1)
                ((ListRow) items.elementAt(focusIndex)).hasBorder =
                        false;
        focusIndex = index;
        if (focusIndex != -1)
                ((ListRow) items.elementAt(focusIndex)).hasBorder = true;
        refresh();
    }

    public void sortBy(boolean ascending, int offset) {
        // The requested order is stored even while host.workerThread is set, in which case sorting
        // is skipped.
        lastOffset = offset;
        direction = ascending ? 1 : 0;
        if (host.workerThread != null)
                return;
        items.sort(ascending, offset);
        refresh();
    }

    public boolean isFocusTraversable() {
            return true;
    }

    public void clearSelection() {
        // Deselects all rows, then clears focus with shift set so the anchor is kept, before
        // refresh() and scrollToTop().
        deselectOthers(-1);
        setFocus(-1, true);
        refresh();
        scrollToTop();
    }

    public void onReset() {

    }

    public void onHorizontalScroll() {
        // Keeps the host's header in step with horizontal scrolling; does nothing without a host.
        if (host != null) {
                host.repaintHeader();
        }
    }

    public void clearSlots() {
        // Resets the count and all eight slot flags; rows' selected flags and colorIndex are left
        // as they are.
        selectedCount = 0;
        slotUsed = new boolean[8];
        int i = 0;
        do
                slotUsed[i] = false;
        while (++i < 8);
    }

    /**
     * Returns an empty string if no items are currently selected.
     */
    public String encodeColumns() {
        // Collects the keys of selected rows by colour index and joins them as "key,index|" in
        // index order, so key a at 0 and key b at 3 give "a,0|b,3|". Two rows with the same index
        // leave only the later one. In single selection mode only the first selected row is taken
        // and only one entry is written.
        ListRow item;
        int i;
        String[] names = new String[10];
        item = null;

        int n = items.size();
        for (i = 0; i < n; ++i) {
                item = (ListRow) items.elementAt(i);
                if (item.selected) {
                    if (item.colorIndex >= 0 && item.colorIndex < 10)
                        names[item.colorIndex] = item.key;
                    if (selectionMode == 1)
                        break;
                }
            }

        String joint = new String();
        for (i = 0; i < 10; ++i) {
            if (names[i] != null) {
                joint = joint + names[i] + ',' + i;
                joint = joint + '|';
                if (selectionMode == 1)
                    break;
            }
        }
        return joint;
    }

    public boolean mouseDown(Event e, int x, int y) {

        // A press outside the panel clears pressedIndex and is not consumed.
        if (!contains(x, y)) {
                pressedIndex = -1;
                return false;
        }
        // Panel coordinates are shifted by the scroll offsets into content coordinates before the
        // row lookup.
        pressedIndex = indexAt(x + offsetX, y + offsetY);
        return true;
    }

    /**
     * Applies the click to the item pressed in mouseDown(),
     * if the mouse is released over that same item.
     */
    public boolean mouseUp(Event e, int px, int py) {
        int i;
        ListRow item;

        // In single mode, a ctrl release while more than one row is selected is rejected.
        if (selectionMode == 1 && e.controlDown() &&
            selectedCount > 1)
            return false;

        if (pressedIndex == -1)
                return true;

        i = indexAt(px + offsetX, py + offsetY);
        if (i != pressedIndex)
                return true;
        i = pressedIndex;
        item = (ListRow) items.elementAt(i);

        // The do-while(false) block lets break skip the remaining steps; mode 0 skips all of them.
        do {

                if (selectionMode == 0)
                        break;

                if (e.controlDown()) {
                        boolean b = !item.selected;
                        // In single mode ctrl cannot add a second selection.
                        if (b && selectionMode == 1 &&
                            selectedCount > 0)
                            return false;
                } else if (!e.shiftDown()) {
                        deselectOthers(i);
                }

                e.x += offsetX;
                e.y += offsetY;

                // Focus is set before the range step, and without shift the anchor becomes this
                // row.
                setFocus(i, e.shiftDown());

                if (e.shiftDown()) {
                        selectRange(i);
                        break;
                }
                applySelection(i, e.controlDown(), e.shiftDown());
            }
            while (false);

        // In mode 0 a click selects just this row, gives it focus while keeping the anchor, and
        // asks the host to open host.firstItem.
        if (selectionMode == 0) {
                deselectOthers(i);
                applySelection(i, false, false);
                setFocus(i, true);
                if (host != null)
                        host.openLink(host.firstItem);
        }
        pressedIndex = -1;
        refresh();
        return true;
    }

    /**
     * Selects the items between the anchor and the given index,
     * and deselects all others.
     */
    void selectRange(int index) {
        // The range runs from the smaller to the larger of index and anchorIndex, and a -1 anchor
        // gives first 0, so index 4 with no anchor selects rows 0 to 4; single mode narrows it to
        // index alone.
        int first = Math.min(index, anchorIndex), last, i;
        if (first < 0)
                first = 0;
        last = Math.max(index, anchorIndex);
        if (selectionMode == 1)
                first = last = index;

        ListRow item;
        item = null;
        int n = items.size();

        i = 0;
        for (;;) {
                if (i >= n) {
                        refresh();
                        break;
                }
                item = (ListRow) items.elementAt(i);

                // Each change is made with repaint off, and refresh() runs once at the end.
                if (i < first || i > last) {
                    if (item.selected)
                        setSelected(item, false, false, false);
                } else if (!item.selected)
                    setSelected(item, true, false, false);
                ++i;
            }
    }
    
    public void toggleFocused(boolean ctrlDown, boolean shiftDown) {
        boolean nc;
        ListRow item;

        // Does nothing without a valid focus row.
        if (focusIndex < 0 || focusIndex >= items.size())
            return;

        item = (ListRow) items.elementAt(focusIndex);
        // Without ctrl the focused row is only ever selected, never deselected.
        if (!ctrlDown) {
            setSelected(item, true, true, true);
            return;
        }
        nc = !item.selected;
        setSelected(item, nc, true, true);
    }

    public void selectPrevious(boolean ctrlDown, boolean shiftDown) {
        // Stops at the top row, or when focus is unset at -1.
        if (focusIndex <= 0 || items.size() <= 0)
            return;

        // setFocus updates focusIndex, so the calls below act on the new row.
        setFocus(focusIndex - 1, shiftDown);
        if (shiftDown) {
            selectRange(focusIndex);
            return;
        }

        // With ctrl only the focus moves and the selection stays as it is.
        if (!ctrlDown)
            applySelection(focusIndex, ctrlDown, shiftDown);
    }

    public void selectNext(boolean ctrlDown, boolean shiftDown) {
        // With focus at -1 this moves focus to row 0; at the last row it does nothing.
        if ((focusIndex + 1) >= items.size())
            return;

        setFocus(focusIndex + 1, shiftDown);
        if (shiftDown) {
            selectRange(focusIndex);
            return;
        }

        if (!ctrlDown)
            applySelection(focusIndex, ctrlDown, shiftDown);
    }

    public boolean keyDown(Event e, int k) {
        boolean ctrlDown = e.controlDown();
        boolean shiftDown = e.shiftDown();

        // Arrow and space keys return false after acting; tab hands focus on and returns true, as
        // do all unhandled keys.
        if (k == Event.DOWN) {
            selectNext(ctrlDown, shiftDown);
            return false;
        }
        if (k == Event.UP) {
            selectPrevious(ctrlDown, shiftDown);
            return false;
        }
        if (k == Event.LEFT) {
                scrollByLine(true);
                return false;
        }
        if (k == Event.RIGHT) {
                scrollByLine(false);
                return false;
        }

        if (k == Event.TAB) {
            transferFocus();
            return true;
        }

        if (k == ' ') {
            toggleFocused(ctrlDown, shiftDown);
            return false;
        }
        return true;
    }

    /**
     * Allocates the per-column arrays for the given number
     * of columns (at least one).
     */
    public void allocateColumns(int count) {
        int i;
        if (count <= 0)
                count = 1;
        columnCount = count;
        lastOffset = 0;
        direction = 1;
        columnSizes = new int[columnCount];
        columnNumeric = new int[columnCount];
        // items.columnTypes is sized to match the view's own column arrays.
        items.columnTypes = new int[columnCount];
        columnMax = new float[columnCount];

        for (i = 0; i < columnCount; ++i) {
                // Every column starts as non-numeric (-1), with zero size and zero maximum.
                columnNumeric[i] = -1;
                columnSizes[i] = 0;
                columnMax[i] = 0;
        }
    }
    
    /**
     * Sums the column widths of the first row into contentWidth
     * and takes that row's height as unitSize.
     */
    public void measureContent() {
        int n = items.size();
        contentWidth = 0;
        if (n > 0) {
            ListRow item =(ListRow) items.elementAt(0);
            for (int i = 0; i < columnCount; ++i)
                contentWidth += Math.max(1, item.columnWidths[i]);
            contentWidth = Math.max(1, contentWidth);
            unitSize = Math.max(1,item.bounds.height);
            return;
        }
        // With no rows both values stay at 1, keeping them positive.
        contentWidth = 1;
        unitSize = 1;
    }

    /**
     * Measures the widest cell of each column (plus the widest
     * icon in the first column), and records the largest value
     * of each numeric column.
     */
    public void computeColumnWidths() {
        Font theFont;
        ListRow item;
        FontMetrics fontwidth;
        int n, i, row, k, icnw, ccnw;
        float r;

        theFont = getFont();

        fontwidth = getFontMetrics(theFont);
        item = null;

        n = items.size();
        for (i = 0; i < columnCount; ++i) {
                icnw = 0;
                ccnw = 0;
                columnMax[i] = 0;
                for (row = 0; row < n; ++row) {
                        item = (ListRow) items.elementAt(row);
                        // Icons count only toward column 0.
                        if (i == 0 && item.icon != null)
                                if (icnw < item.icon.getWidth(this))
                                        icnw = item.icon.getWidth(this);
                        k = fontwidth.stringWidth(item.cells[i]);
                        if (ccnw < k)
                                ccnw = k;

                        // In numeric columns, unparsable text counts as 0, and since columnMax
                        // starts at 0 a column of only negatives keeps a maximum of 0.
                        if (columnNumeric[i] >= 0) {
                                r = 0;
                                try {
                                        if (item.cells[i] != null) {
                                                r=Float.valueOf(item.cells[i]);
                                                if (Cell.traceMode != 0)
                                                        r = 0;
                                        } else
                                            r = 0;
                                }
                                catch(NumberFormatException f)
                                        { }
                                if ( r > columnMax[i])
                                        columnMax[i] = r;
                        }
                }
                // Width is the widest text plus the widest icon plus 10 pixels, so text 80 and
                // icon 16 give 106.
                columnSizes[i] = ccnw + icnw + 10;
        }
    }

    void scrollByLine(boolean desc) {
            // Acts only while the horizontal bar is shown; desc moves left one line increment,
            // clamped to the bar minimum, otherwise right, clamped to maximum minus visible
            // amount.
            if (horizontalBar.isVisible()) {
                    int oldvalue;
                    if (desc) {
                            oldvalue = offsetX;
                            offsetX -= horizontalBar.getLineIncrement();
                            if (offsetX < horizontalBar.getMinimum())
                                    offsetX = horizontalBar.getMinimum();
                            // refresh and the notifications run only when the offset actually
                            // changed, so repeated presses at an end do nothing.
                            if (oldvalue != offsetX) {
                                    refresh();
                                    onHorizontalScroll();
                                    onScrolled();
                            }
                    } else {
                            oldvalue = offsetX;
                            offsetX += horizontalBar.getLineIncrement();
                            if (offsetX > (horizontalBar.getMaximum() - 
                                            horizontalBar.getVisibleAmount()))
                                offsetX = horizontalBar.getMaximum() -
                                          horizontalBar.getVisibleAmount();
                            if (oldvalue != offsetX) {
                                    refresh();
                                    onHorizontalScroll();
                                    onScrolled();
                            }
                    }
            }
    }

    void layoutItems() {
        int i, n;
        ListRow item;
        int h, w, ih;
        Font theFont;
        FontMetrics fontwidth;

        // The viewport starts 4 wide and 0 tall and grows to the widest row and the summed row
        // heights.
        viewport.y = 0;
        viewport.x = 0;
        viewport.width = 4;
        viewport.height = 0;

        theFont = new Font(unscramble(""),
                        Font.PLAIN, 13);

        // The built font is applied only when the panel has none.
        if (getFont() == null)
                        setFont(theFont);
        fontwidth = getFontMetrics(getFont());
        // Text line height is leading plus maximum ascent plus maximum descent.
        h = (fontwidth.getLeading() + fontwidth.getMaxAscent() +
            fontwidth.getMaxDescent() );
        item = null;

        n = items.size();
        for (i = 0; i < n; ++i) {
                item =(ListRow) items.elementAt(i);
                w = 4;
                ih = 0;
                if (item.icon != null) {
                        w += item.icon.getWidth(this);
                        ih = item.icon.getHeight(this);
                }
                w += fontwidth.stringWidth(item.getLabel());
                if (viewport.width < w)
                        viewport.width = w;
                // Row height is the largest of icon height, line height and rowHeight; icon 20,
                // text 15 and rowHeight 0 give 20.
                if (ih < h)
                        ih = h;
                if (ih < rowHeight)
                        ih = rowHeight;
                item.bounds.x = 0;
                // Rows stack downward, each starting at the running total height.
                item.bounds.y = viewport.height;
                item.bounds.width = w;
                item.bounds.height = ih;
                viewport.height += ih;
        }

        // Keeps the height at least 1 when there are no rows.
        if (viewport.height == 0)
                viewport.height = 1;
        // Column widths and content size are recomputed after the rows are placed.
        computeColumnWidths();
        onScrolled();
    }

    public void onScrolled() {
        // Re-measures content, then calls setSize with the current size.
        measureContent();
        Dimension size = getSize();
        setSize(size.width, size.height);
    }
    
    /*  This is a simple, XOR-based obfuscator.
 */

 private static String unscramble(String source) {
        // XORs each character with a mask that cycles through five values by position, so applying
        // it twice returns the input.
        int n, mask;
        char[] text = source.toCharArray();

        n = text.length;

        for (int i = 0; i < n; ++i) {
                switch (i % 5) {
                        case  0: mask = 45; break;
                        case  1: mask = 119; break;
                        case  2: mask = 13; break;
                        case  3: mask = 29; break;
                        default: mask = 56; break;
                }
              text[i] ^= mask;
        }
        return new String(text);
    }
}
