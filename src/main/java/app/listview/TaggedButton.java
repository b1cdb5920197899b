/*
 * AWT button that carries an extra string tag beside its label.
 */
package app.listview;

import java.awt.Button;

class TaggedButton extends Button
{
	public String tag;
	TaggedButton(String s, String t) { super(s); tag=t; }
}
