package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Timer-driven main loop. Phase 0 builds all scenes once; phases 2 to 4 then repaint a frame per
 * run.
 */
final class GameLoopTask extends TimerTask
{

	public final void run()
	{
		try
		{
			switch (MainCanvas.getPhase(m_Self))
			{
				case 0:
					// Phase 1 is set before the slow construction, so an overlapping run matches
					// no case and does nothing.
					MainCanvas.setPhase(m_Self, (byte)1);
                    MainCanvas2 game = (MainCanvas2) m_Self;
                    MainCanvas self = m_Self.self;
                    try {
                        game.gameBoard = new GameScreen(self);
                        game.engine = new GameEngine();
                        game.menuScreen = new MenuScreen();
                        game.dataStore = new DataStore();
                        game.scoreScreen = new MainMenuScreen();
                        game.resultScreen = new RoomScreen();
                        game.shopScreen = new MatchSetupScreen();
                        game.aboutScreen = new CharacterSelectScreen();
                        game.testScreen = new TestMenuScreen();
                        game.sceneSelector = new TestScreen();
                        self.addScene(game.engine);
                        self.addScene(game.menuScreen);
                        self.addScene(game.dataStore);
                        self.addScene(game.scoreScreen);
                        self.addScene(game.resultScreen);
                        self.addScene(game.shopScreen);
                        self.addScene(game.aboutScreen);
                        self.addScene(game.testScreen);
                        self.addScene(game.sceneSelector);
                        self.showScene(game.engine);
                    } catch (Exception e) { }
					MainCanvas.setPhase(m_Self, (byte)2);
					break;

				case 2:
				case 4:
				case 3:
					if (!MainCanvas.isVisible(m_Self))
						return;
					if (MainCanvas.isPainting(m_Self))
						return;
					 // A frame advances only with a current scene, no switch in progress and phase
					 // not 3. Otherwise it only repaints.
					 if (MainCanvas.getCurrentScene(m_Self) != null && !MainCanvas.isSwitching(m_Self) &&  MainCanvas.getPhase(m_Self) != 3)
					{

						// A pending scene change is applied on its own run, and no frame is drawn
						// that time.
						if(  MainCanvas.getPendingIndex(m_Self) != -1)
						{
							MainCanvas.changeSceneFrom(m_Self,  MainCanvas.getPendingIndex(m_Self) );
							MainCanvas.resetPendingIndex(m_Self, (byte)-1);
							return;
						}
						 MainCanvas.setQueued(m_Self, true);
						MainCanvas.setTimeStamp(m_Self, System.currentTimeMillis());
						MainCanvas.tickIdle(m_Self);		
						((Canvas)m_Self).repaint();
						((Canvas)m_Self).serviceRepaints();
						 MainCanvas.setQueued(m_Self, false);
						MainCanvas.nextFrameIndex(m_Self);
						// Once per second the frame counter resets and the phase advances.
						if ( MainCanvas.getTimeStamp(m_Self) -  MainCanvas.getLastTick(m_Self) > 1000L)
						{
							 MainCanvas.resetFrameCount(m_Self, 0L);
							 MainCanvas.setLastTick(m_Self, MainCanvas.getTimeStamp(m_Self));
							 MainCanvas.nextPhase(m_Self);
						}						
					} else
					{
						((Canvas)m_Self).repaint();
						((Canvas)m_Self).serviceRepaints();
					}
					break;
			}
		}
		catch (Exception exception)		{
            MainCanvas.Fake(exception);            
        }		
	}

	GameLoopTask(MainCanvas canvas)
	{
		m_Self = canvas;
	}

	private final MainCanvas m_Self;
}
