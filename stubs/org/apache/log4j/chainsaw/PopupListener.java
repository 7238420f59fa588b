/*
 * Stand-in for Chainsaw v2's org.apache.log4j.chainsaw.PopupListener: shows a popup menu where
 * the mouse is when the platform's popup trigger happens.
 */
package org.apache.log4j.chainsaw;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class PopupListener extends MouseAdapter
{
    private final JPopupMenu menu;

    public PopupListener(JPopupMenu menu)
    {
        this.menu = menu;
    }

    public void mousePressed(MouseEvent e)
    {
        showPopup(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        showPopup(e);
    }

    private void showPopup(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
