/*
 * Creates a GameCanvas on the first start and makes it the current display; later starts call
 * showNotify on it, pause calls hideNotify, and destroy calls setState(3).
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BorderWar_DefencePatrolMIDlet extends MIDlet
{

    private Platform game;

    public BorderWar_DefencePatrolMIDlet()
    {
    }

    public void startApp()
    {
        if(game == null)
        {
            game = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(game);
        } else
        {
            game.showNotify();
        }
    }

    public void destroyApp(boolean flag)
    {
        game.setState(3);
    }

    public void pauseApp()
    {
        game.hideNotify();
    }
}
