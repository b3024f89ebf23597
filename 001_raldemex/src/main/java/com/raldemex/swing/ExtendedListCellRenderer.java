package com.raldemex.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * An implementation of the ListCellRenderer interface.
 * Enables the user to set colours for items selected and not selected.
 */
public class ExtendedListCellRenderer extends JLabel implements ListCellRenderer
{
    Color background;

    Color foreground;

    Color selectionBackground;

    Color selectionForeground;

    /**
     * Construct an ExtendedListCellRenderer.
     * @param backgroundColour background of unselected items
     * @param foregroundColour foreground of unselected items
     * @param selectionBackgroundColour background of selected items
     * @param selectionForegroundColour foreground of selected items
     */
    public ExtendedListCellRenderer(Color backgroundColour, Color foregroundColour, Color selectionBackgroundColour,
            Color selectionForegroundColour)
    {
        super();
        // A JLabel paints its background only when opaque, so without this the chosen colours
        // would not show.
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
        this.background = backgroundColour;
        this.foreground = foregroundColour;
        this.selectionBackground = selectionBackgroundColour;
        this.selectionForeground = selectionForegroundColour;
    }

    /**
     * One instance is reused for every cell, so each call sets both colours and the text. The
     * list's own selection colours are ignored.
     */
    public Component getListCellRendererComponent(JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {
        if (isSelected)
        {
            setBackground(this.selectionBackground);
            setForeground(this.selectionForeground);
        }
        else
        {
            setBackground(this.background);
            setForeground(this.foreground);
        }
        // A null item renders as empty text instead of "null".
        setText(value == null ? "" : value.toString());
        return this;
    }
}
