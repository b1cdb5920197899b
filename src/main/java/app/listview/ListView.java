/*
 * Tab strip on ItemCanvas: each added label becomes a TabButton placed at a layout rectangle that
 * moves on by every tab's length. The tabs are drawn into the shared buffer with the highlighted
 * one painted last. A press is resolved by indexAt to a tab index, and selectItem moves the
 * highlight there, redraws and reports the tab's caption and label to the owner.
 */
package app.listview;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public class ListView extends ItemCanvas
{
	LstVwApp owner = null;
	Rectangle layout = null;
	Image image;
	ImageObserver observer = null;
	public TabButton itemAt(int i) { return((TabButton) items.elementAt(i)); }
	public ListView()
	{
		layout = new Rectangle(0,0,16,16);
		margin = -6;
	}
	public boolean drawItem(Graphics g, int y)
	{
		boolean result = false;
		TabButton top = null;
        Dimension d = getSize();
		swapIfVertical(d);
        int n=y;
		g.drawLine(0, 0, d.height, 0);
		int count = items.size();
		for(int i=0; i<count; i++)
		{
			TabButton b= (TabButton)items.elementAt(i);
			// result reports overflow: it becomes true once any painted tab's far edge passes the
			// length left after offset y.
			if(b.bounds.y + b.bounds.height>d.height-n)result=true;
			if(b.bounds.y<d.height-n)
			{
				if((b.flags&Cell.FLAG_HIGHLIGHT)!=0)
				{
					top=b;
					if(Cell.traceMode!=0)b.paintTab(g, vertical, dirty, image, observer, y);
				}
				else
				{
					b.paintTab(g, vertical, dirty,image, observer, y);
				}
			}
			else break;
		}
		// the flagged tab is painted last so it lies on top of the others
		if(top!=null)top.paintTab(g, vertical, dirty,image, observer, y);
		return result;
	}
	public void selectItem(int n)
	{
		int count = items.size();
		TabButton tab = (TabButton) items.elementAt(n);
        if (owner != null) owner.showStatus(tab.caption);
		// The caption goes to the status line even for the current tab, but reselecting it stops
		// here without redrawing or reloading.
		if (((tab.flags & Cell.FLAG_HIGHLIGHT) != 0)) return;
		int i=0;
		do
		{
			Cell b = (TabButton) items.elementAt(i);
			if (i != n) b.setHighlighted(false);
		}
		while (++i < count);
		tab = (TabButton) items.elementAt(n);
		tab.setHighlighted(true);
		renderBuffer();
		if (owner != null)owner.startLoading(tab.label);
	}
	public Dimension getPreferredSize()
	{
		Dimension d = new Dimension(18,preferredHeight);
		swapIfVertical(d);
		return d;
	}
	public Dimension getMinimumSize()
	{
		Dimension d = new Dimension(18,10);
		swapIfVertical(d);
		return d;
	}
	public int indexAt(Point p)
	{
		TabButton top = null;
		TabButton tab = null;
		int count = items.size();
		// With the point only inside tab 1 of three, tab 1 becomes top, tab 2 misses, i steps back
		// to 1 and tab 1 is selected; if no tab holds the point, i ends at count, nothing is
		// selected and count is returned.
		int i=0;
		// a highlighted tab wins; otherwise the later of two overlapping tabs is taken
		for(; i<count; i++)
		{
			tab= (TabButton) items.elementAt(i);
			if(tab.tabShape(vertical).contains(p))
			{
                if (tab.isHighlighted() || top != null)
				{
				  top=null;
				  break;
				}
				top=tab;
			}
            else if (top != null)
			{
				tab=top;
				top=null;
				i--;
				break;
			}
		}
		if(top!=null)
		{
			tab=top;
			i--;
		}
		if((i<count) && (tab!=null)) selectItem(i);
		return i;
	}

	public TabButton addItem(String label, boolean last, String caption)
	{
		TabButton b = new TabButton(layout, label, caption);
		// Tab length is the caption's pixel width minus twice margin; with margin -6 a 40-pixel
		// caption gives 52, and layout then moves on by 46.
		b.bounds.height=getFontMetrics(getFont()).stringWidth(caption)-margin*2;
        b.bounds.x = 0;
        layout.translate(0, b.bounds.height+margin);
		addItem(b);
		if(last)b.flags |= Cell.FLAG_HIGHLIGHT;
		preferredHeight=b.bounds.y + b.bounds.height;
		return b;
	}
}
