/*
 * Text view that sets its typeface from a font file bundled in the app's assets. Each constructor
 * passes its attributes to applyFont, and the font is set only when attributes exist, so a view
 * built in code from a Context alone keeps the default typeface.
 */
package crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import crystal.photo.frame.fruit.R;

public class AdsTextFont extends AppCompatTextView {
	public AdsTextFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(attrs);
	}
	public AdsTextFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(attrs);
	}
	public AdsTextFont(Context context) {
		super(context);
		applyFont(null);
	}
	private void applyFont(AttributeSet attrs) {
		// Only views inflated with attributes get the font; createFromAsset loads the file again
		// for each view and throws if the asset is absent.
		if(attrs!=null) {
			// The styled array is obtained and recycled without any value being read from it.
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MyMainTextView);
			// the bundled font is always applied, whatever the attributes say
			setTypeface(Typeface.createFromAsset(getContext().getAssets(),"Typo Quik Bold_Demo.otf"));
			array.recycle();
		}
	}
}
