/*
 * Shows a sortable list fetched as text from a server. init reads applet parameters to build a
 * ListView2 table, an optional SortableHeader column header and link bar, a menu panel, and the
 * colours, fonts and images, then starts a loader thread. Two threads run run(). The loader waits
 * for cached images and then either starts a worker on the start page or adds rows from numbered
 * parameters. The worker calls loadPages, which streams the header, menu, row count and
 * ';'-separated rows into the viewer, then widens header columns in updateMaxima. Button clicks
 * pass through action to openLink, which builds a URL carrying page, link, column and sort state;
 * the paths described are those taken when Cell.traceMode is zero.
 */
package app.listview;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class LstVwApp extends Applet implements Runnable{
  /**
   * Extra query text set by reloadWithChoices; loadPages appends it to a single request and clears
   * it, so it applies only to the next load.
   */
  private String pendingChoices = null;
  /**
   * Shared with startLoading, which closes it from another thread so that a blocked readLine in
   * loadPages fails and the worker can be joined.
   */
  private BufferedReader reader = null;
  private String text = new String();
  private Panel itemPanel = null;
  /**
   * Menu buttons built by buildMenu; action searches these before the link-bar buttons.
   */
  private Vector itemNames = new Vector();
  /**
   * Link-bar buttons created by parseItems, searched by action after the menu buttons.
   */
  private Vector entries = new Vector();
  public boolean loaded = false;
  /**
   * First token of the last menu line, kept out of the buttons; each buildMenu call resets it to
   * "".
   */
  public String firstItem = "";
  private final String itemsKey = decrypt("");
  private final String targetKey = decrypt("");
  private String pageSuffix = null;
  private String pageTail = null;
  private final String columnsKey = decrypt("");
  private final String linkKey = decrypt("");
  private final String sortKey = decrypt("");
  private final String colorKey = decrypt("");
  private final String fontKey = decrypt("");
  private final String pointKey = decrypt("");
  private final String tilesKey = decrypt("");
  private final String widthKey = decrypt("");
  private final String heightKey = decrypt("");
  private final String headerKey = decrypt("");
  private final String gapKey = decrypt("");
  private final String marginKey = decrypt("");
  private final String imageKey = decrypt("");
  private final String maxKey = decrypt("");
  private final String tileKey = decrypt("");
  private final String titleKey = decrypt("");
  private final String dataKey = decrypt("");
  private String startPage = null;
  private final String scrollKey = decrypt("");
  /**
   * Script path that every list request and link URL begins with; loadPages resolves it against
   * the code base, openLink against baseUrl.
   */
  private String listScript = "";
  private final String backgroundKey = decrypt("");
  private URL baseUrl;
  private final String hrefKey = decrypt("");
  private String defaultTarget;
  private ListView2 viewer;
  private SortableHeader linkBar = null;
  private SortableHeader header = null;
  private Button backButton = null;
  private Button forwardButton = null;
  private Button reloadButton = null;
  private Button stopButton = null;
  /**
   * Maps an image path string to its Image so each path is fetched once; the loader later
   * registers every cached image with a MediaTracker. init creates it first because loadImage
   * needs it.
   */
  private Hashtable imageCache;
  /**
   * Started once by init; run tells this thread from the worker by comparing the current thread
   * with workerThread.
   */
  private Thread loaderThread = null;
  /**
   * Thread running loadPages; loadPages sets it back to null when it ends, and startLoading joins
   * a running one before starting another.
   */
  protected Thread workerThread = null;

  
  public void repaintHeader(){
    if (header != null)
      header.repaint();
  }

  /**
   * Builds the request from listScript, the start-page segment, pendingChoices and pageSuffix,
   * resets the viewer to an empty loading state, then reads the response line by line. The first
   * line holds column definitions; if it is non-empty, it and the line after it go to setHeader.
   * Then come the menu line, the expected row count, and one row per line up to an empty line. At
   * end of stream readLine returns null, and the exception that follows ends reading.
   */
  public synchronized void loadPages()
  {
    int mode = Cell.traceMode;

    String absURL = listScript + "";
    
    if (startPage != null)
      absURL += decrypt("\0256=y4\027") + startPage;
    if (pendingChoices != null) {
      absURL += pendingChoices;
      pendingChoices = null;
    }
    if (pageSuffix != null)
      absURL += pageSuffix;
    // Setting totalProgress to -1 marks that the row-count line has not been read yet; the loop
    // below depends on that sentinel.
    viewer.clearSlots();
    viewer.items.removeAllElements();
    viewer.items.sorted = false;
    viewer.layoutItems();
    viewer.loading = true;
    viewer.totalProgress = -1;
    viewer.offsetY = 0;
    viewer.progress = 0;
    viewer.doneCount = 0;
    viewer.caption = "";
    try {
      viewer.drawProgress(viewer.getGraphics());
     
      // Unless the default target equals a fixed name, a fixed page relative to baseUrl is first
      // shown in that target frame.
      if (!defaultTarget.equals(decrypt("u59r7"))) {
        URL anURL = new URL(baseUrl, decrypt("H*=p:\004.(s="));
        if (anURL != null){             
          getAppletContext().showDocument(anURL, defaultTarget);}
      }

      // The list request is resolved against the code base, not baseUrl as in openLink.
      URL anURL = new URL(getCodeBase(), absURL);
      if (anURL != null) {
        InputStream is = anURL.openStream();
        reader = new BufferedReader(new InputStreamReader(is));
        text = "";
        int count = 0;
        
        boolean headerRead = false;
        boolean menuRead = false;
        try {
          readLoop:
          while (true) {
            String s = reader.readLine();
            boolean menuPending;

            // the first line defines the columns, the second one the menu
            if (!headerRead) {
              headerRead = true;
              if (mode == 0) {
                // setHeader consumes the following line as the column choices, so the menu then
                // comes on the third line; with an empty first line the menu is on the second
                // line.
                if (s.length() > 0)
                  setHeader(s, reader.readLine());
                continue;
              }
              menuPending = s.length() == 0;
            } else {
              menuPending = !menuRead;
            }
            // An empty menu line still counts as read, so no menu is built and the next line is
            // treated as data.
            if (menuPending) {
              menuRead = true;
              if (s.length() <= 0)
                continue;
              buildMenu(s);
              if (mode == 0)
                continue;
            }

            // Every path inside continues readLoop, so this runs once per line; only an empty line
            // reaches the break and ends the whole read.
            while (s.length() != 0) {
              // the first data line holds the number of rows to expect
              if (viewer.totalProgress == -1) {
                viewer.drawProgress(viewer.getGraphics());
                try {
                  viewer.progress = 0;
                  viewer.doneCount = 0;
                  viewer.caption = "";
                  // A line that is not an integer throws here; it is then skipped, and the next
                  // line is tried as the count again.
                  viewer.totalProgress = Integer.valueOf(s).intValue();
                  viewer.drawProgress(viewer.getGraphics());
                  continue readLoop;
                } catch (Exception ex) {
                  if (mode == 0)
                    continue readLoop;
                }
              }
              // Needs header to exist, because addRow reads its column count and widths.
              addRow(s, this);

              // Progress is redrawn once every totalProgress/50 + 2 rows. With 1000 expected rows
              // the test passes while count is 0 to 20, so the 22nd row resets count and redraws;
              // with 0 expected rows every second row redraws.
              if (count++ <= viewer.totalProgress / 50)
                continue readLoop;
              count = 0;
              viewer.drawProgress(viewer.getGraphics());
              if (mode == 0)
                continue readLoop;
            }
            break;
          }
        } 
        catch (Exception ex) {
        }
        reader.close();
        reader = null;
      }
    } 
    catch (Exception ex) {
    }
    // Sorting again with the stored direction and offset restores the current ordering, since the
    // reset above marked the items unsorted.
    viewer.loading = false;
    // Clearing workerThread lets a later startLoading skip the join once this load has ended.
    workerThread = null;
    viewer.sortBy(viewer.direction == 1, viewer.lastOffset);
  }

  /**
   * Reloads the current start page with extra query text that loadPages appends once.
   */
  public void reloadWithChoices(String choices)
  {
    pendingChoices = choices;
    startLoading(startPage);
  }

  /**
   * Stops any running load before starting a new one. Closing the shared reader makes the worker's
   * pending read throw, so join returns once loadPages finishes. The new thread enters run, finds
   * itself as workerThread, and calls loadPages and then updateMaxima.
   */
  public void startLoading(String s)
  {
    viewer.clearSelection();
    startPage = s;
    if (workerThread != null) {
      if (reader != null) {
        try {
          reader.close();
          reader = null;
        } 
        catch (Exception ex) {}
      }
      try {
        workerThread.join();
      }
      catch (InterruptedException ex) {}
      workerThread = null;
    }
    workerThread = new Thread(this);
    workerThread.start();
  }
  
  /**
   * Widens each header column to at least the measured content width and never narrows it, then
   * re-measures, lays out and repaints. A header width of 80 against a content size of 120 becomes
   * 120, while 150 against 120 stays 150. Does nothing until both viewer and header exist.
   */
  private synchronized void updateMaxima()
  {
    int mode = Cell.traceMode;
     
    if (viewer != null && header != null) {
      viewer.computeColumnWidths();
      int n = 0;
      boolean flag = mode == 0;
      
      while (true) {
        if (flag) {
          // n runs from 0 to columnCount-1, so header.columnWidths and viewer.columnSizes must
          // each hold at least columnCount entries.
          if (n < viewer.columnCount) {
            flag = false;
            continue;
          }
          
          viewer.measureContent();
          viewer.layoutItems();
          viewer.refresh();
          repaintHeader();         
          if (mode == 0)
            return;
        } else {
          header.columnWidths[n] = Math.max(header.columnWidths[n], viewer.columnSizes[n]);
        }
        n++;
        flag = true;
      }
    }
  }

  //Constructor   

  public LstVwApp()
  {
    super();
    // A nonzero ScrollPanel.instanceCount increments the static Cell.traceMode, which changes the
    // branches taken by every method that reads it, for this and any later instance.
    if (ScrollPanel.instanceCount != 0)
      Cell.traceMode++;     
  }

  /**
   * Turns a comma list of 'label|tag' entries into link-bar buttons: "Home|index,Help" gives a
   * Home button tagged index and a Help button whose tag is also Help. Only the first '|' splits
   * an entry, and linkBar must already exist.
   */
  private void parseItems(String r)
  {
    StringTokenizer tokenizer = new StringTokenizer(r, ",");
    boolean flag = true;
    if (Cell.traceMode != 0)
      flag = false;
    while (true) {
      if (flag) {
        if (tokenizer.hasMoreElements())
          flag = false;
        else
          break;
      } else {
        String label = tokenizer.nextToken();
        String tag = label;
        int l = label.indexOf('|');
        if (l != -1) {
          tag = label.substring(l + 1);
          label = label.substring(0, l);
        }
        TaggedButton button = new TaggedButton(label, tag);
        entries.addElement(button);
        linkBar.add(button);
        flag = true;
      }
    }
  }

  /**
   * Returns null for an empty path, or for a malformed URL, which is not cached. Otherwise it
   * resolves the path against the code base and caches the Image under the unresolved path, so a
   * repeated path returns the same object. Applet.getImage returns before the image data has
   * arrived.
   */
  private final Image loadImage(String URLStr , Applet aBrowser)
  {
    if (URLStr.length() == 0) {
      return null;
    }
    if (imageCache.containsKey(URLStr)) {
      return (Image) imageCache.get(URLStr);
    }
    try {
      URL aURL = new URL(aBrowser.getCodeBase(), URLStr);
      Image pImage = aBrowser.getImage(aURL);

      imageCache.put(URLStr, pImage);
      return pImage;
    } 
    catch (MalformedURLException lex) {
      return null;
    }
  }

  /**
   * A field such as "a.gif,b.gif" sets the normal and then the selected icon; a single path sets
   * only the normal icon. An empty field leaves both untouched and returns null instead of the
   * row.
   */
  private final ListRow loadRowIcons(ListRow row, String str, Applet aBrowser)
  {
    if (str.length() == 0) {
      return null;
    }
    StringTokenizer tokenizer = new StringTokenizer(str, ",", false);
    if (tokenizer.hasMoreElements()) {
      row.icon = loadImage(tokenizer.nextToken(), aBrowser);
      if (tokenizer.hasMoreElements()){
        row.selectedIcon = loadImage(tokenizer.nextToken(), aBrowser);}
    }
    return row;
  }

  public void onStop()
  {
  }

  // returns the given ';'-separated field with leading blanks skipped
  private final String extractField(String data, int field)
  {
    int mode = Cell.traceMode;
    int cur = 0;
    int sepCount = 0;
    try {
      boolean flag = mode == 0;
      while (true) {
        if (flag) {
          int left = 0;
          int right = 0;
          boolean flag2;
          // The outer loop advances cur past characters, counting ';', until field separators have
          // been passed; it then skips spaces and returns the text up to the next ';' or the end.
          // Example: field 1 of "a; bc;d" passes the ';' at index 1, skips the space at index 2
          // and returns "bc".
          if (sepCount < field) {
            left = cur;
            right = data.length();
            if (mode == 0) {
              if (left < right) {
                flag = false;
                continue;
              }
              flag2 = false;
            } else {
              flag2 = true;
            }
          } else {
            flag2 = false;
          }

          while (true) {
            if (flag2) {
              int found;
              int wanted;
              if (left == right) {
                found = cur;
                wanted = data.length();
                if (mode == 0) {
                  if (found < wanted) {
                    cur++;
                    flag2 = false;
                    continue;
                  }
                  found = sepCount;
                  wanted = field;
                }
              } else {
                found = sepCount;
                wanted = field;
              }
              if (found != wanted)
                return "";

              int istart = cur;
              boolean flag3 = mode == 0;
              while (true) {
                if (flag3) {
                  int from;
                  if (cur < data.length()) {
                    from = cur;
                    if (mode == 0) {
                      if (data.charAt(cur) != ';') {
                        flag3 = false;
                        continue;
                      }
                      from = istart;
                    }
                  } else {
                    from = istart;
                  }
                  return data.substring(from, cur);
                }
                cur++;
                flag3 = true;
              }
            }
            // For a field past the last ';', or one made only of spaces at the end, charAt runs
            // past the end and the catch returns "". An empty field such as the middle of "a;;b"
            // gives "", and spaces inside or after a field are kept.
            left = data.charAt(cur);
            right = ' ';
            flag2 = true;
          }
        }
        if (data.charAt(cur++) == ';')
          sepCount++;
        flag = true;
      }
    } 
    catch (StringIndexOutOfBoundsException e) {
      return "";    
    }
  }

  /**
   * Looks up the parameter named s and returns null when it is absent. Thirteen fixed strings map
   * by exact, case-sensitive comparison to the matching Color constants, and a fourteenth maps to
   * RGB 153,0,66. Any other value is read as hexadecimal.
   */
  private Color parseColor(String s)
  {
    int mode = Cell.traceMode;
    Color color = Color.white;
    s.trim();
    String nstr;
    if ((nstr = getParameter(s)) != null) {
  
      if (nstr.compareTo(decrypt("H*=}:")) == 0) {
        color = Color.black;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("H*){")) == 0) {
        color = Color.blue;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("I?=p")) == 0) {
        color = Color.cyan;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("N'.u\026X'%")) == 0) {
        color = Color.darkGray;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("M4=g")) == 0) {
        color = Color.gray;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("M49{?")) == 0) {
        color = Color.green;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("F/;v%m4=g")) == 0) {
        color = Color.lightGray;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("G';{?^'")) == 0) {
        color = Color.magenta;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("E4=p6O")) == 0) {
        color = Color.orange;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("Z/2u")) == 0) {
        color = Color.pink;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("X#8")) == 0) {
        color = Color.red;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("].5j4")) == 0) {
        color = Color.white;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("S#0r>]")) == 0) {
        color = Color.yellow;
        if (mode == 0)
          return color;
      }
      if (nstr.compareTo(decrypt("H3.y$D\"%")) == 0) {
        color = new Color(153, 0, 66);
        if (mode == 0)
          return color;
      }
      try {
        // Color(int) takes red from bits 16-23, green from 8-15 and blue from 0-7, so "FF8000"
        // gives 255,128,0. A value that is not hex returns null, and the caller then leaves its
        // colour unchanged.
        Integer r = Integer.valueOf(nstr, 16);
        if (r != null)
          color = new Color(r.intValue());
        return color;
      } 
      catch (NumberFormatException ex) {
        return null;
      }
    }
    return null;
  }

  private final String addRow(String rowText, Applet aBrowser)
  {
    // Creates a row sized to the header's columns from fields 0 and 1 of the ';'-separated line.
    // It takes viewer.items.nextId and advances that counter, adds the row to the viewer, attaches
    // icons from field 2, and returns the row's label.
    ListRow row = new ListRow(header.columnCount, header.columnWidths, extractField(rowText, 0), extractField(rowText, 1));

    row.index = viewer.items.nextId;
    viewer.items.nextId++;
    viewer.addItem(row);
    loadRowIcons(row, extractField(rowText, 2), aBrowser);
    return row.getLabel();
  }

  public void onDestroy()
  {
  }

  public String getAppletInfo()
  {
    return decrypt("");
  }

  /**
   * Rebuilds the menu from a comma list. The panel is created and added only once; later calls
   * empty it and itemNames first. The first token goes to firstItem and gets no button, and each
   * later 'label|tag' token becomes a button, so "Title,A|x,B" yields A tagged x and B tagged B.
   * doLayout and validate run after the last token so the new buttons show.
   */
  private void buildMenu(String th)
  {
    int mode = Cell.traceMode;
    if (itemPanel == null) {
      itemPanel = new GrayPanel();
      itemPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 6, 3));
      add(itemPanel, decrypt("y))j9"));
      if (mode != 0) {
        itemPanel.removeAll();      
        itemNames.removeAllElements();
      }
    } else {
      itemPanel.removeAll();
      itemNames.removeAllElements();
    }
    firstItem = "";
    
    StringTokenizer tok = new StringTokenizer(th, ",");
    boolean flag = mode == 0;
    while (true) {
      if (flag) {
        if (!tok.hasMoreElements()) {
          itemPanel.doLayout();
          validate();
          if (mode == 0)
            return;
          flag = true;
          continue;
        }
        flag = false;
        continue;
      }
      String label = tok.nextToken();
      // the first token is kept aside, not shown as a button
      if (firstItem.equals("")) {
        firstItem = label;
        if (mode == 0) {
          flag = true;
          continue;
        }
      }
      String tag = label;
      int l = label.indexOf('|');
      if (l != -1) {
        tag = label.substring(l + 1);
        label = label.substring(0, l);
      }
      TaggedButton button = new TaggedButton(label, tag);
      itemNames.addElement(button);
      itemPanel.add(button);
      flag = true;
    }
  }

  /**
   * A click on a menu button or link-bar button opens that button's tag and returns true; menu
   * buttons are checked first. Any other event returns false, which in the AWT 1.0 event model
   * marks it as not handled.
   */
  public boolean action(Event e, Object arg)
  {
    int mode = Cell.traceMode;
    Object target = e.target;
    int maxButton = itemNames.size();
    int i = 0;
    boolean flag = mode == 0;

    while (true) {
      Object ob;
      if (flag) {
        if (i < maxButton) {
          flag = false;
          continue;
        }
        ob = entries;
        if (mode == 0) {
          int maxEntry = ((Vector) ob).size();
          int j = 0;
          boolean flag2 = mode == 0;
          while (true) {
            if (flag2) {
              if (j >= maxEntry)
                return false;
              flag2 = false;
              continue;
            }
            Object entry = entries.elementAt(j);
            if (entry == target) {
              openLink(((TaggedButton) entry).tag);
              return true;
            }
            j++;
            flag2 = true;
          }
        }
      } else {
        ob = itemNames.elementAt(i);
      }
      if (ob == target) {
        openLink(((TaggedButton) ob).tag);
        return true;
      }
      i++;
      flag = true;
    }
  }

  /**
   * The worker loads pages and then widens columns. The loader registers every image cached so far
   * with a MediaTracker under id 0 and waits for all of them. It then starts the worker on
   * startPage or, with no start page, adds rows from numbered parameters; either way it ends in
   * updateMaxima.
   */
  public void run()
  {
    int mode = Cell.traceMode;

    if (Thread.currentThread() == workerThread) {
      loadPages();
      if (mode == 0) {
        updateMaxima();
        return;
      }
    }
    MediaTracker tracker = new MediaTracker(this);
    Enumeration en = imageCache.elements();
    boolean flag = mode == 0;
    while (true) {
      MediaTracker current;
      waiting:
      {
        if (flag) {
          if (!en.hasMoreElements()) {
            try {
              current = tracker;
              if (mode != 0)
                break waiting;
              // An interrupt ends the wait early and loading continues without waiting further.
              current.waitForAll();
            } catch (InterruptedException e) {
            }
            if (startPage != null) {
              startLoading(startPage);
              if (mode == 0)
                break;
            }
            int x = 1;
            String rowText;
            // Reads parameters named by a fixed prefix followed by 1, 2, 3 and so on, stopping at
            // the first missing number, so a gap ends the list. A value that starts with a fixed
            // marker character is skipped instead of added.
            while ((rowText = getParameter(decrypt("X)+") + x++)) != null) {
              String rowBuf = rowText;
              while (!rowBuf.startsWith(decrypt("\011"))) {
                rowBuf = addRow(rowText, this);
                if (mode == 0)
                  break;
              }
            }
            break;
          }
          flag = false;
          continue;
        }
        current = tracker;
      }
      current.addImage((Image) en.nextElement(), 0);
      flag = true;
    }
    updateMaxima();
  }

  /**
   * Reads all configuration from applet parameters, builds the components, and starts the loader
   * thread last so that run finds the viewer, header, imageCache and baseUrl already set. The
   * applet uses a BorderLayout holding the link bar, a pane with the header, optional column list
   * and viewer, and the menu panel.
   */
  public void init()
  {
    int mode = Cell.traceMode;
    String s;
    Color col;

    imageCache = new Hashtable();
    String val = getParameter(decrypt("_40"));
    if (val != null)
      listScript = val;
    val = getParameter(decrypt("Y3:x8R"));
    if (val != null)
      pageSuffix = val;
    val = getParameter(decrypt(""));
    if (val != null)
      pageTail = val;
    s = getParameter(decrypt("I)0k<D5"));
    int nc = 1;
    // The column-count parameter must be an integer; values below 1 become 1.
    if (s != null)
      nc = Integer.valueOf(s).intValue();
    if (nc < 1)
      nc = 1;
    viewer = new ListView2(nc);
    viewer.host = this;

    s = getParameter(decrypt("X)+v4C!4j"));
    if (s != null)
      viewer.rowHeight = Integer.valueOf(s).intValue();
    s = getParameter(decrypt("B#=z4X"));
    // With a header parameter the header is created here, so setHeader only sets its columns.
    // Without one, a non-empty first line of loaded data creates it later.
    if (s != null) {
      String choices = getParameter(decrypt("I.3w2O5"));
      header = new SortableHeader(0);
      header.owner = this;
      header.table = viewer;
      setHeader(s, choices);
    }
    s = getParameter(decrypt("^/(r4"));
    if (s != null) {
      linkBar = new SortableHeader(6);
      linkBar.compact=true;
      linkBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 1));
      
      linkBar.setColumns(0, s,"","");
      
      s = getParameter(decrypt("F/2u\""));
      if (s != null)
        parseItems(s);
    }
    setLayout(new BorderLayout());
    if (linkBar != null)
      add(linkBar,decrypt("d).j9"));
     Panel pane = new Panel();   
     pane.setLayout(new BorderLayout());
  
    if (header != null)
      pane.add(header, decrypt("d).j9"));
    pane.add(viewer, decrypt("i#2j4X"));
    
    s = getParameter(decrypt("^'>m"));
    // The optional column list is a comma list. Its first token is the number of the sorted
    // column, and each later 'label|tag' token is a column numbered from 0, so "1,Name|n,Size|s"
    // marks Size as sorted. Its presence also sets loaded.
    if (s != null) {
      loaded = true;  
      ListView lv = new ListView();
      lv.owner = this;
      lv.vertical = true;
      lv.dirty = true;
      lv.observer = this;
      lv.image = null;
      lv.setFont(new Font(decrypt(""), Font.PLAIN, 13));
      StringTokenizer tok = new StringTokenizer(s, ",", false);
      int sortcol = -1;
      int column = -1;
      boolean flag = mode == 0;
        
      while (true) {
          if (flag) {
            if (tok.hasMoreElements())
              flag = false;
            else{              
              pane.add(lv, decrypt("y))j9"));
              break;
              }
          } 
          else{
            String label = tok.nextToken();
            String tag = label;          
            // the first token is the number of the sorted column
            if (sortcol == -1) {
              sortcol = Integer.valueOf(label).intValue();
              if (mode == 0) {
                flag = true;
                continue;
              }
            }
            int l = label.indexOf('|');
          
            if (l != -1) {
              tag = label.substring(l + 1);
              label = label.substring(0, l);
            }
            column++;
            lv.addItem(tag, sortcol == column, label);
            flag = true;
          }
        }
    }
      
    add(pane,decrypt("i#2j4X"));
    
    s = getParameter(decrypt("G#2k"));
    if (s != null)
      buildMenu(s);
    doLayout();
    // A font parameter overrides the plain 13-point default.
    Font f =  parseFont(decrypt("L)2j"));
    if (f == null)
      f = new Font(decrypt(""), Font.PLAIN, 13);
    if (f != null)
      viewer.setFont(f);
    val = getParameter(decrypt("C+=y4"));
    if (val != null)
      viewer.setBackgroundImage(loadImage(val , this));
    
    // Only the first colour parameter also sets the applet's own background.
    if ((col = parseColor(decrypt("H!?q=E4"))) != null) {
      viewer.backgroundColor = col;
      viewer.setBackground(col);
      setBackground(col);
    }
    if ((col = parseColor(decrypt("L!?q=E4"))) != null)
      viewer.textColor = col;
    if ((col = parseColor(decrypt("Y#0}>F)."))) != null)
      viewer.selectionColor = col;
    if ((col = parseColor(decrypt("Y#0j4R2"))) != null)
      viewer.backgroundColor2 = col;

    // A missing base URL parameter, or one that is not an absolute URL, falls back to the document
    // base; openLink resolves every link against this value.
    String codeBase = getParameter(decrypt("H'/{"));
    try {
      if (codeBase != null) {
        baseUrl = new URL(codeBase);
        if (mode != 0)
          baseUrl = getDocumentBase();
      } else
        baseUrl = getDocumentBase();
    } 
    catch (MalformedURLException lex) {
      baseUrl = getDocumentBase();
    }

    String defTarget = getParameter(decrypt("^'.y4^"));
    
    // Without a target parameter, links open in a fixed default frame name.
    if (defTarget == null)
      defTarget = decrypt("u59r7");
    defaultTarget = defTarget;

    s = getParameter(decrypt("Z';{"));
    if (s != null)
      startPage = s;

    loaderThread = new Thread(this);
    loaderThread.start();
  }

  private Font parseFont(String fontName)
  {
    StringTokenizer tokenizer;
    fontName.trim();
    // Reads a 'name,style,size' parameter and returns null when it is absent. The style is
    // lower-cased and matched against four fixed words for plain, italic, bold and bold italic,
    // and anything else stays plain. A missing or non-numeric size becomes 12.
    String fontStr = getParameter(fontName);
    if (fontStr != null) {
      String name = decrypt("");
      int style = Font.PLAIN;
      int size = 12;

      tokenizer = new StringTokenizer(fontStr, ",", false);
      if (tokenizer.hasMoreElements())
        name = tokenizer.nextToken();
      if (tokenizer.hasMoreElements()) {
        String styleStr = tokenizer.nextToken().toLowerCase();
        if (styleStr.compareTo(decrypt("Z*=w?")) == 0)
          style = Font.PLAIN;
        if (styleStr.compareTo(decrypt("C2=r8I")) == 0)
          style = Font.ITALIC;
        if (styleStr.compareTo(decrypt("H)0z")) == 0)
          style = Font.BOLD;
        if (styleStr.compareTo(decrypt("H)0z8^'0w2")) == 0)
          style = Font.BOLD | Font.ITALIC;
      }
      if (tokenizer.hasMoreElements()) {
        try {
          size = Integer.valueOf(tokenizer.nextToken()).intValue();
        } catch (NumberFormatException lex) {
          size = 12;
        }
      }
      return new Font(name, style, size);
    }
    return null;
  }

  private Point parsePoint(String pointName)
  {
    int x, y;
    StringTokenizer tokenizer;
    // Returns (0,0) when the parameter is absent and null when a number fails to parse. The
    // tokenizer has no delimiters, so the whole value is a single token: "12" gives (12,0), while
    // "12 5" returns null.
    Point p = new Point(0, 0);

    pointName.trim();
    String pointStr = getParameter(pointName);
    if (pointStr != null) {
      tokenizer = new StringTokenizer(pointStr, "", false);
      if (tokenizer.hasMoreElements()) {
        try {
          x = Integer.valueOf(tokenizer.nextToken()).intValue();
          p.x = x;
        }
        catch (NumberFormatException lex) {
          return null;
        }
      }
      if (tokenizer.hasMoreElements()) {
        try {
          y = Integer.valueOf(tokenizer.nextToken()).intValue();
          p.y = y;
        }
        catch (NumberFormatException lex) {
          return null;
        }
      }
    }
    return p;
  }

  private void setHeader(String defs, String choices)
  {
    // Gives the viewer one column per comma token of defs and passes defs and the choices line to
    // the header. A header created here is added at the north of the viewer's parent, so the
    // viewer must already sit in its container.
    StringTokenizer tokenizer = new StringTokenizer(defs, ",");
    int count = tokenizer.countTokens();
    viewer.allocateColumns(count);
    if (header == null) {
      header = new SortableHeader(0);
      header.owner = this;
      header.table = viewer;
      viewer.getParent().add(header, BorderLayout.NORTH);
      validate();
    }
    header.setColumns(count, defs, "", choices);
  }

  public boolean openLink(String href)
  {
    String href1;
    String frame = defaultTarget;
    // An href of the form 'frame=link' opens in that frame; otherwise it opens in defaultTarget.
    // The URL repeats the list request with the link added, plus the sort state and, unless the
    // suffix contains a fixed marker, the viewer's column state, all resolved against baseUrl.
    int split = href.indexOf('=');
    if (split != -1) {
      frame = href.substring(0, split);
      href = href.substring(split + 1);
    }
    
    href1 = listScript + "";
    if (startPage != null)
      href1 += decrypt("\0256=y4\027") + startPage;
    if (href.length() > 0)
      href1 += decrypt("\014%1zl") + href;
    if (pageSuffix != null)
      href1 += pageSuffix;
    if (pageSuffix == null || pageSuffix.indexOf(decrypt("Y#0#")) == -1) {
       // Returns false without navigating when the column state is needed but no viewer exists
       // yet.
       if (viewer == null) { return false;
      
      } else {
         String argStr = viewer.encodeColumns();
         if (argStr.length() != 0)
           href1 += decrypt("\01459rl") + argStr; 
      }
    }
    // Packs direction and offset into one number: offset 3 with direction 1 gives 3 + 64 = 67,
    // which decodes unambiguously only while offsets stay in 0..63.
    href1 += decrypt("\01453l%\027") + (viewer.lastOffset + 64 * viewer.direction);
    // One fixed href value also carries the selection key and opens in a fixed target frame
    // instead of the chosen one.
    if (href.equals(decrypt("Z45p%")))
      href1 += decrypt("\01443i\"\027") + viewer.selectionKey();
    URL url = null;
    
    try {
      url = new URL(baseUrl, href1);
      
      if (href.equals(decrypt("Z45p%"))) {
        getAppletContext().showDocument(url, decrypt("u$0\177?A"));          
        if (Cell.traceMode == 0){
          return true;
        }
      }
      getAppletContext().showDocument(url, frame);
    } 
    catch (MalformedURLException ex) {
      if (url != null) {
        showStatus(decrypt("h'8>\004x\012f>") + url.toString());
      }
    }
    return true;
  }

  // XOR-decodes an embedded string with a repeating five-value key
  private static String decrypt (String inp){

    // Character i is XORed with entry i % 5 of 42, 70, 92, 30, 81, so applying the function twice
    // restores its input; for example, character code 65 at index 1 becomes 65 ^ 70 = 7.
    char [] cID=inp.toCharArray();
    int key;
    for (int i=0;i<cID.length;++i){
        int pos=i;
        switch(i%5){
    case 0: key=42;break;
    case 1: key=70;break;
    case 2: key=92;break;
    case 3: key=30;break;
    default:key=81;}
     cID[pos]=(char)(cID[pos]^key);}
    return new String(cID);
    }
  
}  // Applet class
