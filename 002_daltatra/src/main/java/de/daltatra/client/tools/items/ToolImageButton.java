package de.daltatra.client.tools.items;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button with image background.
 *
 */
public class ToolImageButton extends JButton implements MouseListener, SwingConstants,
        ToolUIDefaults {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 6900812124473348741L;
    /**
     * Mouse is over the button.
     */
    protected boolean mouseOver = false;
    /**
     * Pressed.
     */
    protected boolean mousePressed = false;
    /**
     * Image.
     */
    protected Image img;
    /**
     * Base shape.
     */
    protected RectangularShape shape = null;
    /**
     * Cliping region.
     */
    protected RectangularShape clip = null;

    /**
     * One icon is shared by all image buttons, and paintComponent resizes it to each button right
     * before painting.
     */
    protected static final GlassIcon glassIco = new GlassIcon( 16, false );

    /**
     * Constructor.
     *
     * @param img
     *            Image
     */
    public ToolImageButton( final Image img ) {
        super();

        // Uses the basic delegate rather than the look-and-feel one, so only this class's painting
        // is added on top.
        setUI( BasicButtonUI.createUI( this ) );

        setOpaque( false );
        setFocusable( false );
        // A fully transparent background, together with non-opacity, leaves everything outside the
        // image and glass to the parent.
        setBackground( new Color( 0, 0, 0, 0 ) );
        setForeground( ToolUIDefaults.toolForegroundEnabled );

        // The button listens to itself to track hover and press for the glass effect.
        this.addMouseListener( this );
        setImage( img );
    }

    /**
     * Returns the preferred Size extracted from the image.
     *
     * @return Preferred Size
     * @see java.awt.Component#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {
        // A preferred size set explicitly takes priority over the image size.
        if ( !isPreferredSizeSet() && img != null ) {
            return new Dimension( img.getWidth( null ), img.getHeight( null ) );
        } else {
            return super.getPreferredSize();
        }
    }

    /**
     * Sets the image and its dimension.
     *
     * @param img
     *            Image
     */
    public void setImage( final Image img ) {
        this.img = img;
        Dimension pref = new Dimension();
        if ( img != null ) {
            pref.width = img.getWidth( null );
            pref.height = img.getHeight( null );
        }
        // Repaints only while visible; a hidden button picks up the new image on its next paint.
        if ( isVisible() ) {
            repaint();
        }
    }

    /**
     * Gets the image of this instance.
     *
     * @return Image
     */
    public Image getImage() {
        return img;
    }

    /**
     * Base RectangularShape for clipping.
     *
     * @return RectangularShape
     */
    public RectangularShape getBaseShape() {
        return shape;
    }

    /**
     * Sets the base shape.
     *
     * @param shape
     *            Base RectangularShape
     */
    public void setBaseShape( final RectangularShape shape ) {
        this.shape = shape;
    }

    /**
     * Gets the clip shape.
     *
     * @return RectangularShape
     */
    public RectangularShape getClipShape() {
        return clip;
    }

    /**
     * Sets the clip shape
     * 
     * @param clip
     *            RectangularShape for clipping
     */
    public void setClipShape( final RectangularShape clip ) {
        this.clip = clip;
    }

    /**
     * Paints the background image, the Glass-Icon-drawer, etc.
     *
     * @param g
     *            Graphics-Object
     */
    @Override
    protected void paintComponent( final Graphics g ) {
        super.paintComponent( g );
        Dimension dim = getSize();
        // Default shape and clip are rounded rectangles 1px smaller than the component with arc 5;
        // an 80x24 button gives 79x23. The stored base shape is cloned, the clip is used as is.
        RectangularShape s = shape != null ? ( RectangularShape ) shape.clone()
                : new RoundRectangle2D.Double( 0, 0, dim.width - 1, dim.height - 1, 5, 5 );
        RectangularShape c = clip != null ? clip : new RoundRectangle2D.Double( 0, 0,
                dim.width - 1, dim.height - 1, 5, 5 );
        Graphics2D g2 = ( Graphics2D ) g.create();

        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

        if ( img != null ) {
            // The clip applies only to the image. The glass layer below is drawn after the clip is
            // cleared on the copy.
            g2.setClip( c );
            // The image is scaled to the full component size.
            g2.drawImage( img, 0, 0, dim.width, dim.height, getParent() );
            g2.setClip( null );
        }

        // The shared icon must be resized for this button before every paint.
        glassIco.setIconSize( dim.width, dim.height );
        // The highlight shows only while hovering and not pressed.
        glassIco.paintForeground( s, mouseOver && !mousePressed, g2, ( int ) s.getX(), ( int ) s
                .getY(), dim.width, dim.height, isBorderPainted() );

        g2.dispose();
    }

    /**
     * Normal border painting is left out; isBorderPainted is passed to the glass layer instead.
     */
    @Override
    protected void paintBorder( final Graphics g ) {
    }

    /**
     * Clicked.
     *
     * @param e
     *            ignored
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked( final MouseEvent e ) {
    }

    /**
     * Initiates the glass mode.
     *
     * @param e
     *            ignored
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered( final MouseEvent e ) {
        mouseOver = true;
        repaint();
    }

    /**
     * Finishes the glass mode.
     *
     * @param e
     *            ignored
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited( final MouseEvent e ) {
        mouseOver = false;
        repaint();
    }

    /**
     * Shows pressed.
     *
     * @param e
     *            ignored
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed( final MouseEvent e ) {
        // AWT delivers the release to the button that got the press, even after the mouse left it,
        // so this flag is cleared again.
        mousePressed = true;
        repaint();
    }

    /**
     * Shows released.
     *
     * @param e
     *            ignored
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased( final MouseEvent e ) {
        mousePressed = false;
        repaint();
    }
}
