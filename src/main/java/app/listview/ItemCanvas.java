/*
 * Keeps a Vector of items and draws them into an off-screen image sized to the component.
 * setBounds recreates that image and calls renderBuffer, which clears it to the background colour,
 * calls the drawItem hook and repaints. paint only copies the image to the screen. Subclasses
 * supply drawItem and indexAt, and each mouse press is passed to indexAt.
 */
package app.listview;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

public class ItemCanvas extends Canvas implements MouseListener
{
	public boolean vertical = false;
	public boolean dirty = false;
	Rectangle bounds;
	/**
	 * Gives the buffer's graphics the canvas font so text measured and drawn off-screen matches
	 * the component; buffer must already exist.
	 */
	public Graphics getBufferGraphics() { Graphics g=buffer.getGraphics(); g.setFont(getFont()); return g; }
	public Color background = Color.lightGray;
	public boolean drawItem(Graphics g, int y) { return false; }
	public void refresh() { repaint();}
	public boolean isEmpty() { return items.isEmpty(); }
	/**
	 * Swaps width and height in place only when vertical, so 18x200 becomes 200x18 and layout code
	 * can measure a single orientation.
	 */
	void swapIfVertical(Dimension d) { if(!vertical)return; int t=d.width; d.width=d.height; d.height=t; }
	public boolean enabled = false;

    Image buffer;

	public synchronized void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
        if (buffer != null)
            buffer.flush();
        // A zero width or height keeps the previous image; createImage also returns null while the
        // component is not displayable, which renderBuffer checks before drawing.
        if ((width > 0) && (height > 0))
            buffer = createImage(width, height);
        renderBuffer();
	}

	public void renderBuffer()
	{
        if (buffer == null) return;
        Graphics g = getBufferGraphics();
        clearArea(g, getBounds());
        drawItem(g, 0);
        refresh();
	}

	public void clearArea(Graphics g, Rectangle r)
	{
        Color c = g.getColor();
        g.setColor(background);
        g.fillRect(0, 0, r.width, r.height);
        g.setColor(c);
	}

    public void update(Graphics g)
	{
        // The background is filled over the whole component before the buffer is copied on top.
        Rectangle r = new Rectangle(getSize());
        g.setColor(background);
        g.fillRect(r.x, r.y, r.width, r.height);
		paint(g);
	}

    public void paint(Graphics g)
	{
        if (buffer != null)
		{
          g.drawImage(buffer, 0, 0, this);
        }
	}

	protected Vector items;

	public void addItem(Object o) { items.addElement(o); }

	public Enumeration enumerateItems() { return items.elements(); }

	public int gap = 15;
	public int indexAt(java.awt.Point p) { return -1;}
	public int preferredHeight = 0;
	public int margin=0;

	public ItemCanvas()
	{
		bounds = new Rectangle();
		items = new Vector();
        addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) { }

	public void mouseEntered(MouseEvent e) { }

	public void mouseExited(MouseEvent e) { }

	public void mousePressed(MouseEvent e) { java.awt.Point p = e.getPoint(); indexAt(p); }

	public void mouseReleased(MouseEvent e) { }
}
