package unnamed;

import java.util.Vector;

public final class QueueUtil {
    public static Vector create() {
        return BlVectors.create();
    }

    public static void enqueue(SaveReader reader, Vector retryQueue) {
        // Set back to phase 1 before being queued, so its load starts at its record.
        reader.markQueued();

        BlVectors.add(reader, retryQueue);
    }

    // Resolves queued readers in order, removing each finished one;
    // stops at the first one that is not done yet.
    public static void drain(Vector retryQueue) {
        while (!BlVectors.isEmpty(retryQueue)) {
            // Only the head is resolved on each pass. If it is still not done, every later entry
            // waits even if it could finish.
            SaveReader first = BlVectors.getAt(0, retryQueue);

            first.resolve();

            boolean done = first.isLoaded();
            if (done) {
                BlVectors.remove(first, retryQueue);
            }else {
                break;
            }
        }
    }

    public static void dequeue(SaveReader reader, Vector retryQueue) {
        // Removes the reader wherever it sits in the queue.
        BlVectors.remove(reader, retryQueue);

    }
}
