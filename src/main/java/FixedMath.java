public final class FixedMath {
   // 16.16 fixed-point division
   private static int div(int dividend, int divisor) {
      // Widened to long before shifting so high bits survive; divisor 0 throws.
      return (int)(((long)dividend << 16) / (long)divisor);
   }

   // 16.16 fixed-point square root by eight Newton iterations
   public static int sqrt(int value) {
      // Guess (value + 1.0) / 2; value -65536 gives 0, which throws.
      int root = value + 65536 >> 1;

      for(int step = 0; step < 8; root = root + div(value, root) >> 1) {
         ++step;
      }

      return root;
   }

   private FixedMath() {
   }
}
