/**
 * Drives six numbered sound slots through a StageController. Each tone index is loaded with its id
 * and loop count from toneTable, then started and released, and the public methods map named
 * sounds and a mode of 0, 1 or 2 onto those steps. resetAll creates the slots that the loads need
 * and then loads tone 0. Starting a tone depends on the sound or vibrate flag, while stop and
 * release do not.
 */
public final class ToneController {
   private StageController stages;
   public boolean soundEnabled = false;
   public boolean vibrateEnabled = false;
   /**
    * One {sound id, loop count} pair per tone index 0 to 5. loadTone with any other index throws
    * ArrayIndexOutOfBoundsException.
    */
   private static int[][] toneTable;

   public ToneController(Platform platform) {
      this.stages = new StageController(platform);
   }

   private void createSlots() {
      // Six slots, one per toneTable row.
      this.stages.createSlots(6);
   }

   public final void resetAll() {
      // The slots must exist before tone 0 is loaded.
      this.createSlots();
      this.titleMusic(0);
   }

   /**
    * Mode 0 loads, 1 plays and 2 releases; any other mode does nothing.
    */
   public final void titleMusic(int mode) {
      switch(mode) {
      case 0:
         this.loadTone(0);
         break;
      case 1:
         this.startTone(0);
         break;
      case 2:
         this.releaseTone(0);
      }

   }

   public final void alertSound(int mode) {
      switch(mode) {
      case 0:
         this.loadTone(1);
         break;
      case 1:
         this.startTone(1);
         break;
      case 2:
         this.releaseTone(1);
      }

   }

   /**
    * Channel -1 loads or releases tones 4 and 5 together, and mode 1 on it starts nothing. Any
    * other channel is used directly as a tone index, so it must be 0 to 5.
    */
   public final void channelSound(int channel, int mode) {
      switch(channel) {
      case -1:
         // -1 addresses channels 4 and 5 together
         switch(mode) {
         case 0:
            this.loadTone(4);
            this.loadTone(5);
         case 1:
         default:
            break;
         case 2:
            this.releaseTone(4);
            this.releaseTone(5);
         }
         break;
      default:
         switch(mode) {
         case 0:
            this.loadTone(channel);
            break;
         case 1:
            this.startTone(channel);
            break;
         case 2:
            this.releaseTone(channel);
         }
      }

   }

   public final void gameDoneSound(int mode) {
      switch(mode) {
      case 0:
         this.loadTone(3);
         break;
      case 1:
         // This stop runs even when both flags are off, and in that case startTone then plays
         // nothing.
         this.stop();
         this.startTone(3);
         break;
      case 2:
         this.releaseTone(3);
      }

   }

   public final void levelDoneSound(int mode) {
      switch(mode) {
      case 0:
         this.loadTone(2);
         break;
      case 1:
         this.stop();
         this.startTone(2);
         break;
      case 2:
         this.releaseTone(2);
      }

   }

   private void loadTone(int index) {
      this.stages.loadSound(index, toneTable[index][0], toneTable[index][1]);
   }

   private void startTone(int index) {
      // With both flags off nothing plays; otherwise the current sound is stopped before the new
      // index plays.
      if (this.soundEnabled || this.vibrateEnabled) {
         this.stages.stopSound();
         this.stages.playSound(index);
      }

   }

   public final void stop() {
      this.stages.stopSound();
   }

   private void releaseTone(int index) {
      this.stages.releaseSound(index);
   }

   static {
      toneTable = new int[][]{{41985, 1}, {47104, 1}, {48128, 1}, {48129, 1}, {41986, 1}, {41984, 1}};
   }
}
