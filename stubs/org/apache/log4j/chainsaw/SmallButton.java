/*
 * Stand-in for Chainsaw v2's org.apache.log4j.chainsaw.SmallButton (Chainsaw v2 is not in any
 * registry): a JButton with a narrow margin, for tool bars.
 */
package org.apache.log4j.chainsaw;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

public class SmallButton extends JButton
{
    public SmallButton()
    {
        setMargin(new Insets(1, 1, 1, 1));
    }

    public SmallButton(Action action)
    {
        this();
        setAction(action);
    }
}
