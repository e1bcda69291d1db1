/*
 * Loads numbered resources from pack files. The bits of an id above the lower ten pick a block and
 * the lower ten pick an entry inside it. selectBlock reads a block's pack, made of a width flag,
 * an entry count, the entry sizes, one flag byte per entry and then all the data, and keeps it in
 * memory. Every accessor calls selectBlock first. An entry's bytes are then found in the shared
 * data array at an offset summed from the sizes, or are read from a separate per-entry file when
 * the block is not in memory.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceBank {
   /**
    * Static, so it is shared by all instances. It is -1 when nothing is loaded and 0 while
    * readPack runs.
    */
   protected static int currentBlock = -1;

   protected boolean keepData;
   protected boolean inMemory;

   protected int[] sizes;
   protected byte[] data;
   protected byte[] flags;

   private static StringBuffer pathBuilder = new StringBuffer(8);

   public Image loadImage(int id, byte[] key) {
      this.selectBlock(id);
      int index = id & 1023;
      // In memory, getData returns the whole block array. The entry starts at offset and runs for
      // sizes[index] bytes.
      byte[] bytes = this.getData(index);
      int offset = this.getOffset(index);
      ResourceUtil.applyKey(bytes, offset, key);
      Image image = ResourceUtil.createImage(bytes, offset, this.sizes[index]);
      ResourceUtil.applyKey(bytes, offset, key);
      return image;
   }

   /**
    * Returns a new array of the entry's size. It is copied from the block data when in memory, or
    * filled from the entry's own file otherwise.
    */
   public byte[] readEntry(int id) {
      this.selectBlock(id);
      int index = id & 1023;
      ResourceUtil.collectGarbage();
      byte[] bytes = new byte[this.sizes[index]];
      if(this.inMemory) {
         System.arraycopy(this.data, this.getOffset(index), bytes, 0, bytes.length);
      } else {
         this.readInto(index, bytes);
      }

      return bytes;
   }

   protected void readInto(int index, byte[] buffer) {
      // The per-entry file is named by the current block number and the entry index.
      DataInputStream stream = this.openResource(this.buildPath(currentBlock, index));

      try {
         stream.readFully(buffer, 0, buffer.length);
      } catch (Exception e) {
         // Any read failure is rethrown unchecked, with only the message text kept.
         throw new RuntimeException(e.toString());
      } finally {
         try {
            stream.close();
         } catch (Exception e) {
            ;
         }

      }

   }

   public DataInputStream openEntry(int id) {
      this.selectBlock(id);
      int index = id & 1023;
      return ResourceUtil.openStream(this.getData(index), this.getOffset(index), this.sizes[index]);
   }

   /**
    * Sums the sizes of the entries before this one. For example, with sizes {100, 40, 60}, entry 2
    * starts at 140. The result is 0 when the block is not in memory. Callers pass a bare index
    * below 1024; that maps to block 0, which selectBlock leaves alone.
    */
   public int getOffset(int id) {
      this.selectBlock(id);
      int index = id & 1023;
      int offset = 0;
      if(this.inMemory) {
         while(--index >= 0) {
            offset += this.sizes[index];
         }
      }

      return offset;
   }

   public byte getFlag(int id) {
      this.selectBlock(id);
      return this.flags[id & 1023];
   }

   public int getSize(int id) {
      this.selectBlock(id);
      return this.sizes[id & 1023];
   }

   public byte[] getData(int id) {
      this.selectBlock(id);
      return this.inMemory?this.data:this.readEntry(id);
   }

   // The bits above the lower ten of an id select the block to load.
   public void selectBlock(int id) {
      int block = id >> 10;
      // Block 0 and the current block are both left as they are. A negative block only clears the
      // loaded block.
      if(block != 0 && block != currentBlock) {
         this.clear();
         if(block > 0) {
            try {
               ResourceUtil.collectGarbage();
               DataInputStream stream = this.openBlock(block);
               if(stream != null) {
                  this.readPack(stream);
                  stream.close();
               }

               stream = null;
               ResourceUtil.collectGarbage();
               ResourceUtil.collectGarbage();
            } catch (Exception e) {
               ;
            }

            currentBlock = block;
         }

      }
   }

   void onReset() {
   }

   public boolean readPack(DataInputStream inputStream) {
      clear();

      currentBlock = 0;
      try {
         // Each entry size takes 2 or 4 bytes, chosen by the lowest bit of the first byte.
         int sizeWidth = (1 + (inputStream.read() & 0x01)) << 1;


         int count = inputStream.readChar();
         byte[] sizeBytes = new byte[count * sizeWidth];
         inputStream.readFully(sizeBytes);
         sizes = new int[count];

         int pos = 0;
         // Sizes are stored big-endian. With a width of 2, the bytes 0x01 0x2C give 256+44 = 300.
         for (int entry = 0; entry < count; entry++) {
            for (int byteIndex = sizeWidth - 1; byteIndex >= 0; byteIndex--) {
               sizes[entry] |= (0xFF & sizeBytes[pos++]) << (byteIndex << 3);
            }
         }
         flags = new byte[count];
         inputStream.readFully(flags);
         // Block data is read only when keepData is set, as openBlock does. Otherwise only sizes
         // and flags are loaded.
         if (keepData) {
            data = new byte[inputStream.readInt()];
            inputStream.readFully(data);
         }


          return  true;
      } catch (Exception e) {
          // On any failure, partial tables are dropped and false is returned.
          clear();
      }

      return false;
   }

   public void clear() {
      this.sizes = null;
      this.flags = null;
      this.data = null;
      currentBlock = -1;
      this.onReset();
      ResourceUtil.collectGarbage();
   }

   public DataInputStream openResource(String resource) {
      InputStream stream = this.getClass().getResourceAsStream(resource);
      return stream != null?new DataInputStream(stream):null;
   }

   public DataInputStream openBlock(int block) {
      // Both must be set before readPack, which reads data only when keepData is on.
      inMemory = true;
      keepData = true;
      return this.openResource(this.buildPath(block, -1));
   }

   protected String buildPath(int block, int part) {
      return this.buildPathWithExtension(block, part, null);
   }

   /**
    * Builds "/RP", then the block number, then "part" and the part number unless part is -1, then
    * "." and the extension, which defaults to "rp". The static buffer is emptied on each call.
    */
   protected String buildPathWithExtension(int block, int part, String extension) {
      pathBuilder.setLength(0);
      pathBuilder.append('/');
      pathBuilder.append("RP");
      NumberWriter.append(pathBuilder, block);
      if(part != -1) {
         pathBuilder.append("part");
         NumberWriter.append(pathBuilder, part);
      }

      pathBuilder.append('.');
      pathBuilder.append(extension == null?"rp":extension);
      return pathBuilder.toString();
   }
}
