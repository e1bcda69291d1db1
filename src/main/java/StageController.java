/**
 * Forwards each call to a single Stage; createSlots must run before any other method.
 */
public final class StageController
{

    public Platform screen;
    public Stage stage;

    public StageController(Platform platform)
    {
        screen = platform;
    }

    public final void createSlots(int count)
    {
        stage = new Stage(screen, count);
    }

    public final void releaseSound(int slot)
    {
        stage.release(slot);
    }

    public final void loadSound(int slot, int resource, int loops)
    {
        // The last argument to load is always 0.
        stage.load(slot, resource, loops, 0);
    }

    public final void playSound(int slot)
    {
        stage.play(slot);
    }

    public final void stopSound()
    {
        stage.stop();
    }
}
