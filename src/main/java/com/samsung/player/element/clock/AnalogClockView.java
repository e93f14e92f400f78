/*
 * Draws an analog clock into a bitmap on every GL frame and passes it to the inherited texture
 * renderer. One of the two sizing constructors stores the size, centre, time zone and optional
 * hour offset, then builds the inner renderer. On the first frame the renderer gets a cached or
 * new bitmap and loads the hand images named by the AnalogClockImages paths, so those paths must
 * be set before that frame. Each frame then clears the bitmap, draws the background and three
 * hands rotated to the current time, and draws plain lines for any hand without an image. Bitmaps
 * are shared through the ImageLruCache singleton, keyed by asset path or by key plus size.
 */
package com.samsung.player.element.clock;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.player.element.image.view.EffectImageTextureView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import app.util.AppLog;
import util.ImageLruCache;
import app.util.ModuleLoader;

public class AnalogClockView extends EffectImageTextureView {
    private Paint paintobj = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap clockBitmap = null;
    private Canvas canvas = null;
    private boolean isDebugEnabled = true;
    private AppLog logger = new AppLog(this, isDebugEnabled);
    /**
     * The sizing constructors set centreX and centreY to half the size and lineLength to half the
     * shorter of the two; the fallback line hands are measured from lineLength.
     */
    private int width, height, lineLength, centreX, centreY;
    private AnalogClockImages analogClockImages;
    private Context mContext = null;
    private BitmapDrawable hourHand = null;
    private BitmapDrawable minHand = null;
    private BitmapDrawable secHand = null;
    private BitmapDrawable clockBg = null;
    private int clockBgWidth = 0;
    private int clockBgHeight = 0;
    private String mkey;
    /**
     * Null means Calendar.getInstance() with the default zone; otherwise the string is passed to
     * TimeZone.getTimeZone.
     */
    private String timeZoneString = null;
    /**
     * Whole hours added to the clock time on every frame; it is zero unless the seven-argument
     * constructor is used.
     */
    private int daylightSavingTime = 0;
    /**
     * The cache is a shared singleton, so views with the same asset paths, or the same key and
     * size, get the same bitmap objects.
     */
    private ImageLruCache imageLruCache = ImageLruCache.getInstance();

    public AnalogClockView(Context context) {
        super(context);
        mContext = context;
    }

    public AnalogClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AnalogClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public AnalogClockView(Context c, File file) {
        super(c, file);
        this.mContext = c;
    }

    public void setAnalogClockImages(AnalogClockImages analogClockImages) {
        this.analogClockImages = analogClockImages;
    }

    public AnalogClockImages getAnalogClockImages() {
        return analogClockImages;
    }

    /**
     * The renderer builds the clock bitmap lazily on the GL thread and refreshes it before each
     * frame from the base renderer.
     */
    class AnalogClockRenderer extends EffectImageTextureView.ImageRenderer {
        private Rect hourHandBound, minHandBound, secHandBound, clockBackgroundBound;
        private Bitmap hourHandBitmap, minHandBitmap, secHandBitmap;
        private int minValue = 0;

        private static final String ANALOG_CLOCK_CURRENT_BITMAP = "Analogclock_currentbitmap_";

        /**
         * minValue is read from the outer width and height, so this constructor must run after
         * they are set, as the sizing constructors do.
         */
        private AnalogClockRenderer() {
            super();
            minValue = getMinimum(width, height);
        }

        private Bitmap getCurrentBitmap() throws Throwable {

            // Setup runs only while currentBitmap is null, so hand images and the background are
            // loaded once and later changes to the image paths have no effect.
            if (currentBitmap == null) {
                AppLog.log("AnalogClockView.AnalogClockRenderer.getCurrentBitmap() :: thread-name = " + Thread.currentThread().getName());
                setCurrentBitmap();
                setHourHandDrawable();
                setMinHandDrawable();
                setSecondHandDrawable();
                setClockBackgroundDrawable();
            }
            // The canvas is created once and stays bound to the bitmap that was current at that
            // moment.
            if (null == canvas) {
                canvas = new Canvas(currentBitmap);
            }
            paintobj.setAntiAlias(true);
            // CLEAR mode wipes the last frame to full transparency before anything is redrawn.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Calendar cal = null;
            if (timeZoneString == null) {
                cal = Calendar.getInstance();
            } else {
                cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneString));
            }
            // The offset is applied as a calendar shift, so 1 turns 10:15 into 11:15 and a
            // negative value moves the clock back.
            cal.add(Calendar.HOUR, daylightSavingTime);
            float sec = cal.get(Calendar.SECOND);
            float min = cal.get(Calendar.MINUTE);
            // Calendar.HOUR runs 0 to 11, so noon reads 0 and gives the same angle as 12 on the
            // dial.
            float hour = cal.get(Calendar.HOUR);
            // clockBg exists only when a background path is set, and it wraps the same
            // clockBitmap, so both branches draw the constructor's bitmap, one scaled to the
            // drawable bounds and one at its own size from the top-left corner.
            if (clockBg != null) {
                clockBg.draw(canvas);
            } else {
                canvas.drawBitmap(clockBitmap, 0.0f, 0.0f, paintobj);
            }

            if (null != hourHandBitmap) {
                drawHourHandBitmap(min, hour);
            } else {
                paintobj.setColor(Color.BLACK);
                paintobj.setStrokeWidth(8);
                // Subtracting 90 degrees turns trig angle zero (pointing right) into 12 o'clock;
                // with y growing downward, hour 3 gives 0 degrees (right) and hour 6 gives 90
                // degrees (down).
                canvas.drawLine(centreX, centreY, (float) (centreX + (lineLength - 15) * Math.cos(Math.toRadians((hour / 12) * 360 - 90))), (float) (centreY + (lineLength - 10) * Math.sin(Math.toRadians((hour / 12) * 360 - 90))), paintobj);
            }
            if (null != minHandBitmap) {
                drawMinHandBitmap(sec, min);
            } else {
                paintobj.setStrokeWidth(4);
                canvas.drawLine(centreX, centreY, (float) (centreX + (lineLength) * Math.cos(Math.toRadians((min / 60) * 360 - 90))), (float) (centreY + (lineLength) * Math.sin(Math.toRadians((min / 60) * 360 - 90))), paintobj);
            }
            if (null != secHandBitmap) {
                drawSecondHandBitmap(sec);
            } else if (null != canvas) {
                paintobj.setStrokeWidth(2);
                canvas.drawLine(centreX, centreY, (float) (centreX + (lineLength + 10) * Math.cos(Math.toRadians((sec / 60) * 360 - 90))), (float) (centreY + (lineLength + 15) * Math.sin(Math.toRadians((sec / 60) * 360 - 90))), paintobj);
            }
            return currentBitmap;
        }

        /**
         * Each second is 6 degrees, so 15 seconds gives 90, which calibrateAngle snaps to exactly
         * 90.
         */
        private void drawSecondHandBitmap(float sec) {
            float sdw = (float) calibrateAngle(width, height, sec * 6);
            // Saving and restoring keeps each rotation local, so one hand's rotation never carries
            // into the next draw.
            canvas.save();
            canvas.rotate(sdw, centreX, centreY);
            secHand.draw(canvas);
            canvas.restore();
        }

        private void drawMinHandBitmap(float sec, float min) {
            // The minute hand moves 6 degrees per minute plus 0.1 per second, so 20 minutes 30
            // seconds gives 120 + 3 = 123 degrees.
            float mdw = (float) calibrateAngle(width, height, min * 6 + sec / 10.0f);
            canvas.save();
            canvas.rotate(mdw, centreX, centreY);
            minHand.draw(canvas);
            canvas.restore();
        }

        private void drawHourHandBitmap(float min, float hour) {
            // The hour hand moves 30 degrees per hour plus 0.5 per minute, so 3:30 gives 90 + 15 =
            // 105 degrees.
            float hdw = (float) calibrateAngle(width, height, hour * 30.0f + min / 2.0f);
            canvas.save();
            canvas.rotate(hdw, centreX, centreY);
            hourHand.draw(canvas);
            canvas.restore();
        }

        private void setClockBackgroundDrawable() {
            if (analogClockImages != null && analogClockImages.getClockBgPath() != null) {
                // The background path only gates this branch; the drawable shows the clockBitmap
                // passed to the constructor, with bounds covering the full width and height around
                // the centre.
                clockBg = new BitmapDrawable(mContext.getResources(), clockBitmap);
                clockBgWidth = width;
                clockBgHeight = height;
                clockBackgroundBound = new Rect(centreX - (clockBgWidth / 2), centreY - (clockBgHeight / 2), centreX + (clockBgWidth / 2), centreY + (clockBgHeight / 2));
                clockBg.setBounds(clockBackgroundBound);
            }
        }

        private void setCurrentBitmap() {
            Config bitmapConfig = Config.ARGB_8888;
            // The key joins mkey with the size, so mkey "clock" at 300 x 200 gives "clock300_200",
            // and views sharing that key and size draw into one cached bitmap.
            String cacheKey = mkey + width + "_" + height;
            currentBitmap = imageLruCache.memoryCache.get(cacheKey);
            if (currentBitmap == null) {
                currentBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                // An entry is stored only when none exists for the key, so an existing cached
                // bitmap is not replaced.
                if (imageLruCache.memoryCache.get(cacheKey) == null) {
                    imageLruCache.memoryCache.put(cacheKey, currentBitmap);
                }
                AppLog.log("AnalogClockView.AnalogClockRenderer.setCurrentBitmap() :: currentBitmap not in cache");
            } else if (currentBitmap.isRecycled()) {
                AppLog.log("AnalogClockView.AnalogClockRenderer.setCurrentBitmap() :: currentBitmap is recycled, adding again the bitmap to lru cacahe");
                AppLog.log("ImageLruCache.removeBitmapFromMemCache() :: key = " + cacheKey);
                imageLruCache.memoryCache.remove(cacheKey);
                currentBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                if (imageLruCache.memoryCache.get(cacheKey) == null) {
                    imageLruCache.memoryCache.put(cacheKey, currentBitmap);
                }
            }
        }

        private void setHourHandDrawable() throws Throwable {
            if (analogClockImages != null && analogClockImages.getClockHourPath() != null) {
                // Hand images are cached by asset path, so a second clock using the same path
                // reuses the decoded bitmap without reading the asset again.
                hourHandBitmap = imageLruCache.memoryCache.get(analogClockImages.getClockHourPath());
                if (hourHandBitmap == null) {
                    AppLog.log("AnalogClockView.AnalogClockRenderer.setHourHandDrawable() :: ClockHour bitmap not in cache");
                    AssetManager assetManager = mContext.getAssets();
                    try {
                        InputStream is;
                        // The stream comes from a reflective call obtained through ModuleLoader,
                        // given the AssetManager and the path; a thrown exception with a cause is
                        // replaced by that cause, so an IOException reaches the catch below and
                        // anything else leaves the method.
                        try {
                            is = (InputStream) ((Class) ModuleLoader.invokeObjectMethod(0, '\0', 3)).getMethod("\u0971",
                                    new Class[]{AssetManager.class, String.class}).invoke(null,
                                    new Object[]{assetManager, analogClockImages.getClockHourPath()});
                        } catch (Throwable ae) {
                            Throwable cause = ae.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw ae;
                        }
                        hourHandBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        String hourPath = analogClockImages.getClockHourPath();
                        if (imageLruCache.memoryCache.get(hourPath) == null) {
                            imageLruCache.memoryCache.put(hourPath, hourHandBitmap);
                        }
                    } catch (IOException e) {
                        // On an IOException the bitmap stays null, so the frame draws the hour
                        // hand as a line instead.
                        AppLog.logException(e);
                    }
                }
                hourHand = new BitmapDrawable(mContext.getResources(), hourHandBitmap);
                // The hand image is scaled into a square of side minValue centred on the dial; for
                // 300 x 200 the centre is (150, 100) and the square is Rect(50, 0, 250, 200), so
                // the image should show the hand pointing to 12, where the rotation is zero.
                hourHandBound = new Rect(centreX - (minValue / 2), centreY - (minValue / 2), centreX + (minValue / 2), centreY + (minValue / 2));
                hourHand.setBounds(hourHandBound);
            }
        }

        private void setSecondHandDrawable() throws Throwable {
            // Works like the hour hand loader, with the second-hand path as both the asset and the
            // cache key.
            if (analogClockImages != null && analogClockImages.getClockSecPath() != null) {
                secHandBitmap = imageLruCache.memoryCache.get(analogClockImages.getClockSecPath());
                if (secHandBitmap == null) {
                    AppLog.log("AnalogClockView.AnalogClockRenderer.setSecondHandDrawable() :: ClockSec bitmap not in cache");
                    AssetManager assetManager = mContext.getAssets();
                    try {
                        InputStream is;
                        try {
                            is = (InputStream) ((Class) ModuleLoader.invokeObjectMethod(0, '\0', 3)).getMethod("\u0971",
                                    new Class[]{AssetManager.class, String.class}).invoke(null,
                                    new Object[]{assetManager, analogClockImages.getClockSecPath()});
                        } catch (Throwable ae) {
                            Throwable cause = ae.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw ae;
                        }
                        secHandBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        String secPath = analogClockImages.getClockSecPath();
                        if (imageLruCache.memoryCache.get(secPath) == null) {
                            imageLruCache.memoryCache.put(secPath, secHandBitmap);
                        }
                    } catch (IOException e) {
                        AppLog.logException(e);
                    }
                }
                secHand = new BitmapDrawable(mContext.getResources(), secHandBitmap);
                secHandBound = new Rect(centreX - (minValue / 2), centreY - (minValue / 2), centreX + (minValue / 2), centreY + (minValue / 2));
                secHand.setBounds(secHandBound);
            }
        }

        private void setMinHandDrawable() throws Throwable {
            // Works like the hour hand loader, with the minute-hand path as both the asset and the
            // cache key.
            if (analogClockImages != null && analogClockImages.getClockMinPath() != null) {
                minHandBitmap = imageLruCache.memoryCache.get(analogClockImages.getClockMinPath());
                if (minHandBitmap == null) {
                    AppLog.log("AnalogClockView.AnalogClockRenderer.setMinHandDrawable() :: ClockMin bitmap not in cache");
                    AssetManager assetManager = mContext.getAssets();
                    try {
                        InputStream is;
                        try {
                            is = (InputStream) ((Class) ModuleLoader.invokeObjectMethod(0, '\0', 3)).getMethod("\u0971",
                                    new Class[]{AssetManager.class, String.class}).invoke(null,
                                    new Object[]{assetManager, analogClockImages.getClockMinPath()});
                        } catch (Throwable ae) {
                            Throwable cause = ae.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw ae;
                        }
                        minHandBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        String minPath = analogClockImages.getClockMinPath();
                        if (imageLruCache.memoryCache.get(minPath) == null) {
                            imageLruCache.memoryCache.put(minPath, minHandBitmap);
                        }
                    } catch (IOException e) {
                        AppLog.logException(e);
                    }
                }
                minHand = new BitmapDrawable(mContext.getResources(), minHandBitmap);
                minHandBound = new Rect(centreX - (minValue / 2), centreY - (minValue / 2), centreX + (minValue / 2), centreY + (minValue / 2));
                minHand.setBounds(minHandBound);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            try {
                // While detached, the bitmap is neither rebuilt nor flagged, but the base frame
                // still runs.
                if (!isDetachedFromWindow()) {
                    currentBitmap = getCurrentBitmap();
                    // The flag marks the freshly drawn bitmap as changed before the base
                    // renderer's frame runs.
                    isCurrentBitmapChanged = true;
                }
                super.onDrawFrame(gl);
            } catch (Throwable e) {
                // Any failure, including the exceptions rethrown by the image loaders, is logged
                // here and does not leave the GL callback.
                AppLog.log("AnalogClockView.AnalogClockRenderer.onDrawFrame() catching exception :: e = " + Log.getStackTraceString(e));
                cleanUpAllObjects();
            }
        }
    }

    public AnalogClockView(Context mContext, int width, int height, Bitmap bitmap, String timezoneString, String mkey) {
        this(mContext);
        this.mContext = mContext;
        // Continuous rendering keeps the frames coming, so the hands advance without any other
        // trigger.
        setNeverStopRendering(true);
        this.timeZoneString = timezoneString;
        this.width = width;
        this.height = height;
        this.centreX = this.width / 2;
        this.centreY = this.height / 2;
        // For 300 x 200 the centre is (150, 100) and lineLength is min(150, 100) / 2 = 50.
        this.lineLength = getMinimum(centreX, centreY) / 2;
        AppLog.log("AnalogClockView.AnalogClockView() :: width = " + AnalogClockView.this.width + ", height = " + AnalogClockView.this.height
                + ", lineLength = " + lineLength);
        this.clockBitmap = bitmap;
        // The renderer is created after width and height are stored because its constructor reads
        // them into minValue; mkey is read only later, when the first frame builds the bitmap.
        imageRenderer = new AnalogClockRenderer();
        setRenderer(imageRenderer);
        this.mkey = mkey;
    }

    public AnalogClockView(Context mContext, int width, int height, Bitmap bitmap, String timezoneString, String mkey,
            int daylightSavingTime) {
        // Runs the same setup as the six-argument constructor and then stores the hour offset used
        // on every frame.
        this(mContext);
        this.mContext = mContext;
        setNeverStopRendering(true);
        this.timeZoneString = timezoneString;
        this.width = width;
        this.height = height;
        this.centreX = this.width / 2;
        this.centreY = this.height / 2;
        this.lineLength = getMinimum(centreX, centreY) / 2;
        AppLog.log("AnalogClockView.AnalogClockView() :: width = " + AnalogClockView.this.width + ", height = " + AnalogClockView.this.height
                + ", lineLength = " + lineLength);
        this.clockBitmap = bitmap;
        imageRenderer = new AnalogClockRenderer();
        setRenderer(imageRenderer);
        this.mkey = mkey;
        this.daylightSavingTime = daylightSavingTime;
    }

    private int getMinimum(int a, int b) {
        return a > b ? b : a;
    }

    @Override
    public void onDetachedFromWindow() {
        // The references are logged before the base class handles the detach.
        cleanUpAllObjects();
        super.onDetachedFromWindow();
    }

    private void cleanUpAllObjects() {
        // Writes the thread name and the current hand and bitmap references to the log.
        AppLog.log("AnalogClockView.cleanUpAllObjects() :: Thread = " + Thread.currentThread().getName() + " hourHand = " + hourHand + " minHand = " + minHand
                + " currentBitmap = " + currentBitmap + " clockBitmap = " + clockBitmap);
    }

    // Corrects a hand angle (in degrees) for a dial stretched to width x height.
    private double calibrateAngle(double width, double height, double angle) {
        // A zero height returns the angle unchanged, which avoids dividing by zero below.
        if (height != 0) {
            // Angles within 0.01 of 90 or 270 are snapped because their tangent is effectively
            // infinite and would make the scaling below unstable.
            if ((angle > 89.99f && angle < 90.01f)) {
                angle = 90;
            } else {
                if ((angle > 269.99f && angle < 270.01f)) {
                    angle = 270;
                } else {
                    // atan(1) is pi/4, so angle / 45 times it converts degrees to radians; scaling
                    // the tangent by width/height stretches the angle, so 45 degrees on a 200 x
                    // 100 dial becomes atan(2), about 63.43.
                    double thetaRad = Math.atan(1) * angle / 45;
                    double thetaTwisted = Math.atan(Math.tan(thetaRad) * width / height);
                    double calibrated = thetaTwisted / Math.atan(1) * 45;
                    // atan returns only -90 to 90 degrees, so the second and third quadrants get
                    // 180 added: 135 gives -63.43 + 180 = 116.57 on that dial.
                    if (angle > 90 && angle < 270) {
                        calibrated = calibrated + 180;
                    } else if (angle > 270) {
                        // The fourth quadrant comes back negative and gets 360 added: 300 gives
                        // atan(-3.464), about -73.9, plus 360, which is about 286.1.
                        calibrated = calibrated + 360;
                    }
                    angle = calibrated;
                }
            }
        }
        return angle;
    }
}
