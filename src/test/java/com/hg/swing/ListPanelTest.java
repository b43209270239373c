/*
 * Checks ListPanel's layout using a subclass whose getItems returns 20 labels. A 150x80 panel must
 * show only the rows that fit, stacked from the top at full width, and must rebuild them from
 * getItems on every doLayout.
 */
package com.hg.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

public class ListPanelTest {
    @Test
    public void itemsAreStackedAsFarAsTheHeightAllows() {
        final List items = new ArrayList();
        for (int i = 0; i < 20; i++)
            items.add("item" + i);
        ListPanel panel = new ListPanel() {
            public List getItems() {
                return items;
            }
        };
        panel.setSize(150, 80);
        panel.doLayout();
        Component[] rows = panel.content.getComponents();
        // At 80 px high, more than one row fits but fewer than all 20.
        assertTrue(rows.length > 1 && rows.length < 20);
        assertEquals("item0", ((JLabel) rows[0]).getText());
        Component last = rows[rows.length - 1];
        assertTrue(last.getY() + last.getHeight() <= 80);
        // The second row starts exactly where the first ends, so the rows have no gap between
        // them.
        assertEquals(rows[0].getHeight(), rows[1].getY());
        assertEquals(150, rows[1].getWidth());
        // the list is read again at each layout
        items.remove(0);
        panel.doLayout();
        assertEquals("item1", ((JLabel) panel.content.getComponent(0)).getText());
    }
}
