import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A word-wrapped text box: wrapText wraps a text to a width, draw paints its lines.
 */
public class TextRenderer {
   GameCanvas canvas;
   private FrameTable font;
   private int width, lineGap;
   private String[] lines = new String[0];

   public TextRenderer(GameCanvas canvas) {
      this.canvas = canvas;
   }

   /**
    * Breaks text into lines no wider than width pixels, at spaces and '\n'. A word wider than
    * the box is split between characters.
    */
   public void wrapText(FrameTable font, String text, int width) {
      this.font = font;
      this.width = width;
      Vector out = new Vector();
      int start = 0;
      while (start <= text.length()) {
         int end = text.indexOf('\n', start);
         if (end < 0) {
            end = text.length();
         }
         wrap(text.substring(start, end), out);
         start = end + 1;
      }
      lines = new String[out.size()];
      out.copyInto(lines);
   }

   private void wrap(String para, Vector out) {
      String line = "";
      int i = 0;
      do {
         int next = para.indexOf(' ', i);
         if (next < 0) {
            next = para.length();
         }
         String word = para.substring(i, next);
         String joined = line.length() == 0 ? word : line + ' ' + word;
         if (font.stringWidth(joined) <= width) {
            line = joined;
         } else {
            if (line.length() > 0) {
               out.addElement(line);
            }
            // Split a too-long word at the last character that still fits (at least one).
            while (font.stringWidth(word) > width && word.length() > 1) {
               int n = 1;
               while (n < word.length() && font.stringWidth(word.substring(0, n + 1)) <= width) {
                  n++;
               }
               out.addElement(word.substring(0, n));
               word = word.substring(n);
            }
            line = word;
         }
         i = next + 1;
      } while (i <= para.length());
      out.addElement(line);
   }

   /** Sets the extra pixels between lines. */
   public void start(int lineGap) {
      this.lineGap = lineGap;
   }

   public int getLineCount() {
      return lines.length;
   }

   public int getLineHeight() {
      return font == null ? lineGap : font.lineHeight() + lineGap;
   }

   /**
    * Draws the lines downwards from y. x is the left of the wrap box: with HCENTER each line is
    * centred at x + width / 2, else left-aligned at x.
    */
   public void draw(Graphics g, int x, int y, int anchor) {
      boolean centre = (anchor & Graphics.HCENTER) != 0;
      for (int i = 0; i < lines.length; i++, y += getLineHeight()) {
         if (centre) {
            font.drawString(g, lines[i], x + (width >> 1), y, Graphics.HCENTER | Graphics.TOP);
         } else {
            font.drawString(g, lines[i], x, y, Graphics.LEFT | Graphics.TOP);
         }
      }
   }
}
