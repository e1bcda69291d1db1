/*
 * Random subclass whose values all come from a xorshift step on a 64-bit seed that starts from the
 * clock; next, nextInt, nextDouble and nextFloat each derive their result from nextLong.
 */
import java.util.Random;

public final class FastRandom extends Random
{

    public long seed;

    public FastRandom()
    {
        seed = System.currentTimeMillis();
    }

    public final int next(int bits)
    {
        if(bits <= 0)
        {
            throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
        } else
        {
            long l = nextLong();
            // Keeps the lowest bits; for bits = 24 the mask is 0xFFFFFF.
            return (int)(l & (1L << bits) - 1L);
        }
    }

    public final int nextInt()
    {
        return (int)nextLong();
    }

    public final long nextLong()
    {
        long l = seed;
        l ^= l << 21;
        l ^= l >>> 35;
        l ^= l << 4;
        seed = l;
        return l;
    }

    public final void setSeed(long l)
    {
        seed = l;
    }

    public final int nextInt(int bound)
    {
        // bound must not be zero, or % throws ArithmeticException; for a positive bound, the
        // remainder lies in -(bound-1)..bound-1, so abs gives 0..bound-1.
        return Math.abs(nextInt() % bound);
    }

    public final double nextDouble()
    {
        // Joins 26 and 27 random bits into a 53-bit value and divides by 2^53, so the result lies
        // in [0, 1).
        return (double)(((long)next(26) << 27) + (long)next(27)) / (double)0x20000000000000L;
    }

    public final float nextFloat()
    {
        return (float)next(24) / 1.6777216E+007F;
    }
}
