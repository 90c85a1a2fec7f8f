/*
 * Makes a four-character picture code. createBitmap picks random characters, stores them as the
 * current answer and paints them on a white bitmap. getCode returns that answer for comparison
 * with the user's input. One shared instance holds the answer, so each new bitmap replaces the
 * previous one.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码
 * <p>createBitmap draws a new random 4-character code; getCode returns the code of the last
 * bitmap.</p>
 */
public class ImageCodeUtil {

    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int FONT_SIZE = 48;

    private static ImageCodeUtil instance;

    private final Random random = new Random();
    private String code;

    public static ImageCodeUtil getInstance() {
        if (instance == null) {
            instance = new ImageCodeUtil();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            builder.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        // Splits the 200-pixel width into five steps of 40, so the four characters are drawn at x
        // = 20, 60, 100 and 140.
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Each channel stays below 150, which keeps every character dark on the white
            // background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // y is 40 + 16 = 56 plus a random shift of -5 to 5, so the baseline lies between 51
            // and 61.
            canvas.drawText(String.valueOf(code.charAt(i)), step * i + step / 2f,
                    HEIGHT / 2f + FONT_SIZE / 3f + random.nextInt(11) - 5, paint);
        }
        return bitmap;
    }

    /**
     * Null until createBitmap has run once.
     */
    public String getCode() {
        return code;
    }
}
