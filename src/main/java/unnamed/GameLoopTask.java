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
			switch (BaseCanvas.getPhase(m_Self))
			{
				case 0:
					// Phase 1 is set before the slow construction, so an overlapping run matches
					// no case and does nothing.
					BaseCanvas.setPhase(m_Self, (byte)1);
                    MainCanvas2 game = (MainCanvas2) m_Self;
                    BaseCanvas self = m_Self.canvas;
                    try {
                        game.gameBoard = new GameScreen(self);
                        // Cleared before the scenes are built, so each new session starts without
                        // an old shared instance.
                        SharedState.instance = null;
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
					BaseCanvas.setPhase(m_Self, (byte)2);
					break;

				case 2:
				case 4:
				case 3:
					if (!BaseCanvas.isVisible(m_Self))
						return;
					if (BaseCanvas.isPainting(m_Self))
						return;
					 // A frame advances only with a current scene, no switch in progress and phase
					 // not 3. Otherwise it only repaints.
					 if (BaseCanvas.getCurrentScene(m_Self) != null && !BaseCanvas.isSwitching(m_Self) &&  BaseCanvas.getPhase(m_Self) != 3)
					{

						// A pending scene change is applied on its own run, and no frame is drawn
						// that time.
						if(  BaseCanvas.getPendingIndex(m_Self) != -1)
						{
							BaseCanvas.changeSceneFrom(m_Self,  BaseCanvas.getPendingIndex(m_Self) );
							BaseCanvas.resetPendingIndex(m_Self, (byte)-1);
							return;
						}
						 BaseCanvas.setQueued(m_Self, true);
						BaseCanvas.setTimeStamp(m_Self, System.currentTimeMillis());
						BaseCanvas.tickIdle(m_Self);		
						((Canvas)m_Self).repaint();
						((Canvas)m_Self).serviceRepaints();
						 BaseCanvas.setQueued(m_Self, false);
						BaseCanvas.nextFrameIndex(m_Self);
						// Once per second the frame counter resets and the phase advances.
						if ( BaseCanvas.getTimeStamp(m_Self) -  BaseCanvas.getLastTick(m_Self) > 1000L)
						{
							 BaseCanvas.resetFrameCount(m_Self, 0L);
							 BaseCanvas.setLastTick(m_Self, BaseCanvas.getTimeStamp(m_Self));
							 BaseCanvas.nextPhase(m_Self);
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
            BaseCanvas.Fake(exception);            
        }		
	}

	GameLoopTask(BaseCanvas canvas)
	{
		m_Self = canvas;
	}

	private final BaseCanvas m_Self;
}
