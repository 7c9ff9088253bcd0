/*
 * Runs a two-stage pre-match menu. The first mode is a sliding strip of five portraits from
 * GameScreen.replyHeadFrame, where the player's character is picked and then the computer's. The
 * second mode shows both picks sliding apart while a scene is chosen from the m_ScrollText frames.
 * update() loads images and resets every selection field, so it must run before paint, onShow or
 * onKey; reset() drops the images again. onKey changes m_Mode, m_Phase, m_Slots[2] and
 * m_PlayerIndex, while onShow and paint animate and draw from those same fields. Confirming hands
 * both indices and the scene to matchSetupScreen and shows it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterSelectScreen extends Widget
{
	public CharacterSelectScreen() {}

	/**
	 * Advances one animation step and holds no setup of its own. m_FrameCount cycles through 0 to
	 * 10, and paint uses it to blink prompts and hints for roughly half of each cycle.
	 */
	public final void onShow()
	{
		switch (m_Mode)
		{
			case 0:		// character selection
				if (m_FrameCount < 10)
					m_FrameCount++;
				else
					m_FrameCount = 0;

				// Eases the strip back to rest after LEFT or RIGHT set m_ScrollX to plus or minus
				// one portrait width. With a width of 48 the step is 12, so 48 becomes 36, 24, 12
				// and then 0 over four calls.
				if (m_ScrollX > 0)
					m_ScrollX -= GameScreen.replyHeadFrame.getFrameWidth(0) / 4;
				else if (m_ScrollX < 0)
					m_ScrollX += GameScreen.replyHeadFrame.getFrameWidth(0) / 4;
				else
					m_ScrollX = 0;

				// Rebuilds the four neighbours of the centre choice m_Slots[2], wrapping modulo
				// frameCount - 1 because the choosable values run from 0 to frameCount - 2, the
				// last being the none entry. Adding frameCount - 1 first keeps the dividend
				// non-negative. With 10 frames and m_Slots[2] = 0, the strip reads 7, 8, 0, 1, 2.
				m_Slots[0] = (byte)((GameScreen.replyHeadFrame.getFrameCount() - 1 + m_Slots[2] - 2) % (GameScreen.replyHeadFrame.getFrameCount() - 1));
				m_Slots[1] = (byte)((GameScreen.replyHeadFrame.getFrameCount() - 1 + m_Slots[2] - 1) % (GameScreen.replyHeadFrame.getFrameCount() - 1));
				m_Slots[3] = (byte)((GameScreen.replyHeadFrame.getFrameCount() - 1 + m_Slots[2] + 1) % (GameScreen.replyHeadFrame.getFrameCount() - 1));
				m_Slots[4] = (byte)((GameScreen.replyHeadFrame.getFrameCount() - 1 + m_Slots[2] + 2) % (GameScreen.replyHeadFrame.getFrameCount() - 1));
				break;

			case 1:		// scene selection
				if (m_FrameCount < 10)
					m_FrameCount++;
				else
					m_FrameCount = 0;

				// In scene mode m_ScrollX grows by 2 per call up to one portrait width. paint adds
				// it to the computer's portrait and subtracts it from the player's, so the two
				// slide apart from the centre.
				if (m_ScrollX < GameScreen.replyHeadFrame.getFrameWidth(0))
					m_ScrollX += 2;
				break;
		}
	}

	/**
	 * Loads the six images and the scroll-text sheet, then puts every selection field back to its
	 * start: no picks, nothing marked, character mode, phase 0 and the first scene. Slots 0, 1, 3
	 * and 4 are only provisional here, because onShow recomputes them from m_Slots[2] on its next
	 * call.
	 */
	public final void update()
	{
		m_Images[0] = MainCanvas.loadImage("/menuback3.png");
		m_Images[1] = MainCanvas.loadImage("/tussle.png");
		m_Images[2] = MainCanvas.loadImage("/shade.png");
		m_Images[3] = MainCanvas.loadImage("/without.png");
		m_Images[4] = MainCanvas.loadImage("/replyhead0.png");
		m_Images[5] = MainCanvas.loadImage("/vs.png");
		m_ScrollText = new SpriteSheet();
		m_ScrollText.load("/scrollText.png", 1, 4, 0);

		// -1 marks a side with no character yet; choosePlayers later replaces it with a random
		// pick.
		m_PlayerIndex = new byte[2];
		m_PlayerIndex[0] = -1;
		m_PlayerIndex[1] = -1;

		m_IsSelected = new boolean[2];
		m_IsSelected[0] = false;
		m_IsSelected[1] = false;

		// five visible portrait slots, the middle one is the current choice
		m_Slots = new byte[5];
		m_Slots[0] = (byte)(GameScreen.replyHeadFrame.getFrameCount() - 2);
		m_Slots[1] = 0;
		m_Slots[2] = 0;
		m_Slots[3] = 2;
		m_Slots[4] = 3;

		m_Mode = 0;
		m_FrameCount = 0;
		m_Phase = 0;
		m_CursorPos = 0;
		m_ScrollX = 0;

		GameScreen.cursorIndex = 0;
		super.canvas.gameBoard.adjustVolume(GameScreen.m_Volume, GameScreen.cursorIndex);
	}

	public final void paint(Graphics g)
	{
		// Background, bottom border, the two systemMenuFrame frames and the banner images are
		// drawn first so that the strip and labels land on top of them.
		g.drawImage(m_Images[0], 0 , 0 , Graphics.TOP | Graphics.LEFT);
		GameScreen.drawBorder(g, 0, 320 - (GameScreen.systemMenuFrame.getFrameHeight(0) + 4), 240, GameScreen.systemMenuFrame.getFrameHeight(0) + 8, GameScreen.frameColors);
		GameScreen.systemMenuFrame.drawFrame(g, 7, 5, 320 - GameScreen.systemMenuFrame.getFrameHeight(0));
		GameScreen.systemMenuFrame.drawFrame(g, 3, 240 - (GameScreen.systemMenuFrame.getFrameWidth(0) + 5), 320 - GameScreen.systemMenuFrame.getFrameHeight(0));
		g.drawImage(m_Images[1], 18, 9, Graphics.TOP | Graphics.LEFT);
		g.drawImage(m_Images[2], 0, 18 + m_Images[1].getHeight(),
				Graphics.TOP | Graphics.LEFT);
		g.drawImage(m_Images[2], 0, (320 - GameScreen.replyHeadFrame.getFrameHeight(0)) / 2 + GameScreen.replyHeadFrame.getFrameHeight(0) + 10,
				Graphics.TOP | Graphics.LEFT);

		g.setColor(GameScreen.palette[1]);
		// Each prompt blinks only while its own mode is active and stays steady otherwise. The
		// first is hidden in mode 0 once m_FrameCount reaches 5, and the second is hidden the same
		// way in mode 1.
		if (m_FrameCount < 5 || m_Mode != 0)
		{
			g.drawString("\u8bf7\u9009\u62e9\u89d2\u8272",
					(240 - MainCanvas.smallFont.stringWidth("\u8bf7\u9009\u62e9\u89d2\u8272")) / 2,
					18 + m_Images[1].getHeight() + (m_Images[1].getHeight() - 18) / 2
							,  Graphics.TOP | Graphics.LEFT);
		}
		if (m_FrameCount < 5 || m_Mode != 1)
		{
			g.drawString("\u8bf7\u9009\u62e9\u5bf9\u5c40\u573a\u666f",
					(240 - MainCanvas.smallFont.stringWidth("\u8bf7\u9009\u62e9\u5bf9\u5c40\u573a\u666f")) / 2,
					(320 - GameScreen.replyHeadFrame.getFrameHeight(0)) / 2 + GameScreen.replyHeadFrame.getFrameHeight(0) + 10
							+ (m_Images[1].getHeight() - 18) / 2, 
					Graphics.TOP | Graphics.LEFT);
		}
		
		// Border around the portrait strip, vertically centred on the 320-pixel-high screen and
		// drawn with the static colors array.
		GameScreen.drawBorder(g, -4, (320 - GameScreen.replyHeadFrame.getFrameHeight(0) - 10) / 2, 240 + 8, GameScreen.replyHeadFrame.getFrameHeight(0) + 10, colors);
		byte byte0;
		switch (m_Mode)
		{
			case 0:			// character selection
				// Slot i is drawn at the centre x plus m_ScrollX plus (i - 2) portrait widths.
				// Slot 2 therefore sits in the middle, and slots 0 and 4 lie to the sides, where
				// the masks hide them unless the strip is sliding.
				for (int i = 0; i < m_Slots.length; i++)
					if (m_Slots[i] == GameScreen.replyHeadFrame.getFrameCount() - 2)    // the "none" entry
					{
						// The none entry is drawn as the m_Images[3] picture, centred inside a
						// portrait-sized cell, instead of as a replyHeadFrame frame.
						g.drawImage(
								m_Images[3],
								(240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + m_ScrollX
										+ GameScreen.replyHeadFrame.getFrameWidth(0) * (i - 2)
										+ (GameScreen.replyHeadFrame.getFrameWidth(0) - m_Images[3].getWidth()) / 2,
								(320 - GameScreen.replyHeadFrame.getFrameHeight(0)) / 2
										+ (GameScreen.replyHeadFrame.getFrameHeight(0) - m_Images[3].getHeight()) / 2,
								Graphics.TOP | Graphics.LEFT);
						// A confirmed player pick gets the first label on the left edge of its
						// portrait, and the computer's pick gets the second label on the right
						// edge. Marks are limited to slots 1 to 3, so the outer sliding slots
						// never carry one.
						if (m_Slots[i] == m_PlayerIndex[0] && i > 0 && i < m_Slots.length - 1 && m_IsSelected[0])
						{
							GameScreen.drawBorder(g, (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + m_ScrollX + GameScreen.replyHeadFrame.getFrameWidth(0) * (i - 2), 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9 - 4, 44, 26, GameScreen.frameColors);
							g.setColor(GameScreen.palette[1]);
							g.drawString("\u73a9\u5bb6", (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + m_ScrollX + 4 + GameScreen.replyHeadFrame.getFrameWidth(0) * (i - 2), 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9, Graphics.TOP | Graphics.LEFT);
						}
						if (m_Slots[i] == m_PlayerIndex[1] && i > 0 && i < m_Slots.length - 1 && m_IsSelected[1])
						{
							GameScreen.drawBorder(g, (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + m_ScrollX + GameScreen.replyHeadFrame.getFrameWidth(0) - 44 + GameScreen.replyHeadFrame.getFrameWidth(0) * (i - 2), 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9 - 4, 44, 26, GameScreen.frameColors);
							g.setColor(GameScreen.palette[1]);
							g.drawString("\u7535\u8111", (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + GameScreen.replyHeadFrame.getFrameWidth(0) - 44 + 4 + m_ScrollX + GameScreen.replyHeadFrame.getFrameWidth(0) * (i - 2), 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9, Graphics.TOP | Graphics.LEFT);
						}
					}
					else
							{
						// Value 16 is drawn from the separately loaded m_Images[4]; every other
						// value is drawn as that frame index of replyHeadFrame.
						if (m_Slots[i] == 16)
							g.drawImage(
								m_Images[4],
								(240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + m_ScrollX
										+ GameScreen.replyHeadFrame.getFrameWidth(0) * (i - 2),
								(320 - GameScreen.replyHeadFrame.getFrameHeight(0)) / 2,
								Graphics.TOP | Graphics.LEFT);
						else
							GameScreen.replyHeadFrame.drawFrame(
								g,
								m_Slots[i],
								(240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + m_ScrollX
										+ GameScreen.replyHeadFrame.getFrameWidth(0) * (i - 2),
								(320 - GameScreen.replyHeadFrame.getFrameHeight(0)) / 2);
						if (m_Slots[i] == m_PlayerIndex[0] && i > 0 && i < m_Slots.length - 1 && m_IsSelected[0])
						{
							GameScreen.drawBorder(g, (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + m_ScrollX + GameScreen.replyHeadFrame.getFrameWidth(0) * (i - 2), 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9 - 4, 44, 26, GameScreen.frameColors);
							g.setColor(GameScreen.palette[1]);
							g.drawString("\u73a9\u5bb6", (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + m_ScrollX + 4 + GameScreen.replyHeadFrame.getFrameWidth(0) * (i - 2), 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9, Graphics.TOP | Graphics.LEFT);
						}
						if (m_Slots[i] == m_PlayerIndex[1] && i > 0 && i < m_Slots.length - 1 && m_IsSelected[1])
						{
							GameScreen.drawBorder(g, (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + m_ScrollX + GameScreen.replyHeadFrame.getFrameWidth(0) - 44 + GameScreen.replyHeadFrame.getFrameWidth(0) * (i - 2), 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9 - 4, 44, 26, GameScreen.frameColors);
							g.setColor(GameScreen.palette[1]);
							g.drawString("\u7535\u8111", (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + GameScreen.replyHeadFrame.getFrameWidth(0) - 44 + 4 + m_ScrollX + GameScreen.replyHeadFrame.getFrameWidth(0) * (i - 2), 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9, Graphics.TOP | Graphics.LEFT);
						}
							}
				// Two bars in palette[10] cover everything outside the three central portraits,
				// each (240 - 3 * width) / 2 pixels wide. With a width of 60 each bar is 30 wide,
				// which exactly covers slot 0 (x from -30 to 30) and slot 4 at rest.
				g.setColor(GameScreen.palette[10]);
				g.fillRect(
						0,
						(320 - GameScreen.replyHeadFrame.getFrameHeight(0)) / 2,
						(240 - GameScreen.replyHeadFrame.getFrameWidth(0) * 3) / 2,
						GameScreen.replyHeadFrame.getFrameHeight(0));
				g.fillRect(
						240 - (240 - GameScreen.replyHeadFrame.getFrameWidth(0) * 3) / 2,
						(320 - GameScreen.replyHeadFrame.getFrameHeight(0)) / 2,
						(240 - GameScreen.replyHeadFrame.getFrameWidth(0) * 3) / 2,
						GameScreen.replyHeadFrame.getFrameHeight(0));
				// jittering arrows beside the portrait strip
				byte0 = (byte)(Math.abs(MainCanvas.random.nextInt()) % 3);
				// byte0 takes a fresh value of 0, 1 or 2 on every paint and moves both arrows
				// inward by that many pixels.
				GameScreen.menuPointer.drawFrame(g, 2, byte0,
						(320 - GameScreen.menuPointer.getFrameHeight(0)) / 2 - 2);
				GameScreen.menuPointer.drawFrame(g, 3, 240 - GameScreen.menuPointer.getFrameWidth(0) - byte0,
						(320 - GameScreen.menuPointer.getFrameHeight(0)) / 2 - 2);
				// The blinking hint over the centre portrait shows whose turn it is: the first
				// label in phase 0 and the second in phase 1. Each is skipped when the centre
				// already holds the other side's pick, and phase 2 shows neither.
				if (m_FrameCount <= 5)
				{
					if (m_Phase == 0 && m_PlayerIndex[1] != m_Slots[2])
					{
						GameScreen.drawBorder(g, (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2, 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9 - 4, 44, 26, GameScreen.frameColors);
						g.setColor(GameScreen.palette[1]);
						g.drawString("\u73a9\u5bb6", (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + 4, 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9, Graphics.TOP | Graphics.LEFT);
					}
					if (m_Phase == 1 && m_PlayerIndex[0] != m_Slots[2])
					{
						GameScreen.drawBorder(g, (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + GameScreen.replyHeadFrame.getFrameWidth(0) - 44, 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9 - 4, 44, 26, GameScreen.frameColors);
						g.setColor(GameScreen.palette[1]);
						g.drawString("\u7535\u8111", (240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2 + GameScreen.replyHeadFrame.getFrameWidth(0) - 44 + 4, 158 - GameScreen.replyHeadFrame.getFrameHeight(0) / 2 - 9, Graphics.TOP | Graphics.LEFT);
					}
				}
				break;

			case 1:			// scene selection
				// Scene mode draws m_Images[5] in the centre, the computer's portrait shifted
				// right by m_ScrollX and the player's shifted left, both starting on top of each
				// other. Both indices are set by now, because every path into mode 1 calls
				// choosePlayers.
				g.drawImage(m_Images[5],
						(240 - m_Images[5].getWidth()) / 2,
						(320 - m_Images[5].getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
				if (m_PlayerIndex[1] == 16)
					g.drawImage(
							m_Images[4],
							(240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2
									+ m_ScrollX,
							(320 - GameScreen.replyHeadFrame.getFrameHeight(0)) / 2,
							Graphics.TOP | Graphics.LEFT);
				else
					GameScreen.replyHeadFrame.drawFrame(
							g,
							m_PlayerIndex[1],
							(240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2
									+ m_ScrollX,
							(320 - GameScreen.replyHeadFrame.getFrameHeight(0)) / 2);
				if (m_PlayerIndex[0] == 16)
					g.drawImage(
							m_Images[4],
							(240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2
									- m_ScrollX,
							(320 - GameScreen.replyHeadFrame.getFrameHeight(0)) / 2,
							Graphics.TOP | Graphics.LEFT);
				else
					GameScreen.replyHeadFrame.drawFrame(
							g,
							m_PlayerIndex[0],
							(240 - GameScreen.replyHeadFrame.getFrameWidth(0)) / 2
									- m_ScrollX,
							(320 - GameScreen.replyHeadFrame.getFrameHeight(0)) / 2);
				break;
		}

		// The bottom arrows jitter only in scene mode; in character mode byte0 is reset to 0 so
		// they stand still.
		byte0 = 0;
		if (m_Mode == 1)
			byte0 = (byte)(Math.abs(MainCanvas.random.nextInt()) % 3);

		// m_CursorPos selects which m_ScrollText frame is shown, and the same value is later
		// passed to setBackground.
		m_ScrollText.drawFrame(g, m_CursorPos, (240 - m_ScrollText.getFrameWidth(0)) / 2, 160 + GameScreen.replyHeadFrame.getFrameHeight(0) + (m_Images[1].getHeight() - 18) / 2 + 20);
		GameScreen.menuPointer.drawFrame(g, 2, byte0,
				160 + GameScreen.replyHeadFrame.getFrameHeight(0) + (m_Images[1].getHeight() - 18) / 2 + 20);
		GameScreen.menuPointer.drawFrame(g, 3, 240 - GameScreen.menuPointer.getFrameWidth(0)
				- byte0,
				160 + GameScreen.replyHeadFrame.getFrameHeight(0) + (m_Images[1].getHeight() - 18) / 2 + 20);
	}

	/**
	 * Releases what update() loaded, so paint must not run again until update() reloads it.
	 * Selection fields are kept as they are.
	 */
	public final void reset()
	{
		for (int i = 0; i < m_Images.length; i++)
			m_Images[i] = null;

		m_ScrollText = null;
	}

	/**
	 * Actions -6 and -7 are handled before the mode switch and then fall through it harmlessly,
	 * since neither matches any case inside.
	 */
	public final void onKey(int key)
	{
		int action = super.canvas.getGameAction(key);
		if (action == -6)
		{
			// start the match right away, filling in missing players at random
			choosePlayers();

			// Starting a match always resets the round, the game number and both setIntimacy
			// values to fixed starting values, then passes both picks and m_CursorPos on.
			super.canvas.matchSetupScreen.setRound(0);
			super.canvas.gameBoard.setGameNumber((byte)0);
			super.canvas.gameBoard.setIntimacy((byte)0, 500);
			super.canvas.gameBoard.setIntimacy((byte)1, 500);
			super.canvas.matchSetupScreen.setVsMode(false);
			super.canvas.matchSetupScreen.setPlayer(m_PlayerIndex[0], m_PlayerIndex[1]);
			super.canvas.matchSetupScreen.setBackground(m_CursorPos);
			// Indexes matchLines by m_PlayerIndex[1], which choosePlayers has just made
			// non-negative.
			setOpponentLines(m_PlayerIndex[1]);
			super.canvas.showScene(super.canvas.matchSetupScreen);
		}
		
		if (action == -7)
			super.canvas.showScene(super.canvas.dataStore);
		
		switch (m_Mode)
		{
			case 0:			// character selection

				switch (action)
				{
					case Canvas.LEFT:
						// LEFT steps the centre forward and wraps from frameCount - 2, the none
						// entry, back to 0; RIGHT steps backward and wraps from 0 to frameCount -
						// 2. m_ScrollX is set to one width so onShow can slide the strip back into
						// place.
						if (m_Slots[2] <= GameScreen.replyHeadFrame.getFrameCount() - 3)
							m_Slots[2] = (byte)(m_Slots[2] + 1);
						else
							m_Slots[2] = 0;
						m_ScrollX = (byte)GameScreen.replyHeadFrame.getFrameWidth(0);
						break;

					case Canvas.RIGHT:
						if (m_Slots[2] == 0)
							m_Slots[2] = (byte)(GameScreen.replyHeadFrame.getFrameCount() - 2);
						else
							m_Slots[2]--;
						m_ScrollX = (byte)-GameScreen.replyHeadFrame.getFrameWidth(0);
						break;
					// DOWN goes to scene mode without confirming anything. choosePlayers fills any
					// side still at -1, and m_Phase is left unchanged.
					case Canvas.DOWN:
						m_Mode = 1;
						m_ScrollX = 0;
						m_FrameCount = 0;
						choosePlayers();
						break;

					case Canvas.FIRE:

						// Phase 0 picks the player's side and phase 1 the computer's; in phase 2
						// FIRE does nothing here.
						switch (m_Phase)
						{
							case 0:	// choosing the player's character

								// Firing on the portrait the computer already holds undoes that
								// pick instead of taking the portrait.
								if (m_Slots[2] == m_PlayerIndex[1])
								{
									m_Phase = 0;
									m_IsSelected[1] = false;
									m_PlayerIndex[1] = -1;
									break;
								}
								// Firing on the none entry leaves both sides to chance. Both
								// indices are cleared so choosePlayers draws two different
								// characters, and the screen moves straight to scene mode.
								if (m_Slots[2] == GameScreen.replyHeadFrame.getFrameCount() - 2)
								{
									m_CursorPos = 0;
									m_Phase = 2;
									m_PlayerIndex[0] = -1;
									m_PlayerIndex[1] = -1;
									m_IsSelected[1] = true;
									m_Mode = 1;
									m_ScrollX = 0;
									m_FrameCount = 0;
									choosePlayers();
									return;
								}
								m_Phase = 1;
								m_PlayerIndex[0] = m_Slots[2];
								m_IsSelected[0] = true;
								break;

							case 1: // choosing the computer's character
								// Firing on the player's own pick undoes it and returns to phase
								// 0. Any other portrait becomes the computer's pick; if that is
								// the none entry, choosePlayers redraws it at random.
								if (m_Slots[2] == m_PlayerIndex[0])
								{
									m_Phase = 0;
									m_IsSelected[0] = false;
									m_PlayerIndex[0] = -1;
									break;
								}

								m_CursorPos = 0;
								m_Phase = 2;
								m_PlayerIndex[1] = m_Slots[2];
								m_IsSelected[1] = true;
								m_Mode = 1;
								m_ScrollX = 0;
								m_FrameCount = 0;
								choosePlayers();
								break;
						}
						break;
				}
				break;

			case 1:			// scene selection
				switch (action)
				{
					case Canvas.RIGHT:
						// LEFT and RIGHT cycle m_CursorPos through every m_ScrollText frame with
						// wrap-around. With 4 frames, RIGHT from 3 goes to 0 and LEFT from 0 goes
						// to 3.
						if (m_CursorPos == m_ScrollText.getFrameCount() - 1)
							m_CursorPos = 0;
						else
							m_CursorPos++;
						break;

					case Canvas.LEFT:
						if (m_CursorPos == 0)
							m_CursorPos = (byte)(m_ScrollText.getFrameCount() - 1);
						else
							m_CursorPos--;

						break;

					case Canvas.UP:
						// UP returns to character mode and clears both picks and the phase.
						// m_Slots[2] is kept, so the strip stays where it was.
						m_Mode = 0;
						m_ScrollX = 0;
						m_FrameCount = 0;
						m_Phase = 0;
						m_PlayerIndex[0] = -1;
						m_PlayerIndex[1] = -1;
						break;

					case Canvas.FIRE:
						// Same match start as action -6 but without calling choosePlayers, because
						// entering scene mode already filled both indices.
						super.canvas.matchSetupScreen.setRound(0);
						super.canvas.gameBoard.setGameNumber((byte)0);
						super.canvas.gameBoard.setIntimacy((byte)0, 500);
						super.canvas.gameBoard.setIntimacy((byte)1, 500);
						super.canvas.matchSetupScreen.setVsMode(
								false);
						super.canvas.matchSetupScreen.setPlayer(
								m_PlayerIndex[0],
								m_PlayerIndex[1]);

						super.canvas.matchSetupScreen.setBackground(m_CursorPos);
						setOpponentLines(m_PlayerIndex[1]);
						super.canvas.showScene(
								super.canvas.matchSetupScreen);
						break;
				}
				break;
		}
	}

	
	public final void onHide()
	{
	}

	/**
	 * Draws random indices from 0 to frameCount - 3, so the none entry is never chosen. The
	 * player's side is replaced when it is -1 or the none entry. The computer's side is redrawn
	 * until it is set, is not the none entry and differs from the player's, which needs at least
	 * two choosable frames for the loop to end.
	 */
	private void choosePlayers()
	{
		if (m_PlayerIndex[0] == -1 || m_PlayerIndex[0] == GameScreen.replyHeadFrame.getFrameCount() - 2)
			m_PlayerIndex[0] = (byte)(Math.abs(MainCanvas.random.nextInt()) % (GameScreen
					.replyHeadFrame.getFrameCount() - 2));
		while (m_PlayerIndex[1] == -1
				|| m_PlayerIndex[0] == m_PlayerIndex[1]
				|| m_PlayerIndex[1] == (GameScreen.replyHeadFrame.getFrameCount()) - 2)
			m_PlayerIndex[1] = (byte)(Math.abs(MainCanvas.random.nextInt()) % (GameScreen
					.replyHeadFrame.getFrameCount() - 2));

		System.out.println((new StringBuffer()).append(
				"m_PlayerIndex[0] = ").append(m_PlayerIndex[0]).append(
				"    m_PlayerIndex[1] = ").append(m_PlayerIndex[1]).toString());
	}

	/**
	 * Maps the computer's index through matchLines to set the match lines. The index must not
	 * be -1 here.
	 */
	private void setOpponentLines(byte opponent)
	{
		// opponent must be a valid index into GameScreen.matchLines; its string is parsed by
		// gameBoard.parseIntList before being handed to setLines.
		super.canvas.matchSetupScreen
				.setLines(super.canvas.gameBoard
						.parseIntList(GameScreen.matchLines[opponent]));
	}

	/**
	 * 0 while picking the player's character, 1 while picking the computer's, and 2 once both are
	 * chosen.
	 */
	private byte m_Phase;
	private SpriteSheet m_ScrollText;
	private byte m_CursorPos;
	private Image m_Images[] = new Image[6];
	private byte m_Slots[];
	/**
	 * Index 0 holds the player's pick and index 1 the computer's; -1 means the side is unset.
	 */
	private byte m_PlayerIndex[];
	private byte m_Mode;
	/**
	 * Controls whether each side's marker is drawn in the strip; set when a side confirms and
	 * cleared when it is undone.
	 */
	private boolean m_IsSelected[];
	private byte m_FrameCount;
	/**
	 * Copied from GameScreen.palette once, when the class is initialised, so later palette changes
	 * do not reach this array.
	 */
	private static final int colors[] = { GameScreen.palette[1], GameScreen.palette[0],
		GameScreen.palette[12], GameScreen.palette[11], GameScreen.palette[10] };
	private byte m_ScrollX;

}
