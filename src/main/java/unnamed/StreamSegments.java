/*
 * Presents numbered asset files as one seekable byte stream. The constructor builds the base path,
 * opens segment 0 and reads an 8-byte header giving the segment size and total length. readByte,
 * read and readInt then advance segmentPos and roll over to the next segment when the current
 * one's limit is reached. seek reopens a segment only when moving backward or to a different
 * segment.
 */
package unnamed;

import android.util.Log;

import ca.lanredex.flight.tetris.FlAndroidApp;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class is a logical stream stored as numbered asset files. Each file holds segmentSize bytes
 * except the last; totalLength is the size of the whole stream and segmentPos the offset within
 * the open segment.
 */
public final class StreamSegments {
    public NullTermString path;
    public int segmentIndex;
    public InputStream stream;
    public int segmentLimit;
    public int segmentSize;
    public int totalLength;
    public int segmentPos;
    public byte[] scratch;

    public StreamSegments(NullTermString name) {
        this.scratch = new byte[4];
        this.path = new NullTermString();
        openArchive(name);
    }

    private void openArchive(NullTermString name) {
        // Path is "/" + name + ".", the segment number is added per segment
        NullTermString slash = NullTermString.ofByte((byte) '/');
        NullTermString n = slash.withSuffix(name);
        NullTermString dot = NullTermString.ofByte((byte) '.');
        n = n.withSuffix(dot);
        path.assign(n);
        openSegment(0);
        if (isOpen()) {
            // A temporary limit of 4096 lets the header reads stay inside segment 0 without
            // rolling over, since segmentSize is still 0 and openSegment set no limit.
            segmentLimit = 4096;
            totalLength = segmentLimit;
            int segSize = readInt();
            int totalSize = readInt();
            segmentPos += 8;
            // A zero segment size, or a total smaller than it, means one segment holds the whole
            // stream.
            if (segSize != 0 && totalSize >= segSize) {
                segmentLimit = segSize;
                totalLength = totalSize;
                segmentSize = segSize;
            } else {
                segmentLimit = totalSize;
                totalLength = totalSize;
                segmentSize = totalSize;
            }
            // segmentPos has advanced past the header reads, so seek(0) lands behind it and
            // reopens segment 0 from its first byte.
            seek(0);
        }
    }

    private void openSegment(int index) {
        if (segmentSize > 0) {
            int total = totalLength / segmentSize;
            // Full segments get segmentSize and the last gets the remainder: total 10000 and size
            // 4096 give 4096, 4096, then 1808 for index 2.
            segmentLimit = (index >= total) ? (totalLength - segmentSize * total) : segmentSize;
        }
        segmentPos = 0;
        InputStream s = openAsset(index);
        if (s == null) {
            stream = null;
        } else {
            stream = s;
        }
    }

    private InputStream openAsset(int index) {
        NullTermString p = path;
        p = p.withSuffix(new NullTermString(index));
        String name = ByteStrings.toText(p);
        char first = name.charAt(0);
        // The leading slash is stripped because Android asset names are relative to the assets
        // root.
        if (first == '/') {
            name = name.substring(1);
        }
        InputStream in = null;
        // Any open failure is logged and yields null, so stream becomes null.
        try {
            in = FlAndroidApp.instance.getAssets().open(name);
        } catch (Exception ex) {
            String msg = "LibraryStream.GetInputStreamOnSegment: " + ex;
            Log.e("Flight library error", msg);
        }
        return in;
    }

    private boolean isOpen() {
        return stream != null;
    }

    private void closeStream() {
        InputStream s = stream;
        try {
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stream = null;
    }

    public final byte readByte() {
        if (segmentPos >= segmentLimit) {
            closeStream();
            segmentIndex = segmentIndex + 1;
            openSegment(segmentIndex);
        }
        byte[] buf = scratch;
        int r;
        int start = 0;
        InputStream in = stream;
        do {
            r = 0;
            try {
                r = in.read(buf, start, 1);
                // A read of zero bytes retries; only a positive count or an error leaves the loop.
                if (r < 1) {
                    if (r < 0) {
                        throw new IOException();
                    }
                    continue;
                }
            } catch (Exception e) {
            }
            break;
        } while (true);

        segmentPos++;
        return buf[start];
    }

    public final int read(byte[] buf, int offset, int length) {
        int target = offset + length;
        int remaining = length;
        do {
            int seg = segmentLimit;
            int avail = seg - segmentPos;
            if (avail <= 0) {
                closeStream();
                segmentIndex = segmentIndex + 1;
                openSegment(segmentIndex);
                avail = segmentLimit;
            }
            int toRead = MathUtil.min(remaining, avail);
            int offsetInSeg = 0;
            at:
            {
                InputStream in = stream;
                while (true) {
                    try {
                        // target - remaining is where this chunk starts in buf, and offsetInSeg is
                        // the progress within the chunk.
                        int r = in.read(buf, target - remaining + offsetInSeg, toRead - offsetInSeg);
                        offsetInSeg += r;
                        if (offsetInSeg == toRead) {
                            break;
                        }
                        if (offsetInSeg < 0) {
                            throw new IOException();
                        }
                    } catch (Exception e) {
                        break at;
                    }
                }
            }
            segmentPos += toRead;
            remaining -= toRead;
        } while (remaining > 0);
        // Returns length whatever number of bytes actually arrived.
        return length;
    }

    public final void seek(int target) {
        int seg;
        int pos;
        int size = totalLength;
        int segSize = segmentSize;
        if (target >= size) {
            // Targets at or past the end clamp to the end of the last segment: size 10000, segment
            // size 4096 and target 12000 give segment 2, position 1808, while target 5000 gives
            // segment 1, position 904.
            seg = (size - 1) / segSize;
            pos = size - segSize * seg;
        } else {
            seg = target / segSize;
            pos = target % segSize;
        }
        int needed;
        // Forward moves inside the open segment skip only the difference; backward moves or a
        // different segment reopen it and skip from its start.
        if (seg != segmentIndex || pos < segmentPos) {
            segmentIndex = seg;
            closeStream();
            openSegment(segmentIndex);
            needed = pos;
        } else {
            needed = pos - segmentPos;
        }
        int drained = 0;
        int lastSkipResult = -1;
        InputStream in = stream;
        // The loop ends once skip returns 0, so a short stream stops early and segmentPos counts
        // only what was skipped.
        while (drained < needed && lastSkipResult != 0) {
            try {
                long skipped = in.skip(needed - drained);
                int s = (int) skipped;
                lastSkipResult = s;
                drained += lastSkipResult;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        segmentPos += drained;
    }

    public final int readInt() {
        byte[] b = scratch;
        int total = 4;
        read(b, 0, total);
        // Bytes are combined big-endian: 00 00 01 02 reads as 258.
        int v0 = (b[0] & 0xFF) << 24;
        int v1 = (b[1] & 0xFF) << 16;
        int v2 = (v0 | v1);
        int v3 = (b[2] & 0xFF) << 8;
        total = (v2 | v3);
        int v4 = b[3] & 0xFF;
        return (total | v4);
    }
}
