/**
 * A plain rectangle: hit boxes and marker rects of frames, relative to the frame's anchor point.
 */
public final class Rect {
   public int x, y, width, height;

   public Rect() {
   }

   public Rect(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * Returns reuse when it already holds at least n entries, else a new array of n new Rects.
    */
   public static Rect[] create(Rect[] reuse, int n) {
      if (reuse != null && reuse.length >= n) {
         return reuse;
      }
      Rect[] rects = new Rect[n];
      for (int i = 0; i < n; i++) {
         rects[i] = new Rect();
      }
      return rects;
   }
}
