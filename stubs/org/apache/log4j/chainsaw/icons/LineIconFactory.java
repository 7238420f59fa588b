/*
 * Stand-in for Chainsaw v2's org.apache.log4j.chainsaw.icons.LineIconFactory: a close icon drawn
 * as an X.
 */
package org.apache.log4j.chainsaw.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class LineIconFactory
{
    public static Icon createCloseIcon()
    {
        return new Icon()
        {
            public void paintIcon(Component c, Graphics g, int x, int y)
            {
                g.setColor(c.getForeground());
                g.drawLine(x, y, x + 7, y + 7);
                g.drawLine(x + 7, y, x, y + 7);
            }

            public int getIconWidth()
            {
                return 8;
            }

            public int getIconHeight()
            {
                return 8;
            }
        };
    }
}
