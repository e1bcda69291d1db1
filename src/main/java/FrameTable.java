import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font: frame i is the glyph of char 32 + i (chars 32..255). All glyphs have the same
 * height and an offset of 0, 0; chars without a glyph draw as '?'. Strings may hold '\n'.
 */
public class FrameTable {
   private Frame[] glyphs;
   private int glyphHeight;

   public static FrameTable create(Frame[] glyphs) {
      FrameTable table = new FrameTable();
      table.glyphs = glyphs;
      for (int i = 0; i < glyphs.length; i++) {
         if (glyphs[i] != null && glyphs[i].height > table.glyphHeight) {
            table.glyphHeight = glyphs[i].height;
         }
      }
      return table;
   }

   private Frame glyph(char c) {
      int i = c - 32;
      if (i < 0 || i >= glyphs.length || glyphs[i] == null) {
         i = '?' - 32;
      }
      return glyphs[i];
   }

   public int lineHeight() {
      return glyphHeight + 2;
   }

   public int getGlyphHeight() {
      return glyphHeight;
   }

   public int charWidth(char c) {
      return glyph(c).width;
   }

   /** The width of the widest line. */
   public int stringWidth(String s) {
      int max = 0, w = 0;
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         w = c == '\n' ? 0 : w + charWidth(c);
         if (w > max) {
            max = w;
         }
      }
      return max;
   }

   public int bufferWidth(StringBuffer b) {
      return stringWidth(b.toString());
   }

   /** The number of lines times lineHeight(). */
   public int getStringHeight(String s) {
      int lines = 1;
      for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1)) {
         lines++;
      }
      return lines * lineHeight();
   }

   /**
    * Draws s with a Graphics anchor (LEFT/HCENTER/RIGHT with TOP/VCENTER/BOTTOM/BASELINE); each
    * line is aligned on its own.
    */
   public void drawString(Graphics g, String s, int x, int y, int anchor) {
      // The block's height: full lines above the last, plus the last glyph row.
      int height = getStringHeight(s) - lineHeight() + glyphHeight;
      if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
         y -= height;
      } else if ((anchor & Graphics.VCENTER) != 0) {
         y -= height >> 1;
      }
      int start = 0;
      while (start <= s.length()) {
         int end = s.indexOf('\n', start);
         if (end < 0) {
            end = s.length();
         }
         drawLine(g, s, start, end, x, y, anchor);
         y += lineHeight();
         start = end + 1;
      }
   }

   private void drawLine(Graphics g, String s, int start, int end, int x, int y, int anchor) {
      if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
         int w = 0;
         for (int i = start; i < end; i++) {
            w += charWidth(s.charAt(i));
         }
         x -= (anchor & Graphics.RIGHT) != 0 ? w : w >> 1;
      }
      for (int i = start; i < end; i++) {
         Frame f = glyph(s.charAt(i));
         f.draw(g, x, y, 0);
         x += f.width;
      }
   }

   public void drawChar(Graphics g, char c, int x, int y, int anchor) {
      drawString(g, String.valueOf(c), x, y, anchor);
   }
}
