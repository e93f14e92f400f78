package app.util;

import android.media.session.MediaSession;

/**
 * Items must be platform MediaSession.QueueItem instances; any other type throws
 * ClassCastException.
 */
public class QueueItemCompat {

    QueueItemCompat() {}

    public static class QueueItemHelper {

        QueueItemHelper() {}

        public static long getQueueId2(Object item2) {
            return ((MediaSession.QueueItem) item2).getQueueId();
        }

        public static Object getDescription3(Object item2) {
            return ((MediaSession.QueueItem) item2).getDescription();
        }
    }

}
