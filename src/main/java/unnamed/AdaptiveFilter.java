/*
 * Evaluates a table of keyed integer coefficient sets packed into one short array. Slots 0 to 6
 * hold the key count, the coefficients per key, the storage width, a shift, an interpolation flag,
 * a wrap period and a cached segment index. Ascending key positions follow, then the coefficients.
 * sample wraps the position, finds its segment with findIndex and loads that key's coefficients
 * into scratch; when slot 4 is 1 it blends them with the next key's. updateSlot writes a key and
 * its coefficients back in the same layout.
 */
package unnamed;

public final class AdaptiveFilter {

    /**
     * Left-key coefficients sit at 0 to 3 and right-key ones at 4 to 7, so interpolation handles
     * at most four coefficients per key.
     */
    public static int[] scratch = new int[8];

    /**
     * Tries the cached index in f[6] and its successor before binary searching, and caches the
     * result. For keys 0, 10, 20, 30 and i of 25, mid goes 2, then 3, then back to 2, and 2 is
     * returned.
     */
    private static int findIndex(int i, short[] f) {
        int mid;
        if (f[6] != -1) {
            mid = f[6];
            short nxt;
            int nxt1;
            if (mid < f[0] - 1)
                nxt = (short) (mid + 1);
            else
                nxt = 0;

            if (f[mid + 7] <= i && (nxt == 0 || f[nxt + 7] > i)) {
                return mid;
            }

            if (nxt < f[0] - 1)
                nxt1 = (short) (nxt + 1);
            else
                nxt1 = 0;
            if (f[nxt + 7] <= i) {
                if (nxt1 == 0) {
                    f[6] = nxt;
                    return nxt;
                }
                nxt1 = nxt1 + 7;
                if (f[nxt1] > i) {
                    f[6] = nxt;
                    return nxt;
                }
            }
        }

        mid = f[0] >> 1;
        int end = f[0] - 1;
        int start = 0;
        while (true) {
            if (end != start) {
                int mv = f[mid + 7];
                if (mv < i) {
                    int step = (end - mid) >> 1;
                    if (step <= 0)
                        step = 1;
                    start = mid;
                    mid = step + mid;
                    continue;
                }
                if (mv > i) {
                    end = mid - 1;
                    mid = end - ((end - start) >> 1);
                    continue;
                }
                f[6] = (short) mid;
                break;
            }
            // i lies before the first key. With a wrap period in f[5], the search is repeated with
            // the period value. Otherwise the result is -1, which clampIndex later turns into 0.
            if (start == 0 && f[6 + 1] > i) {
                f[6] = -1;
                if (f[6 - 1] != 0 && f[6 - 1] != i) {
                    mid = findIndex(f[6 - 1], f);
                    break;
                }
                mid = -1;
                break;
            }
            f[6] = (short) start;
            mid = start;
            break;
        }

        return mid;
    }

    /**
     * Scales values in place, then stores them as the given slot's coefficients, with key as its
     * key position.
     */
    public static void updateSlot(int slot, short key, int[] values, short[] s) {
        int shift;
        s[0 + slot + 7] = key;
        for (int pos = 0; pos < s[1]; pos++) {
            // An s[3] of -2 gives a shift of 2, which divides by 4 and rounds toward negative
            // infinity.
            shift = -s[3];
            values[pos] >>= shift;
        }
        storeCoefficients(slot, values, s);
    }

    private static void loadCoefficients(int m, int[] b, int outBase, short[] s) {
        int bpCoeff;
        int bCoeff;
        int pos;
        int numCoeff;

        int keyCount = s[0];
        numCoeff = s[1];
        bpCoeff = s[2];

        int base = keyCount + 7;
        m = clampIndex(m, s);

        // With 2 bytes per coefficient this becomes m * numCoeff + base, a short index; with 1
        // byte it stays a byte index.
        m = m * bpCoeff * numCoeff;
        if (bpCoeff > 1) {
            m = m >> 1;
            m += base;

        }

        for (pos = 0; pos < numCoeff; pos++) {
            if (bpCoeff == 2) {
                bCoeff = s[0 + m];
            } else {
                // An even byte index reads the high byte of the short and an odd one the low byte;
                // the cast to byte sign-extends it.
                bCoeff = (s[0 + (m >> 1) + base]) >> ((~m & 1) << 3);
                bCoeff = (byte) bCoeff;
            }
            m += 1;
            b[pos + outBase] = bCoeff;
        }
    }

    public static void sample(int i, int[] b, short[] p) {
        int[] temp;
        int sum;
        int halfSpan;
        int pos;
        int numCoeff = p[1];
        int mod = p[5];
        temp = scratch;

        if (mod != 0) {
            i = MathUtil.mod(i, mod);
        }
        int a = 0;
        pos = findIndex(i, p);

        loadCoefficients(pos, temp, a, p);
        if (p[4] == 1) {
            loadCoefficients(pos + 1, temp, 4, p);
            int lIndex = clampIndex(pos, p);
            int lPos = p[0 + lIndex + 7];
            pos = pos + 1;
            int rIndex = clampIndex(pos, p);
            int rPos;
            // The right index wrapped to 0, so that key moves one period forward, and a position
            // before it moves forward too.
            if (lIndex > rIndex) {
                if (i < (rPos = p[0 + rIndex + 7])) {
                    i += mod;
                }
                rPos += mod;
            } else {
                rPos = p[0 + rIndex + 7];
            }

            // interpolate linearly between the two surrounding keys, rounding to nearest
            int span = rPos - lPos;
            // A zero span means both indexes clamped to one key, and the left coefficients stay as
            // loaded. For keys 10 and 20, i of 13 and values 100 and 200, the sum is 700 + 600 + 5
            // = 1305, and dividing by 10 gives 130.
            if (span != 0) {
                halfSpan = MathUtil.abs(span >> 1);

                for (pos = 0; pos < numCoeff; pos++) {
                    sum = (rPos - i) * temp[pos + 0] + (i - lPos) * temp[pos + 4];
                    if (sum < 0) {
                        sum += -halfSpan;
                    } else {
                        sum += halfSpan;
                    }
                    temp[pos] = sum / span;
                }
            }
        }

        for (pos = 0; pos < numCoeff; pos++) {
            b[pos + a] = temp[pos + a + 0];
        }

    }

    public static short[] readShorts(SaveReader reader) {
        return reader.readShortsValue(reader.readShortValue());
    }

    public static short[] asShortArray(Object o) {
        return (short[]) o;
    }

    /**
     * Pulls an index that is one step outside 0..count-1 back in range: it wraps when s[5] is
     * nonzero and clamps otherwise.
     */
    private static int clampIndex(int i, short[] s) {
        int len = s[0];
        if (i < 0) {
            if (s[5] != 0) {
                i = len - 1;
            } else {
                i = 0;
            }
        } else if (i >= len) {
            if (s[5] != 0) {
                i = 0;
            } else {
                i = len - 1;
            }
        }
        return i;
    }

    private static void storeCoefficients(int m, int[] b, short[] s) {

        int pos;
        int bCoeff;
        int offset;
        int bpCoeff;
        int base = s[0] + 7;
        bpCoeff = s[2];
        offset = s[1] * bpCoeff * m;
        if (bpCoeff > 1) {
            offset = offset >> 1;
            offset += base;
        }
        for (m = 0; m < s[1]; m++) {
            bCoeff = b[m];
            if (bpCoeff == 2) {
                s[0 + offset] = (short) bCoeff;
            } else {
                // Replaces only the addressed byte: even offsets write the high byte and odd
                // offsets the low one, keeping the other byte.
                s[0 + (offset >> 1) + base] = (short) ((bCoeff & 255) << ((~offset & 1) << 3) | (s[0 + (offset >> 1) + base]) & 255 << ((offset & 1) << 3));
            }
            offset++;
        }
    }

}
