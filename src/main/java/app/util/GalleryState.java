package app.util;

import com.samsung.etablet.contentcreator.plugins.UiHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the media library panel: what the page asked for (UiHandler actions), what
 * is selected, and who receives the panel's results. One instance for the whole app.
 */
public class GalleryState {

    private static final GalleryState instance = new GalleryState();

    public static GalleryState getInstance() {
        return instance;
    }

    /** Receives a tile dropped on the page's canvas. */
    public interface DropHandler {
        void handleDrop(JSONObject drop);
    }

    /** Receives the id of the frame under a dragged tile ("-1" clears it). */
    public interface FrameSelectionListener {
        void select(String frameId);
    }

    /** Receives the selection status ("MAX", "NO_MAX", ...) and validation results. */
    public interface StatusListener {
        void sendStatus(String status);

        void sendResult(JSONObject result);
    }

    /** A frame of the page's canvas, in dp. */
    public static class Frame {
        public String frameId;
        public int left;
        public int right;
        public int top;
        public int bottom;
    }

    /** Bounds of a video's duration in seconds, for "AD" selections. */
    public static class VideoLimits {
        public int minVideoSec = 0;
        public int maxVideoSec = Integer.MAX_VALUE;

        public int getMinVideoSec() {
            return minVideoSec;
        }

        public int getMaxVideoSec() {
            return maxVideoSec;
        }
    }

    /** The request the panel is open for. */
    public static class Current {
        /** Selection mode 1, 2 or 3 (addGallery's contents filter). */
        public int mediaType;
        /** Set when the page sends a new gallery request. */
        public boolean changed;
        public int startIndex;
        public int endIndex;
    }

    public final Current current = new Current();
    public final SelectionLimits options = new SelectionLimits();
    public final VideoLimits videoLimits = new VideoLimits();
    /** Paths of the selected media. */
    public final List<String> checkedPaths = new ArrayList<>();
    public final List<MediaItem> items = new ArrayList<>();
    public List<Frame> frames = new ArrayList<>();
    public boolean searchTyped;
    public boolean backPending;

    public UiHandler uiHandler;
    public DropHandler dropHandler;
    public FrameSelectionListener selectionListener;
    public StatusListener listener;

    /** Result of the template unzip, sent by UtilityManagerPlugin 7025. */
    public String templateResult;
}
