/*
 * A row header beside a TablePane. paintComponent walks the rows from y 0, summing host.rows
 * heights, to outline and number each cell and fill selected ones; rowAt uses the same walk to map
 * a y position to a row. mouseMoved switches to a resize cursor near a row border and records
 * hitPoint. That cursor then decides whether clicks and drags select rows measured from pressPoint
 * or resize the row above the border.
 */
package com.hg.doc;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

import com.hg.swing.AppletIcons;

/**
 * A header component which is located on the left side of the table.
 * It paints the row numbers, selects rows by clicking or dragging and
 * changes row heights when a row border is dragged.
 */

public class PageRowView extends JComponent implements MouseListener, MouseMotionListener {
    private TablePane host;
    /**
     * This is where the last button press happened; click selection and drag distances are
     * measured from it.
     */
    private Point pressPoint = new Point(0, 0);
    /**
     * hitPoint.x is the row just above the border under the cursor, and hitPoint.y is that row's
     * height when the border was found.
     */
    private Point hitPoint = new Point(0, 0);

    public PageRowView(TablePane owner) {
        host = owner;
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * The width is 60 units before zoom scaling. Painting and mouseMoved both use it for each row
     * cell.
     */
    public int headerWidth() {
        return host.zoom().scale(60.0);
    }


    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        int yPos = 0;
        int row = 0;
        Rectangle clipRect = getVisibleRect();
        g2.setFont(new Font("Dialog", Font.PLAIN, host.zoom().scale(12.0)));
        // Heights are summed from row 0, so rows above the visible area are counted but not drawn.
        // The loop stops once yPos passes the visible bottom.
        while (true) {
            Rectangle rect = new Rectangle(0, yPos, headerWidth(), host.rows.getHeight(row));
            if (clipRect.intersects(rect)) {
                // The width shrinks by one so the right edge of the outline stays inside the
                // header.
                rect.setSize(rect.width - 1, rect.height);
                g2.setColor(Color.LIGHT_GRAY);
                g2.draw(rect);
                TextPainter.drawCentered(g2, rect, String.valueOf(row + 1));
                // The selection fill is drawn after the outline and number, on top of them.
                if (host.rows.isSelected(row)) {
                    g2.setColor(AppletIcons.selectionColor());
                    g2.fill(rect);
                }
            }
            yPos += rect.height;
            if (yPos > (clipRect.y + clipRect.height))
                break;
            else
                row++;
        }
    }

    /**
     * Returns the row index at a certain y position.
     *
     * @param pt The position to check.
     * @return row index
     */
    private int rowAt(Point pt) {
        int yPos = 0;
        int row = 0;
        // There is no upper bound: heights are added until the sum passes pt.y. For example, with
        // rows 20 high, a y of 25 gives row 1, and any y below 20 gives row 0.
        while (true) {
            yPos += host.rows.getHeight(row);
            if (yPos > pt.y)
                return row;
            else
                row++;
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            // While the resize cursor shows, a click belongs to a border drag and selects nothing.
            if (getCursor() == Cursor.getDefaultCursor()) {
                int row = rowAt(pressPoint);
                // The row comes from pressPoint, not the release point. The Point carries the
                // first and last row of the range, here the same row twice.
                host.rows.select(1, new Point(row, row));
                host.repaint();
            }
        }
    }

    public void mousePressed(MouseEvent e) {
        pressPoint = e.getPoint();
    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mouseDragged(MouseEvent e) {
        if (getCursor() == Cursor.getDefaultCursor()) {
            // Dragging within 32 pixels of the top or bottom of the grid's visible rect scrolls
            // the grid 32 pixels that way, so the selection can grow past the view.
            int inc = 32;
            Rectangle r = host.grid.getVisibleRect();
            Point pt = e.getPoint();
            if (pt.y < (r.y + inc)) {
                r.y -= inc;
                host.grid.scrollRectToVisible(r);
            }
            else if (pt.y > (r.height + r.y - inc)) {
                r.y += inc;
                host.grid.scrollRectToVisible(r);
            }
            // The range runs between the pressed row and the row under the pointer in either
            // direction. For example, pressing on row 5 and dragging to row 2 selects rows 2 to 5.
            int p1 = rowAt(pressPoint);
            int p2 = rowAt(e.getPoint());
            host.rows.select(1, new Point(Math.min(p1, p2), Math.max(p1, p2)));
        }
        else {
            // Any open cell editor is stopped before the heights change.
            host.grid.stopEditing();
            // If the dragged row is part of a row selection of type 1, every selected row takes
            // the new height; otherwise only that row does. The new height is the hover-time
            // height plus the drag distance, e.g. 20 + (130 - 100) = 50.
            if (host.rows.selectionType == 1 && host.rows.isSelected(hitPoint.x)) {
                host.rows.setSelectedHeight(hitPoint.y + e.getPoint().y - pressPoint.y);
            }
            else {
                host.rows.setHeight(hitPoint.x, hitPoint.y + e.getPoint().y - pressPoint.y);
            }
        }
        host.repaint();
    }

    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        int yPos = 0;
        int row = 0;
        Rectangle clipRect = getVisibleRect();
        Cursor newCursor = Cursor.getDefaultCursor();
        while (true) {
            Rectangle rect = new Rectangle(0, yPos, headerWidth(), host.rows.getHeight(row));
            // A border counts as hit within 2 scaled units of a row's top edge, and the top at y 0
            // is skipped. Because that edge is the bottom of row-1, row-1 is the row that gets
            // resized.
            if (clipRect.intersects(rect) && ((yPos > 0 || row > 0) && pt.y >= (yPos - host.zoom().scale(2.0)) && pt.y <= (yPos + host.zoom().scale(2.0)))) {
                hitPoint = new Point(row - 1, host.rows.getHeight(row - 1));
                newCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                break;
            }
            yPos += rect.height;
            if (yPos > (clipRect.y + clipRect.height))
                break;
            else
                row++;
        }
        // When no border is near, the default cursor returns, which sends clicks and drags back to
        // selecting rows.
        setCursor(newCursor);
    }
}
