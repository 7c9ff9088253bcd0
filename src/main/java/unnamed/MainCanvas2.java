package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Plain holder of the screens; TestMenuScreen casts its canvas to this type to reach gameBoard,
 * dataStore and sceneSelector.
 */
public class MainCanvas2 extends Canvas {
    public GameEngine engine = null;
    public MenuScreen menuScreen = null;
    public DataStore dataStore = null;
    public MainMenuScreen scoreScreen = null;
    public RoomScreen resultScreen = null;
    public MatchSetupScreen shopScreen = null;
    public CharacterSelectScreen aboutScreen = null;
    public TestMenuScreen testScreen = null;
    public TestScreen sceneSelector = null;
    public GameScreen gameBoard = null;

    public void paint(Graphics g) {
    }
}
