/*
 * Wraps java.io file access for NullTermString paths, converting each one with ByteStrings.toText.
 * Failures become return values: length gives -1, readBytes gives null and write drops the error.
 */
package unnamed;

public final class FileIo {

    /**
     * mode 1 deletes the file first so it is replaced, and mode 2 appends. Any other value writes
     * from the start without truncating. Errors are ignored.
     */
    public static void write(NullTermString path, byte[] data, int length, byte mode) {
        if (mode == 1) {
            delete(path);
        }
        try {
            java.io.RandomAccessFile f = new java.io.RandomAccessFile(ByteStrings.toText(path), "rw");
            if (mode == 2) {
                // Mode 2 moves to the current end, so the data lands after the existing bytes.
                f.seek(f.length());
            }
            f.write(data, 0, length);
            f.close();
        } catch (java.lang.Exception ex) {
        }
    }

    public static boolean exists(NullTermString path) {
        return new java.io.File(ByteStrings.toText(path)).exists();
    }

    public static int length(NullTermString path) {
        int length;
        try {
            java.io.RandomAccessFile f = new java.io.RandomAccessFile(ByteStrings.toText(path), "r");
            length = (int) f.length();
            f.close();
        } catch (java.lang.Exception ex) {
            length = -1;
        }
        return length;
    }

    public static byte[] readBytes(NullTermString path) {
        byte[] data;
        try {
            java.io.RandomAccessFile f = new java.io.RandomAccessFile(ByteStrings.toText(path), "r");
            int len = (int) f.length();
            data = new byte[len];
            int off = 0;
            // read may return fewer bytes than asked, so the loop repeats until the buffer is full
            // or read returns -1, which leaves the unread tail as zeros.
            for (int remaining = len, n = 0; remaining > 0 && n != -1; off += n, remaining -= n) {
                n = f.read(data, off, remaining);
            }
            f.close();
        } catch (java.lang.Exception ex) {
            data = null;
        }
        return data;
    }

    private static boolean delete(NullTermString path) {
        // File.delete returns false when nothing was removed; write ignores that result, and
        // opening in "rw" mode then creates the file anew.
        return new java.io.File(ByteStrings.toText(path)).delete();
    }

}
