/*
 * Builds one ColorMatrix per name in b.a on first use. Applies the chosen matrix to every pixel of
 * a bitmap by computing the red, green and blue rows by hand, with extra threshold and posterize
 * steps for effects 26 and 27.
 */
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * Stand-in for the effects library's effect engine: 34 colour effects (b.a names them). a() sets up
 * the table d; a(i, bitmap) applies effect i to the mutable bitmap in place, pixel by pixel.
 */
public class EffectFragment {
    /** The colour matrix of each effect; null until a() has run. */
    public static ColorMatrix[] d;

    public static void a() {
        ColorMatrix[] m = new ColorMatrix[b.a.length];
        m[0] = new ColorMatrix();
        m[1] = saturation(0f);
        m[2] = matrix(0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0);
        m[3] = matrix(-1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255);
        m[4] = saturation(1.8f);
        m[5] = saturation(0.5f);
        m[6] = matrix(1, 0, 0, 40, 0, 1, 0, 40, 0, 0, 1, 40);
        m[7] = matrix(0.6f, 0, 0, 0, 0, 0.6f, 0, 0, 0, 0, 0.6f, 0);
        m[8] = matrix(1.5f, 0, 0, -64, 0, 1.5f, 0, -64, 0, 0, 1.5f, -64);
        m[9] = matrix(0.6f, 0, 0, 51, 0, 0.6f, 0, 51, 0, 0, 0.6f, 51);
        m[10] = matrix(1.1f, 0, 0, 20, 0, 1, 0, 5, 0, 0, 0.85f, -10);
        m[11] = matrix(0.85f, 0, 0, -10, 0, 1, 0, 5, 0, 0, 1.1f, 20);
        for (int k = 0; k < 6; k++) {
            m[12 + k] = hue(30f * (k + 1));
        }
        m[18] = matrix(1.3f, 0, 0, 30, 0, 0.8f, 0, 0, 0, 0, 0.8f, 0);
        m[19] = matrix(0.8f, 0, 0, 0, 0, 1.3f, 0, 30, 0, 0, 0.8f, 0);
        m[20] = matrix(0.8f, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 1.3f, 30);
        m[21] = matrix(0.7f, 0, 0, 0, 0, 1.1f, 0, 25, 0, 0, 1.1f, 25);
        m[22] = matrix(1.1f, 0, 0, 25, 0, 0.7f, 0, 0, 0, 0, 1.1f, 25);
        m[23] = matrix(1.1f, 0, 0, 25, 0, 1.1f, 0, 25, 0, 0, 0.7f, 0);
        m[24] = new ColorMatrix(m[2]);
        m[24].postConcat(m[9]);
        m[25] = new ColorMatrix(m[2]);
        m[25].postConcat(matrix(0.8f, 0, 0, 40, 0, 0.8f, 0, 40, 0, 0, 0.8f, 40));
        m[26] = saturation(0f);
        m[27] = new ColorMatrix();
        m[28] = matrix(0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0);
        m[29] = matrix(1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0);
        m[30] = matrix(0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0);
        m[31] = matrix(0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0);
        m[32] = matrix(0.3f, 0, 0, 0, 0, 0.4f, 0, 0, 0, 0, 0.7f, 20);
        m[33] = matrix(0.6f, 0, 0, 100, 0, 0.6f, 0, 100, 0, 0, 0.6f, 100);
        d = m;
    }

    /** Applies effect i (0..33) to the bitmap in place; 26 also thresholds, 27 posterizes. */
    public static void a(int i, Bitmap bitmap) {
        if (d == null) {
            a();
        }
        float[] m = d[i].getArray();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int p = 0; p < pixels.length; p++) {
            int c = pixels[p];
            int alpha = c >>> 24;
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int bl = c & 0xFF;
            // Only the colour rows and their offsets are used. The matrix's alpha row and alpha
            // column are skipped, so each pixel keeps its alpha.
            int nr = clamp(m[0] * r + m[1] * g + m[2] * bl + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * bl + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * bl + m[14]);
            if (i == 26) {
                nr = ng = nb = nr >= 128 ? 255 : 0;
            } else if (i == 27) {
                nr = nr / 64 * 85;
                ng = ng / 64 * 85;
                nb = nb / 64 * 85;
            }
            pixels[p] = (alpha << 24) | (nr << 16) | (ng << 8) | nb;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static ColorMatrix matrix(float rr, float rg, float rb, float ro, float gr, float gg, float gb, float go,
                                      float br, float bg, float bb, float bo) {
        return new ColorMatrix(new float[]{rr, rg, rb, 0, ro, gr, gg, gb, 0, go, br, bg, bb, 0, bo, 0, 0, 0, 1, 0});
    }

    private static ColorMatrix saturation(float s) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        return m;
    }

    private static ColorMatrix hue(float degrees) {
        ColorMatrix toYuv = new ColorMatrix();
        toYuv.setRGB2YUV();
        ColorMatrix rotate = new ColorMatrix();
        rotate.setRotate(0, degrees);
        ColorMatrix toRgb = new ColorMatrix();
        toRgb.setYUV2RGB();
        toYuv.postConcat(rotate);
        toYuv.postConcat(toRgb);
        return toYuv;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
