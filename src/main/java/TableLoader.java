public class TableLoader implements Renderable, GameConstants {

    public FrameTable titleFont;
    public Frame[] titleGlyphs;
    public FrameTable plainFont;
    public Frame[] plainGlyphs;
    public FrameTable smallFont;
    public Frame[] smallGlyphs;
    public FrameTable highlightFont;
    public Frame[] highlightGlyphs;
    /** The body text font (set 14337), which the screens' text is drawn in. */
    public FrameTable font;
    MenuView menuView;

    TableLoader(MenuView menuView) {
        this.menuView = menuView;
    }

    /**
     * The menu view loads its own two fonts first. Then four frame sets load, each with a table
     * built from it. All four ids are in block 14 (14336 = 14 × 1024), entries 0, 4, 2 and 3.
     */
    public void load() {
        menuView.init();

        this.titleGlyphs = ResourceUtil.readFrames(14336);
        this.titleFont = FrameTable.create(this.titleGlyphs);

        this.plainGlyphs = ResourceUtil.readFrames(14340);
        this.plainFont = FrameTable.create(this.plainGlyphs);

        this.smallGlyphs = ResourceUtil.readFrames(14338);
        this.smallFont = FrameTable.create(this.smallGlyphs);

        this.highlightGlyphs = ResourceUtil.readFrames(14339);
        this.highlightFont = FrameTable.create(this.highlightGlyphs);

        this.font = FrameTable.create(ResourceUtil.readFrames(14337));
    }
}
