/*
 * Drives the game from a timer. Each run() either builds and registers all scenes once or performs
 * one frame of scene switching and repainting, depending on a phase value read and written through
 * static MainCanvas accessors. Phase 0 constructs every screen and moves to phase 2; phases 2, 3
 * and 4 run frames; any other phase makes run() do nothing.
 */
package unnamed;

import java.util.TimerTask;

final class GameLoopTask extends TimerTask
{

	public final void run()
	{
		try
		{
			switch (MainCanvas.getPhase(m_Self))
			{
				case 0:
					// Phase 1 marks initialisation in progress, and run() matches no case while it
					// holds.
					MainCanvas.setPhase(m_Self, (byte)1);
                    MainCanvas game = m_Self;
                    try {
                        game.gameBoard = new GameScreen(game);
                        game.engine = new GameEngine();
                        game.menuScreen = new MenuScreen();
                        game.dataStore = new DataStore();
                        game.mainMenuScreen = new MainMenuScreen();
                        game.roomScreen = new RoomScreen();
                        game.matchSetupScreen = new MatchSetupScreen();
                        game.characterSelectScreen = new CharacterSelectScreen();
                        game.testMenuScreen = new TestMenuScreen();
                        game.testScreen = new TestScreen();
                        // Every screen is created before any is added or shown, because screens
                        // reach each other through the canvas fields; CharacterSelectScreen, for
                        // example, uses matchSetupScreen and dataStore.
                        game.addScene(game.engine);
                        game.addScene(game.menuScreen);
                        game.addScene(game.dataStore);
                        game.addScene(game.mainMenuScreen);
                        game.addScene(game.roomScreen);
                        game.addScene(game.matchSetupScreen);
                        game.addScene(game.characterSelectScreen);
                        game.addScene(game.testMenuScreen);
                        game.addScene(game.testScreen);
                        game.showScene(game.engine);
                    } catch (Exception e) { }
					MainCanvas.setPhase(m_Self, (byte)2);
					break;

				case 2:
				case 4:
				case 3:
					// No frame runs while the canvas is hidden or a paint is already under way.
					if (!MainCanvas.isVisible(m_Self))
						return;
					if (MainCanvas.isPainting(m_Self))
						return;
					 if (MainCanvas.getCurrentScene(m_Self) != null && !MainCanvas.isSwitching(m_Self) &&  MainCanvas.getPhase(m_Self) != 3)
					{

						// A pending scene change gets a tick of its own, with no paint, and the
						// pending index is then reset to -1.
						if(  MainCanvas.getPendingIndex(m_Self) != -1)
						{
							MainCanvas.changeSceneFrom(m_Self,  MainCanvas.getPendingIndex(m_Self) );
							MainCanvas.resetPendingIndex(m_Self, (byte)-1);
							return;
						}
						 // The queued flag stays true around repaint and serviceRepaints, which in
						 // MIDP blocks until the paint has finished.
						 MainCanvas.setQueued(m_Self, true);
						MainCanvas.setTimeStamp(m_Self, System.currentTimeMillis());
						MainCanvas.tickIdle(m_Self);		
						m_Self.repaint();
						m_Self.serviceRepaints();
						 MainCanvas.setQueued(m_Self, false);
						MainCanvas.nextFrameIndex(m_Self);
						// Once more than 1000 ms have passed since the last tick, the frame count
						// is reset, the last-tick time is moved to this frame's stamp (taken
						// before painting) and nextPhase is called.
						if ( MainCanvas.getTimeStamp(m_Self) -  MainCanvas.getLastTick(m_Self) > 1000L)
						{
							 MainCanvas.resetFrameCount(m_Self, 0L);
							 MainCanvas.setLastTick(m_Self, MainCanvas.getTimeStamp(m_Self));
							 MainCanvas.nextPhase(m_Self);
						}						
					} else
					{
						m_Self.repaint();
						m_Self.serviceRepaints();
					}
					break;
			}
		}
		catch (Exception exception)		{
            // Exceptions are passed to MainCanvas.ignore rather than thrown, because an escaping
            // exception would stop the Timer thread.
            MainCanvas.ignore(exception);            
        }		
	}

	GameLoopTask(MainCanvas canvas)
	{
		m_Self = canvas;
	}

	private final MainCanvas m_Self;
}
