package app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image views of a library grid tile.
 */
public class ThumbImageView extends ImageView {

    public ThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
