public class TableLoader implements Renderable, GameConstants {

    public FrameTable primaryTable;
    public Frame[] primaryData;
    public FrameTable secondaryTable;
    public Frame[] secondaryData;
    public FrameTable tertiaryTable;
    public Frame[] tertiaryData;
    public FrameTable quaternaryTable;
    public Frame[] quaternaryData;
    /** The body text font (set 14337), which the screens' text is drawn in. */
    public FrameTable font;
    MenuView owner;

    TableLoader(MenuView owner) {
        this.owner = owner;
    }

    /**
     * The owner is reset first. Then four frame sets load, each with a table built from it. All
     * four ids are in block 14 (14336 = 14 × 1024), entries 0, 4, 2 and 3.
     */
    public void load() {
        owner.init();

        this.primaryData = ResourceUtil.readFrames(14336);
        this.primaryTable = FrameTable.create(this.primaryData);

        this.secondaryData = ResourceUtil.readFrames(14340);
        this.secondaryTable = FrameTable.create(this.secondaryData);

        this.tertiaryData = ResourceUtil.readFrames(14338);
        this.tertiaryTable = FrameTable.create(this.tertiaryData);

        this.quaternaryData = ResourceUtil.readFrames(14339);
        this.quaternaryTable = FrameTable.create(this.quaternaryData);

        this.font = FrameTable.create(ResourceUtil.readFrames(14337));
    }
}
