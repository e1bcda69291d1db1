import javax.microedition.lcdui.Graphics;

public final class MenuView implements Renderable, TextTables {
   public Frame[] highlightGlyphs;
   public FrameTable highlightFont;
   public Frame[] plainGlyphs;
   public FrameTable plainFont;
   public boolean upsellEnabled = false;
   public int[][] menuItems;
   public int cursor = 0;
   public int count;
   public boolean onlineEnabled = false;
   public boolean moreGamesShown;
   public boolean multiLocale;
   public boolean hasSaveData = false;
   public GameCanvas gc;
   public int frame = 0;
   /**
    * Blink period. Because frame wraps after 10, type 3 rows show only while frame % blinkPeriod
    * < 5, which is 0 to 4 and 10: six of every eleven paints.
    */
   public int blinkPeriod = 10;

   public MenuView(GameCanvas gc) {
      this.gc = gc;
   }

   public final void init() {
      this.highlightGlyphs = ResourceUtil.readFrames(14339);
      this.highlightFont = FrameTable.create(this.highlightGlyphs);
      this.plainGlyphs = ResourceUtil.readFrames(14340);
      this.plainFont = FrameTable.create(this.plainGlyphs);
   }

   public final void paint(Graphics g) {
      this.gc.drawBackdrop(g, 8421504);
   }

   public final void paintItems(Graphics g) {
      // The screen and its heading are drawn first (clearScreen, drawHeading), so no background here.
      int lineHeight = this.highlightFont.lineHeight();
      // The box is 80% of the width and centered. The shift binds after the subtraction, so a
      // 176-wide screen gives width 140 at x 18.
      int boxWidth = this.gc.screenWidth * 80 / 100;
      int boxX = this.gc.screenWidth - boxWidth >> 1;
      short barHeight = this.gc.screenRenderer.softKeyFrames[1].height;
      // Each row takes line height plus 2, minus the leading under the last row. With lineHeight
      // 12, glyph height 10 and 5 items this gives 14*5 - 2 = 68.
      int listHeight = (this.highlightFont.lineHeight() + 2) * this.count - (lineHeight - this.highlightFont.getGlyphHeight());
      int boxY;
      // Centers the list vertically in the height left above the bar.
      int top = boxY = this.gc.screenHeight - listHeight - barHeight >> 1;
      // The box starts above the list by the top border height plus 2, and grows by both border
      // heights plus 4 of padding.
      this.gc.screenRenderer.drawPanel(g, boxX, boxY - this.gc.screenRenderer.borderFrames[7].height - 2, boxWidth, listHeight + (this.gc.screenRenderer.borderFrames[12].height + this.gc.screenRenderer.borderFrames[7].height) + 4);
      // One step per paint, cycling 0 through 10.
      ++this.frame;
      if (this.frame > 10) {
         this.frame = 0;
      }

      for(int index = 0; index < this.count; ++index) {
         int itemY = top + index * (this.highlightFont.lineHeight() + 2);
         int textHeight;
         if (index == this.cursor) {
            switch(this.getItemType(index)) {
            case 0:
               // Anchor 17 is HCENTER | TOP, so each label is centered on mid-screen with its top
               // at itemY. Types 0 and 1 come from the sound or vibrate flag in setRange.
               this.highlightFont.drawString(g, this.gc.texts.get(this.getItemId(index)) + " " + this.gc.texts.get(21), this.gc.screenWidth >> 1, itemY, 17);
               break;
            case 1:
               this.highlightFont.drawString(g, this.gc.texts.get(this.getItemId(index)) + " " + this.gc.texts.get(22), this.gc.screenWidth >> 1, itemY, 17);
               break;
            case 2:
               textHeight = this.highlightFont.getStringHeight(this.gc.texts.get(this.getItemId(index)));
               int textWidth = this.highlightFont.stringWidth(this.gc.texts.get(this.getItemId(index)));
               this.highlightFont.drawString(g, this.gc.texts.get(this.getItemId(index)), this.gc.screenWidth >> 1, itemY, 17);
               // red strike-through across the label
               g.setColor(16711680);
               // itemY is recomputed per row, so moving it to the label's middle only affects the
               // two lines below.
               itemY += textHeight >> 1;
               g.drawLine((this.gc.screenWidth >> 1) - (textWidth >> 1), itemY, (this.gc.screenWidth >> 1) + (textWidth >> 1), itemY);
               // The second line, one pixel lower, makes the stroke 2 pixels thick.
               g.drawLine((this.gc.screenWidth >> 1) - (textWidth >> 1), itemY + 1, (this.gc.screenWidth >> 1) + (textWidth >> 1), itemY + 1);
               break;
            case 3:
               // blinking entry
               if (this.frame % this.blinkPeriod < 5) {
                  // upsellEnabled swaps the label for gc.moreGameName while the row blinks.
                  if (this.upsellEnabled) {
                     this.highlightFont.drawString(g, this.gc.moreGameName, this.gc.screenWidth >> 1, itemY, 17);
                  } else {
                     this.highlightFont.drawString(g, this.gc.texts.get(this.getItemId(index)), this.gc.screenWidth >> 1, itemY, 17);
                  }
               }
               break;
            default:
               this.highlightFont.drawString(g, this.gc.texts.get(this.getItemId(index)), this.gc.screenWidth >> 1, itemY, 17);
            }
         } else {
            // Unselected rows draw with plainFont, except struck-through rows, which use
            // highlightFont in both states.
            switch(this.getItemType(index)) {
            case 0:
               this.plainFont.drawString(g, this.gc.texts.get(this.getItemId(index)) + " " + this.gc.texts.get(21), this.gc.screenWidth >> 1, itemY, 17);
               break;
            case 1:
               this.plainFont.drawString(g, this.gc.texts.get(this.getItemId(index)) + " " + this.gc.texts.get(22), this.gc.screenWidth >> 1, itemY, 17);
               break;
            case 2:
               textHeight = this.highlightFont.getStringHeight(this.gc.texts.get(this.getItemId(index)));
               int textWidth = this.highlightFont.stringWidth(this.gc.texts.get(this.getItemId(index)));
               this.highlightFont.drawString(g, this.gc.texts.get(this.getItemId(index)), this.gc.screenWidth >> 1, itemY, 17);
               g.setColor(16711680);
               itemY += textHeight >> 1;
               g.drawLine((this.gc.screenWidth >> 1) - (textWidth >> 1), itemY, (this.gc.screenWidth >> 1) + (textWidth >> 1), itemY);
               g.drawLine((this.gc.screenWidth >> 1) - (textWidth >> 1), itemY + 1, (this.gc.screenWidth >> 1) + (textWidth >> 1), itemY + 1);
               break;
            case 3:
               if (this.frame % this.blinkPeriod < 5) {
                  if (this.upsellEnabled) {
                     this.plainFont.drawString(g, this.gc.moreGameName, this.gc.screenWidth >> 1, itemY, 17);
                  } else {
                     this.plainFont.drawString(g, this.gc.texts.get(this.getItemId(index)), this.gc.screenWidth >> 1, itemY, 17);
                  }
               }
               break;
            default:
               this.plainFont.drawString(g, this.gc.texts.get(this.getItemId(index)), this.gc.screenWidth >> 1, itemY, 17);
            }
         }
      }

   }

   public final void render(Graphics g) {
      this.paintItems(g);
   }

   public final void setRange(int first, int last) {
      // first and last are inclusive ids, so 2 to 5 gives 4 rows.
      this.count = last - first + 1;
      // Sized before any skips; rows past a shrunk count stay zero and are never read.
      this.menuItems = new int[this.count][2];

      for(int index = 0; index < this.count; ++index) {
         // The id is index + first. A skip raises first and repeats the index, so the next id
         // lands in the same slot. With first 2, last 5 and no vibrate row, ids 2, 4 and 5 fill
         // rows 0 to 2 and count becomes 3.
         switch(index + first) {
         case 3:
            if (!this.moreGamesShown) {
               // skip this entry: shift the id range and shrink the list
               first = first + 1;
               index = index + -1;
               --this.count;
               break;
            }

            this.menuItems[index][0] = index + first;
            // Type 3 makes the row blink in paintItems.
            this.menuItems[index][1] = 3;
            break;
         case 5:
            this.menuItems[index][0] = index + first;
            this.menuItems[index][1] = 4;
            break;
         case 9:
         case 15:
            this.menuItems[index][0] = index + first;
            // Types reflect the flags at build time; a toggle shows only after setRange runs
            // again.
            if (this.gc.tones.soundEnabled) {
               this.menuItems[index][1] = 0;
            } else {
               this.menuItems[index][1] = 1;
            }
            break;
         case 10:
         case 16:
            this.menuItems[index][0] = index + first;
            if (this.gc.tones.vibrateEnabled) {
               this.menuItems[index][1] = 0;
            } else {
               this.menuItems[index][1] = 1;
            }
            break;
         case 11:
            // Type 2 draws the label struck through, so this row is struck only while hasSaveData
            // is false.
            if (this.hasSaveData) {
               this.menuItems[index][0] = index + first;
               this.menuItems[index][1] = 4;
               break;
            }

            this.menuItems[index][0] = index + first;
            this.menuItems[index][1] = 2;
            break;
         case 12:
            if (!this.multiLocale) {
               first = first + 1;
               index = index + -1;
               --this.count;
               break;
            }

            this.menuItems[index][0] = index + first;
            this.menuItems[index][1] = 4;
            break;
         case 63:
            if (!this.onlineEnabled) {
               first = first + 1;
               index = index + -1;
               --this.count;
               break;
            }

            this.menuItems[index][0] = index + first;
            this.menuItems[index][1] = 4;
            break;
         default:
            this.menuItems[index][0] = index + first;
            this.menuItems[index][1] = 4;
         }
      }

   }

   /**
    * Returns the text id passed to gc.texts.get; index must be below count.
    */
   public final int getItemId(int index) {
      return this.menuItems[index][0];
   }

   public final int getItemType(int index) {
      return this.menuItems[index][1];
   }
}
