/**
 * Loads three glyph frame sets and builds a FrameTable from each, for title, small and body text.
 * init calls menuView.init first so the view's fonts load as well. Within this class, the glyph
 * and font fields are filled only by init.
 */
public final class MenuResources implements Renderable, TextTables {
   public Frame[] titleGlyphs;
   public FrameTable titleFont;
   public Frame[] smallGlyphs;
   public FrameTable smallFont;
   public Frame[] bodyGlyphs;
   public FrameTable bodyFont;
   public MenuView menuView;

   public MenuResources(MenuView menuView) {
      this.menuView = menuView;
   }

   public final void init() {
      this.menuView.init();
      this.titleGlyphs = ResourceUtil.readFrames(14336);
      this.titleFont = FrameTable.create(this.titleGlyphs);
      this.smallGlyphs = ResourceUtil.readFrames(14338);
      this.smallFont = FrameTable.create(this.smallGlyphs);
      this.bodyGlyphs = ResourceUtil.readFrames(14337);
      this.bodyFont = FrameTable.create(this.bodyGlyphs);
   }
}
