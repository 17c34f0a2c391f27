package unnamed;

public final class FileIo {

    /**
     * t of 1 deletes the file first so it is replaced, and t of 2 appends. Any other value writes
     * from the start without truncating. Errors are ignored.
     */
    public static void write(NullTermString p, byte[] d, int l, byte t) {
        if (t == 1) {
            delete(p);
        }
        try {
            java.io.RandomAccessFile f = new java.io.RandomAccessFile(ByteStrings.toText(p), "rw");
            if (t == 2) {
                f.seek(f.length());
            }
            f.write(d, 0, l);
            f.close();
        } catch (java.lang.Exception ex) {
        }
    }

    public static boolean exists(NullTermString fp) {
        return new java.io.File(ByteStrings.toText(fp)).exists();
    }

    /**
     * Returns -1 when the file cannot be opened.
     */
    public static int length(NullTermString np) {
        int l;
        try {
            java.io.RandomAccessFile f = new java.io.RandomAccessFile(ByteStrings.toText(np), "r");
            l = (int) f.length();
            f.close();
        } catch (java.lang.Exception ex) {
            l = -1;
        }
        return l;
    }

    public static byte[] readBytes(NullTermString fp) {
        byte[] data;
        try {
            java.io.RandomAccessFile f = new java.io.RandomAccessFile(ByteStrings.toText(fp), "r");
            int len = (int) f.length();
            data = new byte[len];
            int off = 0;
            // read may return fewer bytes than asked for, so this loops until the buffer is full
            // or the file ends. Any error returns null.
            for (int remaining = len, n = 0; remaining > 0 && n != -1; off += n, remaining -= n) {
                n = f.read(data, off, remaining);
            }
            f.close();
        } catch (java.lang.Exception ex) {
            data = null;
        }
        return data;
    }

    private static boolean delete(NullTermString p) {
        return new java.io.File(ByteStrings.toText(p)).delete();
    }

}
