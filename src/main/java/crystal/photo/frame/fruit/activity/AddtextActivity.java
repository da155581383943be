/*
 * Lets the user compose a short text and style it before handing it back to the screen that
 * started this one. The text comes from a dialog, the font from a row of sample labels, and the
 * fill from one of three sources: a solid colour swatch, one of fourteen vertical gradients, or a
 * tiled bitmap pattern. onCreate builds everything in a fixed order: look up the views, fill the
 * font, colour and pattern rows, then set up the toolbar. The flags shaderEnabled and
 * patternEnabled record which fill the preview shows, and each fill action clears the other flag,
 * so at most one is true. The Done menu item packs text, colour, indices and flags into the result
 * Intent.
 */
package crystal.photo.frame.fruit.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.ShapeUtils.ShapeItem;
import crystal.photo.frame.fruit.utils.BitmapHelper;
import crystal.photo.frame.fruit.utils.ColorUtils;

/**
 * Implements View.OnClickListener so initViews can register the activity itself on the gradient
 * buttons and the panel buttons; the font, colour and pattern rows built at runtime use their own
 * anonymous listeners instead.
 */
public class AddtextActivity extends AppCompatActivity implements View.OnClickListener {

    //Step 1: Declare AdView
    AdView adView;

    Toolbar toolbar;
    /**
     * The swatch panel and the gradient panel; the multi-colour button swaps the first for the
     * second, and the back button inside the gradient panel swaps them back.
     */
    LinearLayout colorPlatterLayout;
    LinearLayout multiColorPlatterLayout;

    /**
     * Rows filled at runtime by addStyleViews, addColorViews and addPatternViews; each toolbar
     * button shows its own row and hides the others.
     */
    HorizontalScrollView styleScroll;
    HorizontalScrollView colorScroll;
    HorizontalScrollView patternScroll;

    ImageView backColorPlatterButton;
    ImageView backMultiColorPlatterButton;

    EditText editText;
    TextView previewText;
    ImageView addTextButton;
    ImageView setStyleButton;
    ImageView setColorButton;
    ImageView setPatternButton;
    ImageView rainbowColorButton;
    ImageView multiColorSelectButton;
    ImageView yellowOrangeColorButton;
    ImageView redBlueColorButton;
    ImageView orangePinkColorButton;
    ImageView tealGreyColorButton;
    ImageView cyanBlueColorButton;
    ImageView yellowGreenColorButton;
    ImageView ltBlueGreenColorButton;
    ImageView dpOrangeBlueGreyColorButton;
    ImageView dpOrangePurpleColorButton;
    ImageView tealPinkColorButton;
    ImageView purpleOrangeColorButton;
    ImageView tealLightBlueColorButton;
    ImageView cyanLightGreenButton;

    /**
     * Last text accepted by the dialog, starting as "hello"; a pattern click writes it back into
     * the preview, so it must hold the user's latest text.
     */
    String defaultText = "hello";

    /**
     * Position in BitmapHelper.fontFiles of the chosen font; 0 by default, which matches the font
     * onCreate gives the preview.
     */
    int typefaceIndex;
    /**
     * Position in BitmapHelper.shapeItems of the last pattern tapped; it is sent back even when
     * patternEnabled is false.
     */
    int patternIndex;
    /**
     * Last solid colour picked; as an int field it is 0 (fully transparent in ARGB) until a swatch
     * is tapped.
     */
    int textColor;

    /**
     * The two flags together say which fill the preview uses: both false means solid colour, and
     * no code path leaves both true.
     */
    boolean shaderEnabled = false;
    boolean patternEnabled = false;

    /**
     * Gradient chosen, 0 to 13 in the order of the cases in onClick and applyShader; for example,
     * the red-blue button stores 2.
     */
    int shaderIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the fullscreen window flag, hiding the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_addtext);

        //Step 2: Initialize AdView
        adView = (AdView) findViewById(R.id.adView);

        // The banner is requested only while a network is connected or connecting; the listener
        // below is attached either way.
        if (isNetworkAvailable())
        {
            //Step 3: Request a banner ad
            AdRequest adRequest=new AdRequest.Builder().build();

            //Step 4: Load ad in AdView
            adView.loadAd(adRequest);
        }

        // Only load success and failure are logged; the other callbacks do nothing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG", "onAdLoaded: loaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("TAG", "onAdFailedToLoad: fail");
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {

            }

        });

        // Order matters: initViews must assign the scroll views before the add*Views methods put
        // rows into them, and initPatterns must fill BitmapHelper.shapeItems before
        // addPatternViews iterates it.
        initViews();
        addStyleViews();
        addColorViews();
        initPatterns();
        addPatternViews();

        // Runs after initViews because the toolbar field is null until then.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("ADD TEXT");
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_back));
            // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
            // extras.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Starts the preview in font 0, the same index typefaceIndex holds before any style is
        // tapped.
        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + BitmapHelper.fontFiles[0]));
    }

    //Check Internet Connection
    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active, which yields false; a
        // connection that is still being set up already counts as available.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Binds the layout views and registers the listeners. Every id must exist in activity_addtext,
     * or the following setOnClickListener call fails on a null view.
     */
    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.addtext_toolbar);
        colorPlatterLayout = (LinearLayout) findViewById(R.id.layout_colorplatteADDTEXT);
        multiColorPlatterLayout = (LinearLayout) findViewById(R.id.layout_multicolorplatteADDTEXT);
        backColorPlatterButton = (ImageView) findViewById(R.id.btn_backcolorplatterADDTEXT);
        backMultiColorPlatterButton = (ImageView) findViewById(R.id.btn_backmulticolorplatterADDTEXT);
        multiColorSelectButton = (ImageView) findViewById(R.id.btn_multicolorcolorselectADDTEXT);
        rainbowColorButton = (ImageView) findViewById(R.id.btn_rainbowcolorADDTEXT);
        yellowOrangeColorButton = (ImageView) findViewById(R.id.btn_yelloworangecolorADDTEXT);
        redBlueColorButton = (ImageView) findViewById(R.id.btn_redbluecolorADDTEXT);
        orangePinkColorButton = (ImageView) findViewById(R.id.btn_orangepinkcolorADDTEXT);
        tealGreyColorButton = (ImageView) findViewById(R.id.btn_tealgreycolorADDTEXT);
        cyanBlueColorButton = (ImageView) findViewById(R.id.btn_cyanbluecolorADDTEXT);
        yellowGreenColorButton = (ImageView) findViewById(R.id.btn_yellowgreencolorADDTEXT);
        ltBlueGreenColorButton = (ImageView) findViewById(R.id.btn_ltbluegreencolorADDTEXT);
        dpOrangeBlueGreyColorButton = (ImageView) findViewById(R.id.btn_dporangebluegreycolorADDTEXT);
        dpOrangePurpleColorButton = (ImageView) findViewById(R.id.btn_dporangepurplecolorADDTEXT);
        tealPinkColorButton = (ImageView) findViewById(R.id.btn_tealpinkcolorADDTEXT);
        purpleOrangeColorButton = (ImageView) findViewById(R.id.btn_purpleorangecolorADDTEXT);
        tealLightBlueColorButton = (ImageView) findViewById(R.id.btn_teallightbluecolorADDTEXT);
        cyanLightGreenButton = (ImageView) findViewById(R.id.btn_cyanlightgreencolorADDTEXT);

        // All fourteen gradient buttons share this listener; onClick tells them apart by view id.
        rainbowColorButton.setOnClickListener(this);
        yellowOrangeColorButton.setOnClickListener(this);
        redBlueColorButton.setOnClickListener(this);
        orangePinkColorButton.setOnClickListener(this);
        tealGreyColorButton.setOnClickListener(this);
        cyanBlueColorButton.setOnClickListener(this);
        yellowGreenColorButton.setOnClickListener(this);
        ltBlueGreenColorButton.setOnClickListener(this);
        dpOrangeBlueGreyColorButton.setOnClickListener(this);
        dpOrangePurpleColorButton.setOnClickListener(this);
        tealPinkColorButton.setOnClickListener(this);
        purpleOrangeColorButton.setOnClickListener(this);
        tealLightBlueColorButton.setOnClickListener(this);
        cyanLightGreenButton.setOnClickListener(this);

        addTextButton = (ImageView) findViewById(R.id.btn_addnewtext);
        setStyleButton = (ImageView) findViewById(R.id.btn_setstyletext);
        setColorButton = (ImageView) findViewById(R.id.btn_setcolortext);
        setPatternButton = (ImageView) findViewById(R.id.btn_setpatterntext);
        previewText = (TextView) findViewById(R.id.txt_previewtext);

        patternScroll = (HorizontalScrollView) findViewById(R.id.hscrollview_pattern);
        colorScroll = (HorizontalScrollView) findViewById(R.id.hscrollview_color);
        styleScroll = (HorizontalScrollView) findViewById(R.id.hscrollview_style);

        // The four toolbar-row buttons and the three panel-navigation buttons also route through
        // onClick.
        addTextButton.setOnClickListener(this);
        setStyleButton.setOnClickListener(this);
        setColorButton.setOnClickListener(this);
        setPatternButton.setOnClickListener(this);
        backColorPlatterButton.setOnClickListener(this);
        backMultiColorPlatterButton.setOnClickListener(this);
        multiColorSelectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cases fall into three groups: the gradient buttons, the swatch/gradient panel
        // navigation, and the four row toggles.
        switch (v.getId()) {


            // Each gradient case sets shaderEnabled before calling applyShader, because
            // applyShader does nothing while the flag is false; for example, tapping yellow-orange
            // sets index 1 and draws getYellowOrangeColors().
            case R.id.btn_rainbowcolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 0;
                applyShader(shaderIndex);
                break;

            case R.id.btn_yelloworangecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 1;
                applyShader(shaderIndex);
                break;

            case R.id.btn_redbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 2;
                applyShader(shaderIndex);
                break;

            case R.id.btn_orangepinkcolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 3;
                applyShader(shaderIndex);
                break;

            case R.id.btn_tealgreycolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 4;
                applyShader(shaderIndex);
                break;

            case R.id.btn_cyanbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 5;
                applyShader(shaderIndex);
                break;

            case R.id.btn_yellowgreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 6;
                applyShader(shaderIndex);
                break;

            case R.id.btn_ltbluegreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 7;
                applyShader(shaderIndex);
                break;

            case R.id.btn_dporangebluegreycolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 8;
                applyShader(shaderIndex);
                break;

            case R.id.btn_dporangepurplecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 9;
                applyShader(shaderIndex);
                break;

            case R.id.btn_tealpinkcolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 10;
                applyShader(shaderIndex);
                break;

            case R.id.btn_purpleorangecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 11;
                applyShader(shaderIndex);
                break;

            case R.id.btn_teallightbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 12;
                applyShader(shaderIndex);
                break;
            case R.id.btn_cyanlightgreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 13;
                applyShader(shaderIndex);
                break;

            // Hides only the swatch panel; the gradient panel and the rows are untouched.
            case R.id.btn_backcolorplatterADDTEXT:
                colorPlatterLayout.setVisibility(View.GONE);
                break;

            case R.id.btn_backmulticolorplatterADDTEXT:
                // Acts only while the gradient panel is showing; otherwise the tap has no effect.
                if (multiColorPlatterLayout.getVisibility() == View.VISIBLE) {
                    multiColorPlatterLayout.setVisibility(View.GONE);
                    colorPlatterLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_multicolorcolorselectADDTEXT:

                // Switches to the gradient panel only from a visible swatch panel.
                if (colorPlatterLayout.getVisibility() == View.VISIBLE) {
                    colorPlatterLayout.setVisibility(View.GONE);
                    multiColorPlatterLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_addnewtext:
                showAddTextDialog();
                break;

            case R.id.btn_setstyletext:
                // Toggle: if the style row is hidden, it is shown and the other rows and panels
                // are hidden; a second tap hides them all.
                if (styleScroll.getVisibility() == View.GONE) {
                    patternScroll.setVisibility(View.GONE);
                    colorPlatterLayout.setVisibility(View.GONE);
                    multiColorPlatterLayout.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.VISIBLE);
                } else {
                    styleScroll.setVisibility(View.GONE);
                    colorPlatterLayout.setVisibility(View.GONE);
                    multiColorPlatterLayout.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_setcolortext:
                // Toggle for the swatch panel; opening it hides the pattern and style rows, and
                // closing it hides all three.
                if (colorPlatterLayout.getVisibility() == View.GONE) {
                    colorPlatterLayout.setVisibility(View.VISIBLE);
                    patternScroll.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                } else {
                    colorPlatterLayout.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_setpatterntext:
                // Toggle for the pattern row, following the same show-one, hide-the-rest rule as
                // the style row.
                if (patternScroll.getVisibility() == View.GONE) {
                    patternScroll.setVisibility(View.VISIBLE);
                    colorPlatterLayout.setVisibility(View.GONE);
                    multiColorPlatterLayout.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                } else {
                    patternScroll.setVisibility(View.GONE);
                    colorPlatterLayout.setVisibility(View.GONE);
                    multiColorPlatterLayout.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Builds one tappable "Style" label per entry in BitmapHelper.fontFiles, each drawn in its own
     * font from assets/style/. An exception, such as a missing font asset, is printed, and the row
     * is then never added to styleScroll.
     */
    private void addStyleViews() {
        try {
            LinearLayout styleLayout = new LinearLayout(this);
            styleLayout.setOrientation(LinearLayout.HORIZONTAL);
            styleLayout.setGravity(Gravity.CENTER);

            for (int i = 0; i < BitmapHelper.fontFiles.length; i++) {
                TextView textView = new TextView(this);
                styleLayout.addView(textView);
                textView.setText("Style");
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(24f);
                // Loads the typeface from the asset folder "style/" plus the file name; the same
                // path is rebuilt in the click listener.
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + BitmapHelper.fontFiles[i]));
                textView.setPadding(20, 8, 20, 8);
                styleLayout.setBackgroundColor(Color.parseColor("#f2c6c6"));
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT));

                // The loop variable is copied to a final local so the anonymous listener can
                // capture its value for this label.
                final int position = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the index for the result and loads the same font again for the
                        // preview.
                        typefaceIndex = position;
                        previewText.setTypeface(Typeface.createFromAsset(getAssets()
                                , "style/" + BitmapHelper.fontFiles[position]));
                    }
                });
            }
            styleScroll.addView(styleLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one swatch per colour in ColorUtils.getColorList(); with an empty list no row is
     * added at all.
     */
    private void addColorViews() {
        try {
            if (!ColorUtils.getColorList().isEmpty()) {
                LinearLayout colorLayout = new LinearLayout(this);
                colorLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int i = 0;
                     i < ColorUtils.getColorList().size(); i++) {
                    ImageView colorImageView = new ImageView(this);
                    colorImageView.setId(i);
                    // The colour is stored as the view's tag so the shared click code reads it
                    // back from the tapped view rather than from the loop index.
                    colorImageView.setTag(ColorUtils.getColorList().get(i));
                    colorImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    colorImageView.setImageResource(R.drawable.img_color);
                    // A MULTIPLY filter tints the shared img_color drawable with this swatch's
                    // colour, so one image serves every swatch.
                    colorImageView.setColorFilter(new PorterDuffColorFilter(ColorUtils.getColorList().get(i), PorterDuff.Mode.MULTIPLY));
                    colorLayout.addView(colorImageView);
                    colorImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    colorImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag was set from the colour list, so it unboxes to the swatch's
                            // int colour.
                            int color = (Integer) v.getTag();
                            setPreviewColor(color);
                        }
                    });
                }
                colorScroll.addView(colorLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the preview to a solid colour. Both branches store the colour in textColor; the
     * second also removes any gradient or pattern and clears both flags.
     */
    private void setPreviewColor(int color) {
        try {
            if (!shaderEnabled && !patternEnabled) {
                previewText.setTextColor(color);
                textColor = color;
            } else {
                // The shader must be removed first, because while a paint has a shader the text
                // colour is not used for the fill.
                previewText.getPaint().setShader(null);
                previewText.setTextColor(color);
                textColor = color;
                shaderEnabled = false;
                patternEnabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one 100x100 thumbnail per BitmapHelper.shapeItems entry, so it depends on
     * initPatterns having filled that list. A tap tiles the pattern across the preview text.
     */
    private void addPatternViews() {
        try {
            LinearLayout patternLayout = new LinearLayout(this);
            patternLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < BitmapHelper.shapeItems.size(); i++) {
                ImageView patternImageView = new ImageView(this);
                patternImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Thumbnails are decoded through BitmapHelper.decodeResourceSampled with 90 by 90
                // as the requested size; the full bitmap is decoded only on a tap.
                patternImageView.setImageBitmap(BitmapHelper.decodeResourceSampled(getResources(),
                        BitmapHelper.shapeItems.get(i).getDrawableResId(), 90, 90));
                patternLayout.addView(patternImageView);
                // Layout size is given in raw pixels, not dp.
                patternImageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));

                final int position = i;
                patternImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-sets the current text, then replaces it with defaultText, the last
                        // accepted dialog text or "hello", before installing the pattern.
                        updatePreviewText(previewText.getText().toString());
                        previewText.setText(defaultText);
                        // Decodes the full-size resource for the shader on every tap; the
                        // thumbnail bitmap is not reused.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                BitmapHelper.shapeItems.get(position).getDrawableResId());
                        // REPEAT in both directions tiles the bitmap over the whole text area,
                        // however large the text is.
                        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        previewText.getPaint().setShader(shader);
                        patternIndex = position;
                        // Marks a pattern as active and clears the gradient flag, keeping at most
                        // one fill flag true.
                        patternEnabled = true;
                        shaderEnabled = false;
                    }
                });
            }
            patternScroll.addView(patternLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates addtext_menu, which provides the addtext_done item handled below.
        getMenuInflater().inflate(R.menu.addtext_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Done returns every choice with RESULT_OK. The extra keys must match
     * what the receiving screen reads.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.addtext_done) {
            Intent textIntent = new Intent();
            // The indices refer to the order of BitmapHelper.fontFiles, BitmapHelper.shapeItems
            // and the gradient cases here. For example, picking the fifth pattern sends
            // TEXT_PATTERN_POS 4 with TEXT_PATTERN_ENABLED true and TEXT_SHADER_ENABLED false.
            textIntent.putExtra("TEXT", previewText.getText().toString());
            // Sent unchanged even when a gradient or pattern is active; the enabled flags tell the
            // receiver which value applies.
            textIntent.putExtra("TEXT_COLOR", textColor);
            textIntent.putExtra("TEXT_TYPEFACE_POS", typefaceIndex);
            textIntent.putExtra("TEXT_PATTERN_POS", patternIndex);
            textIntent.putExtra("TEXT_PATTERN_ENABLED", patternEnabled);
            textIntent.putExtra("TEXT_SHADER_POS", shaderIndex);
            textIntent.putExtra("TEXT_SHADER_ENABLED", shaderEnabled);
            setResult(RESULT_OK, textIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller sees RESULT_CANCELED.
        super.onBackPressed();
        finish();
    }

    /**
     * Fills the static shared BitmapHelper.shapeItems with 52 pattern drawables, pattern1 to
     * pattern52 in order. The isEmpty check keeps a reopened screen from adding duplicates, and
     * list position is the index sent as TEXT_PATTERN_POS.
     */
    private void initPatterns() {
        try {
            if (BitmapHelper.shapeItems.isEmpty()) {
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern1));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern2));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern3));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern4));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern5));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern6));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern7));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern8));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern9));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern10));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern11));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern12));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern13));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern14));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern15));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern16));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern17));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern18));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern19));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern20));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern21));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern22));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern23));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern24));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern25));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern26));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern27));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern28));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern29));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern30));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern31));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern32));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern33));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern34));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern35));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern36));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern37));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern38));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern39));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern40));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern41));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern42));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern43));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern44));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern45));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern46));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern47));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern48));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern49));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern50));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern51));
                BitmapHelper.shapeItems.add(new ShapeItem(R.drawable.pattern52));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog asking for new text. Each call inflates a fresh layout and points the
     * editText field at its input, so the OK handler always reads the field of the dialog that was
     * just confirmed.
     */
    private void showAddTextDialog() {
        try {
            // Inflated with a null parent because the dialog, not this activity, hosts the view.
            View layoutView = LayoutInflater.from(this).inflate(R.layout.addtext_edittext, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
            dialogBuilder.setTitle("Add New Text");
            dialogBuilder.setView(layoutView);

            editText = (EditText) layoutView.findViewById(R.id.edt_addtext);
            editText.requestFocus();
            editText.setHint("Enter Text");
            editText.setTextColor(Color.parseColor("#4d6571"));

            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String textString = editText.getText().toString();
                    // Only an exactly empty string is rejected; text made only of spaces is
                    // accepted.
                    if (textString.equals("")) {
                        editText.setError("* Text Required");
                        // The dialog closes when OK is pressed, so a new dialog is opened to ask
                        // again.
                        showAddTextDialog();
                    } else {
                        previewText.setText(textString);
                        // Also stored in defaultText so that a later pattern tap restores this
                        // text rather than "hello".
                        defaultText = textString;
                    }
                }
            });

            dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws gradient shaderIndex (0 to 13) over the preview text when shaderEnabled is true, and
     * clears patternEnabled. An index outside that range leaves colors empty; LinearGradient
     * rejects fewer than two colours, and the exception is caught and printed with the paint
     * unchanged.
     */
    public void applyShader(int shaderIndex) {
        int[] colors = new int[]{};
        try {
            if (shaderEnabled) {
                // A gradient replaces a chosen pattern, so only one of the two goes back as enabled.
                patternEnabled = false;

                // Each index maps to one ColorUtils palette, in the same order as the buttons in
                // onClick.
                if (shaderIndex == 0) {
                    colors = ColorUtils.getRainbowColors();
                } else if (shaderIndex == 1) {
                    colors = ColorUtils.getYellowOrangeColors();
                } else if (shaderIndex == 2) {
                    colors = ColorUtils.getRedBlueColors();
                } else if (shaderIndex == 3) {
                    colors = ColorUtils.getOrangePinkColors();
                } else if (shaderIndex == 4) {
                    colors = ColorUtils.getTealGreyColors();
                } else if (shaderIndex == 5) {
                    colors = ColorUtils.getCyanBlueColors();
                } else if (shaderIndex == 6) {
                    colors = ColorUtils.getYellowGreenColors();
                } else if (shaderIndex == 7) {
                    colors = ColorUtils.getLightBlueGreenColors();
                } else if (shaderIndex == 8) {
                    colors = ColorUtils.getDeepOrangeBlueGreyColors();
                } else if (shaderIndex == 9) {
                    colors = ColorUtils.getDeepOrangePurpleColors();
                } else if (shaderIndex == 10) {
                    colors = ColorUtils.getTealPinkColors();
                } else if (shaderIndex == 11) {
                    colors = ColorUtils.getPurpleOrangeColors();
                } else if (shaderIndex == 12) {
                    colors = ColorUtils.getTealLightBlueColors();
                } else if (shaderIndex == 13) {
                    colors = ColorUtils.getCyanLightGreenColors();
                }
                // A vertical gradient from y=0 to y=150 pixels; a null positions array spreads the
                // colours evenly, and MIRROR reflects the ramp beyond 150 so taller text keeps
                // alternating.
                Shader textShader = new LinearGradient(0, 0, 0, 150, colors, null, Shader.TileMode.MIRROR);
                Matrix matrix = new Matrix();
                // The 180-degree rotation goes through the shader's local matrix, so it turns
                // about the view's origin, not the text's centre.
                matrix.setRotate(180f);
                textShader.setLocalMatrix(matrix);
                // Renders the preview on a software layer that uses the text paint.
                previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, previewText.getPaint());
                // The text is set again before the shader is placed on the paint.
                updatePreviewText(previewText.getText().toString());
                previewText.getPaint().setShader(textShader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the preview to the given text. When the argument is empty, the preview is given its own
     * current text again; TextView.setText requests a new layout and redraw either way.
     */
    private void updatePreviewText(String text) {
        try {
            if (!text.equals("")) {
                previewText.setText(text);
            } else {
                previewText.setText(previewText.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
