/*
 * Registers the Vampire client's icons with the inherited ImagePool, pairing each lookup key with
 * an image file name. Other code fetches icons by these exact key strings. loadImages is an
 * override, so the pool decides when it runs. Before loading, it prints the nation reported by
 * loc.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.media.ImagePool;
import de.daltatra.client.media.MediaAppender;

public class VampireImages extends ImagePool
{
	public VampireImages(MediaAppender app)
	{
		super(app);
	}

	@Override
	public void loadImages()
	{
		System.out.println("++ VampireImages: Loading '" + loc.getNation() + "' images and icons...");
		loadIcon("consoleIcon","console.gif");
		loadIcon("channelIcon","channel.png");
		loadIcon("chatIcon","chat.png");
		loadIcon("consoleIconBlink","console2.gif");
		loadIcon("channelIconBlink","channel2.png");
		loadIcon("chatIconBlink","chat2.png");
		loadIcon("closeIcon","close.gif");
		loadIcon("close2Icon","close2.gif");
		loadIcon("soundOnIcon","soundOn.gif");
		loadIcon("soundOffIcon","soundOff.gif");
		loadIcon("channelNewUserIcon","channelP.png");
		loadIcon("imgSoundOn","sound.png");
		loadIcon("imgSoundOff","sound_mute.png");
		
		//JTabbedPane
		loadIcon("pageEnd","pagin_arrow_end.png");
		loadIcon("pageNext","pagin_arrow_next.png");
		loadIcon("pageStart","pagin_arrow_start.png");
		loadIcon("pagePrev","pagin_arrow_prev.png");
		
		// The V-suffixed keys load the paginv_ files, a second set of the same four paging arrows
		// kept apart from the plain keys above.
		loadIcon("pageEndV","paginv_arrow_end.png");
		loadIcon("pageNextV","paginv_arrow_next.png");
		loadIcon("pageStartV","paginv_arrow_start.png");
		loadIcon("pagePrevV","paginv_arrow_prev.png");
		
		//Smiley
		loadIcon("smiley","smileymenu.png");
		
		//IGS like
		loadIcon("iconGood","good.gif");
		// User status icons sit next to "iconGood": bad, normal, puppet and female each get their
		// own key.
		loadIcon("iconBad","bad.gif");
		loadIcon("iconNormal","user.gif");
		loadIcon("iconPuppet","robot.gif");
		loadIcon("iconFemale","user_female.gif");
		
		loadIcon("bsw","flag_all.gif");
		
		loadIcon("imgInfo","info.gif");
		
		//"Action"
		loadIcon("action Manager","house.png");
		// Keys may contain spaces, as these "action" entries do, so callers must use the string
		// exactly as written here.
		loadIcon("action Clear","clean.png");
	}
}
