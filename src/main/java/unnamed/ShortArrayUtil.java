package unnamed;

public final class ShortArrayUtil {
    /**
     * A record is eight shorts, and a trailing partial record is not counted.
     */
    public static int countRecords(short[] array) {
        int recordCount = array.length >> 3;
        return recordCount;
    }

    public static short[] readShortArray(SaveReader reader) {
        // A short record count comes first, followed by count times eight shorts.
        short recordCount = reader.readShortValue();
        int length = recordCount << 3;
        short[] result = reader.readShortsValue(length);
        return result;
    }

    public static short[] castToShortArray(Object obj) {
        return (short[])obj;
    }
}
