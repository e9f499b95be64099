/*
 * Holds the settings and channel button for a VampireTabbedPanel's bar, while a UI delegate does
 * the painting and layout. The static block maps the VampireScrollableBarUI key to the delegate
 * class. getUIClassID and updateUI use that key so UIManager builds the delegate. The delegate can
 * then read the orientation and the channel and scroll flags through the getters.
 */
package de.daltatra.client.vampire;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The bar must be integrate into the VampireTabbedPanel
 *
 */
public class VampireScrollableBar extends JComponent implements SwingConstants {

	private static final long serialVersionUID = 9086573523375174720L;

	private boolean channelEnable, scrollEnable;
	
	private VampireChannelButton channel;
	
	private VampireTabbedPanel comp;
	
	private boolean horizontal;
	
	private boolean channelFirst;

	static {
        UIManager.put("VampireScrollableBarUI",VampireScrollableBarUI.class.getName());
    }
    
	public VampireScrollableBar(VampireTabbedPanel comp){
		// Defaults: horizontal, scrolling and channel button both enabled, channel button not
		// placed first.
		this(comp, HORIZONTAL, true, true, false);
	}
	
	
	public VampireScrollableBar(VampireTabbedPanel comp, int orientation, boolean scrollMode, boolean channelMode, boolean channelFirst) {
		this.comp = comp;
		channel = new VampireChannelButton(comp);
		channelEnable = channelMode;
		scrollEnable = scrollMode;
		this.channelFirst = channelFirst;
		if(orientation == HORIZONTAL){
			channel.setFill(HORIZONTAL);
			horizontal = true;
		} else {
			channel.setFill(VERTICAL);
			horizontal = false;
			// A vertical bar always scrolls, whatever scrollMode was passed.
			scrollEnable = true;
		}
		// Called last, so the delegate is installed only after every field above is set.
		updateUI();
	}
	

	public String getUIClassID()
    {
        return "VampireScrollableBarUI";
    }
    public void updateUI()
    {
        setUI(UIManager.getUI(this));
        invalidate();
    }
    
    public boolean isHorizontal(){
    	return horizontal;
    }
    
	/**
	 * @return the comp
	 */
	public VampireTabbedPanel getVampireTabbedPanel() {
		return comp;
	}


	/**
	 * @return the channel
	 */
	public VampireChannelButton getChannel() {
		return channel;
	}


	/**
	 * @return the channelEnable
	 */
	public boolean isChannelEnable() {
		return channelEnable;
	}


	/**
	 * @return the scrollEnable
	 */
	public boolean isScrollEnable() {
		return scrollEnable;
	}


	/**
	 * @return the channelFirst
	 */
	public boolean isChannelFirst() {
		return channelFirst;
	}
	
	
	
	
}
