/*
 * Draws a number from a strip image of 13 equal glyph cells: for each glyph the clip is narrowed
 * to one screen cell and the whole strip is drawn shifted so that the wanted cell shows through.
 * drawNumber turns the value into cell indexes, pads it, draws a minus cell for negatives and
 * restores the caller's clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitStrip
{
	public Image		image;
	public short		itemWidth;
	public short		itemHeight;
	private short		drawnWidth;

	public DigitStrip( final Image image, final int numberIndex )
	{
		this.image = image;
		// The strip holds 13 glyphs side by side
		int num = 13;
		itemWidth = ( short ) ( this.image.getWidth() / num );
		itemHeight = ( short ) this.image.getHeight();
		System.out.println( "num = " + num );
		System.out.println( "imb.getWidth() = " + this.image.getWidth() );
		System.out.println( "imb.getHeight() = " + this.image.getHeight() );
		System.out.println( "ITEM_WIDTH = " + itemWidth );
		System.out.println( "ITEM_HEIGHT = " + itemHeight );
	}

	public final void drawNumber( final Graphics g, int x, final int y, final long value, final boolean up, final int lenPadding )
	{
		final byte[] numList = new byte[ 15 ];
		drawnWidth = 0;
		int numListSize = 0;
		long restVal;
		for ( restVal = Math.abs( value ); restVal >= 10L; restVal /= 10L )
		{
			// Digit d uses cell (d + 9) % 10, so '1'-'9' are cells 0-8, '0' is cell 9 and cell 10
			// is the minus; 205 with lenPadding 5 is stored as 4,9,1,9,9 and shows "00205".
			numList[ numListSize++ ] = ( byte ) ( ( restVal + 9L ) % 10L );
		}
		numList[ numListSize ] = ( byte ) ( ( restVal + 9L ) % 10L );
		while ( numListSize < lenPadding - 1 )
		{
			numList[ ++numListSize ] = 9;
		}
		final int clipx = g.getClipX();
		final int clipy = g.getClipY();
		final int clipheight = g.getClipHeight();
		final int clipwidth = g.getClipWidth();
		if ( value < 0L )
		{
			// Glyph 10 is the minus sign; it takes one cell and moves the digits right, or with up
			// set the cell left of the first digit.
			final int signx = up ? x - ( numListSize + 2 ) * itemWidth - numListSize - 1 : x;
			g.setClip( signx, y, itemWidth, itemHeight );
			g.drawImage( image, signx - 10 * itemWidth, y, 20 );
			if ( !up )
				x += itemWidth;
		}
		int i;
		if ( up )
		{
			i = numListSize;
			while ( i >= 0 )
			{
				drawnWidth += itemWidth;
				// With up set, x is the right edge: digit i, counted from the least significant
				// end, sits at x - (i+1)*itemWidth - i, one pixel from its neighbour.
				g.setClip( x - ( i + 1 ) * itemWidth - i, y, itemWidth, itemHeight );
				g.drawImage( image, x - i + ( -numList[ i ] - i - 1 ) * itemWidth, y, 20 );
				--i;
			}
		}
		else
		{
			i = 0;
			while ( i <= numListSize )
			{
				drawnWidth += itemWidth;
				g.setClip( x + i + i * itemWidth, y, itemWidth, itemHeight );
				g.drawImage( image, x + i + ( i - numList[ numListSize - i ] ) * itemWidth, y, 20 );
				++i;
			}
		}
		g.setClip( clipx, clipy, clipwidth, clipheight );
	}
}
