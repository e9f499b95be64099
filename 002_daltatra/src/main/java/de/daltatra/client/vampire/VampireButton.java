/*
 * A JButton that paints its own translucent gradient background and two-tone edge lines, then lets
 * Swing draw the text and icon on top. The style picks the shape: fully rounded, rounded on one
 * side, square, or Swing's own DEFAULT look. The direction chooses whether the open side faces
 * sideways or up and down. The model's enabled, rollover, pressed and selected states pick the
 * colors, which start from the shared color manager and can be replaced through the setters. The
 * fill mode together with the fixed width and height decides the reported sizes.
 */
package de.daltatra.client.vampire;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class VampireButton extends JButton {
	private static final long serialVersionUID = 1165467407955766378L;	
	private GradientPaint GP; 
	public static final int NONE_FILL = 0;
	public static final int HORIZONTAL_FILL = 1;
	public static final int VERTICAL_FILL = 2;
	
	public static final int ROUNDED = 0;
	public static final int ROUNDED_LEFT = 1;
	public static final int NO_ROUNDED = 2;
    public static final int ROUNDED_RIGHT = 3;
    public static final int DEFAULT = 4;
	
	
	/**
	 * This is the foreground used while enabled. Disabled painting grays the text through
	 * super.setForeground, so this value is kept.
	 */
	private Color enabledColor;
	private boolean plainMode=false;
	
	private int buttonWidth;
	private int buttonHeight;
	
	/**
	 * With 0, the open side of a one-sided style is on the left or right. With 1, it is at the top
	 * or bottom.
	 */
	private int direction=0;
	
	private boolean enablePressDraw = true;
	
	private Color normal1 = VampireColorManager.
                                                            getInstance().
                                                            getButtonColor_Normal1();
    private Color normal2 = VampireColorManager.
                                                            getInstance().
                                                            getButtonColor_Normal2();
    private Color rollOver1 = VampireColorManager.
														    getInstance().
														    getButtonColor_RollOver1();
    private Color rollOver2 = VampireColorManager.
														    getInstance().
														    getButtonColor_RollOver2();
    private Color pressed1 = VampireColorManager.
														    getInstance().
														    getButtonColor_Pressed1();
    private Color pressed2 = VampireColorManager.
														    getInstance().
														    getButtonColor_Pressed2();
	/**
	 * Opacity factor: alpha is 0.1 + pct * 0.9, so the default 0.4 gives 0.46 and 1.0 gives fully
	 * opaque.
	 */
	private float pct = 0.4f;
	private int style = 0;
	private int fill= 0; 

	public int getFill() {
		return fill;
	}
	
	public void setFill(int fill) {
		this.fill=fill;
	}
	
	public int getStyle() {
		return style;
	}
	
	public void setStyle(int style) {
		this.style =style;
	}
	
	
	/**
	 * Also stores the color, so paintComponent can restore it after showing the disabled gray.
	 */
	public void setForeground(Color c) {
		super.setForeground(c);
		enabledColor=c;
	}
	
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction=direction;
	}
	
	/**
	 * Single-color button: the normal and rollover gradients both use c, and pct 1.0 makes it
	 * opaque until paintComponent lowers it to 0.55 on hover.
	 */
	public VampireButton(int style, Color c) {
		this(0,0,style,0);
		this.normal1= c;
		this.normal2= c;
		this.rollOver1= c;
		this.rollOver2= c;
		this.pct=1.0f;
	}
	
	public VampireButton() {
		this(0,0,NO_ROUNDED,0);
	}
	
	public VampireButton(int style) {
		this(0,0,style,0);
	}
	

	/**
	 * A bw or bh of 0 means that dimension follows Swing's preferred size. The content area is not
	 * filled and no border is painted, so only paintComponent draws the background. The button
	 * also takes no keyboard focus.
	 */
	public VampireButton(int bw, int bh, int style, int direction) {
		
		this.style=style; 
		this.direction=direction;
		
		buttonWidth=bw;
		buttonHeight=bh;
	
		setContentAreaFilled(false);
		setMargin(null);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setBorderPainted(false);
		setFocusable(false);
		
		enabledColor= super.getForeground(); 
	}
	
	 
    public void setColor(Color normal1,Color normal2) {
        this.normal1=normal1;
        this.normal2=normal2;
    }
   
    public void setRollOverColor(Color rollOver1,Color rollOver2) {
        this.rollOver1=rollOver1;
        this.rollOver2=rollOver2;
    }
    
    public void setPressedColor(Color pressed1,Color pressed2) {
        this.pressed1=pressed1;
        this.pressed2=pressed2;
    }
	  
    public void paintComponent(Graphics g) {

        if (style==DEFAULT) {
            super.paintComponent(g);
            return;
        }
                
    	// Works on a copy of the Graphics so that the composite and clip set below do not leak.
    	// The original g goes to super.paintComponent for the text and icon.
    	Graphics2D g2d = (Graphics2D)g.create();
    	GradientPaint p1;
    	GradientPaint p2;
    	float tran;
    	int h = getHeight();
    	int w = getWidth();

    	tran=.1f+(pct)*.9f;    	
    	if (pct==1 && model.isRollover() ) tran=.55f;  
    	
    	if (!model.isEnabled()) {
    	    // Calls super so the override does not overwrite enabledColor with gray.
    	    super.setForeground(Color.GRAY);
    	    
    	    GP =    new GradientPaint(0,0,new Color(192, 192, 192),
                    0,h, new Color(192, 192, 192), true);
    	} else {
    	    super.setForeground(enabledColor);
    	    if (model.isRollover()) {
    	       GP = new GradientPaint(0,0,rollOver1,
	                                   0,h,rollOver2, true);
    	    } else {
                GP = new GradientPaint(0,0,normal1,
                        0, h, normal2, true);
            } 
            
    	} // Es folgen die Farben etc.

    	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setPaint(GP);

        // Pressed (when press drawing is on) or selected state switches to the pressed gradient
        // and reverses the edge gradients, dark at the top; otherwise the edges start light at the
        // top.
        if ((getModel().isPressed() && isEnablePressDraw()) || getModel().isSelected())  {  
			GP =  new GradientPaint(0,0,pressed1,
			                        0,h, pressed2, true);
			g2d.setPaint(GP);
			
			p1 =  new GradientPaint(0,0,new Color(0, 0, 0),
			                        0,h-1, new Color(100, 100, 100));
			p2 =  new GradientPaint(0,1,new Color(0, 0, 0,50),
							        0,h-3, new Color(255, 255, 255,100) );
		
		} else  {
		   p1 =  new GradientPaint(0,0,new Color(100, 100, 100),
								   0,h-1, new Color(0, 0, 0));
			p2 =  new GradientPaint(0,1,new Color(255, 255, 255,100),
							        0,h-3, new Color(0, 0, 0,50));
			GP =   new GradientPaint(0,0,normal1,
                                     0,h, normal2, true);
		}
		
		if (style==ROUNDED) {	
			g2d.setComposite((AlphaComposite.getInstance(AlphaComposite.SRC_OVER, tran)));
			
			// The outer arc is 20 and the inner line, one pixel inside, has arc 18. The clip keeps
			// the fill inside the rounded shape and is restored so the edge lines are not clipped.
			RoundRectangle2D.Float  r2d= new RoundRectangle2D.Float(0, 0, w-1,h-1, 20, 20);
			Shape clip = g2d.getClip();
			g2d.clip(r2d);
			g2d.fillRect(0, 0, w, h);
			g2d.setClip(clip);

			g2d.setPaint(p1);	
			g2d.drawRoundRect(0, 0, w-1, h-1, 20, 20);
			g2d.setPaint(p2);
			g2d.drawRoundRect(1, 1, w-3, h-3, 18, 18);
			
			g2d.dispose();
		} else if (style==ROUNDED_LEFT && direction ==0) {
			
			// The shape extends 20 past the right edge, so only the left corners are visible and
			// rounded.
			RoundRectangle2D.Float  r2d= new RoundRectangle2D.Float(0, 0,
																w-1+20,h-1, 20, 20);
			
			g2d.setComposite((AlphaComposite.getInstance(AlphaComposite.SRC_OVER, tran)));
			
			Shape clip = g2d.getClip();
			g2d.clip(r2d);
			g2d.fillRect(0, 0, w, h);
			g2d.setClip(clip);
			
			g2d.setPaint(p1);	
			g2d.drawRoundRect(0, 0, w-1+20, h-1, 20, 20);
			g2d.setPaint(p2);
			g2d.drawRoundRect(1, 1, w-3+20, h-3, 18, 18);
			
			// Plain mode hides the separator edge unless the enabled button is hovered.
			if (!plainMode || (getModel().isRollover() && model.isEnabled())) {
				g2d.setPaint(p1);
				g2d.drawLine(w-1, 1, w-1, h);				
				g2d.setPaint(p2);
				g2d.drawLine(w-2, 2, w-2, h-1);
			}
			g2d.dispose();		
		} else if  (style==ROUNDED_LEFT && direction ==1) {
			
			// The shape extends 20 below the bottom, so only the top corners are rounded.
			RoundRectangle2D.Float  r2d= new RoundRectangle2D.Float(0, 0,
																w-1,h-1+20, 20, 20);
			
			g2d.setComposite((AlphaComposite.getInstance(AlphaComposite.SRC_OVER, tran)));
			
			Shape clip = g2d.getClip();
			g2d.clip(r2d);
			g2d.fillRect(0, 0, w, h);
			g2d.setClip(clip);
			
			g2d.setPaint(p1);	
			g2d.drawRoundRect(0, 0, w-1, h-1+20, 20, 20);
			g2d.setPaint(p2);
			g2d.drawRoundRect(1, 1, w-3, h-3+20, 18, 18);
			
			if (!plainMode || (getModel().isRollover() && model.isEnabled())) {
				g2d.setPaint(p1);
				g2d.drawLine(1, h-1, w, h-1);				
				g2d.setPaint(p2);
				g2d.drawLine(2, h-2, w-1, h-2);
			}
			
			g2d.dispose();		
				
		} else if (style==NO_ROUNDED)  {
			g2d.setComposite((AlphaComposite.getInstance(AlphaComposite.SRC_OVER, tran)));

			g2d.fillRect(0, 0, w, h);

			g2d.setPaint(p1);
			// Starts at -5 and is 10 wider, so only the top and bottom lines fall inside; the side
			// edges come from the lines drawn below.
			g2d.drawRect(-5, 0, w-1+10,h-1);
			g2d.setPaint(p2);
			g2d.drawRect(-5, 1, w-3+10, h-3);
			
			if (!plainMode || (getModel().isRollover() && model.isEnabled())) {
				g2d.setPaint(p1);
				g2d.drawLine(0, 0, 0, h);
				g2d.drawLine(w-1, 1, w-1, h);
				
				g2d.setPaint(p2);
				g2d.drawLine(1, 2, 1, h);
				g2d.drawLine(w-2, 2, w-2, h-1);
			}
			
			
			g2d.dispose();
			
		} else if (style==ROUNDED_RIGHT && direction==0) {
			g2d.setComposite((AlphaComposite.getInstance(AlphaComposite.SRC_OVER, tran)));
			
			// Shifted 20 left of the origin, so only the right corners show.
			RoundRectangle2D.Float  r2d= new RoundRectangle2D.Float(-20, 0, w-1+20,h-1, 20, 20);
			Shape clip = g2d.getClip();
			g2d.clip(r2d);
			
			g2d.fillRect(0, 0, w, h);
			g2d.setClip(clip);
			
			g2d.setPaint(p1);
			g2d.drawRoundRect(-20, 0, w-1+20,h-1, 20, 20);
			g2d.setPaint(p2);
			g2d.drawRoundRect(-19, 1, w-3+20,h-3, 18, 18);
			
			if (!plainMode || (getModel().isRollover() && model.isEnabled())) {
				g2d.setPaint(p1);
				g2d.drawLine(0, 1, 0, h);
				g2d.setPaint(p2);
				g2d.drawLine(1, 2, 1, h-1);
			}

			g2d.dispose();	
		}   else if (style==ROUNDED_RIGHT && direction==1) {
			g2d.setComposite((AlphaComposite.getInstance(AlphaComposite.SRC_OVER, tran)));
			
			// Shifted 20 upward, so only the bottom corners are rounded.
			RoundRectangle2D.Float  r2d= new RoundRectangle2D.Float(0, -20, w-1,h-1+20, 20, 20);
			Shape clip = g2d.getClip();
			g2d.clip(r2d);
			
			g2d.fillRect(0, 0, w, h);
			g2d.setClip(clip);
			
			g2d.setPaint(p1);
			g2d.drawRoundRect(0, -20, w-1,h-1+20, 20, 20);
			g2d.setPaint(p2);
			g2d.drawRoundRect(1, -19, w-3,h-3+20, 18, 18);
			
			if (!plainMode || (getModel().isRollover() && model.isEnabled())) {
				g2d.setPaint(p1);
				g2d.drawLine(1, 0, w, 0);
				g2d.setPaint(p2);
				g2d.drawLine(2, 1, w-1, 1);
				
			}
			
			g2d.dispose();	

		} else {
			// Other combinations, such as a one-sided style with direction 2, paint no background.
			g2d.dispose();
		}
		// Draws the text and icon over the background; nothing is filled because content fill is
		// off.
		super.paintComponent(g);
	}
	
	public Dimension getPreferredSize() {

		// Takes the parent's height but never less than buttonHeight. The button must already have
		// a parent.
		if (fill==VERTICAL_FILL) {
		    int height = super.getParent().getHeight();
		    if (height<=buttonHeight) height=buttonHeight;
		    return new Dimension(buttonWidth,height);
		} else if (fill==HORIZONTAL_FILL) {
			// Takes whatever width the siblings leave. A parent 300 wide with siblings of 80 and
			// 60 gives 160, raised to buttonWidth if that is larger.
			Component[] cmps=super.getParent().getComponents();
			int totalSize=0;
			for (int i=0;i<cmps.length;i++) {
			    if (cmps[i]!=this)
				    totalSize+=cmps[i].getWidth();
			}
			int width =super.getParent().getWidth()-totalSize;
			if (width<=buttonWidth) width=buttonWidth;
			return new Dimension(width,buttonHeight);
		} else if (fill==NONE_FILL && buttonWidth==0 && buttonHeight==0) {
			return super.getPreferredSize();
		} else if (buttonWidth==0) {
			// A zero keeps Swing's natural value for that dimension only, so bw 0 and bh 24 gives
			// the natural width by 24.
			return new Dimension(super.getPreferredSize().width,buttonHeight);
		} else if (buttonHeight==0) {
			return new Dimension(buttonWidth,super.getPreferredSize().height);
		} 
		return new Dimension(buttonWidth,buttonHeight);

	}
	
	public Dimension getMinimumSize() {
		// Once a size is fixed or a fill is set, minimum and maximum equal the preferred size, so
		// layouts that honor them neither stretch nor shrink the button.
		if (fill==NONE_FILL && buttonWidth==0 && buttonHeight==0) {
			return super.getMinimumSize();
		}
		return this.getPreferredSize();
	}
	
	public Dimension getMaximumSize() {

		if (fill==NONE_FILL && buttonWidth==0 && buttonHeight==0) {
			return super.getMaximumSize();
		}
		return this.getPreferredSize();
	}

    public boolean isPlainMode() {
        return plainMode;
    }

    public void setPlainMode(boolean plainMode) {
        this.plainMode = plainMode;
    }

    public boolean isEnablePressDraw() {
        return enablePressDraw;
    }

    public void setEnablePressDraw(boolean enablePressDraw) {
        this.enablePressDraw = enablePressDraw;
    }

    /**
     * A value of 0 returns the height to the natural one in getPreferredSize. The new value takes
     * effect at the next layout.
     */
    public void setHeight(int buttonHeight) {
        this.buttonHeight = buttonHeight;
    }
    
    public void setWidth(int buttonWidth) {
        this.buttonWidth = buttonWidth;
    }

}
