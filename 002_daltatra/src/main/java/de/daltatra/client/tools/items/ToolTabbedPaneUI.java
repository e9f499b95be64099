/*
 * Draws a JTabbedPane as a strip of tabs painted with a GlassIcon, and also serves as the pane's
 * layout manager and as its mouse, container, property-change and arrow-button action listener.
 * installUI forces the scroll tab layout, adds two arrow buttons and registers everything. From
 * then on, calcTabs measures titles and icons into the parallel tabRects, textRects and iconRects
 * arrays in unscrolled coordinates and calls calcScrollOff, which turns the first shown tab index
 * scrollPos into the pixel shift scrollOff. Painting, hit testing and getTabBounds subtract that
 * shift, getTabRect gives the visible strip while switching the arrow buttons on or off, and
 * layoutContainer reruns calcTabs before placing the tab components and buttons. A tab whose
 * component has the client property "hideTab" set to Boolean.TRUE keeps a zero-sized rectangle and
 * cannot be selected by mouse.
 */
package de.daltatra.client.tools.items;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.plaf.UIResource;

/**
 * Ein faches TabbedPane mit visuell kaum wahrnehmbaren Bedienelementen
 */
public class ToolTabbedPaneUI extends TabbedPaneUI implements SwingConstants,
        MouseListener, MouseMotionListener, ContainerListener, LayoutManager,
        PropertyChangeListener, ActionListener, ToolUIDefaults {

    /**
     * Swing calls this factory through the UIManager; each call returns a fresh instance because
     * the delegate holds per-pane state such as tabPane, the rectangle arrays and scrollPos.
     */
    public static ComponentUI createUI(JComponent c) {
        return new ToolTabbedPaneUI();
    }

    /**
     * Referenz auf das gezeichnete TabbedPane
     */
    protected JTabbedPane tabPane;
    /**
     * Hilfsrechtecke für die Positionen der Tabs
     */
    protected Rectangle[] tabRects,
            textRects,
            iconRects;

    /**
     * Parallel to tabRects: entry i is true when tab i's component carries the client property
     * "hideTab" equal to Boolean.TRUE. calcTabs fills it, and hidden tabs keep zero bounds, are
     * left out of getTabRect and are refused in mousePressed.
     */
    protected boolean[] hideRects;
    /**
     * Anzahl der Zeilen/Spalten in denen die Tabs liegen
     */
    protected int runCount = 1;
    /**
     * Reihenfolge der Tabs in der Zeile/Spalte
     */
    protected int[] runs = new int[1];


    /**
     * Flag fuer welcher Tab gerade der aktuelle ist
     */
    protected int actRun = 1;

    /**
     * Wieviel pixel sollen zum ausgewählten Tab hinzugefuegt werden
     */
    protected final static int SEL_ADD_SIZE = 2;
    /**
     * umrandung
     */
    protected final static Insets INSET_TAB = new Insets(2, 2, 2, 2),
            INSET_BORDER = new Insets(1, 1, 1, 1);
    /**
     * TabIndex der unter dem Cursor liegt
     */
    protected int mouseOverTab = -1,
            /**
             * startet die tabanzeige mit diesem offset (bei insgesamt zu vielen tabs)
             */
            scrollPos = 0;
    /**
     * pixel zu verschiebung bei {@link #scrollPos}
     */
    protected Dimension scrollOff = new Dimension();

    /**
     * One GlassIcon is resized and reused in paint for every tab, so painting a tab changes its
     * size as a side effect.
     */
    protected GlassIcon glassIcon = new GlassIcon(16, false);

    /**
     * Created only under SCROLL_TAB_LAYOUT; actionPerformed tells them apart by their names
     * "forward" and "backward", and getTabRect shows or hides them.
     */
    protected ToolArrowButton forwardButton, backwardButton;

    /**
     * The tab component last made visible by updateVisibleComponent, kept so it can be hidden when
     * another tab is selected or the selection becomes -1.
     */
    protected Component visibleComponent;

    public ToolTabbedPaneUI() {
    }

    /**
     * Sizes the per-tab arrays from the current tab count before anything else, because the layout
     * and listeners installed afterwards read them; calcTabs reallocates them later when the count
     * changes.
     */
    public void installUI(JComponent c) {
        tabPane = (JTabbedPane) c;
        tabRects = new Rectangle[tabPane.getTabCount()];
        textRects = new Rectangle[tabPane.getTabCount()];
        iconRects = new Rectangle[tabPane.getTabCount()];
        hideRects = new boolean[tabPane.getTabCount()];

        // Colors and font are replaced only while they are still UIResource values from the look
        // and feel, so values the application set on the pane are kept.
        tabPane.setBackground(tabPane.getBackground() instanceof UIResource ? toolBackgroundSelected : tabPane.getBackground());
        tabPane.setForeground(tabPane.getForeground() instanceof UIResource ? toolForegroundEnabled : tabPane.getForeground());
        tabPane.setFont(tabPane.getFont() instanceof UIResource ? toolDefaultFont : tabPane.getFont());
        tabPane.setFocusable(false);
        // Set before installComponents, which creates the arrow buttons only under
        // SCROLL_TAB_LAYOUT; the listener that reverts WRAP_TAB_LAYOUT is not registered yet at
        // this point.
        tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        installComponents();
        installLayoutManager();
        installListeners();
    }

    public void uninstallUI(JComponent c) {
        // Undoes installUI in reverse order; listeners and buttons go first because those steps
        // still need tabPane, which is cleared last.
        uninstallListeners();
        uninstallLayoutManager();
        uninstallComponents();
        tabRects = null;
        tabPane = null;
    }

    /**
     * The delegate registers itself for the container, mouse, motion and all property events of
     * the pane, and propertyChange sorts the events by name.
     */
    protected void installListeners() {
        tabPane.addContainerListener(this);
        tabPane.addMouseListener(this);
        tabPane.addMouseMotionListener(this);
        tabPane.addPropertyChangeListener(this);
        for (int i = 0; i < tabPane.getTabCount(); i++) {
            // Tabs that exist now get their hideTab listener here. Tabs added later get it in
            // componentAdded.
            tabPane.getComponentAt(i).addPropertyChangeListener("hideTab", this);
        }
    }

    protected void uninstallListeners() {
        // Mirrors installListeners by dropping the per-tab "hideTab" listener from every current
        // tab component before the pane-level listeners.
        for (int i = 0; i < tabPane.getTabCount(); i++) {
            tabPane.getComponentAt(i).removePropertyChangeListener("hideTab", this);
        }
        tabPane.removePropertyChangeListener(this);
        tabPane.removeMouseMotionListener(this);
        tabPane.removeMouseListener(this);
        tabPane.removeContainerListener(this);
    }

    protected void installLayoutManager() {
        // With the delegate as layout manager, Swing calls layoutContainer to place the tab
        // components and arrow buttons.
        tabPane.setLayout(this);
    }

    protected void uninstallLayoutManager() {
        tabPane.setLayout(null);
    }

    protected void installComponents() {
        // Horizontal placements get east and west arrows, vertical placements south and north
        // ones. Both start hidden, getTabRect shows them only when the tabs overflow, and
        // layoutContainer places them using the 12 by 12 preferred size.
        if (tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT) {
            int placement = tabPane.getTabPlacement();
            forwardButton = new ToolArrowButton(placement == TOP || placement == BOTTOM ? EAST : SOUTH);
            backwardButton = new ToolArrowButton(placement == TOP || placement == BOTTOM ? WEST : NORTH);
            forwardButton.setVisible(false);
            backwardButton.setVisible(false);
            forwardButton.setPreferredSize(new Dimension(12, 12));
            backwardButton.setPreferredSize(new Dimension(12, 12));
            forwardButton.setName("forward");
            backwardButton.setName("backward");
            forwardButton.addActionListener(this);
            backwardButton.addActionListener(this);
            // JTabbedPane.add turns a non-UIResource component into a new tab and adds a
            // UIResource one as a plain child; the hideTab listener handling also skips UIResource
            // children.
            tabPane.add(forwardButton);
            tabPane.add(backwardButton);
        }
    }

    protected void uninstallComponents() {
        // The null checks let this run when no buttons were created; propertyChange calls it
        // together with installComponents to rebuild the arrows when the tab placement changes.
        if (forwardButton != null) {
            tabPane.remove(forwardButton);
            forwardButton.removeActionListener(this);
            forwardButton = null;
        }
        if (backwardButton != null) {
            tabPane.remove(backwardButton);
            backwardButton.removeActionListener(this);
            backwardButton = null;
        }
    }

    /**
     * Besides returning the strip, this shows or hides both arrow buttons as a side effect, so
     * each caller (painting, hit testing, layout, scrolling) keeps their visibility current.
     */
    protected Rectangle getTabRect() {
        // The union of all tab rectangles in layout coordinates, without scrolling, skipping
        // hidden tabs. With no tabs it is an empty rectangle at 0,0.
        int first = 0;
        // Skips leading hidden tabs to find the seed rectangle, stopping at the last index even if
        // that one is hidden; with hideRects {true, false, true}, first becomes 1.
        while (first < tabRects.length - 1 && hideRects[first]) {
            first++;
        }
        Rectangle r = tabRects.length > 0 ? new Rectangle(tabRects[first]) : new Rectangle();
        // p tracks the bottom-right corner while r's origin moves to the minimum, so width and
        // height are rebuilt from both after each visible tab.
        Point p = new Point(r.x + r.width, r.y + r.height);
        for (int i = first + 1; i < tabRects.length; i++) {
            if (!hideRects[i]) {
                r.x = Math.min(r.x, tabRects[i].x);
                r.y = Math.min(r.y, tabRects[i].y);
                p.x = Math.max(p.x, tabRects[i].x + tabRects[i].width);
                p.y = Math.max(p.y, tabRects[i].y + tabRects[i].height);
                r.width = p.x - r.x;
                r.height = p.y - r.y;
            }
        }
        // When the tabs overflow, the strip is shortened to leave room for the buttons. Their
        // widths come from the bounds layoutContainer set, so before the first layout they count
        // as 0. For TOP, tabs 500 wide in a 400 pane with 12 pixel buttons give 400 - 12 - 12 - 6
        // = 370.
        if (tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT && backwardButton != null && forwardButton != null) {
            switch (tabPane.getTabPlacement()) {
                case JTabbedPane.TOP:
                case JTabbedPane.BOTTOM:
                    if (r.width > tabPane.getWidth()) {
                        r.width = tabPane.getWidth() - backwardButton.getWidth() - forwardButton.getWidth() - 6;
                        backwardButton.setVisible(true);
                        forwardButton.setVisible(true);
                    } else {
                        backwardButton.setVisible(false);
                        forwardButton.setVisible(false);
                    }
                    break;
                case JTabbedPane.LEFT:
                case JTabbedPane.RIGHT:
                    // Vertical placements subtract only the taller button plus 4, because
                    // layoutContainer puts both buttons side by side in one row at the bottom.
                    if (r.height > tabPane.getHeight()) {
                        r.height = tabPane.getHeight() - Math.max(backwardButton.getHeight(), forwardButton.getHeight()) - 4;
                        backwardButton.setVisible(true);
                        forwardButton.setVisible(true);
                    } else {
                        backwardButton.setVisible(false);
                        forwardButton.setVisible(false);
                    }
            }
        }
        return r;
    }

    /**
     * berechnet die Positionen und Groessen der einzelnen Tabs und Icons
     */
    protected void calcTabs() {
        FontMetrics fm;
        // When font metrics cannot be obtained, the method returns early and keeps the previous
        // rectangles and scroll offset.
        try {
            fm = tabPane.getFontMetrics(tabPane.getFont());
        } catch (Exception e) {
            return;
        }
        int tabCount = tabPane.getTabCount();
        // The arrays are reallocated only when the tab count changed; otherwise the existing
        // rectangles are reused and reset to zero, so hidden tabs end with zero size.
        if (tabCount != tabRects.length) {
            tabRects = new Rectangle[tabCount];
            textRects = new Rectangle[tabCount];
            iconRects = new Rectangle[tabCount];
            hideRects = new boolean[tabCount];
        }
        Dimension maxTextDim = new Dimension();
        Dimension maxIconDim = new Dimension();
        for (int i = 0; i < tabCount; i++) {
            if (tabRects[i] == null) {
                tabRects[i] = new Rectangle();
                textRects[i] = new Rectangle();
                iconRects[i] = new Rectangle();
            } else {
                tabRects[i].setBounds(0, 0, 0, 0);
                textRects[i].setBounds(0, 0, 0, 0);
                iconRects[i].setBounds(0, 0, 0, 0);
            }
            Component tabComponent = tabPane.getComponentAt(i);
            // Hidden tabs are still measured below, so a hidden title or icon can widen the shared
            // sizes used by LEFT and RIGHT placement.
            hideRects[i] = tabComponent instanceof JComponent && ((JComponent) tabComponent).getClientProperty("hideTab") != null &&
                    ((JComponent) tabComponent).getClientProperty("hideTab").equals(Boolean.TRUE);
            if (fm != null) {
                String text = tabPane.getTitleAt(i);
                // A null or empty title keeps a zero text rectangle and does not affect
                // maxTextDim.
                if (text != null && text.length() > 0) {
                    textRects[i].width = fm.stringWidth(text);
                    textRects[i].height = fm.getAscent() + fm.getDescent();
                    if (textRects[i].width > maxTextDim.width) {
                        maxTextDim.width = textRects[i].width;
                    }
                    if (textRects[i].height > maxTextDim.height) {
                        maxTextDim.height = textRects[i].height;
                    }
                }
            }
            Icon ico = tabPane.getIconAt(i);
            if (ico != null) {
                iconRects[i].width = ico.getIconWidth();
                iconRects[i].height = ico.getIconHeight();
                if (iconRects[i].width > maxIconDim.width) {
                    maxIconDim.width = iconRects[i].width;
                }
                if (iconRects[i].height > maxIconDim.height) {
                    maxIconDim.height = iconRects[i].height;
                }
            }
        }

        Dimension paneSize = tabPane.getSize();
        int placement = tabPane.getTabPlacement();
        int sel = tabPane.getSelectedIndex();

        int x = 0;
        int y = 0;

        // Only SCROLL_TAB_LAYOUT is handled; under any other policy every rectangle stays at zero.
        switch (tabPane.getTabLayoutPolicy()) {
            case JTabbedPane.SCROLL_TAB_LAYOUT:
                for (int i = 0; i < tabCount; i++) {
                    if (!hideRects[i]) {
                        switch (placement) {
                            // Tabs run left to right from x 0, each as wide as its own content:
                            // left inset, then the icon plus a 3 pixel gap if there is one, then
                            // the text and the right inset. A 16 pixel icon and a 40 pixel title
                            // give 2 + 3 + 16 + 40 + 2 = 63. All tabs share the height of the
                            // tallest icon or title plus 4.
                            case TOP:
                                tabRects[i].x = x;
                                x += INSET_TAB.left;
                                iconRects[i].x = x;
                                if (iconRects[i].width > 0) {
                                    x += 3 + iconRects[i].width;
                                }
                                textRects[i].x = x;
                                x += textRects[i].width + INSET_TAB.right;
                                tabRects[i].width = x - tabRects[i].x;
                                tabRects[i].height = Math.max(maxIconDim.height, maxTextDim.height);
                                tabRects[i].height += INSET_TAB.top + INSET_TAB.bottom;
                                iconRects[i].y = 2 + (tabRects[i].height - iconRects[i].height) / 2;
                                textRects[i].y = 2 + (tabRects[i].height - textRects[i].height) / 2;

                                // The selected tab starts at y 0 and is 2 pixels taller, while the
                                // others start at y 2. All bottoms therefore line up and only the
                                // selected tab rises above the row.
                                if (i == sel) {
                                    tabRects[i].height += 2;
                                } else {
                                    tabRects[i].y += 2;
                                }
                                break;
                            case LEFT:
                                // Vertical tabs share one width taken from the widest icon and
                                // widest title, plus 3 when both exist. They stack downward from y
                                // 0, starting at x 2.
                                tabRects[i].width = INSET_TAB.left + INSET_TAB.right + maxIconDim.width + maxTextDim.width;
                                tabRects[i].height = INSET_TAB.top + INSET_TAB.bottom + Math.max(maxIconDim.height, maxTextDim.height);
                                if (maxIconDim.width > 0 && maxTextDim.width > 0) {
                                    tabRects[i].width += 3;
                                }

                                x = 2;
                                tabRects[i].x = x;
                                tabRects[i].y = y;
                                x += INSET_TAB.left;
                                iconRects[i].x = x;
                                iconRects[i].y = y + (tabRects[i].height - iconRects[i].height) / 2;

                                // Titles start in a common column: icon x plus tab width minus
                                // right inset minus the widest title. With max icon 16 and max
                                // title 60, the width is 2 + 2 + 16 + 60 + 3 = 83, icon x is 4 and
                                // text x is 4 + 83 - 2 - 60 = 25.
                                x = iconRects[i].x + tabRects[i].width - INSET_TAB.right - maxTextDim.width;
                                textRects[i].x = x;
                                textRects[i].y = y + (tabRects[i].height - textRects[i].height) / 2;

                                // The selected tab grows 2 pixels outward, to the left, toward the
                                // pane edge.
                                if (i == sel) {
                                    tabRects[i].x -= 2;
                                    tabRects[i].width += 2;
                                }

                                y += tabRects[i].height;
                                break;
                            case BOTTOM:
                                tabRects[i].x = x;
                                x += INSET_TAB.left;
                                iconRects[i].x = x;
                                if (iconRects[i].width > 0) {
                                    x += 3 + iconRects[i].width;
                                }
                                textRects[i].x = x;
                                x += textRects[i].width + INSET_TAB.right;
                                tabRects[i].width = x - tabRects[i].x;
                                tabRects[i].height = Math.max(maxIconDim.height, maxTextDim.height);
                                tabRects[i].height += INSET_TAB.top + INSET_TAB.bottom;
                                // Bottom tabs sit 2 pixels above the lower pane edge; the selected
                                // one grows 2 pixels downward.
                                y = paneSize.height - tabRects[i].height - 2;
                                tabRects[i].y = y;
                                iconRects[i].y = y + (tabRects[i].height - iconRects[i].height) / 2;
                                textRects[i].y = y + (tabRects[i].height - textRects[i].height) / 2;

                                if (i == sel) {
                                    tabRects[i].height += 2;
                                }
                                break;
                            case RIGHT:
                                tabRects[i].width = INSET_TAB.left + INSET_TAB.right + maxIconDim.width + maxTextDim.width;
                                tabRects[i].height = INSET_TAB.top + INSET_TAB.bottom + Math.max(maxIconDim.height, maxTextDim.height);
                                if (maxIconDim.width > 0 && maxTextDim.width > 0) {
                                    tabRects[i].width += 3;
                                }

                                // Right-side tabs end 2 pixels from the right pane edge; the
                                // selected one grows 2 pixels to the right.
                                x = paneSize.width - tabRects[i].width - 2;
                                tabRects[i].x = x;
                                tabRects[i].y = y;
                                x += INSET_TAB.left;
                                iconRects[i].x = x;
                                iconRects[i].y = y + (tabRects[i].height - iconRects[i].height) / 2;

                                x = iconRects[i].x + tabRects[i].width - INSET_TAB.right - maxTextDim.width;
                                textRects[i].x = x;
                                textRects[i].y = y + (tabRects[i].height - textRects[i].height) / 2;

                                if (i == sel) {
                                    tabRects[i].width += 2;
                                }

                                y += tabRects[i].height;
                                break;
                        }
                    }
                }
                break;

        }
        // Runs last because it reads the freshly computed rectangles and the strip from
        // getTabRect.
        calcScrollOff();
    }

    /**
     * berechnet {@link #scrollOff}
     */
    protected void calcScrollOff() {
        if (tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT) {
            scrollOff.setSize(0, 0);
            int tabCount = tabPane.getTabCount();
            int rest = 0,
                    maxScrollPos = -1;
            Rectangle tabRect = getTabRect();
            switch (tabPane.getTabPlacement()) {
                case JTabbedPane.TOP:
                case JTabbedPane.BOTTOM:
                    // Walks back from the last tab, adding sizes while they still fit in the
                    // strip; maxScrollPos ends as the smallest start index whose remaining tabs
                    // fit. Widths 100, 80, 120, 90 in a 250 pixel strip give sums of 90 and 210,
                    // which fit, then 290, which does not, so maxScrollPos is 2. If even the last
                    // tab alone is too big, maxScrollPos is the last index.
                    for (int i = tabCount - 1; i >= 0; i--) {
                        rest += tabRects[i].width;
                        if (rest <= tabRect.width) {
                            maxScrollPos = i;
                        } else {
                            if (maxScrollPos == -1) {
                                maxScrollPos = i;
                            }
                            break;
                        }
                    }
                    // Clamps scrollPos; scrollOff then becomes the summed size of the tabs before
                    // it, and hidden tabs add nothing since their size is zero.
                    if (scrollPos > maxScrollPos) {
                        scrollPos = maxScrollPos;
                    }
                    for (int i = 0; i < scrollPos; i++) {
                        scrollOff.width += tabRects[i].width;
                    }
                    break;
                case JTabbedPane.LEFT:
                case JTabbedPane.RIGHT:
                    for (int i = tabCount - 1; i >= 0; i--) {
                        rest += tabRects[i].height;
                        if (rest <= tabRect.height) {
                            maxScrollPos = i;
                        } else {
                            if (maxScrollPos == -1) {
                                maxScrollPos = i;
                            }
                            break;
                        }
                    }
                    if (scrollPos > maxScrollPos) {
                        scrollPos = maxScrollPos;
                    }
                    for (int i = 0; i < scrollPos; i++) {
                        scrollOff.height += tabRects[i].height;
                    }
                    break;
            }
            // Happens only with no tabs, where maxScrollPos stays -1 and the clamp above pulled
            // scrollPos down to -1.
            if (scrollPos == -1) {
                scrollPos = 0;
            }
            // Forward is enabled while tabs beyond the strip remain, and backward while scrollPos
            // is past the first tab; paint also uses the forward state to choose its clip.
            if (forwardButton != null) {
                forwardButton.setEnabled(scrollPos < maxScrollPos);
            }

            if (backwardButton != null) {
                backwardButton.setEnabled(scrollPos > 0);
            }
        }
    }

    /**
     * Von TabbedPaneUI implementiert
     *
     * @param pane  JTabbedPane
     * @param index int
     * @return Rectangle
     */
    public Rectangle getTabBounds(JTabbedPane pane, int index) {
        // Converts the stored unscrolled rectangle into pane coordinates by subtracting scrollOff;
        // index must lie within the current tab count.
        return new Rectangle(tabRects[index].x - scrollOff.width, tabRects[index].y - scrollOff.height,
                tabRects[index].width, tabRects[index].height);
    }

    /**
     * Von TabbedPaneUI implementiert
     *
     * @param pane JTabbedPane
     * @return int
     */
    public int getTabRunCount(JTabbedPane pane) {
        System.err.println("getTabRunCount(" + pane + ")");
        return 0;
    }

    /**
     * Liefert den Index des Tabs an der Position oder -1
     *
     * @param pane JTabbedPane
     * @param x    int
     * @param y    int
     * @return int
     */
    public int tabForCoordinate(JTabbedPane pane, int x, int y) {
        // The point is first tested against the visible strip, so points past a shortened strip,
        // such as over the arrow buttons, give -1. Only then is it shifted by scrollOff into the
        // unscrolled coordinates of tabRects; zero-sized hidden tabs never contain a point.
        if (!getTabRect().contains(x, y)) {
            return -1;
        }
        x += scrollOff.width;
        y += scrollOff.height;
        for (int i = 0; i < tabRects.length; i++) {
            if (tabRects[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Die alte sichtbare Komponente wird unsichtbar gesetzt,
     * die neue aktuelle Komponente wird sichtbar gesetzt
     */
    protected void updateVisibleComponent() {
        // Called from layoutContainer and after a mouse selection. Only the selected component is
        // left visible, and with no selection the previous one is hidden and forgotten.
        int sel = tabPane.getSelectedIndex();

        if (sel >= 0) {
            Component selComponent = tabPane.getComponentAt(sel);
            if (visibleComponent != null && visibleComponent != selComponent) {
                visibleComponent.setVisible(false);
            }
            visibleComponent = selComponent;
            if (visibleComponent != null) {
                visibleComponent.setVisible(true);
            }
        } else if (visibleComponent != null) {
            visibleComponent.setVisible(false);
            visibleComponent = null;
        }
    }

    /**
     * Zeichnet die Tabs und den Rahmen der ausgewählten Komponente
     *
     * @param g Graphics
     * @param c JComponent
     */
    public void paint(Graphics g, JComponent c) {
        g.setColor(tabPane.getForeground());
        int sel = tabPane.getSelectedIndex();
        Shape clipOrig = g.getClip();
        // Under scroll layout with tabs still hidden past the end (forward enabled), the clip gets
        // the jagged trailing edge from createtabRectClip; otherwise it is the plain strip.
        g.setClip(tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT && forwardButton.isEnabled() ? createtabRectClip() : getTabRect());
        int placement = tabPane.getTabPlacement();
        // Starting at scrollPos skips tabs scrolled off the start. Each rectangle is moved by
        // scrollOff and drawn only if it meets the clip the caller passed in.
        for (int i = scrollPos; i < tabRects.length; i++) {
            Rectangle r = new Rectangle(tabRects[i].x - scrollOff.width, tabRects[i].y - scrollOff.height,
                    tabRects[i].width, tabRects[i].height);
            if (clipOrig.intersects(r)) {
                // The selected tab uses the pane background and the hovered one a color from
                // DaltatraUI.getAlphaColor with 0.7f; others get a fully transparent color. A
                // disabled tab uses toolBackgroundDisabled in every case.
                Color bg =
                        sel == i ? tabPane.getBackground() :
                        mouseOverTab == i ? DaltatraUI.getAlphaColor(c.getBackground(), 0.7f) :
                        new Color(0, 0, 0, 0);
                if (!tabPane.isEnabledAt(i)) {
                    bg = toolBackgroundDisabled;
                }
                Rectangle rt = new Rectangle(textRects[i].x - scrollOff.width, textRects[i].y - scrollOff.height, textRects[i].width, textRects[i].height);
                Rectangle ri = new Rectangle(iconRects[i].x - scrollOff.width, iconRects[i].y - scrollOff.height, iconRects[i].width, iconRects[i].height);
                // Each shape is stretched 10 pixels toward the content area. That part lies beyond
                // the strip and is cut by the clip set above, so only the outer part of the larger
                // glass shape appears.
                switch (placement) {
                    case JTabbedPane.TOP:
                        r.height += 10;
                        break;
                    case JTabbedPane.BOTTOM:
                        r.y -= 10;
                        r.height += 10;
                        break;

                    case JTabbedPane.LEFT:
                        r.width += 10;
                        break;
                    case JTabbedPane.RIGHT:
                        r.x -= 10;
                        r.width += 10;
                        break;
                }
                glassIcon.setIconSize(r.width, r.height);
                glassIcon.paintIcon(c, g, r.x, r.y, ri, tabPane.getIconAt(i), rt, tabPane.getTitleAt(i), bg,
                        tabPane.isEnabledAt(i) ? c.getForeground() : toolForegroundDisabled, i == sel, true);
            }
        }
        // The caller's clip is restored before the border, which lies outside the strip.
        g.setClip(clipOrig);
        if (tabPane.getSelectedIndex() >= 0) {
            Component comp = tabPane.getComponentAt(tabPane.getSelectedIndex());
            if (comp != null) {
                // Draws a one-pixel frame around the selected component, matching the INSET_BORDER
                // gap that layoutContainer leaves around every tab component.
                g.setColor(toolBorderLight);
                g.drawRect(comp.getX() - INSET_BORDER.left, comp.getY() - INSET_BORDER.top,
                        comp.getWidth() + INSET_BORDER.left + INSET_BORDER.right - 1,
                        comp.getHeight() + INSET_BORDER.top + INSET_BORDER.bottom - 1);
            }
        }
    }

    /**
     * Baut einen Path zum clippen für die Tableiste im Falle das sie eine scrollleiste besitzt
     *
     * @return Path
     */
    protected Shape createtabRectClip() {
        // The offsets in delta are used in turn, wrapping by the modulo, one every 5 pixels along
        // the trailing edge.
        int[] delta = {4, 2, 6, 4, 7, 2, 6, 4, 5, 1, 2, 7, 1, 5, 2};
        int i = 0;
        GeneralPath p = new GeneralPath();
        Rectangle r;
        int y, x;
        switch (tabPane.getTabPlacement()) {
            case JTabbedPane.BOTTOM:
            case JTabbedPane.TOP:
                r = getTabRect();
                // For horizontal strips the path follows the top edge, steps down the right edge
                // moving inward by the current offset every 5 pixels, then closes along the
                // bottom.
                p.moveTo(r.x, r.y);
                p.lineTo(r.x + r.width, r.y);
                y = r.y + 3;
                x = r.x + r.width;
                while (y < r.y + r.height) {
                    p.lineTo(x - delta[i++ % delta.length], y);
                    y += 5;
                }
                p.lineTo(r.x + r.width, r.y + r.height);
                p.lineTo(r.x, r.y + r.height);
                p.closePath();
                break;
            case JTabbedPane.LEFT:
            case JTabbedPane.RIGHT:
                r = getTabRect();
                p = new GeneralPath();
                p.moveTo(r.x, r.y);
                p.lineTo(r.x + r.width, r.y);
                p.lineTo(r.x + r.width, r.y + r.height);
                y = r.y + r.height;
                // For vertical strips the bottom edge is walked right to left, raising each point
                // by half the current offset with integer division.
                x = r.x + r.width - 3;
                while (x > r.x) {
                    p.lineTo(x, y - delta[i++ % delta.length] / 2);
                    x -= 5;
                }
                p.lineTo(r.x, r.y + r.height);
                p.closePath();
                break;
        }
        return p;
    }


    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        // Clears the hover state and repaints the strip only when a tab was hovered.
        if (mouseOverTab != -1) {
            mouseOverTab = -1;
            tabPane.repaint(getTabRect());
        }
    }

    public void mousePressed(MouseEvent e) {
        // Selection happens on press, not click. Pressing the selected tab, empty space, a hidden
        // tab or a disabled tab changes nothing, and the new component is made visible at once
        // rather than at the next layout.
        int old = tabPane.getSelectedIndex();
        int sel = tabForCoordinate(tabPane, e.getX(), e.getY());
        if (old != sel && sel > -1 && !hideRects[sel] && tabPane.isEnabledAt(sel)) {
            tabPane.setSelectedIndex(sel);
            updateVisibleComponent();
            tabPane.repaint(getTabRect());
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        // Repaints the strip only when the hovered index changes, not on every movement.
        int old = mouseOverTab;
        mouseOverTab = tabForCoordinate(tabPane, e.getX(), e.getY());
        if (old != mouseOverTab) {
            tabPane.repaint(getTabRect());
        }
    }


    public void componentAdded(ContainerEvent e) {
        // UIResource children get no hideTab listener. Removing before adding keeps a component
        // from holding the listener twice when addLayoutComponent has already added it.
        Component comp = e.getChild();
        if (!(comp instanceof UIResource)) {
            comp.removePropertyChangeListener("hideTab", this);
            comp.addPropertyChangeListener("hideTab", this);
        }
        // Recomputes the rectangles so the arrays match the new tab count.
        calcTabs();
    }

    public void componentRemoved(ContainerEvent e) {
        calcTabs();
    }

    public void addLayoutComponent(String name, Component comp) {
        // Adds the hideTab listener to non-UIResource components, then recalculates the tabs.
        if (!(comp instanceof UIResource)) {
            comp.addPropertyChangeListener("hideTab", this);
        }
        calcTabs();
    }

    public void layoutContainer(Container parent) {
        int tabCount = tabPane.getTabCount();
        // Tab geometry is recomputed on every layout. getTabRect then fixes the strip and the
        // arrow visibility before the components are placed.
        calcTabs();
        Rectangle tabRect = getTabRect();
        Dimension paneSize = tabPane.getSize();
        updateVisibleComponent();
        Rectangle fRect = forwardButton != null ? new Rectangle(forwardButton.getPreferredSize()) : new Rectangle();
        Rectangle bRect = backwardButton != null ? new Rectangle(backwardButton.getPreferredSize()) : new Rectangle();

        switch (tabPane.getTabPlacement()) {
            case JTabbedPane.TOP:
                // Every tab component gets the same bounds: the area below the strip, inset 1
                // pixel on each side for the border drawn by paint. A 300 by 200 pane with a 24
                // pixel strip gives 1, 25, 298, 174.
                for (int i = 0; i < tabCount; i++) {
                    Component c = tabPane.getComponentAt(i);
                    c.setBounds(INSET_BORDER.left,
                            tabRect.height + INSET_BORDER.top,
                            paneSize.width - INSET_BORDER.left - INSET_BORDER.right,
                            paneSize.height - tabRect.height - INSET_BORDER.top - INSET_BORDER.bottom);
                }
                // Forward sits 2 pixels from the right edge and backward 2 pixels to its left,
                // both centered on the strip's height.
                fRect.setLocation(paneSize.width - fRect.width - 2, (tabRect.height - fRect.height) / 2);
                bRect.setLocation(paneSize.width - fRect.width - 2 - bRect.width - 2, (tabRect.height - bRect.height) / 2);
                break;
            case JTabbedPane.LEFT:
                for (int i = 0; i < tabCount; i++) {
                    Component c = tabPane.getComponentAt(i);
                    c.setBounds(tabRect.width + INSET_BORDER.left,
                            INSET_BORDER.top,
                            paneSize.width - tabRect.width - INSET_BORDER.left - INSET_BORDER.right,
                            paneSize.height - INSET_BORDER.top - INSET_BORDER.bottom);
                }
                // For side placements both buttons share the bottom row, 2 pixels above the pane
                // edge, one on each side of the strip's horizontal middle with a 1 pixel gap.
                fRect.setLocation(tabRect.x + tabRect.width / 2 + 1, paneSize.height - fRect.height - 2);
                bRect.setLocation(tabRect.x + tabRect.width / 2 - bRect.width - 1, paneSize.height - bRect.height - 2);
                break;

            case JTabbedPane.BOTTOM:
                for (int i = 0; i < tabCount; i++) {
                    Component c = tabPane.getComponentAt(i);
                    // For BOTTOM the content starts at the top and leaves the strip's height free
                    // at the bottom.
                    c.setBounds(INSET_BORDER.left,
                            INSET_BORDER.top,
                            paneSize.width - INSET_BORDER.left - INSET_BORDER.right,
                            paneSize.height - tabRect.height - INSET_BORDER.top - INSET_BORDER.bottom);
                }
                fRect.setLocation(paneSize.width - fRect.width - 2, tabRect.y + (tabRect.height - fRect.height) / 2);
                bRect.setLocation(paneSize.width - fRect.width - 2 - bRect.width - 2, tabRect.y + (tabRect.height - bRect.height) / 2);

                break;
            case JTabbedPane.RIGHT:
                for (int i = 0; i < tabCount; i++) {
                    Component c = tabPane.getComponentAt(i);
                    // For RIGHT the content starts at the left and leaves the strip's width free
                    // at the right.
                    c.setBounds(INSET_BORDER.left,
                            INSET_BORDER.top,
                            paneSize.width - tabRect.width - INSET_BORDER.left - INSET_BORDER.right,
                            paneSize.height - INSET_BORDER.top - INSET_BORDER.bottom);
                }
                fRect.setLocation(tabRect.x + tabRect.width / 2 + 1, paneSize.height - fRect.height - 2);
                bRect.setLocation(tabRect.x + tabRect.width / 2 - bRect.width - 1, paneSize.height - bRect.height - 2);
                break;
        }
        // The buttons take the computed bounds, and later getTabRect calls read these widths to
        // shorten the strip.
        if (forwardButton != null) {
            forwardButton.setBounds(fRect);
        }
        if (backwardButton != null) {
            backwardButton.setBounds(bRect);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return null;
    }

    public Dimension preferredLayoutSize(Container parent) {
        return null;
    }


    public void removeLayoutComponent(Component comp) {
        // Mirrors addLayoutComponent by dropping the hideTab listener from non-UIResource
        // components, then recalculating.
        if (!(comp instanceof UIResource)) {
            comp.removePropertyChangeListener("hideTab", this);
        }
        calcTabs();
    }

    public void propertyChange(PropertyChangeEvent e) {
        // Receives both the pane's own properties and "hideTab" changes from tab components; a
        // hideTab change only recomputes rectangles and requests no repaint here.
        if (e.getPropertyName().equals("hideTab")) {
            calcTabs();
        } else if (e.getPropertyName().equals("tabPlacement")) {
            // Rebuilds the buttons so their arrows match the new placement.
            uninstallComponents();
            installComponents();
        } else if (e.getPropertyName().equals("tabLayoutPolicy")) {
            // WRAP_TAB_LAYOUT is switched back. That call fires another tabLayoutPolicy event,
            // which then finds SCROLL_TAB_LAYOUT and does nothing.
            if (tabPane.getTabLayoutPolicy() == JTabbedPane.WRAP_TAB_LAYOUT) {
                System.err.println("ToolTabbedPaneUI: WRAP_TAB_LAYOUT wird nicht unterstützt.");
                tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Sources that are not components, or components with other names, return without touching
        // scrollOff.
        Component c = e.getSource() instanceof Component ? (Component) e.getSource() : null;
        if (c == null) {
            return;
        }
        if ("forward".equals(c.getName())) {
            // Forward only checks against the tab count; the calcScrollOff call at the end clamps
            // scrollPos to the largest useful start. With maxScrollPos 2, a step from 2 to 3 is
            // pulled back to 2.
            if (scrollPos + 1 < tabPane.getTabCount()) {
                scrollPos++;
                // repaint only schedules painting, so calcScrollOff below still updates scrollOff
                // before the strip is drawn.
                tabPane.repaint(getTabRect());
            }
        } else if ("backward".equals(c.getName())) {
            if (scrollPos > 0) {
                scrollPos--;
                tabPane.repaint(getTabRect());
            }
        } else {
            return;
        }
        calcScrollOff();
    }
}
