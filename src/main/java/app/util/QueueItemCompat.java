/*
 * Exposes MediaSession.QueueItem's id and description through Object parameters, so callers need
 * not reference that class; each helper casts and delegates.
 */
package app.util;

import android.media.session.MediaSession;

public class QueueItemCompat {

    QueueItemCompat() {}

    public static class QueueItemHelper {

        QueueItemHelper() {}

        public static long getQueueId(Object queueItem) {
            return ((MediaSession.QueueItem) queueItem).getQueueId();
        }

        public static Object getDescription(Object queueItem) {
            return ((MediaSession.QueueItem) queueItem).getDescription();
        }
    }

}
