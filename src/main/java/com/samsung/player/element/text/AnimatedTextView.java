/*
 * Turns one configured text element into pixels on an ARGB bitmap that the inherited GL image
 * renderer draws every frame. The main constructor stores the text, element properties, size and
 * direction, then calls init() to turn those properties into three paints, a scroll period and
 * alignment flags before the renderer is attached. On each frame TextRenderer clears the bitmap,
 * floods it with the background paint, and hands it to one of four time-driven scroll painters or
 * to a static wrapped layout, chosen by direction. The scroll painters share timing fields that
 * stay at -1 until their first frame computes them. init() and setText(String) reset those fields,
 * so the next frame restarts the cycle.
 */
package com.samsung.player.element.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.player.element.image.view.EffectImageTextureView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import app.util.AppLog;
import app.util.ColorParser;
import app.util.ForecastItem;
import app.util.IoUtils;
import app.util.Typefaces;

/**
 * Renders text into an offscreen bitmap on every GL frame. Depending on direction, the text either
 * scrolls in one of four directions or is drawn as a static wrapped layout.
 */
public class AnimatedTextView extends EffectImageTextureView
{
    /**
     * System property key whose value, the platform line break, is appended after each line read
     * from the text file.
     */
    private static final String LINE_SEPERATOR = "line.separator";
    
    /**
     * Starting text size in pixels. File-backed text replaces it with the element's size;
     * otherwise it is lowered to height - 5 when the bitmap is shorter.
     */
    private static final float DEFAULT_FONT_SIZE = 35f;
    
    private static float maxFontSize = 200;
    
    private static float pcAuthorFactor = 160;

    private static boolean isDebugEnabled = true;
    
    /**
     * Instance logger used only when a frame throws.
     */
    private static AppLog logger = new AppLog();
    
    private final String DEFAULT_FONT = "NotoSans-Regular";
    
    /**
     * Current horizontal scroll offset in pixels, recomputed from elapsed time on every
     * horizontal-scroll frame; -1 until then.
     */
    private float translationX = -1;
    
    /**
     * The same for vertical scrolls, holding the baseline of the first line.
     */
    private float translationY = -1;
    
    /**
     * Fill paint for the glyphs; it carries colour, shadow, underline, strike-through and bold or
     * italic styling.
     */
    private TextPaint textPaintObj = null;
    
    /**
     * Outline paint drawn over the fill at the same size and typeface, without the bold or italic
     * styling.
     */
    private TextPaint strokePaint = null;
    
    /**
     * Background paint; it floods the whole bitmap before the text is drawn each frame.
     */
    private Paint paintobj = null;

    private float fontSize;

    private int textColorWithOpacity;

    private int bgColorWithOpacity;

    /**
     * Bitmap size in pixels, fixed at construction.
     */
    private int width;

    private int height;

    /**
     * Geometry used by the scroll maths; it starts equal to width and height, and setWidth changes
     * only viewWidth.
     */
    private int viewWidth;

    private int viewHeight;

    private String text = null;

    /**
     * Static-layout bounds, created lazily from getWidth(); only its width is read.
     */
    private RectF rect = null;

    /**
     * Horizontal alignment flags; after init() exactly one is true, chosen by the element's hAlign
     * value.
     */
    private boolean isCenter;

    private boolean isleft;

    private boolean isRight;

    /**
     * Vertical alignment flags; after init() exactly one is true. Only the horizontal scrolls read
     * them.
     */
    private boolean isTextVCenter;

    private boolean isTextVTop;

    private boolean isTextVBottom;

    private boolean isTextWordWrap;

    /**
     * Set by setText(String). The static fill layout is built only on a frame where this is true,
     * and that frame clears it.
     */
    private boolean istextChanged;


    /**
     * System time in ms when the current scroll cycle started; -1 forces a restart on the next
     * scroll frame.
     */
    private long initialTime = -1;

    /**
     * Time of the latest scroll frame; the restart check compares against the value left by the
     * previous frame.
     */
    private long currentTime = -1;
    
    /**
     * Distance in pixels one scroll cycle travels: the text extent plus the view extent, plus one
     * line gap for vertical scrolls.
     */
    private float totalLength = -1;
    
    /**
     * Text extent along the scroll axis: the widest line for horizontal scrolls, or the line count
     * times the line gap for vertical ones.
     */
    private float textLength = -1;
    
    /**
     * Length of one scroll cycle in ms; -1 means it is not yet computed for the current text.
     */
    private long durationMillis = -1;

    /**
     * Base scroll period in ms, taken from the element's speed as 450000 / speed and scaled by 1.7
     * for horizontal directions; 0 when speed is 0.
     */
    private int finalSpeed = 0;

    /**
     * Parsed from the element's direction item and logged; the frame dispatch switches on
     * direction instead.
     */
    private int textDisplayDirection = 0;

    private Typeface textFontTypeface;

    private int hAlignValue;

    private int vAlignValue;

    private Context context = null;

    /**
     * Element whose value items supply font, colours, opacity, stroke, shadow, speed and
     * alignment. init() reads them without null checks, except for the font size item, the font
     * name item and, in one branch, the opacity item.
     */
    private ForecastItem pgElement = null;

    /**
     * Canvas bound to the first bitmap created; it is built once and reused every frame.
     */
    private Canvas canvas = null;
    
    private String fontName = DEFAULT_FONT;
    
    /**
     * When non-null, the text comes from this file and the font size from the element.
     */
    private String textFilePath;
    
    /**
     * Scroll mode chosen at construction; it also selects the 1.7 horizontal period scaling in
     * init().
     */
    private int direction;

    /**
     * Compiles pattern as a regular expression on every call and reports whether it occurs
     * anywhere in rs; a null on either side gives false.
     */
    private static boolean isPatternMatch(String rs, String pattern) {

        if (rs != null && pattern != null) {

            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(rs);

            return m.find();
        }
        return false;
    }
    
    @Override
    public void onDetachedFromWindow() {
        // The bitmap is released before the base class detaches.
        cleanUpAllObjects();
        super.onDetachedFromWindow();
    }
    
    /**
     * Recycles the bitmap and nulls the reference, so the next getCurrentBitmap() allocates a
     * fresh one; a repeat call does nothing because of the null and recycled checks.
     */
    private void cleanUpAllObjects() {
        AppLog.log("AnimatedTextView.cleanUpAllObjects() :: currentBitmap = "+currentBitmap);

        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    /**
     * Changes only the width used by the scroll geometry; the bitmap keeps the size given at
     * construction, and an already computed cycle keeps its duration until the timing is reset.
     */
    public void setWidth(int width)
    {
        viewWidth = width;
    }

    private void init()
    {
        // The timing is reset so the first scroll frame recomputes extent and duration from the
        // new paints.
        initialTime = -1;
        currentTime = -1;
        totalLength = -1;
        textLength = -1;
        durationMillis = -1;
        translationX = -1;
        translationY = -1;
        paintobj = new Paint();
        textPaintObj = new TextPaint();
        strokePaint = new TextPaint();
        rect = null;

        // Style tags are detected on a copy with double quotes turned into single quotes
        String markupText = text.replaceAll("\"", "'");

        // Style and alignment markers are looked up before removeSpecialCharacters runs below,
        // because stripping turns every tag into a newline.
        boolean isTextStrikeThrough = isPatternMatch(markupText, "<s>");
        boolean isTextBold = isPatternMatch(markupText, "<b>");
        boolean isTextItalic = isPatternMatch(markupText, "<i>");
        boolean isTextUnderline = isPatternMatch(markupText, "<u>");
        // These three flags are provisional; the hAlign switch at the end of init() overwrites all
        // of them.
        isCenter = isPatternMatch(markupText, "<p align='center'>");
        isleft = isPatternMatch(markupText, "<p align='left'>");
        isRight = isPatternMatch(markupText, "<p align='right'>");

        fontSize = DEFAULT_FONT_SIZE;
        // With a file and a size item, the element's integer size is used as is. In every other
        // case 35 is kept unless the bitmap is shorter; for example, height 30 gives 25.
        if ((textFilePath != null) && (pgElement.fontSizeItem != null))
        {
            fontSize = Integer.parseInt(pgElement.fontSizeItem.value.value);
        }
        else if (fontSize > height) {
            fontSize = height - 5;
        }
        AppLog.log("### device properties final value fontSize " + fontSize);
        text = removeSpecialCharacters(text);

        if (pgElement.fontNameItem != null)
        {
            fontName = pgElement.fontNameItem.value.value;
        }

        if (textFilePath != null)
        {
            setText();
        }

        // The named fallback font is used only while no typeface is set and the element has no
        // typeface value. Otherwise fontName is loaded, which holds either the default or the
        // element's font name.
        String val = pgElement.typefaceItem.value.value;

        if(textFontTypeface == null && val==null){
            textFontTypeface = Typefaces.getFont(context, "SamsungSVDMedium_Latin");
        }
        else{
            textFontTypeface =  Typefaces.getFont(context,fontName);
        }

        int opacityValue = 100;

        // Colour type 0 draws the text at full opacity and reads the opacity item only if present.
        // Any other type requires the opacity item and parses the text colour as given. In both
        // cases opacityValue shades only the background.
        if (Integer.parseInt(pgElement.colorTypeItem.value.value) == 0)
        {
            if (pgElement.opacityItem != null)
                opacityValue = Integer.parseInt(pgElement.opacityItem.value.value);

            textColorWithOpacity = ColorParser.parseColorWithOpacity(pgElement.textColorItem.value.value, 100);
        }
        else
        {
            opacityValue = Integer.parseInt(pgElement.opacityItem.value.value);
            textColorWithOpacity = ColorParser.parseColor(pgElement.textColorItem.value.value);
        }

        bgColorWithOpacity = ColorParser.parseColorWithOpacity(pgElement.bgColorItem.value.value, opacityValue);

        AppLog.log("Text Color ++++++>>>>>>>>#############" + pgElement.textColorItem.value.value);
        AppLog.log("Background Color ++++++>>>>>>>>#############" + pgElement.bgColorItem.value.value);
        AppLog.log("Background Alpha ++++++>>>>>>>>#############" + opacityValue);

        int strokeWidth = Integer.parseInt(pgElement.strokeWidthItem.value.value);
        int strokeColor=ColorParser.parseColorWithOpacity(pgElement.strokeColorItem.value.value, strokeWidth);
        
        // The outline width is fixed at 2 pixels.
        strokePaint.setTextSize(fontSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setTypeface(textFontTypeface);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        textPaintObj.setTextSize(fontSize);
        textPaintObj.setAntiAlias(true);
        textPaintObj.setColor(textColorWithOpacity);
        textPaintObj.setTypeface(textFontTypeface);
        textPaintObj.setUnderlineText(isTextUnderline);

        int shadowRadius = Integer.parseInt(pgElement.shadowRadiusItem.value.value);
        int shadowColor=ColorParser.parseColorWithOpacity(pgElement.shadowColorItem.value.value, shadowRadius);
        
        // The shadow uses a fixed radius and offset of 2 pixels; only its colour comes from the
        // element.
        if (pgElement.shadowEnabledItem.value.value.equalsIgnoreCase("true")) {
            textPaintObj.setShadowLayer(2, 2, 2, shadowColor);
        }

        paintobj.setTextSize(fontSize);
        paintobj.setAntiAlias(true);
        paintobj.setColor(bgColorWithOpacity);
        paintobj.setTypeface(textFontTypeface);

        AppLog.log("AnimatedTextView.init() :: fontSize = "+fontSize+" textFontTypeface = "+textFontTypeface+" isTextBold = "+isTextBold+" isTextItalic = "+isTextItalic+" fontName = "+fontName+" textColorWithOpacity = "+textColorWithOpacity+" textFilePath = "+textFilePath);
        // Only the fill paint gets these styles. In both italic branches, italic is simulated by
        // adding a -0.25 horizontal skew to the bold or italic typeface.
        if (isTextBold && isTextItalic)
        {
            textPaintObj.setTypeface(Typeface.create(textPaintObj.getTypeface(), android.graphics.Typeface.BOLD));
            textPaintObj.setTextSkewX(-0.25f);
        }
        else if (isTextBold)
        {
            textPaintObj.setTypeface(Typeface.create(textPaintObj.getTypeface(), android.graphics.Typeface.BOLD));
        }
        else if (isTextItalic)
        {
            textPaintObj.setTypeface(Typeface.create(textPaintObj.getTypeface(), android.graphics.Typeface.ITALIC));
            textPaintObj.setTextSkewX(-0.25f);
        }

        textPaintObj.setStrikeThruText(isTextStrikeThrough);

        // For example, speed 100 gives 450000 / 100 = 4500. Integer division truncates, so speed 7
        // gives 64285. Speed 0 leaves 0, which later makes every scroll duration 0.
        int speed = Integer.parseInt(pgElement.speedItem.value.value);

        if (speed == 0)
        {
            finalSpeed = 0;
        }
        else
        {
            finalSpeed = 450000 / speed;
        }

        // Horizontal scrolls (direction 1 and 2) take 70% longer, so 4500 becomes 7650.
        if (direction == 2 || direction == 1) {
            finalSpeed = (finalSpeed * 170) / 100;
        }

        textDisplayDirection = Integer.parseInt(pgElement.directionItem.value.value);
        vAlignValue=Integer.parseInt(pgElement.vAlignItem.value.value);
        isTextWordWrap=Boolean.parseBoolean(pgElement.wordWrapItem.value.value);
        
        AppLog.log("AnimatedTextView.init() :: speed = "+finalSpeed+" isCenter:"+isCenter+" isleft:"+isleft+" isRight:"+isRight
        +" bgColor:"+bgColorWithOpacity+" isTextBold:"+isTextBold+" isTextItalic:"+isTextItalic+" textDisplayDirection:"+textDisplayDirection
        +" vAlignValue:"+vAlignValue+" isTextWordWrap:"+isTextWordWrap);

        // 1 means centre, 2 means bottom, and any other value means top.
        switch (vAlignValue) {
            case 1:
                isTextVTop = false;
                isTextVCenter = true;
                isTextVBottom = false;
                break;

            case 2:
                isTextVTop = false;
                isTextVCenter = false;
                isTextVBottom = true;
                break;

            default:
                isTextVTop = true;
                isTextVCenter = false;
                isTextVBottom = false;
                break;
        }
       
        hAlignValue = Integer.parseInt(pgElement.hAlignItem.value.value);
        // 0 means left, 1 centre, 2 right, and any other value centre.
        switch (hAlignValue) {
            case 0:
                isleft = true;
                isCenter = false;
                isRight = false;
                break;

            case 1:
                isleft = false;
                isCenter = true;
                isRight = false;
                break;

            case 2:
                isleft = false;
                isCenter = false;
                isRight = true;
                break;

            default:
                isleft = false;
                isCenter = true;
                isRight = false;
                break;
        }
    }

    /**
     * Reads the whole file as UTF-8 into text and ends every line with the platform separator, so
     * the result ends with one. On any read failure the error is logged and text keeps its
     * previous value; the reader is closed in all cases.
     */
    private void setText()
    {
        BufferedReader br = null;

        try {
            File file = new File(textFilePath);
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));

            String sCurrentLine;

            StringBuilder sentenceBuilder = new StringBuilder();
            while ((sCurrentLine = br.readLine()) != null)
            {
                sentenceBuilder.append(sCurrentLine);
                sentenceBuilder.append(System.getProperty(LINE_SEPERATOR));
            }

            text = sentenceBuilder.toString();
        }
        catch (FileNotFoundException e)
        {
            AppLog.log(e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            AppLog.log(e.getMessage());
        } catch (IOException e) {
            AppLog.log(e.getMessage());
        } finally {
            IoUtils.closeQuietly(br);
        }
    }

    /**
     * Each tag, matched non-greedily, becomes a newline, so "<b>x</b>" gives "\nx\n". &amp;
     * becomes a space, and the listed numeric character references become '?'.
     */
    private String removeSpecialCharacters(String text)
    {
        return text.replaceAll("<(.*?)\\>", "\n")
                .replaceAll("&nbsp;", " ").replaceAll("&amp;", " ")
                .replaceAll("&quot;", "'").replaceAll("&#xe7;", "?")
                .replaceAll("&#xe3;", "?").replaceAll("&#xf3;", "?")
                .replaceAll("&#xe1;", "?").replaceAll("&#xe9;", "?")
                .replaceAll("&#xed;", "?").replaceAll("&#xea;", "?")
                .replaceAll("&#xc9;", "?");
    }

    // Wraps the text into lines that fit the view width, preferring to break at spaces
    private String splitText()
    {
        // breakText returns how many leading characters fit within getWidth(). The cut then moves
        // back to just after the last space in that span, provided the space is past index 0. For
        // example, "aa bb cc" with five characters fitting gives "aa " and then "bb cc", joined as
        // "aa \nbb cc". The final replace folds doubled newlines into one.
        String remaining = this.text;
        int breakIndex = textPaintObj.breakText(remaining, true, getWidth(), null);
        String result = "";
        while (remaining.length() > breakIndex)
        {
            int lastSpace = remaining.substring(0, breakIndex).lastIndexOf(" ") + 1;
            if (lastSpace > 1)
            {
                breakIndex = lastSpace;
            }
            result = result + remaining.substring(0, breakIndex) + "\n";
            remaining = remaining.substring(breakIndex);
            breakIndex = textPaintObj.breakText(remaining, true, getWidth(), null);
        }
        return (result + remaining.substring(0, breakIndex)).replace("\n\n", "\n");
    }

    private void drawDefaultDirection(Canvas canvas)
    {
        // The layout is drawn at the canvas origin; the vertical alignment flags are not applied
        // here.
        canvas.save();

        // The height of 0 is never read; only the width bounds the layout.
        if (rect == null)
            rect = new RectF(0, 0, getWidth(), 0);

        StaticLayout layout = null;
        // Built only when istextChanged is set. Each build wraps the trimmed text to rect's width
        // and adds one pixel of extra spacing per line.
        if (istextChanged)
        {
            if (isCenter)
                layout = new StaticLayout(text.trim(), textPaintObj, (int) rect.width(), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
            else if (isleft)
                layout = new StaticLayout(text.trim(), textPaintObj, (int) rect.width(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            else if (isRight)
                layout = new StaticLayout(text.trim(), textPaintObj, (int) rect.width(), Layout.Alignment.ALIGN_OPPOSITE, 1, 1, false);
            else
                layout = new StaticLayout(text.trim(), textPaintObj, (int) rect.width(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        }
        istextChanged = false;
        
        // The outline layout is rebuilt on every frame where the element's stroke flag is "true".
        // It is drawn before the fill, so the fill sits on top.
        if(pgElement.strokeEnabledItem.value.value.equalsIgnoreCase("true")){
            StaticLayout strokeLayout;
            if (isCenter)
                strokeLayout = new StaticLayout(text.trim(), strokePaint, (int) rect.width(), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
            else if (isleft)
                strokeLayout = new StaticLayout(text.trim(), strokePaint, (int) rect.width(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            else if (isRight)
                strokeLayout = new StaticLayout(text.trim(), strokePaint, (int) rect.width(), Layout.Alignment.ALIGN_OPPOSITE, 1, 1, false);
            else
                strokeLayout = new StaticLayout(text.trim(), strokePaint, (int) rect.width(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            istextChanged=false;
            strokeLayout.draw(canvas);
        }
        if (layout != null)
        layout.draw(canvas);
        
        canvas.restore();
    }

    private void drawRightToLeftDirection(Canvas canvas)
    {
    	 canvas.save();
    	 // Each newline-separated line is drawn separately. The line gap is fontSize * 4 / 3 in
    	 // integers; for example, 35 gives 46.
    	 String[] brokenStrings = text.split("\n");
    	 float textVerticalOffset = fontSize;
    	int gapBetweenLinesExcludingMainText = ((int) fontSize << 2) / 3;
         // On the first frame after a reset, the cycle covers the widest line plus the view width.
         // For example, viewWidth 1000, a widest line of 500 and finalSpeed 7650 give 1500 * 7650
         // / 2000 = 5737 ms.
         if (durationMillis == -1) {
             textLength = textPaintObj.measureText(brokenStrings[0]);
             for (int i = 0; i < brokenStrings.length; i++) {                    
            	 if (textLength < textPaintObj.measureText(brokenStrings[i])) {
                     textLength = textPaintObj.measureText(brokenStrings[i]);
                 }
             }
             totalLength = textLength + viewWidth;
             durationMillis = (long) (((totalLength) * finalSpeed) / (2 * viewWidth));
             AppLog.log("### drawRightToLeftDirection textLength" + textLength);
             AppLog.log("### drawRightToLeftDirection totalLength" + totalLength);
             AppLog.log("### drawRightToLeftDirection durationMillis" + durationMillis + " viewWidth:" + viewWidth + " viewHeight:" + viewHeight + " getHeight:" + getHeight() + " getWidth:" + getWidth());

         }


         // initialTime is the time when text starts draw.
         //currentTime is the moment when we are in onDraw function;
         if (initialTime == -1 || currentTime - initialTime > durationMillis)
         {
             initialTime = System.currentTimeMillis();
         }

         currentTime = System.currentTimeMillis();

         // x runs from viewWidth at the start of the cycle to viewWidth - totalLength =
         // -textLength at its end. The text therefore enters at the right edge and leaves fully
         // past the left edge.
         translationX = viewWidth - ((float) (currentTime - initialTime) / (durationMillis)) * totalLength;
         
         float startX = translationX;
         
         // Top: the first baseline is at fontSize, and each later line is one gap lower. Each line
         // gets the fill paint and then the outline paint.
         if (isTextVTop) {//Top
             for (int i = 0; i < brokenStrings.length; i++) {
                 canvas.drawText(brokenStrings[i], startX, textVerticalOffset, textPaintObj);
                 canvas.drawText(brokenStrings[i], startX, textVerticalOffset, strokePaint);
                 textVerticalOffset += gapBetweenLinesExcludingMainText;
             }
         } else if (isTextVCenter) {//Center
        	 
             // Centre: the block is centred on half the view height, then shifted down by one font
             // size for the baseline. For example, viewHeight 200, two lines, gap 46 and size 35
             // give 100 - 46 + 35 = 89, then 135.
             textVerticalOffset = (viewHeight / 2) -((brokenStrings.length * gapBetweenLinesExcludingMainText) / 2) + textVerticalOffset;
             for (int i = 0; i < brokenStrings.length; i++) {
                 canvas.drawText(brokenStrings[i], startX, textVerticalOffset, textPaintObj);
                 canvas.drawText(brokenStrings[i], startX, textVerticalOffset, strokePaint);
                 textVerticalOffset += gapBetweenLinesExcludingMainText;
             }
            
         } else {
        	 // Bottom: the last line's baseline sits fontSize / 3 above the bottom (200 - 11 = 189
        	 // for size 35), and earlier lines are stacked upward.
        	 textVerticalOffset = viewHeight - (int) fontSize/3;
             for (int j = brokenStrings.length - 1; j >= 0; j--) {
                 canvas.drawText(brokenStrings[j], startX, textVerticalOffset, textPaintObj);
                 canvas.drawText(brokenStrings[j], startX, textVerticalOffset, strokePaint);
                 textVerticalOffset -= gapBetweenLinesExcludingMainText;
             }
         }

         canvas.restore();
    }

    private void drawLeftToRightDirection(Canvas canvas)
    {

        canvas.save();
        
        String[] brokenStrings = text.split("\n");
        float textVerticalOffset = fontSize;
        int gapBetweenLinesExcludingMainText = ((int) fontSize << 2) / 3;
        // The cycle length is the same as for the right-to-left scroll: the widest line plus the
        // view width, scaled by finalSpeed over twice viewWidth.
        if (durationMillis == -1) {
            textLength = textPaintObj.measureText(brokenStrings[0]);
            for (int i = 0; i < brokenStrings.length; i++) {
                if (textLength < textPaintObj.measureText(brokenStrings[i])) {
                    textLength = textPaintObj.measureText(brokenStrings[i]);
                }
            }
            totalLength = textLength + viewWidth;
            durationMillis = (long) (((totalLength) * finalSpeed) / (2 * viewWidth));
            AppLog.log("### drawRightToLeftDirection textLength" + textLength);
            AppLog.log("### drawRightToLeftDirection totalLength" + totalLength);
            AppLog.log("### drawRightToLeftDirection durationMillis" + durationMillis + " viewWidth:" + viewWidth + " viewHeight:" + viewHeight + " getHeight:" + getHeight() + " getWidth:" + getWidth());

        }


        // initialTime is the time when text starts draw.
        //currentTime is the moment when we are in onDraw function;
        if (initialTime == -1 || currentTime - initialTime > durationMillis)
        {
            initialTime = System.currentTimeMillis();
        }

        currentTime = System.currentTimeMillis();

        // x runs from -textLength, where the text is just hidden past the left edge, up to
        // -textLength + totalLength = viewWidth, where it has fully left at the right. For
        // example, a widest line of 500 and viewWidth 1000 give a run from -500 to 1000.
        translationX = -textLength + ((float) (currentTime - initialTime) / (durationMillis)) * totalLength;

        float startX = translationX;

        // Vertical placement matches the right-to-left scroll, with the same top, centred and
        // bottom baselines.
        if (isTextVTop) {//Top
            for (int i = 0; i < brokenStrings.length; i++) {
                canvas.drawText(brokenStrings[i], startX, textVerticalOffset, textPaintObj);
                canvas.drawText(brokenStrings[i], startX, textVerticalOffset, strokePaint);
                textVerticalOffset += gapBetweenLinesExcludingMainText;
            }
        }else if (isTextVCenter) {//Center

            textVerticalOffset = (viewHeight / 2) -((brokenStrings.length * gapBetweenLinesExcludingMainText) / 2) + textVerticalOffset;
            for (int i = 0; i < brokenStrings.length; i++) {
                canvas.drawText(brokenStrings[i], startX, textVerticalOffset, textPaintObj);
                canvas.drawText(brokenStrings[i], startX, textVerticalOffset, strokePaint);
                textVerticalOffset += gapBetweenLinesExcludingMainText;
            }

        } else {
            textVerticalOffset = viewHeight - (int) fontSize/3;
            for (int j = brokenStrings.length - 1; j >= 0; j--) {
                canvas.drawText(brokenStrings[j], startX, textVerticalOffset, textPaintObj);
                canvas.drawText(brokenStrings[j], startX, textVerticalOffset, strokePaint);
                textVerticalOffset -= gapBetweenLinesExcludingMainText;
            }
        }

        canvas.restore();
    }

    private void drawTopToBottomDirection(Canvas canvas)
    {
       
        canvas.save();
        
        String[] brokenStrings = text.split("\n");
        int gapBetweenLinesExcludingMainText = ((int) fontSize << 2) / 3;
        // The extent is the line count times the gap, and the cycle adds the view height and one
        // gap. For example, three lines, gap 46, viewHeight 200 and finalSpeed 4500 give 138, then
        // 384, then 384 * 4500 / 400 = 4320 ms.
        if (durationMillis == -1) {
            textLength = brokenStrings.length * gapBetweenLinesExcludingMainText;
            
            totalLength = textLength + viewHeight + gapBetweenLinesExcludingMainText;
            durationMillis = (long) (((totalLength) * finalSpeed) / (2 * viewHeight));
            AppLog.log("### drawRightToLeftDirection textLength" + textLength);
            AppLog.log("### drawRightToLeftDirection totalLength" + totalLength);
            AppLog.log("### drawRightToLeftDirection durationMillis" + durationMillis + " viewWidth:" + viewWidth + " viewHeight:" + viewHeight + " getHeight:" + getHeight() + " getWidth:" + getWidth());

        }


        // initialTime is the time when text starts draw.
        //currentTime is the moment when we are in onDraw function;
        if (initialTime == -1 || currentTime - initialTime > durationMillis)
        {
            initialTime = System.currentTimeMillis();
        }

        currentTime = System.currentTimeMillis();

        // The first baseline moves from -textLength, so the block starts above the top, down to
        // viewHeight + gap (246 in the example), where the last line is past the bottom.
        translationY = -textLength + ((float) (currentTime - initialTime) / (durationMillis)) * totalLength;

        float startY = translationY;
       
       
        // The alignment set on the fill paint for centre or right stays on that paint after this
        // frame.
        if(isCenter){//Center
        	
        	for (int j = 0; j < brokenStrings.length; j++) {
        		
        		int cw = viewWidth/ 2;
        		textPaintObj.setTextAlign(Paint.Align.CENTER);
        		canvas.drawText(brokenStrings[j], cw, startY, textPaintObj);
                canvas.drawText(brokenStrings[j], cw, startY, strokePaint);
                startY += gapBetweenLinesExcludingMainText;
        	}
       }
       else if(isRight){//Right
        
        	for (int j = 0; j < brokenStrings.length; j++) {
        		int rm = viewWidth;
        		textPaintObj.setTextAlign(Paint.Align.RIGHT);
        		canvas.drawText(brokenStrings[j], rm, startY, textPaintObj);
                canvas.drawText(brokenStrings[j], rm, startY, strokePaint);
                startY += gapBetweenLinesExcludingMainText;
        	}
       }else{// normal
        
        	for (int j = 0; j < brokenStrings.length; j++) {
                 canvas.drawText(brokenStrings[j], 0, startY, textPaintObj);
                 canvas.drawText(brokenStrings[j], 0, startY, strokePaint);
                 startY += gapBetweenLinesExcludingMainText;
        	}
       }

      canvas.restore();
    }
    
    private void drawBottomToTopDirection(Canvas canvas)
    {
       
        canvas.save();
        
        String[] brokenStrings = text.split("\n");
        int gapBetweenLinesExcludingMainText = ((int) fontSize << 2) / 3;
        // The extent and cycle length are the same as for the top-to-bottom scroll.
        if (durationMillis == -1) {
            textLength = brokenStrings.length * gapBetweenLinesExcludingMainText;
            totalLength = textLength + viewHeight + gapBetweenLinesExcludingMainText;
            durationMillis = (long) (((totalLength) * finalSpeed) / (2 * viewHeight));
            AppLog.log("### drawRightToLeftDirection textLength" + textLength);
            AppLog.log("### drawRightToLeftDirection totalLength" + totalLength);
            AppLog.log("### drawRightToLeftDirection durationMillis" + durationMillis + " viewWidth:" + viewWidth + " viewHeight:" + viewHeight + " getHeight:" + getHeight() + " getWidth:" + getWidth());

        }


        // initialTime is the time when text starts draw.
        //currentTime is the moment when we are in onDraw function;
        if (initialTime == -1 || currentTime - initialTime > durationMillis)
        {
            initialTime = System.currentTimeMillis();
        }

        currentTime = System.currentTimeMillis();

        // The first baseline moves upward from viewHeight + gap, just below the bottom, to
        // viewHeight + gap - totalLength = -textLength. With the earlier example numbers, it goes
        // from 246 down to -138.
        translationY = viewHeight - ((float) (currentTime - initialTime) / (durationMillis)) * totalLength + gapBetweenLinesExcludingMainText;

        float startY = translationY;
      
       
        // Horizontal placement matches the top-to-bottom scroll.
        if(isCenter){//Center
        	
        	for (int j = 0; j < brokenStrings.length; j++) {
        		
        		int cw = viewWidth/ 2;
        		textPaintObj.setTextAlign(Paint.Align.CENTER);
        		canvas.drawText(brokenStrings[j], cw, startY, textPaintObj);
                canvas.drawText(brokenStrings[j], cw, startY, strokePaint);
                startY += gapBetweenLinesExcludingMainText;
        	}
       }
       else if(isRight){//Right
        
        	for (int j = 0; j < brokenStrings.length; j++) {
        		int rm = viewWidth;
        		textPaintObj.setTextAlign(Paint.Align.RIGHT);
        		canvas.drawText(brokenStrings[j], rm, startY, textPaintObj);
                canvas.drawText(brokenStrings[j], rm, startY, strokePaint);
                startY += gapBetweenLinesExcludingMainText;
        	}
       }else{// normal
        
        	for (int j = 0; j < brokenStrings.length; j++) {
                 canvas.drawText(brokenStrings[j], 0, startY, textPaintObj);
                 canvas.drawText(brokenStrings[j], 0, startY, strokePaint);
                 startY += gapBetweenLinesExcludingMainText;
        	}
       }

      canvas.restore();
    }

    /**
     * Finds the first hex colour in single quotes, such as '#1a2b3c', and returns it with a
     * leading '#'. Any digit count other than six, or no quoted match, gives "#000000"; for
     * example, '#FFF' gives black. The inner find skips the '#' because it is not a hex digit.
     */
    String getFontColor(String text)
    {
        String colour = null;

        Pattern colorPattern = Pattern.compile("'#[0-9a-fA-F]+'");
        Matcher matcherColor = colorPattern.matcher(text);
        if (matcherColor.find())
        {
            colour = matcherColor.group();
            Pattern hexadecimalPattern = Pattern.compile("[0-9a-fA-F]+");
            Matcher matcherHexaDecidmal = hexadecimalPattern.matcher(colour);
            if (matcherHexaDecidmal.find())
            {
                colour = matcherHexaDecidmal.group();
                if (colour == null || colour.length() != 6)
                {
                    AppLog.log("Condition failure default is Black");
                    return "#000000";

                }
                else
                {
                    AppLog.log("Condition Success   " + colour);
                    return ("#" + colour);
                }
            }
            else
            {
                AppLog.log("Condition failure");
                return "#000000";
            }
        }
        else
        {
            AppLog.log("Condition failure");
            return "#000000";
        }
    }

    /**
     * Returns the text after trimming and stripping of tags and entities, or the file contents as
     * read when the element is file-backed.
     */
    public String getText() {
        return text;
    }

    /**
     * A null argument keeps the current text but still resets the timing and marks the text as
     * changed. Trimming happens before stripping, so newlines made from leading or trailing tags
     * remain.
     */
    public void setText(String text) {

        if (text != null) {
            this.text = removeSpecialCharacters(text.trim());
        }

        // Setting the timing to -1 makes the next scroll frame re-measure the new text and restart
        // from its entry position.
        initialTime = -1;
        currentTime = -1;
        totalLength = -1;
        textLength = -1;
        durationMillis = -1;
        translationX = -1;
        translationY = -1;

        this.istextChanged = true;
        AppLog.log("PlayersetTextseted");
    }

    /**
     * Renderer that refills the enclosing view's bitmap from the view's current state before each
     * inherited frame draw.
     */
    class TextRenderer extends ImageRenderer {

        private Bitmap getCurrentBitmap() {
            // The bitmap is allocated once at the construction size; after cleanUpAllObjects()
            // nulls it, the next call allocates a new one. The canvas is likewise created once and
            // then kept.
            if (currentBitmap == null) {
                //Create bitmap with transparent color
                Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
                currentBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
            }

            if (canvas == null) {
                canvas = new Canvas(currentBitmap);
            }

            // CLEAR mode wipes every pixel to transparent before drawPaint floods the bitmap with
            // the background colour, so a translucent background does not build up across frames.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawPaint(paintobj);

            // direction 1 is left to right, 2 right to left, 3 top to bottom, 4 bottom to top;
            // anything else is a static layout.
            switch (direction)
            {
                case 1:
                    drawLeftToRightDirection(canvas);
                    break;

                case 2:
                    drawRightToLeftDirection(canvas);
                    break;
                
                case 3:
                    drawTopToBottomDirection(canvas);
                    break;
                
                case 4:
                    drawBottomToTopDirection(canvas);
                    break;

                default:
                    drawDefaultDirection(canvas);
                    break;
            }
            return currentBitmap;
        }

        public TextRenderer() {

        }

        @Override
        public void onDrawFrame(GL10 gl) {
            Log.d("TextPlayer", "ondrawframe");
            try {
                // While detached, the bitmap is not redrawn, but the base frame still runs.
                if (!isDetachedFromWindow()) {
                    currentBitmap = getCurrentBitmap();
                    // Tells the base renderer that the bitmap has new content this frame.
                    isCurrentBitmapChanged = true;
                }
                super.onDrawFrame(gl);
            } catch (Throwable t) {
                logger.log("AnimatedTextView.TextRenderer.onDrawFrame() ::catching exception :: e = " + Log.getStackTraceString(t));
                cleanUpAllObjects();
            }

        }
    }

    /**
     * These constructors only call the base class; no paints, text or renderer are set up.
     */
    public AnimatedTextView(Context context) {
        super(context);
    }

    public AnimatedTextView(Context context, File filePath) {
        super(context, filePath);
    }

    public AnimatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimatedTextView(Context context, String txt, ForecastItem pgElement, int direction, int width, int height, String textFilePath) {

        // Fields are set before init(), which reads text, pgElement, height, direction and
        // textFilePath. The renderer is set afterwards, so its first frame sees the configured
        // paints.
        super(context);
        setNeverStopRendering(true);
        this.context = context;
        this.text = txt;
        this.pgElement = pgElement;
        this.width = width;
        this.height = height;
        // The scroll geometry starts equal to the bitmap size.
        viewWidth = width;
        viewHeight = height;
        this.direction = direction;
        this.textFilePath = textFilePath;
        init();
        imageRenderer = new TextRenderer();
        setRenderer(imageRenderer);
    }

    /**
     * With no file path, the text comes from txt and the font size uses the default with the
     * height clamp.
     */
    public AnimatedTextView(Context context, String txt, ForecastItem pgElement, int direction, int width, int height) {
        this(context,txt,pgElement,direction,width,height,null);
    }
}
