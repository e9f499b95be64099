/*
 * Room panel for a building's upgrade state. It shows limits and stores for eight resources, the
 * `ausbau` and `stufen` counts, two editable text fields, and two image buttons. Server messages
 * arrive through `getData` and fill this state before a repaint. The buttons send codes 10031 and
 * 10032, and pressing Enter in either field sends 10030 with both texts. Mouse coordinates pass
 * through `master.convert`, and each button moves between states 0, 1 and 2.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.util.ExtendedDocument;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class BauRoomDisplay extends CityBaseDisplay implements SubCompPanel, ComponentListener, ActionListener
{
	private static final long serialVersionUID = 5570564533906236120L;
	
	Image[] button=new Image[2];
   Image bau;
   int ausbau,stufen;

   Color braun=new Color(0x6d491e);
   Color shadow=new Color(0,0,0,128);

   JTextField tf1,tf2;
   Rectangle orig1,orig2;
   int origFontSize=10;

   // x, y and state (0 normal, 1 hover, 2 pressed) of each button
   int[][] buts={{72,280,0},{279,188,0}};
   Color high=new Color(128,128,128,64);


   public void construct(Client master)
   {
      // Field bounds in design coordinates; `co` maps them to the current panel width.
      orig1=new Rectangle(33,205,144,14);
      orig2=new Rectangle(275,247,158,14);
      super.construct(master);
   }

   public void buildGUI()
   {
      addComponentListener(this);

      tf1=getTextField();
      tf2=getTextField();

      setLayout(null);
      add(tf1);
      add(tf2);
   }

   /**
    * Builds a borderless, transparent, centred field limited to 80 characters, with white text and
    * caret. Enter fires `actionPerformed`.
    */
   JTextField getTextField()
   {
      ExtendedDocument doc=new ExtendedDocument();
      doc.setMaxLength(80);

      JTextField tf=master.fac.newTextField(doc);

      tf.setForeground(Color.white);
      tf.setCaretColor(Color.white);

      tf.setOpaque(false);
      tf.setHorizontalAlignment(JTextField.CENTER);

      tf.setBorder(BorderFactory.createEmptyBorder());
      tf.addActionListener(this);

      return tf;
   }

   /**
    * Loads the background and both button images under media tracker id 27 and blocks until they
    * finish. Any exception makes the method return false. Only the background is removed from the
    * tracker afterwards.
    */
   protected boolean localInit()
   {
      if (super.localInit())
      {
         try
         {
            bau=getImageLocal("bg.jpg");
            Client.mediaTracker.addImage(bau,27);

            button[0]=getImageLocal("stufe.gif");
            button[1]=getImageLocal("abriss.gif");

            Client.mediaTracker.addImage(button[0],27);
            Client.mediaTracker.addImage(button[1],27);

            Client.mediaTracker.checkID(27,true);
            Client.mediaTracker.waitForID(27);
            Client.mediaTracker.removeImage(bau);
         }
         catch (Exception e)
         {
            return false;
         }
         return true;
      }
      return false;
   }

   public void updateGUI()
   {
      updateTextFieldBounds(orig1,tf1);
      updateTextFieldBounds(orig2,tf2);
   }

   public void mouseDown(int x,int y)
   {
      System.out.println("Entering mouseDown:"+x+","+y);
      // A press in the top-left 50x50 corner also requests a step upgrade, in addition to the
      // button.
      if (x>0&&y>0&&x<50&&y<50)
      {
         System.out.println("Sending Stufenausbau");
         Data dat=master.makeData(10031);
         master.sendDataObject(dat);
      }
      super.mouseDown(x,y);
   }

   public void getData(int typ,Data dat)
   {
      switch (typ)
      {
         case 5101:
         {
            // Message 5101 carries `ausbau`, `stufen`, then the texts for `tf1` and `tf2`, in that
            // order.
            ausbau=(((Integer)dat.v.elementAt(0))).intValue();
            stufen=(((Integer)dat.v.elementAt(1))).intValue();
            tf1.setText((String)dat.v.elementAt(2));
            tf2.setText((String)dat.v.elementAt(3));
            repaint();
         }
         break;
         case 5601:
         {
            rsStore=(int[])dat.v.elementAt(0);
            rsLimit=(int[])dat.v.elementAt(1);
            repaint();
         }
         break;
         case 0:
            setRoomName((String)dat.v.elementAt(0));
         break;
      }
   }

   public void mouseReleased(MouseEvent e)
   {
      int x=master.convert(e.getX());
      int y=master.convert(e.getY());

      for (int i=0; i<2; i++)
      {
         // On release, any pressed button drops back to the hover state.
         if (buts[i][2]==2)
         {
            buts[i][2]=1;
            repaint();
         }

         // The action fires for whichever button is under the pointer at release, regardless of
         // where the press started.
         if (overButton(x,y,button[i],i))
         {
            if (i==0)
            {
               System.out.println("Sending Stufenausbau");
               Data dat=master.makeData(10031);
               master.sendDataObject(dat);
            }
            if (i==1)
            {
               System.out.println("Sending Abriss");
               Data dat=master.makeData(10032);
               master.sendDataObject(dat);
            }
         }
      }
   }

   public void mousePressed(MouseEvent e)
   {
      int x=master.convert(e.getX());
      int y=master.convert(e.getY());

      for (int i=0; i<2; i++)
      {
         // Repaints only when a button's state actually changes.
         if (overButton(x,y,button[i],i)&&buts[i][2]!=2)
         {
            buts[i][2]=2;
            repaint();
         }
      }
      mouseDown(x,y);
   }

   public void mouseMoved(MouseEvent e)
   {
      int x=master.convert(e.getX());
      int y=master.convert(e.getY());

      for (int i=0; i<2; i++)
      {
         if (overButton(x,y,button[i],i))
         {
            if (buts[i][2]!=1)
            {
               buts[i][2]=1;
               repaint();
            }
         }
         else
         {
            if (buts[i][2]!=0)
            {
               buts[i][2]=0;
               repaint();
            }
         }
      }
   }

   public boolean overButton(int x,int y,Image i,int nr)
   {
      // Bounds are exclusive, so the image's edge pixels do not count as hits.
      if (x>buts[nr][0]&&y>buts[nr][1]&&x<buts[nr][0]+i.getWidth(null)&&y<buts[nr][1]+i.getHeight(null))
         return true;

      return false;
   }

   public void drawButton(Graphics g,Image i,int nr)
   {
      // The shadow is offset by 3 pixels and left out when pressed, so the button looks sunk.
      if (buts[nr][2]<2)
         drawShadow(g,buts[nr][0]+3,buts[nr][1]+3,i.getWidth(null)-3,i.getHeight(null)-3);

      g.drawImage(i,buts[nr][0],buts[nr][1],null);

      // Hover and pressed both get the translucent grey overlay.
      if (buts[nr][2]>0)
      {
         g.setColor(high);
         g.fillRect(buts[nr][0],buts[nr][1],i.getWidth(null),i.getHeight(null));
      }
   }

   protected boolean paintOffScreen(Graphics osg)
   {
      super.paintOffScreen(osg);

      osg.drawImage(bau,30,30,null);

      osg.setColor(braun);

      for (int i=0; i<8; i++)
      {
         osg.setFont(smallFont);
         // Limits are right-aligned to x=30+50*(i+1) (80 for i=0), while stores start at 35+50*i.
         // Both arrays need at least eight entries.
         int len=osg.getFontMetrics().stringWidth(""+rsLimit[i]);
         drawBorderdString(osg,Color.white,Color.black,""+rsLimit[i],30+50*(i+1)-len,80);

         osg.setFont(roomFont);
         drawBorderdString(osg,braun,Color.black,""+rsStore[i],35+i*50,110);
      }
      drawBorderdString(osg,braun,Color.black,""+ausbau,80,150);
      drawBorderdString(osg,braun,Color.black,""+stufen,390-osg.getFontMetrics().stringWidth(""+stufen),150);

      drawButton(osg,button[0],0);
      drawButton(osg,button[1],1);

      // Translucent backings are painted under the two text fields at their design positions.
      osg.setColor(shadow);
      osg.fillRect(orig1.x,orig1.y,orig1.width,orig1.height);
      osg.setColor(shadow);
      osg.fillRect(orig2.x,orig2.y,orig2.width,orig2.height);

      return true;
   }

   public void actionPerformed(ActionEvent e)
   {
      Data dat=master.makeData(10030);
      // `tf2` is sent before `tf1`, the reverse of the order in which message 5101 fills them.
      dat.v.addElement(tf2.getText());
      dat.v.addElement(tf1.getText());
      master.sendDataObject(dat);
   }

   int co(int a)
   {
      // Multiplies before dividing, so truncation happens once. If the width is 960 and the size
      // entry is 480, 205 becomes 410.
      return a*getWidth()/Client.sizes[mode()*2];
   }

   void updateTextFieldBounds(Rectangle bounds,JTextField tf)
   {
      tf.setBounds(co(bounds.x),co(bounds.y),co(bounds.width),co(bounds.height));
      // The font size is scaled in the same way, starting from 10.
      tf.setFont(new Font(tf.getFont().getFontName(),tf.getFont().getStyle(),co(origFontSize)));
   }

   public void componentHidden(ComponentEvent e)
   {
   }

   public void componentMoved(ComponentEvent e)
   {
   }

   public void componentResized(ComponentEvent e)
   {
      updateTextFieldBounds(orig1,tf1);
      updateTextFieldBounds(orig2,tf2);
   }

   public void componentShown(ComponentEvent e)
   {
   }

}
