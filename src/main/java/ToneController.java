public final class ToneController {
   private StageController stages;
   public boolean soundEnabled = false;
   public boolean vibrateEnabled = false;
   /**
    * One {value, 1} pair per tone index 0 to 5. queueTone with any other index throws
    * ArrayIndexOutOfBoundsException.
    */
   private static int[][] toneTable;

   public ToneController(Platform platform) {
      this.stages = new StageController(platform);
   }

   private void createStages() {
      // Six stages, one per toneTable row.
      this.stages.createStage(6);
   }

   public final void resetAll() {
      // The stages must exist before tone 0 is queued.
      this.createStages();
      this.playTone(0);
   }

   /**
    * Mode 0 queues, 1 starts and 2 selects; any other mode does nothing.
    */
   public final void playTone(int mode) {
      switch(mode) {
      case 0:
         this.queueTone(0);
         break;
      case 1:
         this.startTone(0);
         break;
      case 2:
         this.selectTone(0);
      }

   }

   public final void playAlert(int mode) {
      switch(mode) {
      case 0:
         this.queueTone(1);
         break;
      case 1:
         this.startTone(1);
         break;
      case 2:
         this.selectTone(1);
      }

   }

   public final void playChannel(int channel, int mode) {
      switch(channel) {
      case -1:
         // -1 addresses channels 4 and 5 together
         switch(mode) {
         case 0:
            // Mode 0 falls through to the shared break; mode 1 does nothing for -1.
            this.queueTone(4);
            this.queueTone(5);
         case 1:
         default:
            break;
         case 2:
            this.selectTone(4);
            this.selectTone(5);
         }
         break;
      default:
         switch(mode) {
         case 0:
            this.queueTone(channel);
            break;
         case 1:
            this.startTone(channel);
            break;
         case 2:
            this.selectTone(channel);
         }
      }

   }

   public final void playEffect(int mode) {
      switch(mode) {
      case 0:
         this.queueTone(3);
         break;
      case 1:
         // Stops unconditionally, so this silences current output even when startTone then skips
         // because both outputs are off.
         this.stop();
         this.startTone(3);
         break;
      case 2:
         this.selectTone(3);
      }

   }

   public final void playHint(int mode) {
      switch(mode) {
      case 0:
         this.queueTone(2);
         break;
      case 1:
         this.stop();
         this.startTone(2);
         break;
      case 2:
         this.selectTone(2);
      }

   }

   private void queueTone(int index) {
      this.stages.addStageItem(index, toneTable[index][0], toneTable[index][1]);
   }

   private void startTone(int index) {
      // Starts nothing while both outputs are disabled; otherwise it stops the current stage
      // first.
      if (this.soundEnabled || this.vibrateEnabled) {
         this.stages.stopStage();
         this.stages.setStageOption(index);
      }

   }

   public final void stop() {
      this.stages.stopStage();
   }

   private void selectTone(int index) {
      this.stages.selectStage(index);
   }

   static {
      int[][] table = new int[][]{{41985, 1}, {47104, 1}, {48128, 1}, {48129, 1}, {41986, 1}, {41984, 1}};
      toneTable = table;
   }
}
