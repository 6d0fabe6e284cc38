package org.dorreto.cmtv.rendering.impl;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * A titled border whose title reads along the map: on a component taller than wide (a vertical
 * map track) the title is turned a quarter turn and runs up the left edge; otherwise it is an
 * ordinary TitledBorder.
 */
public class RotatingTitledBorder extends TitledBorder {

    /** The orientation the last insets were given for (a new track is asked while still 0x0). */
    private Boolean insetsVertical;

    public RotatingTitledBorder(String title) {
        super(title);
    }

    private boolean isVertical(Component c) {
        return c.getHeight() > c.getWidth();
    }

    private Font titleFont(Component c) {
        Font f = getTitleFont();
        if (f == null) {
            f = UIManager.getFont("TitledBorder.font");
        }
        if (f == null) {
            f = c.getFont();
        }
        return f;
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        boolean vertical = isVertical(c);
        if (insetsVertical != null && insetsVertical.booleanValue() != vertical && c instanceof JComponent) {
            // the size asked for with the other orientation's insets no longer fits: lay out again,
            // once the layout now running is done
            SwingUtilities.invokeLater(((JComponent)c)::revalidate);
        }
        insetsVertical = Boolean.valueOf(vertical);
        if (!vertical) {
            return super.getBorderInsets(c, insets);
        }
        int h = c.getFontMetrics(titleFont(c)).getHeight();
        insets.top = insets.bottom = insets.right = EDGE_SPACING + 2;
        insets.left = h + 2 * EDGE_SPACING + 2;
        return insets;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (!isVertical(c)) {
            super.paintBorder(c, g, x, y, width, height);
            return;
        }
        Font font = titleFont(c);
        FontMetrics fm = c.getFontMetrics(font);
        int lineX = x + EDGE_SPACING + fm.getHeight() / 2;
        getBorder().paintBorder(c, g, lineX, y + EDGE_SPACING, width - (lineX - x) - EDGE_SPACING, height - 2 * EDGE_SPACING);
        String title = getTitle();
        if (title == null || title.length() == 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D)g.create();
        int textWidth = fm.stringWidth(title);
        int baseY = y + height - 2 * EDGE_SPACING - TEXT_INSET_H - 4;
        g2.translate(x + EDGE_SPACING + fm.getAscent(), baseY);
        g2.rotate(-Math.PI / 2);
        g2.setColor(c.getBackground());
        g2.fillRect(-2, -fm.getAscent(), textWidth + 4, fm.getHeight());
        g2.setColor(getTitleColor() != null ? getTitleColor() : c.getForeground());
        g2.setFont(font);
        g2.drawString(title, 0, 0);
        g2.dispose();
    }
}
