/*
 * Produces pseudo-random doubles in [0, 1) with the 32-bit Mersenne Twister. seed() fills a
 * 624-word state from the seed. nextDouble() regenerates the whole state once it is used up,
 * tempers two successive words and joins 26 bits of the first with 27 of the second into a 53-bit
 * fraction. The no-argument constructor seeds from the current time in milliseconds.
 */
package sns.myControlPro;

import java.io.Serializable;

public final strictfp class MersenneTwister implements Serializable {

    private static final int N = 624;
    private static final int M = 397;
    private static final int MAGIC[] = { 0x0, 0x9908b0df };
    private static final int UPPER_MASK = 0x80000000;
    private static final int LOWER_MASK = 0x7fffffff;
    private static final int TEMPERING_MASK_B = 0x9d2c5680;
    private static final int TEMPERING_MASK_C = 0xefc60000;

    private int mt[];
    private int mti;
    private int[] mag01;
    private boolean seeded;

    public MersenneTwister() {
        this(System.currentTimeMillis());
    }

    public MersenneTwister(long seed) {
        seed(seed);
    }
    
    /**
     * Leaves mti at N, so the first nextDouble() call regenerates the state before it draws.
     */
    private synchronized void seed(long seed) {
        seeded = false;
        
        mt = new int[N];
        mag01 = new int[2];
        mag01[0] = MAGIC[0];
        mag01[1] = MAGIC[1];

        // The int cast keeps only the low 32 bits of the seed: a seed of 2^32 + 5 gives mt[0] = 5.
        int foo = (int) (seed & 0xFFFFFFFF);
        mt[0] = foo;

        for (mti = 1; mti < N; mti++) {
            // Each word is derived from the one before it and its own index. int overflow wraps,
            // which gives the modulo 2^32 arithmetic the generator needs.
            foo = (1812433253 * (foo ^ (foo >>> 30)) + mti);
            mt[mti] = foo & 0xFFFFFFFF;
        }
    }

    public final double nextDouble() {
        int y;
        if (mti >= N) {
            int[] mt = this.mt;
            int[] mag01 = this.mag01;

            int N_M = N - M;
            int kk;

            // Each word combines its top bit with the next word's lower 31 bits. The result is
            // shifted right, XORed with the word M places ahead, and XORed with MAGIC[1] when its
            // low bit is 1.
            for (kk = 0; kk < N_M; kk++) {
                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk + M] ^ (y >>> 1) ^ mag01[y & 0x1];
            }

            // From here on, the word M places ahead would run past the end, so the index wraps
            // back by N - M.
            for (; kk < N - 1; kk++) {
                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk - N_M] ^ (y >>> 1) ^ mag01[y & 0x1];
            }

            // The last word pairs with mt[0], closing the cycle.
            y = (mt[N - 1] & UPPER_MASK) | (mt[0] & LOWER_MASK);
            mt[N - 1] = mt[M - 1] ^ (y >>> 1) ^ mag01[y & 0x1];

            mti = 0;
        }

        y = mt[mti++];
        // Tempering shifts and masks the raw word so the output bits are better spread.
        y ^= y >>> 11;
        y ^= (y << 7) & TEMPERING_MASK_B;
        y ^= (y << 15) & TEMPERING_MASK_C;
        y ^= (y >>> 18);

        // The second word can also fall past the end, so the state may be regenerated between the
        // two draws.
        if (mti >= N) {
            int[] mt = this.mt;
            int[] mag01 = this.mag01;

            int N_M = N - M;
            int kk;
            int z;

            for (kk = 0; kk < N_M; kk++) {
                z = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk + M] ^ (z >>> 1) ^ mag01[z & 0x1];
            }

            for (; kk < N - 1; kk++) {
                z = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk - N_M] ^ (z >>> 1) ^ mag01[z & 0x1];
            }

            z = (mt[N - 1] & UPPER_MASK) | (mt[0] & LOWER_MASK);
            mt[N - 1] = mt[M - 1] ^ (z >>> 1) ^ mag01[z & 0x1];

            mti = 0;
        }

        int first = mt[mti++];
        first ^= first >>> 11;
        first ^= (first << 7) & TEMPERING_MASK_B;
        first ^= (first << 15) & TEMPERING_MASK_C;
        first ^= (first >>> 18);

        // 9007199254740992 is 2^53. For example, y>>>6 = 1 and first>>>5 = 0 give 2^27 / 2^53 =
        // 2^-26; the largest sum is 2^53 - 1, so the result stays below 1.
        return ((((long)(y>>>6)) << 27) + (first >>> 5)) / 9007199254740992.0;
    }
    
}
