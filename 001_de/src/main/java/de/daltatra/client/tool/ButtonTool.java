package de.daltatra.client.tool;

import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * Button drawn either from one five-frame strip image or from separate per-state images; a press
 * reaches the listener only on release.
 */
public class ButtonTool extends BaseTool
{
  protected boolean up       = true;
  protected boolean disabled = false;
  protected boolean changed  = false;

  protected boolean hidden = false;

  protected String        bubbleText = null;
  protected BufferedImage img;
  protected Image[]       imgs       = new Image[5]; // 0=normal 1=down 2=high 4=disabled
  protected ButtonListener bl;

  /**
   * ButtonTool
   * @param name String, findet image
   * @param x int
   * @param y int
   * @param bubbleText String
   * @param b boolean, sprache uebersetzen
   */
  public ButtonTool(String name, int x, int y, String bubbleText, boolean b)
  {
    img       = ImageStore.getOneImage("buttons/button-" + name + ".png");
    this.x    = x;
    this.y    = y;
    sizeFromImage();
    this.setName(name);
    setBubbleText(bubbleText, b);
  } //ButtonTool

  /**
   * The strip stacks five equal frames vertically, so a 150-px-tall image gives a 30-px button.
   * A missing picture (the 1x1 blank) gives a 30x30 button.
   */
  private void sizeFromImage()
  {
    this.width  = img.getWidth() > 1 ? img.getWidth() : 30;
    this.height = img.getHeight() > 1 ? img.getHeight() / 5 : 30;
  }

  /**
   * ButtonTool
   * @param name String, findet image
   * @param x int
   * @param y int
   * @param bubbleText String
   */
  public ButtonTool(String name, int x, int y, String bubbleText)
  {
    img       = ImageStore.getOneImage("buttons/button-" + name + ".png");
    this.x    = x;
    this.y    = y;
    sizeFromImage();
    this.setName(name);
    setBubbleText(bubbleText);
  } //ButtonTool

  /**
   * ButtonTool
   * @param name String, findet image
   * @param x int
   * @param y int
   */
  public ButtonTool(String name, int x, int y)
  {
    img       = ImageStore.getOneImage("buttons/button-" + name + ".png");
    this.x    = x;
    this.y    = y;
    sizeFromImage();
    this.setName(name);
  } //ButtonTool

  /**
   * ButtonTool
   * @param x int
   * @param y int
   */
  public ButtonTool(int x, int y)
  {
    this.x      = x;
    this.y      = y;
    this.width  = 0;
    this.height = 0;
  } //ButtonTool

  /**
   * ButtonTool
   * @param a Image
   * @param links int
   * @param oben int
   */

  public ButtonTool(Image a, int links, int oben)
  {
    setImages(a, a, a);
    this.x      = links;
    this.y      = oben;
    // Size comes from the first image, with master as observer; per AWT, an image not yet loaded
    // reports -1.
    this.width  = a.getWidth(master);
    this.height = a.getHeight(master);
  } //ButtonTool

  /**
   * ButtonTool
   * @param a Image
   * @param b Image
   * @param links int
   * @param oben int
   */

  public ButtonTool(Image a, Image b, int links, int oben)
  {
    setImages(a, b, a);
    this.x      = links;
    this.y      = oben;
    this.width  = a.getWidth(master);
    this.height = a.getHeight(master);
  } //ButtonTool

  /**
   * ButtonTool
   * @param a Image
   * @param b Image
   * @param c Image
   * @param links int
   * @param oben int
   */

  public ButtonTool(Image a, Image b, Image c, int links, int oben)
  {
    setImages(a, b, c);
    this.x      = links;
    this.y      = oben;
    this.width  = a.getWidth(master);
    this.height = a.getHeight(master);
  } //ButtonTool

  /**
   * ButtonTool
   * @param a Image
   * @param b Image
   * @param c Image
   * @param d Image
   * @param links int
   * @param oben int
   */
  public ButtonTool(Image a, Image b, Image c, Image d, int links, int oben)
  {
    setImages(a, b, c, d);
    this.x      = links;
    this.y      = oben;
    this.width  = a.getWidth(master);
    this.height = a.getHeight(master);
  } //ButtonTool

  /**
   *
   * ButtonTool
   * @param a Image
   * @param b Image
   * @param c Image
   * @param d Image
   * @param links int
   * @param oben int
   * @param nr int
   */
  public ButtonTool(Image a, Image b, Image c, Image d, int links, int oben, int nr)
  {
    setImages(a, b, c, d);
    this.x      = links;
    this.y      = oben;
    this.id     = nr;
    this.width  = a.getWidth(master);
    this.height = a.getHeight(master);
  } //ButtonTool

  /**
   * setHidden
   * @param hi boolean, wenn true, dann unsichtbar
   */
  public void setHidden(boolean hi)
  {
    hidden = hi;
  } //setHidden

  /**
   * enable
   */
  public void enable()
  {
    disabled = false;
    this.validate();
  } //enable

  /**
   * disable
   */
  public void disable()
  {
    disabled = true;
    this.validate();
  } //disable

  /**
   * switchdis
   */
  public void switchdis()
  {
    disabled = (disabled ? false : true);
    this.validate();
  } //switchdis

  /**
   * unactivate
   */
  public void unactivate()
  {
    this.active = false;
    this.validate();
  } //unactivate

  /**
   * activate
   */
  public void activate()
  {
    this.active = true;
    this.validate();
  } //activate

  /**
   * switchact
   */
  public void switchact()
  {
    this.active = (this.active ? false : true);
    this.validate();
  } //switchact

  /**
   * setImage
   * @param allModes BufferedImage
   */
  public void setImage(BufferedImage allModes)
  {
    img       = allModes;
    this.width  = img.getWidth();
    this.height = img.getHeight() / 5;

  } //setImage

  /**
   * setImages
   * @param norm Image
   * @param down Image
   * @param high Image
   */
  public void setImages(Image norm, Image down, Image high)
  {
    imgs[0] = norm;
    imgs[1] = down;
    imgs[2] = high;
  } //setImages

  /**
   * setImages
   * @param norm Image
   * @param down Image
   * @param high Image
   * @param disabled Image
   */

  public void setImages(Image norm, Image down, Image high, Image disabled)
  {
    imgs[0] = norm;
    imgs[1] = down;
    imgs[2] = high;
    imgs[4] = disabled;
  } //setImages

  /**
   * setButtonListener
   * @param l ButtonListener
   */
  public void setButtonListener(ButtonListener l)
  {
    bl = l;
  } //setButtonListener

  /**
   * getButtonListener
   * @return ButtonListener
   */
  public ButtonListener getButtonListener()
  {
    return bl;
  } //getButtonListener

  /**
   * init
   */
  public void init()
  {
  }

  /**
   * setBubbleText
   * @param btext String
   */
  public void setBubbleText(String btext)
  {
    bubbleText = btext;
  } //setBubbleText

  /**
   * setBubbleText
   * @param btext String
   * @param translate boolean, wenn true, dann uebersetzt text
   */
  public void setBubbleText(String btext, boolean translate)
  {
    // With translate true, the text is replaced by its translation before it is stored.
    if (translate) btext = t(btext);
    bubbleText = btext;
  } //setBubbleText

  /**
   * mouseEnter
   * @param x int
   * @param y int
   */
  public void mouseEnter(int x, int y)
  {
    if (bubbleListener != null) bubbleListener.setBubble(this, this.getScreenPos().x + x, this.getScreenPos().y + y, 0);
    this.validate();
   } //mouseEnter

  BubbleListener bubbleListener = null;

  /**
   * setBubbleListener
   * @param bl BubbleListener
   */
  public void setBubbleListener(BubbleListener bl)
  {
    bubbleListener = bl;
  } //setBubbleListener

  /**
   * mouseLeave
   * @param x int
   * @param y int
   */
  public void mouseLeave(int x, int y)
  {
    // Clears the shared bubble only if this button has a text that could have set it.
    if (bubbleText != null) Tools.setBubble(null, 0, 0);
    if (bubbleListener != null) bubbleListener.removeBubble(this);
    up = true;
    this.validate();
  } //mouseLeave

  /**
   * mouseMove
   * @param mx int
   * @param my int
   * @return boolean
   */
  public boolean mouseMove(int mx, int my)
  {
    if ((bubbleText != null) && (!hidden))
    {
      Tools.setBubble(new String[] { bubbleText }, this.getScreenPos().x + mx, this.getScreenPos().y + my);
    } //if

    if (bubbleListener != null)
    {
      bubbleListener.setBubble(this, this.getScreenPos().x + mx, this.getScreenPos().y + my, 0);
    } //if
    return false;
  } //mouseMove

  /**
   * mouseDown
   * @param mx int
   * @param my int
   */
  public void mouseDown(int mx, int my)
  {
    // A right-click only shows the bubble in mode 1; it neither presses the button nor plays a
    // sound.
    if ((ListenerManager.currentEvent != null) && (ListenerManager.currentEvent.getButton() == MouseEvent.BUTTON3))
    {
      if ((this.getScreenPos() != null) && (bubbleListener != null)) bubbleListener.setBubble(this, this.getScreenPos().x + mx, this.getScreenPos().y + my, 1);
      return;
    } //if
    if (!disabled)
    {
      up = false;
      ImageStore.playClip("Oberwelt",2);
    } //if
    this.validate();
  } //mouseDown

  /**
   * mouseUp
   * @param x int
   * @param y int
   */
  public void mouseUp(int x, int y)
  {
    // Fires only when the press started on this enabled button, since only mouseDown clears up. up
    // is reset before the listener runs.
    if (!disabled && !up)
    {
      up = true;
      ImageStore.playClip("Oberwelt",3);
      if (bl != null) bl.buttonPressed(this);
    } //if
    this.validate();
  } //mouseUp

  /**
   * paint
   * @param g Graphics
   */
  public void paint(Graphics g)
  {
    if (img != null)
    {
      // Bit 1 is pointer inside, bit 0 is pressed. Strip frames: 0 normal, 1 pressed outside, 2
      // hover, 3 disabled, 4 pressed inside. For a 30-px frame, state 4 reads source rows 120 to
      // 150.
      int which = ((mouseInside ? 1 : 0) << 1) | (up ? 0 : 1);
      if (which == 3) which = 4;
      if (disabled) which = 3;
      if (!hidden)
      {
        int hi = img.getHeight() / 5;
        g.drawImage(img, 0, 0, img.getWidth(), hi, 0, hi * which, img.getWidth(), hi * (which + 1), null);
      }
    }
    else
    {
      if (!hidden)
      {
        if (disabled) g.drawImage(imgs[4], 0, 0, null);
        else {
          if (up) {
            if (mouseInside) {
              g.drawImage(imgs[2], 0, 0, null);
            }
            else {
              g.drawImage(imgs[0], 0, 0, null);
            }
          }
          else {
            g.drawImage(imgs[1], 0, 0, null);
          }
        }
      }
      else
      {
        // A hidden button shows its normal image only while the pointer is over it.
        if (mouseInside) g.drawImage(imgs[0], 0, 0, null);
      }
    }
  } //paint

  public boolean isDisabled()
  {
    return disabled;
  }

  /**
   * Unlike disable and enable, this does not call validate, so nothing is redrawn.
   */
  public void setDisabled(boolean disabled)
  {
    this.disabled = disabled;
  }

} //class ButtonTool{}
