/*
 * A DokoBoard variant that sets picsDir to "2/" and scales most coordinate arrays by 3/2.
 * fensterXY, vorbehaltXY, abfrageXY and ergebnisXY keep their values. hasMode is true only for
 * mode 2.
 */
package de.daltatra.client.boards.games;

public class DokoBoard2 extends DokoBoard{
	
	private static final long serialVersionUID = 7735891067820260694L;

	public DokoBoard2(){
		picsDir = "2/";
		
		for (int c = 0, i; c < 4; c++)
		{
			// Multiply first, then divide, so odd values lose at most one half: 25 becomes 75 / 2
			// = 37.
			restXY[c] *= 3;
			restXY[c] /= 2;
			for (i=0; i<2; i++)
			{
				stichkor[i][c] *= 3;
				letztkor[i][c] *= 3;
				stichkor[i][c] /= 2;
				letztkor[i][c] /= 2;
			}
		}
		for (int c=0; c < 6; c++)
		{
			sagenXY[c] *= 3;
			kartenXY[c] *= 3;
			sagenXY[c] /= 2;
			kartenXY[c] /= 2;
		}
		for (int c=0; c<8; c++)
		{
			spielenXY[c] *= 3;
			spielenXY[c] /= 2;			
		}
		for (int c=0; c < 9; c++){
			pktX[c] *= 3;
			pktX[c] /= 2;}
		
		for (int c=0; c < 10; c++)
		{
			mitspielerXY[c] *= 3;
			mitspielerXY[c] /= 2;
		}
		
		ceX = 200;
		ceY = 200;
		ceOffX = -1;
		ceOffY = -1;
	}
	@Override
	public boolean hasMode(int mode)
	{
		if (mode == 2) return true;
		return false;
	}
}
