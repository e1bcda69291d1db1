import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation of a SpriteSheet at a position, looping.
 */
public class Animation {
   public SpriteSheet sprite;
   private int anim, step, time, x, y, transform;

   public Animation() {
   }

   public void setSprite(SpriteSheet sprite) {
      this.sprite = sprite;
   }

   /** Selects animation a and restarts it at step 0. */
   public void setAnimation(int a) {
      anim = a;
      step = 0;
      time = 0;
   }

   public void setX(int x) {
      this.x = x;
   }

   public void setY(int y) {
      this.y = y;
   }

   public void setTransform(int t) {
      transform = t;
   }

   /**
    * Advances by elapsedMs. Returns false on the call in which the animation completes a cycle
    * (it then continues from step 0), true otherwise.
    */
   public boolean update(int elapsedMs) {
      if (sprite == null) {
         return true;
      }
      short[] times = sprite.animTimes[anim];
      boolean done = false;
      time += elapsedMs;
      // At most one cycle per call, so a long pause (or 0 ms steps) cannot spin or skip ahead.
      for (int n = times.length; n > 0 && time >= times[step]; n--) {
         time -= times[step];
         if (++step >= times.length) {
            step = 0;
            done = true;
         }
      }
      if (done && time >= times[step]) {
         time = 0;
      }
      return !done;
   }

   public void draw(Graphics g) {
      if (sprite != null) {
         sprite.drawFrame(g, currentFrame(), x, y, transform);
      }
   }

   /** The sheet frame index of the current step. */
   public int currentFrame() {
      return sprite.animFrames[anim][step];
   }

   public int width(int part) {
      return sprite.frames[currentFrame()].parts[part].width;
   }

   public int height(int part) {
      return sprite.frames[currentFrame()].parts[part].height;
   }
}
