/*
 * Fills the panel's whole area with light gray, then runs the normal Panel painting on top.
 */
package app.listview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

class GrayPanel extends Panel
{
    public void paint(Graphics g)
    {
        Dimension d = getSize();
        g.setColor(Color.lightGray);
        g.fillRect(0, 0, d.width, d.height);
        super.paint(g);
    }
}
