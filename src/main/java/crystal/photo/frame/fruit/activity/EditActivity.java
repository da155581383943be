/*
 * Builds a layered photo composition: a background task decodes the image named by the FINAL_URI
 * extra, which becomes the first shape in editLayout, and later photos come in through a storage
 * permission request, the gallery and a crop step, up to three in all. Every shape is a ShapeView
 * paired by id with a FrameItem in the static BitmapHelper.frameItems list, and the shape and
 * effect pickers act on the item whose id is in selectedId, re-masking its edited bitmap with
 * createMaskedBitmap. Text and clip-art stickers go into a separate stickerLayout, while the frame
 * picker swaps the overlay shown in frameImage. Tapping a shape sets hasSelection and selectedId,
 * and tapping the background clears them; the shape and effect panels require a selection.
 * Confirming captures both layers into BitmapHelper.overlayBitmap and opens FinalActivity, after
 * an interstitial ad closes when one is loaded.
 */
package crystal.photo.frame.fruit.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.e;
import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;
import com.standlib.imagetasklib.bitmaputils.f;

import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.ShapeUtils.FrameItem;
import crystal.photo.frame.fruit.ShapeUtils.ShapeView;
import crystal.photo.frame.fruit.StickUtils.ClipArt;
import crystal.photo.frame.fruit.StickUtils.StickerTextView;
import crystal.photo.frame.fruit.StickUtils.StickerView;
import crystal.photo.frame.fruit.utils.AppConstants;
import crystal.photo.frame.fruit.utils.BitmapHelper;
import crystal.photo.frame.fruit.utils.ImageUtils;
import crystal.photo.frame.fruit.utils.PathResolver;

public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    RecyclerView effectRecycler, shapeRecycler, frameRecycler;
    LinearLayout navMenuLayout;
    LinearLayout addButton, shapeButton, frameButton, textButton, stickerButton, effectButton;

    StickerTextView stickerText;
    LinearLayout shapeLayout, frameLayout, effectLayout;
    ImageView confirmButton, backButton, backShapeButton, backFrameButton, backEffectButton;

    /**
     * Index into AppConstants.frameImages that is applied as soon as the first image has loaded.
     */
    int defaultFrame = 0;
    int shapeIndex = 0;
    /**
     * Incremented before each new shape is assigned its id, so shape ids run 1, 2, 3. The same
     * number becomes the FrameItem's item id, which is how click handlers find the item for a
     * tapped view.
     */
    int shapeCount = 0;
    /**
     * Clip-art and text ids use post-increment, so each sequence starts at 0; these views sit in
     * stickerLayout, not editLayout.
     */
    int clipArtCount = 0;
    int textCount = 0;
    /**
     * Id of the shape tapped last. Tapping the background sets -1, and the shape and effect
     * handlers then change nothing.
     */
    int selectedId = 0;
    /**
     * Shape index of the shape tapped last; reset to 0 by the Add button and in onDestroy.
     */
    int selectedIndex = 0;

    RelativeLayout editLayout;
    ShapeView shapeView;
    /**
     * effectBitmap is the mutable working copy that effects are applied to before it is stored as
     * an item's edited bitmap.
     */
    Bitmap resultBitmap, effectBitmap;
    Uri imageUri;
    Bitmap sourceBitmap;
    /**
     * Both fields are overwritten by every createMaskedBitmap call, and the shape and effect
     * handlers null them afterwards. The drawable built from the result keeps its own reference,
     * so the displayed image is unaffected.
     */
    Bitmap maskBitmap;
    Bitmap scaledMask;
    Activity activity;

    ShapeAdapter shapeAdapter;
    FrameAdapter frameAdapter;
    AdRequest adRequest;
    e effectAdapter;
    RelativeLayout stickerLayout;
    ClipArt clipArt;
    LinearLayout opacityLayout;

    SeekBar opacitySeekBar;
    /**
     * Receives the int passed to the second callback registered in applyEffect.
     */
    int effectProgress;
    InterstitialAd interstitialAd;
    int selectedFrame = 0;
    /**
     * hasShape, hasClipArt and hasText become true on the first add of each kind and are never
     * reset here; refreshSelection does nothing until one of them is true. hasSelection is true
     * only after a shape has been tapped.
     */
    boolean hasShape = false;
    boolean hasClipArt = false;
    boolean hasText = false;
    boolean hasSelection = false;

    ImageView frameImage;

    /**
     * Requests a fresh interstitial. It runs once during setup and again after every close, so a
     * later confirm can show another ad.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        //adMob Interstitial ad Setup
            interstitialAd = new InterstitialAd(this);
            // Ad setup happens only when the isAdVisible resource is true. Otherwise no ad unit or
            // load request is made, the ad is not loaded, and confirming takes the direct capture
            // path.
            if (getResources().getBoolean(R.bool.isAdVisible)) {
                interstitialAd.setAdUnitId(getString(R.string.INTERSTIAL_ID));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                        // Selection marks and sticker controls are cleared before the capture, so
                        // the captured image shows the views in their deselected state. This
                        // sequence matches the no-ad branch of the confirm dialog.
                        deselectShapes();
                        hideStickerControls();
                        hideClipArtControls();

                        // The merged bitmap of the edit and sticker layers is stored in a static
                        // field, which is the hand-off to the next screen.
                        BitmapHelper.overlayBitmap = BitmapHelper.captureViews(editLayout, stickerLayout);

                        Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                        startActivity(intent);
                        loadInterstitialAd();
                    }
                });
                loadInterstitialAd();
            }

        // Must run before the layout managers are set, because the recycler fields are only
        // assigned in findViews.
        findViews();
        activity = this;
        adRequest = new AdRequest.Builder().build();
        try {
            Intent intent = getIntent();
            // If the FINAL_URI extra is missing, Uri.parse receives null and throws. The catch
            // swallows that, so no load task starts and the canvas stays empty.
            if (intent != null) {
                imageUri = Uri.parse(intent.getStringExtra("FINAL_URI"));
                new LoadImageTask(imageUri).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each picker scrolls horizontally. Adapters are attached only after the first image
        // loads, in onBitmapLoaded.
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        shapeRecycler.setLayoutManager(shapeLayoutManager);
        frameRecycler.setLayoutManager(frameLayoutManager);

        LinearLayoutManager effectLayoutManager = new LinearLayoutManager(this);
        effectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        effectRecycler.setLayoutManager(effectLayoutManager);

    }

    /**
     * Binds every panel, button and layer, and routes their clicks to onClick. The sticker layer
     * is looked up here but gets no click listener.
     */
    private void findViews() {
        frameImage = (ImageView) findViewById(R.id.imageFrame);
        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        stickerLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);
        frameRecycler = (RecyclerView) findViewById(R.id.recyclerViewFrame);


        shapeRecycler = (RecyclerView) findViewById(R.id.recyclerViewShape);
        effectRecycler = (RecyclerView) findViewById(R.id.recyclerViewEffect);


        navMenuLayout = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        shapeLayout = (LinearLayout) findViewById(R.id.layout_shape);
        frameLayout = (LinearLayout) findViewById(R.id.layout_frame);
        effectLayout = (LinearLayout) findViewById(R.id.layout_effect);
        opacityLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);

        addButton = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        shapeButton = (LinearLayout) findViewById(R.id.btn_shapeNAVMENU);
        frameButton = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        effectButton = (LinearLayout) findViewById(R.id.btn_effectNAVMENU);
        stickerButton = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        textButton = (LinearLayout) findViewById(R.id.btn_textNAVMENU);
        confirmButton = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backShapeButton = (ImageView) findViewById(R.id.btn_back_shape);
        backFrameButton = (ImageView) findViewById(R.id.btn_back_frame);
        backEffectButton = (ImageView) findViewById(R.id.btn_back_effect);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity_shape);


        addButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backShapeButton.setOnClickListener(this);
        backFrameButton.setOnClickListener(this);
        backEffectButton.setOnClickListener(this);


        navMenuLayout.setOnClickListener(this);
        shapeLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addNAVMENU:
                // Adding a photo clears the current selection, so after the photo returns the
                // shape and effect panels wait for a new tap.
                hasSelection = false;
                selectedIndex=0;
                // The three-photo limit counts entries in the static frameItems list. For example,
                // the first image plus two added photos gives a size of 3, which blocks a fourth.
                // The list is emptied in onDestroy.
                if(BitmapHelper.frameItems.size()==3)
                    f.a(getApplicationContext(),"Sorry, you can't add more than 3 photos");
                else
                requestStoragePermission();
                break;

            case R.id.btn_shapeNAVMENU:
                // The shape panel opens only if editLayout does not hold exactly one child and a
                // shape has been tapped. Otherwise a toast names the missing step. The effect case
                // below uses the same two checks.
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(),
                            "Please Add More Shape", Toast.LENGTH_SHORT)
                            .show();
                } else if (!hasSelection) {
                    Toast.makeText(getApplicationContext(),
                            "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                } else {
                    navMenuLayout.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_frameNAVMENU:
                navMenuLayout.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_effectNAVMENU:
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(),
                            "Please Add More Shape", Toast.LENGTH_SHORT)
                            .show();
                } else if (!hasSelection) {
                    Toast.makeText(getApplicationContext(),
                            "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                } else {
                    navMenuLayout.setVisibility(View.GONE);
                    effectLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_stickerNAVMENU:
                // Request code 3 comes back to onActivityResult and is passed to addSmiley.
                startActivityForResult(new Intent(getApplicationContext(), SmileyActivity.class), 3);
                break;

            case R.id.btn_textNAVMENU:
                // All shape and sticker controls are cleared before the text editor opens. Its
                // result returns under request code 2.
                deselectShapes();
                hideClipArtControls();
                hideStickerControls();
                Intent intentText = new Intent(getApplicationContext(), AddtextActivity.class);
                startActivityForResult(intentText, 2);
                break;

            case R.id.btn_confirmNAVMENU:
                try {

                    // Builds the confirmation from a custom layout. Its checkbox is hidden, and
                    // one shared LayoutParams gives the title, message and checkbox a 35 px left
                    // margin and 2 px top and bottom margins.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);

                    View dialogView = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);

                    final CheckBox chk_deleteCreation = (CheckBox) dialogView.findViewById(R.id.chk_deletecreation);
                    TextView title = (TextView) dialogView.findViewById(R.id.txt_titleAlert);
                    TextView message = (TextView) dialogView.findViewById(R.id.txt_titleMessage);
                    title.setText(R.string.native_confirmationtitle);
                    message.setText(R.string.native_confirmmessage);
                    chk_deleteCreation.setVisibility(View.GONE);
                    final LinearLayout.LayoutParams zeroMargin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    zeroMargin.leftMargin = 35;
                    zeroMargin.topMargin = 2;
                    zeroMargin.bottomMargin = 2;
                    title.setLayoutParams(zeroMargin);
                    message.setLayoutParams(zeroMargin);
                    chk_deleteCreation.setLayoutParams(zeroMargin);

                    dialogBuilder.setView(dialogView);
                    // Not cancelable, so only YES or CANCEL closes the dialog.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // With a loaded ad, capture and navigation wait for onAdClosed.
                            // Otherwise they happen at once. Either way each YES leads to
                            // FinalActivity once.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                deselectShapes();
                                hideStickerControls();
                                hideClipArtControls();

                                BitmapHelper.overlayBitmap = BitmapHelper.captureViews(editLayout, stickerLayout);

                                Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_back_shape:
                // Each panel's back button scrolls its list to the start before switching back to
                // the main menu.
                shapeRecycler.scrollToPosition(0);
                shapeLayout.setVisibility(View.GONE);
                navMenuLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_back_frame:
                frameRecycler.scrollToPosition(0);
                frameLayout.setVisibility(View.GONE);
                navMenuLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_back_effect:
                effectRecycler.scrollToPosition(0);
                effectLayout.setVisibility(View.GONE);
                navMenuLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.relative_edit:
                // Tapping the background hides the opacity bar, clears the selection flag, and
                // sets the selected id to -1. After that, shape and effect picks are refused until
                // a shape is tapped again.
                opacityLayout.setVisibility(View.GONE);
                // The main menu comes back only when neither the shape panel nor the frame panel
                // is open.
                if (shapeLayout.getVisibility() != View.VISIBLE && frameLayout.getVisibility() != View.VISIBLE) {
                    navMenuLayout.setVisibility(View.VISIBLE);
                } else {
                    navMenuLayout.setVisibility(View.GONE);
                }
                hasSelection = false;
                refreshSelection();
                setSelectedId(-1);
                break;
            case R.id.relative_stickerview:
                hideClipArtControls();
                break;
            default:
                break;
        }
    }

    /**
     * Lists the shapes with one row per entry of the array passed in, which is
     * AppConstants.shapeMasks. Rows show thumbnails from AppConstants.shapeThumbnails at the same
     * position, so that array needs at least as many entries or binding throws.
     */
    public class ShapeAdapter extends RecyclerView.Adapter {

        private Context context;
        private Integer[] shapes;

        public ShapeAdapter(Context context, Integer[] imageIds) {
            this.context = context;
            shapes = imageIds;
        }

        @Override
        public int getItemCount() {
            return shapes.length;
        }

        @Override
        public ShapeAdapter.ShapeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createShapeViewHolder(viewGroup, viewType);
        }

        public ShapeAdapter.ShapeViewHolder createShapeViewHolder(ViewGroup parent, int viewType) {
            View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_shape_row, parent, false);
            return new ShapeAdapter.ShapeViewHolder(photoView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindShape((ShapeAdapter.ShapeViewHolder) viewHolder, position);
        }

        /**
         * The click handler applies the tapped shape to the FrameItem whose id matches selectedId.
         * It re-masks that item's edited bitmap, replaces the view's background and re-applies the
         * seek-bar opacity. An OutOfMemoryError during masking is caught, so the shape is left
         * unchanged.
         */
        public void bindShape(final ShapeAdapter.ShapeViewHolder holder, final int position) {
            Glide.with(context).load(AppConstants.shapeThumbnails[position]).fitCenter().into(holder.imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        int id = getSelectedId();
                        if (editLayout.getChildCount() == 1) {
                            Toast.makeText(getApplicationContext(),
                                    "Please Add More Shape", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (!hasSelection) {
                            Toast.makeText(getApplicationContext(),
                                    "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        } else if (id != -1) {
                            for (int i = 0; i < BitmapHelper.frameItems.size(); i++) {
                                if (BitmapHelper.frameItems.get(i).getItemId() == id) {
                                    FrameItem item = BitmapHelper.frameItems.get(i);
                                    // getAdapterPosition gives the row's current position rather
                                    // than the bound one. Since item refers to the same FrameItem,
                                    // the next line reads this new index.
                                    BitmapHelper.frameItems.get(i).setShapeIndex(holder.getAdapterPosition());
                                    // The edited bitmap is masked, not the original, so an effect
                                    // already applied survives a change of shape.
                                    Bitmap newBitmap = createMaskedBitmap(item.getShapeIndex(), item.getEditedBitmap());
                                    ImageView imageView = item.getImageView();
                                    imageView.setBackground(null);
                                    Drawable drawable = new BitmapDrawable(getResources(), newBitmap);
                                    imageView.setBackground(drawable);
                                    // The opacity currently set on the seek bar is re-applied, so
                                    // the new background does not reset the shape's transparency.
                                    imageView.getBackground().setAlpha(opacitySeekBar.getProgress());
                                    // The returned bitmap is the same object as maskBitmap.
                                    // Clearing the fields drops only this activity's references,
                                    // not the drawable's.
                                    if (maskBitmap != null) {
                                        maskBitmap = null;
                                        scaledMask = null;
                                    }
                                }
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        class ShapeViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ShapeViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.gallery_shape_imageview);
            }
        }
    }

    /**
     * Its row count comes from AppConstants.frameImages, while rows are drawn from the array
     * passed in, which is frameThumbnails. Thumbnail i therefore maps to full frame i, and the
     * passed array needs at least as many entries.
     */
    public class FrameAdapter extends RecyclerView.Adapter {

        Context context;
        Integer[] frames;

        public FrameAdapter(Context context, Integer[] imageIds) {
            this.context = context;
            frames = imageIds;

        }

        @Override
        public int getItemCount() {
            return AppConstants.frameImages.length;
        }

        @Override
        public FrameAdapter.FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createFrameViewHolder(viewGroup, viewType);
        }

        public FrameAdapter.FrameViewHolder createFrameViewHolder(ViewGroup parent, int viewType) {
            View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_frame_row, parent, false);
            return new FrameAdapter.FrameViewHolder(photoView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindFrame((FrameAdapter.FrameViewHolder) viewHolder, position);
        }

        public void bindFrame(FrameAdapter.FrameViewHolder holder, final int position) {
            holder.imageView.setBackgroundResource(frames[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time selects the full-size frame at the same
                    // index of frameImages.
                    selectedFrame = position;
                    applyFrame(selectedFrame);
                }
            });
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public FrameViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.gallery_frame_imageview);
            }
        }
    }

    /**
     * Only the overlay image changes; shapes and stickers are untouched. The position must be a
     * valid index into AppConstants.frameImages.
     */
    private void applyFrame(int position) {
        frameImage.setImageResource(AppConstants.frameImages[position]);
    }

    /**
     * Masks a new photo with the shapeIndex field, which stays 0 in this class, and adds it to
     * editLayout as a new ShapeView. It then registers a FrameItem under the same id, with the
     * photo as both its original and its edited bitmap. Any exception is printed and the photo is
     * not added.
     */
    private void addShape(Bitmap bitmap) {
        deselectShapes();
        try {
            if (editLayout.getChildCount() != 0) {
                deselectShapes();
            }
            sourceBitmap = bitmap;
            Bitmap mask = createMaskedBitmap(shapeIndex, sourceBitmap);
            shapeView = new ShapeView(getApplicationContext(),
                    mask, opacitySeekBar, opacityLayout, navMenuLayout, shapeLayout, frameLayout, effectLayout);
            editLayout.addView(shapeView);
            shapeCount++;
            shapeView.setId(shapeCount);
            FrameItem frameItem = new FrameItem();
            frameItem.setImageView(shapeView.getImageView());
            frameItem.setItemId(shapeCount);
            frameItem.setOriginalBitmap(bitmap);
            frameItem.setMaskedBitmap(mask);
            frameItem.setShapeIndex(shapeIndex);
            frameItem.setEditedBitmap(sourceBitmap);
            BitmapHelper.frameItems.add(frameItem);

            hasShape = true;
            // Clears selection and controls on every view, including the shape just added, so no
            // shape starts out selected.
            refreshSelection();
            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a shape marks it as selected, records its id, and points
                    // sourceBitmap at that item's original photo. Effects are copied from that
                    // original, so they replace rather than stack.
                    hasSelection = true;
                    refreshSelection();
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navMenuLayout.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < BitmapHelper.frameItems.size(); i++) {
                        if (BitmapHelper.frameItems.get(i).getItemId() == v.getId()) {
                            setSelectedId(v.getId());
                            FrameItem item = BitmapHelper.frameItems.get(i);
                            sourceBitmap = item.getOriginalBitmap();
                            selectedIndex = item.getShapeIndex();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the effect adapter only when sourceBitmap is set, which addShape ensures before this
     * runs from onBitmapLoaded. Otherwise effectAdapter stays null and the effect list gets no
     * adapter. The working copy is a mutable ARGB_8888 copy.
     */
    public void applyEffect() {
        try {
            if (sourceBitmap != null) {
                if (effectBitmap == null) {
                    effectBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // This runs before the adapter is built, and only while EffectFragment.d is null.
                if (EffectFragment.d == null)
                    EffectFragment.a();
                effectAdapter = new e(com.lyrebirdstudio.lyrebirdlibrary.b.a, new e.a() {
                    @Override
                    public void a(int i) {
                        // An effect pick goes through the same checks as a shape pick, then edits
                        // the FrameItem whose id matches selectedId.
                        int id = getSelectedId();
                        if (editLayout.getChildCount() == 1) {
                            Toast.makeText(getApplicationContext(),
                                    "Please Add More Shape", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (!hasSelection) {
                            Toast.makeText(getApplicationContext(),
                                    "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        } else if (id != -1) {
                            for (int j = 0; j < BitmapHelper.frameItems.size(); j++) {
                                if (BitmapHelper.frameItems.get(j).getItemId() == id) {
                                    FrameItem item = BitmapHelper.frameItems.get(j);
                                    if (effectBitmap != null) {
                                        // effectBitmap is non-null once applyEffect has run, so
                                        // every pick starts from a fresh copy of the selected
                                        // shape's original. Reassigning the field means each item
                                        // keeps its own copy.
                                        effectBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    }
                                    // Only indices up to 33 reach EffectFragment.a. For 34 or
                                    // above, the fresh, unmodified copy is stored and masked as it
                                    // is.
                                    if (i <= 33) {
                                        EffectFragment.a(i, effectBitmap);
                                    }
                                    // The result is saved as the item's edited bitmap, so a later
                                    // shape change re-masks the version with the effect applied.
                                    BitmapHelper.frameItems.get(j).setEditedBitmap(effectBitmap);
                                    resultBitmap = createMaskedBitmap(item.getShapeIndex(), item.getEditedBitmap());
                                    Drawable drawable = new BitmapDrawable(getResources(), resultBitmap);
                                    ImageView imageView = item.getImageView();
                                    imageView.setBackground(null);
                                    imageView.setBackground(drawable);
                                    imageView.getBackground().setAlpha(opacitySeekBar.getProgress());
                                    imageView.invalidate();

                                    if (resultBitmap != null) {
                                        resultBitmap = null;
                                        maskBitmap = null;
                                        scaledMask = null;
                                    }
                                }
                            }
                        }
                    }
                }, R.color.colorWhite, R.color.colorWhite, 100, false);
                effectAdapter.a(new e.b() {
                    @Override
                    public void a(int i) {
                        effectProgress = i;
                    }
                });
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 routes the picked image to startCrop in onActivityResult. If the pick intent
     * fails, the error string resource is passed to f.a.
     */
    private void openGallery() {
        try {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            f.a(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    /**
     * Only ShapeView children are affected; any other child of editLayout is skipped.
     */
    public void deselectShapes() {
        for (int i = 0; i < editLayout.getChildCount(); i++) {
            if (editLayout.getChildAt(i) instanceof ShapeView) {
                ((ShapeView) editLayout.getChildAt(i)).deselect();
            }
        }
    }

    // clips the bitmap to the shape mask at the given index
    private Bitmap createMaskedBitmap(int shapeIndex, Bitmap bitmap) {
        // The photo is drawn onto a blank canvas of the same size. The mask is then drawn over it
        // with DST_IN, so each pixel keeps the photo's colour scaled by the mask's alpha: a fully
        // transparent mask pixel clears the photo, an opaque one keeps it. For a null bitmap or an
        // OutOfMemoryError, the method returns whatever maskBitmap holds, which may be null.
        if (bitmap != null) {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The mask is decoded on every call and resized to exactly the photo's size,
                // ignoring aspect ratio. For example, a 100x100 mask over a 400x300 photo becomes
                // 400x300.
                scaledMask = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), AppConstants.shapeMasks[shapeIndex]), width, height,
                        true);

                Canvas canvas = new Canvas(maskBitmap);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                canvas.drawBitmap(bitmap, 0, 0, null);
                canvas.drawBitmap(scaledMask, 0, 0, paint);

                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return maskBitmap;

    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request codes: 1 gallery pick, 2 text editor, 3 sticker picker, 203 crop.
        if (requestCode == 1) {
            // A null result intent makes data.getData throw; the catch swallows that, so no crop
            // starts.
            if (resultCode == RESULT_OK) {
                try {
                    Uri selectedImageUri = data.getData();
                    startCrop(selectedImageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            // Missing extras fall back to 0 or false. The pattern position and flag are passed as
            // addText's shader arguments.
            if (resultCode == RESULT_OK) {
                String text = data.getStringExtra("TEXT");
                int color = data.getIntExtra("TEXT_COLOR", 0);
                int typeface = data.getIntExtra("TEXT_TYPEFACE_POS", 0);
                int shaderPos = data.getIntExtra("TEXT_PATTERN_POS", 0);
                boolean isPatternEnabled = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);

                int colorCombinationShaderAddText = data.getIntExtra("TEXT_SHADER_POS", 0);
                boolean isColorCombinationShaderEnabled = data.getBooleanExtra("TEXT_SHADER_ENABLED", false);

                addText(text, color, typeface, shaderPos, isPatternEnabled, colorCombinationShaderAddText, isColorCombinationShaderEnabled);
            }
        }
        else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                addSmiley(data.getStringExtra("CATAGORY_NAME"), data.getIntExtra("SELECT_SMILEY_POSITION", 0));
            }
        }

        // crop result
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.a(data);
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri resultUri = result.c();
                    resultUri = Uri.parse(PathResolver.resolvePath(getApplicationContext(), resultUri.getPath()));
                    Bitmap bitmap = ImageUtils.decodeBitmapFile(resultUri);
                    addShape(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * The category string "1" to "8" chooses the smiley array, and position indexes into it. Any
     * other category leaves smileyResId null. Unboxing it then throws, the exception is caught,
     * and nothing is added. An out-of-range position is handled the same way.
     */
    private void addSmiley(String catName, int position) {

        try {
            Integer smileyResId = null;
            if (catName.equalsIgnoreCase("1")) {
                smileyResId = AppConstants.smileys1[position];
            } else if (catName.equalsIgnoreCase("2")) {
                smileyResId = AppConstants.smileys2[position];
            } else if (catName.equalsIgnoreCase("3")) {
                smileyResId = AppConstants.smileys3[position];
            } else if (catName.equalsIgnoreCase("4")) {
                smileyResId = AppConstants.smileys4[position];
            } else if (catName.equalsIgnoreCase("5")) {
                smileyResId = AppConstants.smileys5[position];
            } else if (catName.equalsIgnoreCase("6")) {
                smileyResId = AppConstants.smileys6[position];
            } else if (catName.equalsIgnoreCase("7")) {
                smileyResId = AppConstants.smileys7[position];
            } else if (catName.equalsIgnoreCase("8")) {
                smileyResId = AppConstants.smileys8[position];
            }

            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), smileyResId);
            addClipArt(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the controls of every StickerView in the sticker layer; any exception is printed and
     * ignored.
     */
    public void hideStickerControls() {
        try {
            for (int i = 0; i < stickerLayout.getChildCount(); i++) {
                if (stickerLayout.getChildAt(i) instanceof StickerView) {
                    ((StickerView) stickerLayout.getChildAt(i)).setControlItemsHidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addText(String text, int color, int typefacePos, int shaderPos, boolean isShaderEnabled, int colorCombinationShaderPos, boolean isColorCombinationShaderEnabled) {
        try {
            stickerText = new StickerTextView(this, opacitySeekBar, opacityLayout, navMenuLayout, shapeLayout, frameLayout, effectLayout);
            stickerText.settext(text);
            stickerText.settextcolor(color);
            // The typeface is loaded from assets/style using the file name at typefacePos in
            // BitmapHelper.fontFiles.
            stickerText.settypeface(Typeface.createFromAsset(getAssets(), "style/" + BitmapHelper.fontFiles[typefacePos]));
            stickerText.setshader(shaderPos, isShaderEnabled);
            stickerText.setColorCombinationShaderAddText(colorCombinationShaderPos, isColorCombinationShaderEnabled);
            // The text sticker is placed at 400x250 pixels, centred in the sticker layer.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(400, 250);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(stickerText, layoutParams);
            stickerText.setId(textCount++);
            hasText = true;
            // Adding text, and later tapping it, clears the shape selection, so the shape and
            // effect panels stay closed until a shape is tapped.
            hasSelection = false;
            refreshSelection();
            stickerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasSelection = false;
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navMenuLayout.setVisibility(View.VISIBLE);
                    }
                    refreshSelection();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Triggered by the Add button. The photo flow continues only through onPermissionsGranted.
     */
    @Override
    public void requestStoragePermission() {
        // 200 ties this request to the case in onPermissionsGranted that opens the gallery.
        requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        switch (requestCode) {
            case 200:
                openGallery();
                break;
            default:
                break;

        }
    }

    /**
     * Denial does nothing, so the Add button then has no visible effect.
     */
    @Override
    public void onPermissionsDenied(int requestCode) {

    }


    /**
     * Hands the picked uri to CropImage. The outcome is handled in onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void startCrop(Uri imageUri) {
        CropImage.a(imageUri).a(CropImageView.c.ON).c(false).d(true).a(1, 1).a(EditActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A new FrameAdapter is stored but not attached here. The frame list keeps the adapter
            // set in onBitmapLoaded.
            frameAdapter = new FrameAdapter(EditActivity.this,
                    AppConstants.frameThumbnails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clip art is added to the sticker layer with default layout parameters. Like text, it clears
     * the shape selection when added or tapped.
     */
    private void addClipArt(Drawable drawable) {
        try {
            clipArt = new ClipArt(this, drawable, opacitySeekBar, navMenuLayout, opacityLayout, shapeLayout, frameLayout, effectLayout);
            stickerLayout.addView(clipArt);
            hasSelection = false;
            hasClipArt = true;
            clipArt.setId(clipArtCount++);
            refreshSelection();
            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasSelection = false;
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navMenuLayout.setVisibility(View.VISIBLE);
                    }
                    refreshSelection();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears selection marks and controls across both layers, but only once at least one shape,
     * text or clip art has been added.
     */
    private void refreshSelection() {
        if (hasText || hasShape || hasClipArt) {
            deselectShapes();
            hideClipArtControls();
            hideStickerControls();
        }
    }

    /**
     * Hides the controls of every ClipArt in the sticker layer; other children are skipped.
     */
    public void hideClipArtControls() {
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            if (stickerLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) stickerLayout.getChildAt(i)).hideControls();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the static list means the next EditActivity starts with no items, so the
        // three-photo limit counts from zero again. The fields are reset only when the list was
        // non-empty.
        if (BitmapHelper.frameItems.size() != 0) {
            BitmapHelper.frameItems.clear();
            sourceBitmap = null;
            effectBitmap = null;
            hasSelection = false;
            selectedIndex = 0;
        }
    }

    /**
     * Writes the length under "Count_" plus key and each value under "IntValue_" plus key plus its
     * index, in the "NAME" preferences file. For example, key "k" with {5, 7} stores Count_k=2,
     * IntValue_k0=5 and IntValue_k1=7. commit writes synchronously.
     */
    public void saveIntArray(String key, Integer[] intArray) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Count_" + key, intArray.length);

        int i = 0;
        for (int id : intArray) {
            editor.putInt("IntValue_" + key + i, id);
            i++;
        }
        editor.commit();
    }

    /**
     * A missing count gives an empty array, and a missing element defaults to its own index.
     */
    public Integer[] loadIntArray(String key) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("NAME", Context.MODE_PRIVATE);
        int count = prefs.getInt("Count_" + key, 0);
        Integer[] intArray = new Integer[count];
        for (int i = 0; i < count; i++) {
            intArray[i] = prefs.getInt("IntValue_" + key + i, i);
        }
        return intArray;
    }

    /**
     * Decodes the starting image off the main thread. A non-cancelable progress dialog is shown
     * before decoding and dismissed once the result has been handled on the main thread.
     */
    private class LoadImageTask extends AsyncTask {
        ProgressDialog progressDialog;
        private Uri imageUri;

        public LoadImageTask(Uri uri) {
            imageUri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditActivity.this);
            progressDialog.setMessage("Please wait while loading image...");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap(params);
        }

        /**
         * The uri's path is resolved to a file path by PathResolver and then decoded. Any
         * exception leaves the result null.
         */
        protected Bitmap loadBitmap(Object... params) {
            Bitmap bitmap = null;
            try {
                Uri resultUri = Uri.parse(PathResolver.resolvePath(getApplicationContext(), imageUri.getPath()));
                bitmap = ImageUtils.decodeBitmapFile(resultUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onBitmapLoaded(Bitmap result) {

            if (result != null) {
                // Order matters here: addShape sets sourceBitmap, which applyEffect needs to build
                // effectAdapter, and the effect list is given that adapter only afterwards.
                applyFrame(defaultFrame);
                addShape(result);
                frameAdapter = new FrameAdapter(EditActivity.this, AppConstants.frameThumbnails);
                frameRecycler.setAdapter(frameAdapter);

                // The shape list gets an adapter only when there is at least one mask.
                if (AppConstants.shapeMasks.length > 0) {
                    shapeAdapter = new ShapeAdapter(getApplicationContext(), AppConstants.shapeMasks);
                    shapeRecycler.setAdapter(shapeAdapter);
                }
                applyEffect();
                effectRecycler.setAdapter(effectAdapter);
            } else {
                // A null bitmap passes the error string resource to f.a and leaves the canvas
                // empty.
                f.a(getApplicationContext(), R.string.error_went_wrong);
            }
            // The progress dialog is dismissed on both paths, so a failed load does not leave the
            // screen blocked.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            onBitmapLoaded((Bitmap) result);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
