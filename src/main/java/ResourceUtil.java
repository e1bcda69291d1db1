import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads the entry formats of the resource packs (see ResourceBank) through one shared bank.
 */
public final class ResourceUtil {
   private static final ResourceBank bank = new ResourceBank();

   /**
    * A frames entry: short count; per frame short sx, sy, w, h, offX, offY, byte partCount and
    * partCount x (short x, y, w, h); then int pngLength and the PNG atlas all frames share.
    */
   public static Frame[] readFrames(int id) {
      DataInputStream in = bank.openEntry(id);
      try {
         Frame[] frames = new Frame[in.readShort()];
         for (int i = 0; i < frames.length; i++) {
            Frame f = frames[i] = new Frame();
            f.sx = in.readShort();
            f.sy = in.readShort();
            f.width = in.readShort();
            f.height = in.readShort();
            f.x = in.readShort();
            f.y = in.readShort();
            f.parts = new Rect[in.readByte()];
            for (int p = 0; p < f.parts.length; p++) {
               f.parts[p] = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
            }
         }
         byte[] png = new byte[in.readInt()];
         in.readFully(png);
         Image atlas = createImage(png, 0, png.length);
         for (int i = 0; i < frames.length; i++) {
            frames[i].image = atlas;
         }
         return frames;
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
   }

   /**
    * A sheet entry: short animCount; per animation short stepCount and per step short frameIndex,
    * short durationMs. The frames are set later with setImages.
    */
   public static SpriteSheet loadSprite(int id) {
      DataInputStream in = bank.openEntry(id);
      try {
         SpriteSheet sheet = new SpriteSheet();
         int count = in.readShort();
         sheet.animFrames = new short[count][];
         sheet.animTimes = new short[count][];
         for (int a = 0; a < count; a++) {
            int steps = in.readShort();
            sheet.animFrames[a] = new short[steps];
            sheet.animTimes[a] = new short[steps];
            for (int s = 0; s < steps; s++) {
               sheet.animFrames[a][s] = in.readShort();
               sheet.animTimes[a][s] = in.readShort();
            }
         }
         return sheet;
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
   }

   public static Image loadImage(int id) {
      return bank.loadImage(id, null);
   }

   /** A strings entry: short count, then count UTF strings; string i is text id i. */
   public static StringTable loadStrings(int id) {
      DataInputStream in = bank.openEntry(id);
      try {
         String[] strings = new String[in.readShort()];
         for (int i = 0; i < strings.length; i++) {
            strings[i] = in.readUTF();
         }
         return new StringTable(strings);
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
   }

   public static byte[] readBytes(int id) {
      return bank.readEntry(id);
   }

   /** Drops the loaded block. */
   public static void release() {
      bank.clear();
   }

   /** Hook for hiding image bytes with a key. The packs are plain, so this does nothing. */
   public static void applyKey(byte[] data, int offset, byte[] key) {
   }

   public static Image createImage(byte[] data, int offset, int length) {
      return Image.createImage(data, offset, length);
   }

   public static void collectGarbage() {
      System.gc();
   }

   public static DataInputStream openStream(byte[] data, int offset, int length) {
      return new DataInputStream(new ByteArrayInputStream(data, offset, length));
   }
}
