/*
 * Keeps the 80x80 board state (tile types, beam bits and per-side wall codes) plus robots,
 * checkpoints and the dealt and played card lists that RoboViewer reads and edits. setArray and
 * setRobots unpack server byte arrays, makeAllFire traces beams from each wall coded 3, and run
 * calls the viewer's ticker every five seconds.
 */
package de.daltatra.client.boards.games;

import java.util.Vector;

class RoboBoard implements Runnable 
{
    byte[][]   field    =new byte[80][80];
    byte[][][] wall     =new byte[80][80][4];
    byte[][]   fire     =new byte[80][80];
    Vector checkPoints=new Vector();
    RoboViewer canvas;
    Vector robots=new Vector();
    Vector deal=new Vector();
    Vector play=new Vector();
    int damage=0;
    
    public RoboBoard() 
    {
    }

    public void setArray(byte[] arr) 
    {
	int c=0;

	for(int y=0;y<80;y++)
	    for(int x=0;x<80;x++)
		{
		    // Each cell takes six bytes in this order: tile, beam bits, then four wall codes;
		    // 80*80*6 = 38400 bytes are read, and a shorter array throws.
		    field[x][y]=arr[c++];
		    fire[x][y]=arr[c++];
		    for(int i=0;i<4;i++)
			wall[x][y][i]=arr[c++];
		}
    }
    
    public void setRobots(byte[] arr) 
    {
	int c=0;
	robots.removeAllElements();

	for(int x=0;x<arr.length;x+=4)
	    {
		robots.addElement(new Robot(arr[x],arr[x+1],arr[x+2],arr[x+3]));
	    }
    }

    public void makeAllFire() 
    {
	for(int y=0;y<80;y++)
	    for(int x=0;x<80;x++)
		for(int i=0;i<4;i++)
		    if(wall[x][y][i]==3)
			makeFire(x,y,i);
    }

    public void makeFire(int x,int y,int dir) 
    {
	int fd;
	// Beams from sides 0 and 2 set bit 1, those from sides 1 and 3 set bit 2, so a cell crossed
	// both ways keeps both.
	if(dir==0||dir==2) fd=1;
	else fd=2;
	do
	    {
		fire[x][y]|=fd;
		// The beam steps against the wall's direction and stops at the grid edge, at a wall on the
		// new cell's same side, or at a wall on the previous cell's opposite side.
		x=x-Robot.dirV[dir*2];
		y=y-Robot.dirV[dir*2+1];
	    }while(x>=0&&x<=79&&y>=0&&y<=79&&wall[x][y][dir]==0&&wall[x+Robot.dirV[dir*2]][y+Robot.dirV[dir*2+1]][(dir+2)&3]==0);
    }

    public void run() 
    {
	for(;;)
	{
	    if(canvas!=null)
		canvas.ticker();
	    try{Thread.sleep(5000);}catch(Exception e) {}
	}
    }

    public void setCanvas(RoboViewer canv)
    { canvas=canv; }
}
