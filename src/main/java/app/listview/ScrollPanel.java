/*
 * An AWT panel with two scrollbars in a BorderLayout that tracks a scroll position (offsetX,
 * offsetY) over content sized by contentWidth and viewport.height. A resize runs reshape, then
 * setSize, which measures the panel against the content, shows or hides each bar and sets its
 * range, then repaints. Scrollbar events copy the bar value straight into the offsets.
 * scrollIntoView moves only offsetY so that a given rectangle becomes visible. The on… hooks are
 * empty here; onScrolled and onHorizontalScroll are called after an offset changes.
 */
package app.listview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Shape;

public class ScrollPanel extends Panel
{
    public ScrollPanel()
    {
        // Runs before the bars exist because it only sets scrollable, which setSize reads later
        // when it picks each bar's maximum.
        checkPlatform();
        verticalBar = new Scrollbar(Scrollbar.VERTICAL);
        horizontalBar = new Scrollbar(Scrollbar.HORIZONTAL);
        setLayout(new BorderLayout(0, 0));
        add(decode("\0208-Y"), verticalBar);
        add(decode("\0066+Y\023"), horizontalBar);
        // Default fill colour for update and for fillBackground when no colour is passed.
        backgroundColor = Color.white;
    }

    /**
     * Reads a system property whose name comes from decode. scrollable is true when the value
     * starts with one decoded prefix or equals one of four decoded strings, and false otherwise.
     */
    public boolean checkPlatform()
    {
        String s = System.getProperty(decode("?8(LU#<,^\022:7"));

        if (s.startsWith(decode("dwn"))
                || s.equals(decode("dwo"))
                || s.equals(decode("dwo\003J"))
                || s.equals(decode("dwo\003I"))
                || s.equals(decode("dwo\003H")) )
            scrollable = true;
        else
            scrollable = false;

        return scrollable;
    }

    public synchronized void reshape(int x, int y, int width, int height)
    {
        super.reshape(x, y, width, height);

        // This calls the class's own setSize, which does not resize the component. It recomputes
        // the bars from the size super.reshape just set, so the call must come after it.
        setSize(width, height);

        refresh();
    }

    public void onScrolled()
    {
    }

    public void onVerticalScroll()
    {
    }

    public void onHorizontalScroll()
    {
    }

    public void paint(Graphics g)
    {
        Dimension size = getSize();
        Color oldColor = g.getColor();

        g.setColor(Color.black);
        g.draw3DRect(0, 0, size.width, size.height, false);
        g.setColor(oldColor);
    }

    public void update(Graphics g)
    {
        if (g == null)
            return;

        // paint restores this colour after drawing the sunken border, so it is the colour left on
        // g; the background is not cleared here.
        g.setColor(backgroundColor);

        paint(g);
    }

    /**
     * Returns whether the view moved. deltaX stays zero, so only vertical scrolling happens.
     */
    public boolean scrollIntoView(Rectangle rect)
    {
        Rectangle visibleArea = getVisibleArea();
        int deltaX = 0;
        int deltaY = 0;
        int bottom = visibleArea.y + visibleArea.height;
        int rectBottom = rect.y + rect.height;

        // Rect hangs below the view, e.g. visible y=100 height=200 (bottom 300) and rect y=250
        // height=100 (bottom 350), so deltaY=50.
        if (visibleArea.y < rect.y && bottom < rectBottom)
        {
            // A rect taller than the view is aligned by its top instead: rect y=150 height=300
            // gives rectBottom 450-100=350, deltaY=50, and the new top is 150.
            if (visibleArea.height < rect.height)
                rectBottom = rectBottom - (rect.height - visibleArea.height);

            deltaY = rectBottom - bottom;
        }

        // A rect above the view wins over the case above, so its top becomes the view's top.
        if (visibleArea.y > rect.y)
            deltaY = rect.y - visibleArea.y;

        if (deltaX == 0 && deltaY == 0)
            return false;

        offsetX += deltaX;
        offsetY += deltaY;
        onScrolled();
        refresh();

        return true;
    }

    public Graphics getOffscreenGraphics()
    {
        return null;
    }

    public void fillBackground(Graphics g, Rectangle rect, Color bgColor)
    {
        g.setColor(bgColor != null ? bgColor : backgroundColor);
        g.fillRect(rect.x, rect.y, rect.width, rect.height);

        if (backgroundImage != null)
        {
            // The clip is saved and restored so the image, drawn at the origin, lands only inside
            // rect and later drawing is not clipped.
            Shape clip = g.getClip();
            g.clipRect(rect.x, rect.y, rect.width, rect.height);
            g.drawImage(backgroundImage, 0, 0, this);
            g.setClip(clip);
        }
    }

    /**
     * The requested size is raised to at least 1 and to the background image's size; only width is
     * compared with contentWidth below. The bar arithmetic uses size(), the current component
     * size.
     */
    public void setSize(int newWidth, int newHeight)
    {
        boolean needLayout = false;
        int width = newWidth;
        int height = newHeight;

        if (width == 0)
            width = 1;

        if (height == 0)
            height = 1;

        if (backgroundImage != null)
        {
            if (width < backgroundImage.getWidth(this))
                width = backgroundImage.getWidth(this);

            if (height < backgroundImage.getHeight(this))
                height = backgroundImage.getHeight(this);
        }

        if (offscreenImage != null)
            offscreenImage.flush();

        // One row of content: contentWidth+1 by unitSize+1. Component.createImage returns null
        // while the panel is not displayable.
        offscreenImage = createImage(contentWidth + 1, unitSize + 1);

        Dimension size = size();

        // Before layout gives the panel a size, the bars are left as they were.
        if (size.width == 0 || size.height == 0)
            return;

        if (horizontalBar.isVisible())
        {
            Dimension barSize = horizontalBar.size();

            // A bar with no measured height yet still reserves 10 pixels.
            if (barSize.height != 0)
            {
                size.height -= barSize.height;

                if (Cell.traceMode != 0)
                    size.height -= 10;
            } else
                size.height -= 10;
        }

        if (size.height < 1)
            size.height = 1;

        // The view is taller than the content, so the vertical bar is hidden and the view returns
        // to the top.
        if (size.height > viewport.height)
        {
            if (verticalBar.isVisible())
            {
                verticalBar.show(false);
                needLayout = true;
            }

            offsetY = 0;
        }

        // in trace mode the bar values are set up even when the content fits
        if (size.height <= viewport.height || Cell.traceMode != 0)
        {
            int max = 0;

            if (scrollable)
            {
                // E.g. content height 500 and view height 200 give a maximum offset of 300.
                max = viewport.height - size.height;

                if (Cell.traceMode != 0)             
                    max = viewport.height;                
            }
            else
                max = viewport.height;

            verticalBar.setValues(offsetY, size.height, 0, max);
            verticalBar.setUnitIncrement(unitSize);
            // Page step is rounded down to whole units: height 205 with unitSize 20 gives 200.
            // unitSize must be nonzero.
            verticalBar.setPageIncrement(size.height / unitSize * unitSize);

            if (!verticalBar.isVisible())
            {
                verticalBar.show(true);
                needLayout = true;
            }
        }

        if (verticalBar.isVisible())
        {
            Dimension barSize = verticalBar.size();

            if (barSize.width != 0)
            {
                size.width -= barSize.width;

                if (Cell.traceMode != 0)
                    size.width -= 15;
            } else
                size.width -= 15;
        }

        if (size.width < 1)
            size.width = 1;

        // This tests the clamped new width, not size.width, against the content width.
        if (width > contentWidth)
        {
            if (horizontalBar.isVisible())
            {
                horizontalBar.show(false);
                needLayout = true;
            }

            offsetX = 0;
            onHorizontalScroll();
        }

        // in trace mode the bar values are set up even when the content fits
        if (width <= contentWidth || Cell.traceMode != 0)
        {
            int max = 0;

            if (scrollable)
            {
                // Math.max keeps the range non-negative when the content is narrower than the
                // view.
                max = Math.max(0, contentWidth - size.width);

                if (Cell.traceMode != 0)            
                    max = contentWidth;                
            }
            else
                max = contentWidth;

            horizontalBar.setValues(offsetX, size.width, 0, max);
            horizontalBar.setLineIncrement(15);
            horizontalBar.setPageIncrement(size.width / 3);

            if (!horizontalBar.isVisible())
            {
                horizontalBar.show(true);
                needLayout = true;
            }
        }

        if (needLayout)
        {
            // Re-places the bars in the BorderLayout after any of them was shown or hidden.
            layout();
        }
    }

    public int getScrollBarWidth()
    {
        return 15;
    }

    public void refresh()
    {
        repaint();
    }

    public boolean handleEvent(Event e)
    {
        if (e.target == horizontalBar)
        {
            switch (e.id)
            {
                case Event.SCROLL_LINE_UP:
                case Event.SCROLL_LINE_DOWN:
                case Event.SCROLL_PAGE_UP:
                case Event.SCROLL_PAGE_DOWN:
                case Event.SCROLL_ABSOLUTE:
                    // For scroll events, arg holds the bar's new value as an Integer. Other event
                    // ids leave the offset unchanged but still repaint.
                    offsetX = ((Integer) e.arg).intValue();
                    break;
            }

            refresh();
            onHorizontalScroll();

            return true;
        }

        if (e.target == verticalBar)
        {
            switch (e.id)
            {
                case Event.SCROLL_LINE_UP:
                case Event.SCROLL_LINE_DOWN:
                case Event.SCROLL_PAGE_UP:
                case Event.SCROLL_PAGE_DOWN:
                case Event.SCROLL_ABSOLUTE:
                    // Unlike the horizontal bar, no hook is called here.
                    offsetY = ((Integer) e.arg).intValue();
                    break;
            }

            refresh();

            return true;
        }

        return super.handleEvent(e);
    }

    public Rectangle getVisibleArea()
    {
        // The panel's size at the current offsets, minus the space each visible bar takes.
        Rectangle rect = new Rectangle(size());

        rect.x = offsetX;
        rect.y = offsetY;

        if (horizontalBar.isVisible())
            rect.height -= horizontalBar.size().height;

        if (verticalBar.isVisible())
            rect.width -= verticalBar.size().width;

        return rect;
    }

    public void setBackgroundImage(Image image)
    {
        backgroundImage = image;
    }

    public void scrollToTop()
    {
        offsetY = 0;
        refresh();
    }

    /**
     * Content width in pixels; it sets the horizontal bar's maximum and the offscreen image width.
     */
    public int contentWidth = 1;
    /**
     * Vertical line step and rounding unit for the page step.
     */
    public int unitSize = 1;
    public Scrollbar horizontalBar = null;
    public Scrollbar verticalBar = null;
    /**
     * Only its height is read, as the content height for the vertical bar.
     */
    public Rectangle viewport = new Rectangle(0, 0, 1, 1);

    private boolean scrollable = true;

    public int offsetX;
    public int offsetY;

    public Image offscreenImage;
    public Color backgroundColor;
    public Image backgroundImage;

    public boolean initialized;
    public boolean dirty;

    public static int instanceCount;

    /**
     * XORs each char with a repeating five-char key; applying it twice gives back the input.
     */
    private static String decode(String key)
    {
        char[] rgcx = key.toCharArray();
        int cchKey = "UY^-{".length(), cch = rgcx.length;

        for (int ich = 0; ich < cch; ++ich)
            rgcx[ich] ^= "UY^-{".charAt(ich % cchKey);

        return new String(rgcx);
    }
};
