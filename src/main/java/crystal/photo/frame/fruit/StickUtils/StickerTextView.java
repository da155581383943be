package crystal.photo.frame.fruit.StickUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import crystal.photo.frame.fruit.utils.BitmapHelper;
import crystal.photo.frame.fruit.utils.ColorUtils;

/**
 * A text sticker: the text from the text screen in its colour and font, tiled with its pattern or
 * filled with its gradient when those are enabled.
 */
public class StickerTextView extends StickerView {
    private final TextView textView;

    public StickerTextView(Context context, SeekBar opacitySeekBar, LinearLayout opacityLayout,
                           LinearLayout navMenuLayout, LinearLayout shapeLayout, LinearLayout frameLayout,
                           LinearLayout effectLayout) {
        super(context, true, opacitySeekBar, opacityLayout, navMenuLayout, shapeLayout, frameLayout, effectLayout);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(32f);
        setContent(textView);
    }

    public void settext(String text) {
        textView.setText(text);
    }

    /**
     * 0 is what the text screen sends when no swatch was picked: the text then keeps the preview's
     * black, and a pattern or gradient (drawn with the paint's alpha) shows too.
     */
    public void settextcolor(int color) {
        textView.setTextColor(color == 0 ? Color.BLACK : color);
    }

    public void settypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    /** Tiles the text with pattern patternPos of BitmapHelper.shapeItems, as the text screen's preview does. */
    public void setshader(int patternPos, boolean enabled) {
        if (enabled) {
            Bitmap pattern = BitmapFactory.decodeResource(getResources(),
                    BitmapHelper.shapeItems.get(patternPos).getDrawableResId());
            textView.getPaint().setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    /** Fills the text with the gradient of ColorUtils palette paletteIndex, as AddtextActivity.applyShader does. */
    public void setColorCombinationShaderAddText(int paletteIndex, boolean enabled) {
        if (enabled) {
            int[][] palettes = {ColorUtils.getRainbowColors(), ColorUtils.getYellowOrangeColors(),
                    ColorUtils.getRedBlueColors(), ColorUtils.getOrangePinkColors(), ColorUtils.getTealGreyColors(),
                    ColorUtils.getCyanBlueColors(), ColorUtils.getYellowGreenColors(),
                    ColorUtils.getLightBlueGreenColors(), ColorUtils.getDeepOrangeBlueGreyColors(),
                    ColorUtils.getDeepOrangePurpleColors(), ColorUtils.getTealPinkColors(),
                    ColorUtils.getPurpleOrangeColors(), ColorUtils.getTealLightBlueColors(),
                    ColorUtils.getCyanLightGreenColors()};
            Shader textShader = new LinearGradient(0, 0, 0, 150, palettes[paletteIndex], null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.setRotate(180f);
            textShader.setLocalMatrix(matrix);
            textView.setLayerType(View.LAYER_TYPE_SOFTWARE, textView.getPaint());
            textView.getPaint().setShader(textShader);
        }
    }
}
