/*
 * Holds one player's piece counters and fixed-size arrays for cities, villages, streets and cards;
 * the constructor zeroes counters and card slots.
 */
package de.daltatra.client.boards.games;

class Pieces 
{
    int streets=0,cities=0,villages=0;
    int[] city  =new int[4];
    int[] village  =new int[5];
    int[][] street=new int[15][2];
    int[] card=new int[5];
    int[] specialCard=new int[5];
    int ritter=0;
    
    public Pieces() 
    {   
	streets=0;cities=0;villages=0;ritter=0;
	for(int c=0;c<5;c++)
	    {
		card[c]=0;specialCard[c]=0;
	    }
    }
    
}
