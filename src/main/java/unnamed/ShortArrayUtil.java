/*
 * Treats short arrays as records of eight shorts: countRecords divides the length by 8, and
 * readShortArray reads a record count, then eight shorts per record.
 */
package unnamed;

public final class ShortArrayUtil {
    public static int countRecords(short[] array) {
        return array.length >> 3;
    }

    public static short[] readShortArray(SaveReader reader) {
        short recordCount = reader.readShortValue();
        return reader.readShortsValue(recordCount << 3);
    }

    public static short[] castToShortArray(Object obj) {
        return (short[])obj;
    }
}
