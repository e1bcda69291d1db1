public final class MenuResources implements Drawable, TextTables {
   public Glyph[] titleGlyphs;
   public BitmapFont titleFont;
   public Glyph[] smallGlyphs;
   public BitmapFont smallFont;
   public Glyph[] bodyGlyphs;
   public BitmapFont bodyFont;
   public MenuView menuView;

   public MenuResources(MenuView menuView) {
      this.menuView = menuView;
   }

   public final void init() {
      // Loads the menu view's fonts (glyph sets 14339 and 14340) first, then sets 14336 to 14338
      // here.
      this.menuView.init();
      this.titleGlyphs = ResourceLoader.loadGlyphs(14336);
      this.titleFont = BitmapFont.create(this.titleGlyphs);
      this.smallGlyphs = ResourceLoader.loadGlyphs(14338);
      this.smallFont = BitmapFont.create(this.smallGlyphs);
      this.bodyGlyphs = ResourceLoader.loadGlyphs(14337);
      this.bodyFont = BitmapFont.create(this.bodyGlyphs);
   }
}
