/*
 * Shows the activation screen: it plays the "/activation" animation and, once that ends, either
 * moves to the dataStore scene when start note 0 is set or shows soft-key labels to start billing
 * or exit. gameBoard's billing methods are asked first in paint, onShow and onKey, and a true
 * result ends the call. onKey only records the left soft key, and onShow starts billing on its
 * next call.
 */
package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Widget
{
	private Effect book;
	private boolean showActivate;
	private boolean trialDone;
	private boolean leftKeyPressed;
	private byte idleTicks;

	public final void update()
	{
		book = new Effect();
		book.load( "/activation", false );
		book.setSequence( 1 );
		GameScreen.cursorIndex = 0;
		System.out.println( "m_Manager.m_global.m_nVolume = " + GameScreen.m_Volume + "    CGlobal.m_nSound = " + GameScreen.cursorIndex );
		canvas.gameBoard.adjustVolume( GameScreen.m_Volume, GameScreen.cursorIndex );
		showActivate = false;
		// trialDone starts true when note 0 is already set, so no confirmation text appears for
		// it.
		trialDone = canvas.gameBoard.readStartNote( ( byte ) 0 );
		idleTicks = 0;
		leftKeyPressed = false;
	}

	public final void reset()
	{
		book.frames = null;
		book = null;
	}

	public final void paint( Graphics g )
	{
		if ( canvas.gameBoard.paintBilling( g ) )
		{
			return;
		}
		g.setColor( GameScreen.palette[ 0 ] );
		g.fillRect( 0, 0, 240, 320 );
		// trialDone is false while note 0 is set after onShow handles billing result 1; the text
		// then replaces the finished animation until a key sets trialDone.
		if ( !trialDone && canvas.gameBoard.readStartNote( ( byte ) 0 ) && book.getFrame() >= book.getFrameCount( book.action ) - 1 )
		{
			g.setColor( GameScreen.palette[ 1 ] );
			g.drawString( "\u514d\u8d39\u5206\u4eab", 84, 151, 20 );
			return;
		}
		book.draw( g, 120, 160 );
		if ( showActivate )
		{
			g.setColor( GameScreen.palette[ 1 ] );
			g.drawString( "\u6fc0\u6d3b", 0, 302, 20 );
			g.drawString( "\u79bb\u5f00", 204, 302, 20 );
		}
	}

	public final void onShow()
	{
		if ( canvas.gameBoard.updateBilling() )
		{
			return;
		}
		// Result 1 sets note 0 and re-arms trialDone; each result is reset to -1 so it is handled
		// once.
		if ( canvas.gameBoard.billingResult == 1 )
		{
			trialDone = false;
			canvas.gameBoard.markStartNote( ( byte ) 0 );
			canvas.gameBoard.billingResult = -1;
		} else
			if ( canvas.gameBoard.billingResult == 0 )
			{
				canvas.gameBoard.billingResult = -1;
			}
		if ( book.getFrame() >= book.getFrameCount( book.action ) - 1 )
		{
			if ( canvas.gameBoard.readStartNote( ( byte ) 0 ) )
			{
				// After the last frame, 20 more calls pass before the scene switches.
				if ( idleTicks >= 20 )
				{
					canvas.showScene( canvas.dataStore );
					leftKeyPressed = false;
				} else
				{
					idleTicks++;
				}
			}
			else
			{
				showActivate = true;
				idleTicks = 0;
			}
		}
		else
		{
			idleTicks++;
		}
		if ( leftKeyPressed )
		{
			canvas.gameBoard.startBilling( 0 );
			leftKeyPressed = false;
		}
	}

	public final void onHide()
	{
	}

	public final void onKey( final int key )
	{
		System.out.println( "key = " + key );
		final int k = canvas.getGameAction( key );
		System.out.println( "k = " + k );
		System.out.println( "K_KEYSOFT1 = " + -6 );
		System.out.println( "K_KEYSOFT2 = " + -7 );
		if ( canvas.gameBoard.handleBillingKey( k ) )
		{
			return;
		}
		if ( showActivate )
		{
			if ( !trialDone && canvas.gameBoard.readStartNote( ( byte ) 0 ) )
			{
				trialDone = true;
				return;
			}
			switch ( k )
			{
				case -6:
					leftKeyPressed = true;
					return;
				case -7:
					Midlet.exitApp();
					break;
			}
		}
	}
}
