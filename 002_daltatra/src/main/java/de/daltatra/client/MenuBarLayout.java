/*
 * Makes a FlowLayout container's preferred size follow where its children actually ended up.
 * preferredLayoutSize registers the layout as a ComponentListener on its target, moving the
 * registration if the target changes; each resize measures the union of all child bounds and, when
 * that size differs, stores it in dim and revalidates the target, after which the preferred size
 * is dim plus insets and gaps.
 */
package de.daltatra.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;

public class MenuBarLayout extends FlowLayout implements ComponentListener {
    
	private static final long serialVersionUID = 4456675472996933699L;
	Component parent = null;
    Dimension dim = null;
    
    public MenuBarLayout() { super(); }
    public MenuBarLayout(int align,int hgap,int vgap) { super(align,hgap,vgap); }
    public MenuBarLayout(int align) { super(align); }

    public Dimension preferredLayoutSize(Container target) {
        if(parent != target) {
            if(parent!=null) parent.removeComponentListener(this);
            parent = target;
            target.addComponentListener(this);
        }
        // Example: children spanning 200x30 with zero insets and gaps of 5 give 210x40; before the
        // first resize FlowLayout's own result is used.
        if(dim!=null) {
            Insets i = target.getInsets();
            Dimension d = new Dimension(dim.width,dim.height);            
            d.width+= (i.left+i.right+2*getHgap());
            d.height+= (i.top+i.bottom+2*getVgap());
            return d;
        } 
        else return super.preferredLayoutSize(target);
    }
    public void componentHidden(ComponentEvent e) { }
    public void componentMoved(ComponentEvent e) { }
    public void componentResized(ComponentEvent e) {
        if(!(e.getComponent() instanceof Container)) return;
        Container cont = (Container) e.getComponent();
        int cnt = cont.getComponentCount();
        Rectangle bounds = null;
        for(int i=0; i<cnt; i++) {
            Component c = cont.getComponent(i);
            Rectangle r = c.getBounds();
            if(bounds == null) bounds = r;
            else bounds.add(r);            
        }
        // An empty container yields 0x0; the target is revalidated only when the measured size
        // differs from dim.
        Dimension newDim = bounds == null ? new Dimension(0,0) : bounds.getSize();
        if(!newDim.equals(dim)) {
            dim = newDim;
            if(parent instanceof JComponent) {
                ((JComponent)parent).revalidate();
            }
        }
    }
    public void componentShown(ComponentEvent e) {
    }
    
}
