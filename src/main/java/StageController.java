/**
 * Forwards each call to a single Stage; createStage must run before any other method.
 */
public final class StageController
{

    public Platform screen;
    public Stage stage;

    public StageController(Platform platform)
    {
        screen = platform;
    }

    public final void createStage(int i)
    {
        stage = new Stage(screen, i);
    }

    public final void selectStage(int i)
    {
        stage.select(i);
    }

    public final void addStageItem(int i, int j, int k)
    {
        // The last argument to addItem is always 0.
        stage.addItem(i, j, k, 0);
    }

    public final void setStageOption(int i)
    {
        stage.setOption(i);
    }

    public final void stopStage()
    {
        stage.stop();
    }
}
