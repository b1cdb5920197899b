/*
 * Draws a table's column header, each label shifted by the table's offsetX, clipped to its column
 * width and marked with an arrow on the sort column. setColumns builds the label, width and choice
 * arrays the rest reads. A pointer within 4 pixels of a column's right edge arms a resize,
 * dragging sets that width and the release ends it; any other release sorts by the column under
 * the pointer. A META-modified press opens a popup of that column's entries, and a pick updates
 * the label and sends every column's chosen entry to the owner.
 */
package app.listview;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Polygon;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;

public class SortableHeader extends Panel
	implements MouseListener, MouseMotionListener, ItemListener
{

	/**
	 * Per column: the zero-based index of the chosen entry or -1, and the '/'-separated entry list
	 * or null.
	 */
	private int selected[];
	private int iColumn;
	private String choices[];

	private boolean suppressEvents;

	public boolean compact;

	/**
	 * One ';'-separated token per column, as 'index,entry/entry': "1,Up/Down;;0,A/B" gives column
	 * 0 index 1 with Up/Down, leaves column 1 at -1/null and gives column 2 index 0 with A/B.
	 */
	private void parseChoices(String s)
	{
		selected = new int[columnCount];
		for(int i=0;i<columnCount;i++)selected[i]=-1;

		choices = new String[columnCount];
		for(int i=0; i<columnCount; i++ ) choices[i]=null;

		if(s==null || s.length()==0)return;
		StringTokenizer zt = new StringTokenizer(s,";");
		int i=0;
		while(zt.hasMoreTokens())
		{
			String s1 = zt.nextToken();
			int k = s1.indexOf(',');
			// A token without a comma, a bad number or one past the last column is dropped, but i
			// still advances so later tokens stay with their columns.
			if(k!=-1)
			{
				try
				{
					selected[i] = Integer.valueOf(s1.substring(0,k));
					choices[i] = s1.substring(k+1);
				}
				catch(Exception e){}
			}
			i++;
		}
	}
	public void mouseClicked(MouseEvent e)
	{
	}
	public void mouseDragged(MouseEvent e) { dragResize(e.getX(), e.getY()); }
	public void mouseMoved(MouseEvent e) { handleHover(e.getX(), e.getY()); }
	public void mousePressed(MouseEvent e)
	{
	}
	public void mouseReleased(MouseEvent e)
	{
	}
	public void itemStateChanged(ItemEvent e)
	{
		String s = (String) e.getItem();
		if(iColumn<0 || iColumn>=columnCount || choices[iColumn]==null)return;
			selected[iColumn]=-1;
		// Finds the picked text's position in the column's list; text not found returns with the
		// column left at -1.
		StringTokenizer st = new StringTokenizer(choices[iColumn],"/");
		int i=0;
		for(;;)
		{
			if(!st.hasMoreElements())return;
			String s1 = st.nextToken();
			if(s1.equals(s))break;
			i++;
		}
		if(selected[iColumn]==i)return;
		labels[iColumn] = s;
		selected[iColumn] = i;
		if(owner==null)return;

		// collect the chosen entries of all columns for the owner
		String s2 = xorDecode("");
		// Each chosen column adds a masked separator, its index, '=' and the one-based entry
		// number, so column 2 with entry 0 adds "2=1".
		for(int j=0;j<columnCount;j++)
		{
			if(selected[j]!=-1)
			{
				s2 += xorDecode("\015y") + j + "=" + (selected[j] + 1);
			}
		}
		owner.reloadWithChoices(s2);
	}

	public SortableHeader(int i)
	{

		super();

		selected=null;
		iColumn=-1;
		choices=null;

        suppressEvents = false;

		columnCount=0;

		columnWidths=null;

		savedCursor = null;

        addMouseListener(this);
        addMouseMotionListener(this);

		final String _plain = "";
		String fontName = xorDecode(_plain);
		int fontSize = 13;
		font=new Font(fontName,Font.PLAIN,fontSize);
		metrics=getFontMetrics(font);
		// Height is leading plus max ascent plus max descent plus the given padding; ascent holds
		// the max descent and, with 2 more pixels, is the gap under the text baseline.
		hdrHeight=metrics.getLeading() + metrics.getMaxAscent() + metrics.getMaxDescent() + i;
		ascent=metrics.getMaxDescent();
	}

	public void paint(Graphics g)
	{
		int xx;
		Rectangle r = new Rectangle(xx=0,0,getSize().width,getSize().height);
		Color c = g.getColor();
		Font f=g.getFont();
		g.setFont(font);

		if(compact)
		{
				g.setColor(new Color(196,196,196));
                g.fill3DRect(r.x, r.y, r.width, r.height, false);
				g.setColor(Color.white);
                g.drawString(labels[0], xx+2, r.y+r.height-ascent-2);
				return;
		}

		if(table!=null)
		{
			g.setColor(Color.lightGray);
			g.fill3DRect(r.x, r.y, r.width, r.height, true);
			g.setColor(Color.black);
			int x=-table.offsetX;
			Shape clip = g.getClip();
			for(int i=0; i<columnCount; i++)
			{
				int n = xx + x + Math.max(0, columnWidths[i]);
				// Clipping keeps a long label inside its column; a negative width clips to
				// nothing.
				g.setClip(xx + x, r.y, n - (xx + x), r.height);
				int a=4;
				// The sort column's label starts 12 pixels in, not 4, leaving room for the arrow.
				if(sortColumn==i)
				{
					drawArrow(g, xx + x, r.height);
					a=12;
				}
				g.drawString(labels[i], xx+x+a, r.y+r.height-ascent-2);
				g.setClip(clip);
				x+=columnWidths[i];
				if(i<columnCount)
				{
					// Each edge gets a black line with white to its right and gray to its left,
					// giving a bevel.
					g.drawLine(xx + x, r.y, xx + x, r.y + r.height);
					g.setColor(Color.white);
					g.drawLine(xx + x + 1, r.y + 1, xx + x + 1, r.y + r.height - 1);
					g.setColor(Color.gray);
					g.drawLine(xx + x - 1, r.y + 1, xx + x - 1, r.y + r.height - 1);
					g.setColor(Color.black);
				}
			}
		}
		g.setFont(f);
		g.setColor(c);
	}

	protected void processMouseEvent(MouseEvent e)
	{
        // Press and release are handled here and not passed to super, so registered MouseListeners
        // get only the other kinds, such as entered and exited.
        if (suppressEvents)
            return;
        else
		switch(e.getID())
		{
		case MouseEvent.MOUSE_PRESSED:
			// AWT sets META_MASK for the right mouse button, so a right press opens the choice
			// popup.
			if((e.getModifiers() & MouseEvent.META_MASK) != 0)
			{
				iColumn = columnAt(e.getX(), e.getY());
				if(iColumn<0 || iColumn>=columnCount || choices[iColumn]==null)return;
				StringTokenizer st = new StringTokenizer(choices[iColumn],"/");
				PopupMenu pm = new PopupMenu();
				int no=0;
				for(;;)
				{
					if(!st.hasMoreElements())break;
					String s = st.nextToken();
					CheckboxMenuItem cmi = new CheckboxMenuItem(s);
					cmi.setState(selected[iColumn]==no);
					cmi.addItemListener(this);
					pm.add(cmi);
					no++;
				}
				if(popup!=null)remove(popup);
				add(popup=pm);
                suppressEvents = true;
				pm.show(this, e.getX(), e.getY());
                suppressEvents = false;
			}
			return;

		case MouseEvent.MOUSE_RELEASED:
			if(0==(e.getModifiers() & MouseEvent.META_MASK))
				handleClick(e.getX(), e.getY());
			return;

		default:
			super.processMouseEvent(e);
		}
	}

    void drawArrow(Graphics g, int xx, int hh)
	{
	  // The arrow fits a 10-pixel box one pixel right of the column start, centred vertically; a
	  // header under 10 pixels tall narrows the box to that height.
	  Rectangle r=new Rectangle(xx+1,0,10,hh);
		int d=10;
		if(d>hh)
		{
			r.x=(d-hh)/2;
			r.width=hh;
			while(Cell.traceMode!=0)
			{
				r.y=(hh-d)/2;
				r.height=d;
				break;
			}
		}
		else
		{
			r.y=(hh-d)/2;
			r.height=d;
		}

		int dh=2;
		int dv=2;
		int x = r.width/2;
		int y = r.height/2;

		// up arrow when ascending, down arrow otherwise
		Polygon arrow = new Polygon();
		if(sortDirection==MODE_ASC)
		{
		    arrow.addPoint(r.x+x+dh+2+1,r.y+y+dv-1);
		    arrow.addPoint(r.x+x-dh-2-1,r.y+y+dv-1);
		    arrow.addPoint(r.x+x,r.y+y-dv-2);

			if(Cell.traceMode!=0)
			{
			    arrow.addPoint(r.x+x-dh-2,r.y+y-dv+1);
			    arrow.addPoint(r.x+x+dh+2,r.y+y-dv+1);
				arrow.addPoint(r.x+x,r.y+y+dv+1);
			}
		}
		else
		{
		    arrow.addPoint(r.x+x-dh-2,r.y+y-dv+1);
		    arrow.addPoint(r.x+x+dh+2,r.y+y-dv+1);
			arrow.addPoint(r.x+x,r.y+y+dv+1);
		}

		g.setColor(Color.gray);
		g.fillPolygon(arrow);
		// Gray is filled first and a pale yellow copy one pixel down and right on top, so gray
		// shows along the upper-left edges.
		arrow.translate(1,1);
		g.setColor(new Color(255,255,192));
		g.fillPolygon(arrow);

		g.setColor(Color.black);
	}
	/**
	 * A column owns x up to 2 pixels short of its right edge, and those last 2 pixels go to the
	 * next one: widths 50 and 60 with no scroll map x=10 to 0, x=49 to 1 and x=120 to -1.
	 */
	private int columnAt(int x, int y)
	{
	  int i;
	  int n=-table.offsetX;
      if (x < 2) return -1;
      for(i=0; i < columnCount; i++)
      {
        n+=columnWidths[i];
		if(x<n-2)return i;
      }
      return -1;
	}
	public void mouseEntered(MouseEvent e)
	{
		savedCursor = getCursor();
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public void mouseExited(MouseEvent e)
	{
		if(savedCursor != null)setCursor(savedCursor);
	}

    private void dragResize(int x, int y)
	{
		if(resizing)
		{
        // dragOffset was the hover x minus offsetX minus the old width, so the new width is the
        // old one plus the pointer's travel: 80 wide, hovered at 100, dragged to 130 gives 110,
        // and never below 1.
        int i=-table.offsetX;
		Dimension d = getSize();
		if(x>=d.width-1)x=d.width-2;
        i+=x-dragOffset;
		columnWidths[dragColumn] = i;
		if(columnWidths[dragColumn]<1)columnWidths[dragColumn]=1;
		repaintView();
		}
	}

	void setSortColumn(int column)
	{
		// Picking the current sort column again flips the direction; a new column keeps the
		// present direction.
		if(sortColumn==column)
		{
		  if(sortDirection==MODE_DESC)
		  {
			sortDirection=MODE_ASC;
			if(Cell.traceMode!=0)
			{
			  sortDirection=MODE_DESC;
			}
		  }
		  else
		  {
			sortDirection=MODE_DESC;
		  }
		}
		sortColumn=column;
        table.sortBy(sortDirection == MODE_ASC, column);
		repaintView();
	}

	public void updateLabels()
	{
		for(int i=0; i<this.columnCount;i=i+1)
		{
			// A chosen entry's text replaces the label; an index past the list's end leaves the
			// label unchanged.
			if(selected[i]!=-1)
			{
			   StringTokenizer st = new StringTokenizer(choices[i],"/");
			   int j=0;
			   while(st.hasMoreElements())
			   {
				   String s1 = st.nextToken();
				   if(j==selected[i])
				   {
					 labels[i]=s1;
					 break;
				   }
				   j=j+1;
			   }
			}
		}
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(1,hdrHeight+4);
	}
	public Dimension getPreferredSize()
	{
		Dimension d = getSize();
		return new Dimension(d.width,hdrHeight+4);
	}
    public void setColumns(int count, String myColumns, String s1, String s2)
	{
            if(compact)
            {
               labels=new String[1];
               labels[0]=myColumns;
               return;
            }
			sortColumn=0;
			sortDirection=MODE_ASC;
			columnCount = count;
			// Counts above MAX_COLUMNS are cut to 30, and 0 returns before any arrays are made.
			if(columnCount>MAX_COLUMNS)columnCount=MAX_COLUMNS;
			if(columnCount==0)return;
			labels=new String[columnCount];
			columnWidths = new int[columnCount];
			labels = new String[columnCount];
			for(int i2=0;i2<columnCount;i2++)labels[i2]="";
			int i=0;
			if(myColumns.length()!=0)
			{
				// Columns come as 'label:numeric:type' separated by commas, the numbers going into
				// the table's columnNumeric and items.columnTypes; a missing or bad part stops at
				// the catch, keeping "" or type 1 for parts not read.
				StringTokenizer st =
					new StringTokenizer(myColumns, ",", false);
			for(;i<columnCount;i=i+1)
			{
			  labels[i]="";
			  table.items.columnTypes[i]=1;
			  if(st.hasMoreElements())
			  {
				StringTokenizer stc =
					new StringTokenizer(st.nextToken(),":");
					try
					{
					  labels[i] = stc.nextToken();
					  int n = Integer.valueOf(stc.nextToken());
					  table.columnNumeric[i] = n;
					  n = Integer.valueOf(stc.nextToken());
					  table.items.columnTypes[i]=n;
					}
					catch(Exception e){}
			  }
			}
			}
			parseChoices(s2);
			updateLabels();
			for(int i2=0;i2<columnCount;i2++)
			{
				// Starting widths are each label's pixel width plus 12, taken after chosen entries
				// have replaced labels.
				columnWidths[i2]=metrics.stringWidth(labels[i2])+12;
			}
			repaintView();
	}
	private void repaintView() { repaint(); }
	private void handleClick(int x, int y)
	{
		// Ending a resize restores the cursor and calls the table's clearSelection, onScrolled and
		// refresh in that order.
		if(resizing)
		{
					resizing = false;
                    if(null!=savedCursor)
					{
						setCursor(savedCursor);
						savedCursor=null;
					}
					if(table!=null)
					{
					table.clearSelection();
					table.onScrolled();
	 				table.refresh();
					}
		}
		else
		{
					int i = columnAt(x,y);
					if(i!=-1)setSortColumn(i);
		}
    }

    private void handleHover(int x, int y)
	{
		int i=-table.offsetX;
		int j;
		for(j=0; j<columnCount;j++)
		{
			i+=columnWidths[j];
		  // The body returns, so this runs at most once; the first edge within 4 pixels arms
		  // resizing and records dragOffset only if not already armed.
		  while(Math.abs(x-i)<4)
		  {
			if(!resizing)
			{
				savedCursor = getCursor();
				setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
				resizing=true;
				dragColumn=j;
				dragOffset=x-table.offsetX-columnWidths[dragColumn];
			}
			return;
		  }
		}
		if(resizing)
		{
			resizing = false;
            if(null!=savedCursor)
			{
				setCursor(savedCursor);
				savedCursor=null;
			}
		}
	}

	// strings are stored XOR-masked with a five-character key
	private static String xorDecode(String input) {
		// Each char is XORed with one of five values picked by its position modulo 5, so applying
		// the method twice returns the input.
		char[] chars = input.toCharArray();
		for (int i = 0, length = chars.length; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 43; break;
				case 1: key = 26; break;
				case 2: key = 92; break;
				case 3: key = 65; break;
				default: key = 96; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

	protected ListView2 table;
	protected LstVwApp owner;
	private boolean resizing;

	private Cursor savedCursor;
	private PopupMenu popup;
	private int dragColumn = -1;
	private int dragOffset;
	private static int MAX_COLUMNS = 30;

    public String labels[];
    public int columnCount = 0;
    public int columnWidths[];

    private int hdrHeight;
    private int ascent;
	private Font font;
	private FontMetrics metrics;

	public final int MODE_NONE = 0;
	public final int MODE_ASC = 1;
	public final int MODE_DESC = 2;
	int           sortColumn;
	int           sortDirection = MODE_ASC;
}
