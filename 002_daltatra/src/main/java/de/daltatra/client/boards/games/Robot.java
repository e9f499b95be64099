/*
 * Holds one robot's grid cell, facing and type; dirV lists a (dx,dy) step for directions 0-3.
 */
package de.daltatra.client.boards.games;

class Robot 
{
    static int[] dirV={0,-1,1,0, 0,1,-1,0};
    int x,y;
    int facing;
    int damage=0;
    int typ=0;

    public Robot(int x,int y,int facing,int typ) 
    {
	this.x=x;
	this.y=y;
	this.facing=facing;
	damage=0;
	this.typ=typ;
    }
    
}
