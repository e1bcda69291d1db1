import javax.microedition.lcdui.Graphics;

/**
 * Frames plus animations over them. animFrames[a][step] is a frame index and animTimes[a][step]
 * how long that step shows, in milliseconds. The frames come from a separate entry (setImages).
 */
public class SpriteSheet {
   public Frame[] frames;
   public short[][] animFrames;
   public short[][] animTimes;

   public Frame frame(int i) {
      return frames[i];
   }

   public void drawFrame(Graphics g, int frameIndex, int x, int y, int transform) {
      frames[frameIndex].draw(g, x, y, transform);
   }

   public void setImages(Frame[] frames) {
      this.frames = frames;
   }

   public int animationCount() {
      return animFrames == null ? 0 : animFrames.length;
   }
}
