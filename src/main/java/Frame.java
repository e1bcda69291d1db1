import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One image piece: the source rect (sx, sy, width, height) in a shared atlas image, drawn with its
 * top-left at (x, y) relative to the anchor point. parts are hit/marker rects relative to the same
 * anchor point.
 */
public class Frame extends Element {
   public Image image;
   public short sx, sy;
   public short x, y, width, height;
   public Rect[] parts;

   /**
    * transform is 0 or Sprite.TRANS_MIRROR (2); a mirrored frame's offset becomes -x - width.
    */
   public void draw(Graphics g, int x, int y, int transform) {
      if (image == null || width <= 0 || height <= 0) {
         return;
      }
      int left = transform == Sprite.TRANS_MIRROR ? -this.x - width : this.x;
      g.drawRegion(image, sx, sy, width, height, transform, x + left, y + this.y, Graphics.TOP | Graphics.LEFT);
   }

   public void paintAt(Graphics g, int x, int y, int anchor) {
      draw(g, x, y, 0);
   }

   public int partHeight(int i) {
      return parts[i].height;
   }

   public int getCount() {
      return parts.length;
   }

   /**
    * Copies parts[index..] into boxes[count..], as many as fit, and returns how many were copied.
    */
   public int copyParts(int index, Rect[] boxes, int count) {
      int copied = 0;
      for (int i = index; i < parts.length && count + copied < boxes.length; i++, copied++) {
         Rect src = parts[i];
         Rect dst = boxes[count + copied];
         if (dst == null) {
            dst = boxes[count + copied] = new Rect();
         }
         dst.x = src.x;
         dst.y = src.y;
         dst.width = src.width;
         dst.height = src.height;
      }
      return copied;
   }
}
