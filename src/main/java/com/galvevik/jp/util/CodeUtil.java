/*
 * Draws captcha images and remembers the text of the latest one. createBitmap first picks four
 * random characters and stores them, then paints each one with its own colour, skew and jitter,
 * and adds random lines over them. All callers share one instance through getInstance, so getCode
 * reports whatever the most recent createBitmap drew, and it is null before the first draw.
 */
package com.galvevik.jp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Captcha: each createBitmap draws a new random code of letters and digits, which getCode returns
 * until the next one is drawn.
 */
public class CodeUtil {

    /**
     * The set leaves out 0, 1, I, O, i, l and o, so no drawn character can be mistaken for another
     * in the set.
     */
    private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz".toCharArray();
    private static final int LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int LINES = 4;

    private static CodeUtil codeUtil;

    private final Random random = new Random();
    private String code;

    public static CodeUtil getInstance() {
        if (codeUtil == null) {
            codeUtil = new CodeUtil();
        }
        return codeUtil;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        // The code is stored before drawing, so getCode matches the image this call returns.
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(236, 236, 236));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With HEIGHT 80, glyphs are 48 pixels tall.
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // step is 200 / 5 = 40, so glyph i starts at 20 + 40i plus up to 12 pixels of jitter,
        // which puts the last one between 140 and 152. The baseline falls between 56 and 68.
        int step = WIDTH / (LENGTH + 1);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(randomColor());
            // nextInt(11) gives 0 to 10, so the skew runs from -0.5 to 0.5 in steps of 0.1.
            paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
            canvas.drawText(String.valueOf(code.charAt(i)), step / 2 + i * step + random.nextInt(step / 3),
                    HEIGHT * 0.7f + random.nextInt(HEIGHT / 6), paint);
        }
        paint.setTextSkewX(0);
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 150, which keeps the text and lines dark against the light grey
        // background of 236.
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}
