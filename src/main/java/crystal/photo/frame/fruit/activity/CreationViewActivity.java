/*
 * Shows saved creations full screen in a swipeable pager and lets the user share or delete the
 * picture on screen, with banner and interstitial ads around it. onCreate reads a start index and
 * a path array from the launching intent, lists the app folder on external storage into the static
 * files array, and hands both to CreationPagerAdapter, whose fragments each load one path with
 * Glide. files and filePaths are paired by index: the page count, the counter label, sharing and
 * deleting all read files, while pages read filePaths. Deleting drops the same index from both
 * arrays, then redraws the pager and counter, or closes the viewer when nothing is left.
 */
package crystal.photo.frame.fruit.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.utils.AppConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreationViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores the visible page and
     * onRestoreInstanceState reads it back into currentPage.
     */
    String pageKey = "pageno";
    TextView countLabel;
    ImageView backButton, shareButton, deleteButton;
    File directory;
    String[] fileLabels, fileNames;
    /**
     * Static, so every instance and the nested adapter share one position, path list and file
     * list. Opening the viewer again overwrites them.
     */
    private static int position;
    static String[] filePaths;
    int currentPage, size;
    Activity activity;
    static File[] files;
    CreationPagerAdapter pagerAdapter;
    ViewPager viewPager;
    private Toast toast;
    AdView adView;
    InterstitialAd interstitialAd;

    /**
     * Requests the next interstitial; it is called once at start and again each time one is
     * closed, so a fresh ad can be ready for the following back press.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, so this
        // call stays ahead of it; the fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creationview);

        adView = (AdView) findViewById(R.id.adView);
        // The banner is only requested when a network is active or connecting; the listener below
        // is attached either way and only logs success or failure.
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdLoaded() {
                                     Log.e("TAG", "onAdLoaded: loaded");
                                 }

                                 @Override
                                 public void onAdFailedToLoad(int errorCode) {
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
                             }
        );

        // The interstitial object is always created because back handling calls isLoaded on it;
        // when the isAdVisible resource is false no unit id is set and no ad is requested, so
        // isLoaded stays false and back simply finishes.
        interstitialAd = new InterstitialAd(this);
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTERSTIAL_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                // The ad is shown in place of finishing on back, so closing it ends the viewer; a
                // new ad is still requested after finish.
                @Override
                public void onAdClosed() {
                    finish();

                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        }

        // Views must be bound here, before the pager receives its adapter further down.
        initViews();

        activity = this;
        Intent intent = getIntent();
        // Extras: position is the page to show first, filepath is the array pages load from by
        // index, and size is an integer defaulting to 0.
        if (null != intent) {
            position = intent.getExtras().getInt("position");
            filePaths = intent.getStringArrayExtra("filepath");
            size = intent.getIntExtra("size", 0);
        }
        try {
            boolean success = true;

            if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
                Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_LONG).show();
                // Without storage there is no picture to page through, so the viewer closes.
                finish();
                return;
            } else {

                directory = new File(Environment.getExternalStorageDirectory()
                        + File.separator + AppConstants.FOLDER_NAME);
            }

            // mkdirs runs only when the folder is missing; success stays true when it already
            // exists, and a false result skips the listing below.
            if (!directory.exists()) {
                success = directory.mkdirs();
            }

            if (success) {

                if (directory.isDirectory()) {

                    // files holds every folder entry in listFiles order and is what sets the page
                    // count, the counter total and the file that share and delete act on.
                    files = directory.listFiles();
                    fileNames = new String[files.length];
                    fileLabels = new String[files.length];
                    directory = files[position].getAbsoluteFile();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Adapter setup has its own try, so a failure in the listing above does not skip it;
            // setCurrentItem then jumps to the chosen picture, e.g. position 2 of 5 files makes
            // updateCounter show 3/5.
            pagerAdapter = new CreationPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position);
            updateCounter();

        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter reads the pager's current item rather than this parameter; the
                // length check leaves the label as it is once no files remain.
                try {

                    if (files.length > 0) {
                        updateCounter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        countLabel = (TextView) findViewById(R.id.lbl_count);
        backButton = (ImageView) findViewById(R.id.img_backfullgallery);
        shareButton = (ImageView) findViewById(R.id.btn_sharefullgallery);
        deleteButton = (ImageView) findViewById(R.id.btn_deletefullgallery);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

    }

    /**
     * Serves one CreationPageFragment per entry in files; FragmentStatePagerAdapter keeps only
     * nearby fragments alive and saves the state of the others.
     */
    public class CreationPagerAdapter extends FragmentStatePagerAdapter {

        public CreationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count comes from files while getItem indexes filePaths, so the two arrays
            // have to be kept the same length.
            return files.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // refresh all fragments when data set changed
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives the whole path array plus its own index and picks its path inside
            // the fragment.
            return CreationPageFragment.newInstance(position, CreationViewActivity.filePaths);
        }

        /**
         * Rebuilds both arrays without the entry at position, keeping the rest in order; for 4
         * files and position 1 the result holds old entries 0, 2 and 3. With POSITION_NONE from
         * getItemPosition, notifyDataSetChanged recreates the pages, so each one gets an index and
         * path array matching the shortened list.
         */
        public void removeItem(int position) {
            try {
                List<File> remainingFiles = new ArrayList<File>();
                List<String> remainingPaths = new ArrayList<String>();
                for (int i = 0; i < files.length; i++) {
                    if (position != i) {
                        remainingFiles.add(files[i]);
                        remainingPaths.add(filePaths[i]);
                    }
                }
                files = remainingFiles.toArray(new File[remainingFiles.size()]);
                filePaths = remainingPaths.toArray(new String[remainingPaths.size()]);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the visible page index; the pager is only null if the views were never bound.
        if (viewPager != null) {
            outState.putInt(pageKey, viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to page 0 when the key is absent; the value lands in currentPage only,
            // while onCreate positions the pager from the intent.
            currentPage = savedInstanceState.getInt(pageKey, 0);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_deletefullgallery:
                // A stored true under delete_image_alert means the user chose not to be asked
                // again, so deletion runs at once; the default false shows the confirmation
                // dialog.
                if (CreationActivity.getBooleanPreference(getApplicationContext(), "delete_image_alert", false)) {
                    deleteImage();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View dialogView = inflater.inflate(R.layout.native_dialoglayout, null);
                    TextView txtAlertTitle = dialogView.findViewById(R.id.txt_titleAlert);
                    TextView txtAlertMessage = dialogView.findViewById(R.id.txt_titleMessage);
                    final CheckBox chkDontAsk = dialogView.findViewById(R.id.chk_deletecreation);
                    txtAlertTitle.setText(R.string.native_confirmationtitle);
                    txtAlertMessage.setText(R.string.native_deletemessage);
                    builder.setView(dialogView);
                    // Not cancelable, so the dialog closes only through DELETE or CANCEL.
                    builder.setCancelable(false);
                    builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The preference is written before deleting, so it is kept even if the
                            // delete that follows does nothing.
                            if (chkDontAsk.isChecked()) {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("delete_image_alert", true).apply();
                            }
                            deleteImage();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
            case R.id.img_backfullgallery:
                // Same rule as onBackPressed: show the interstitial if one is loaded, whose close
                // handler then finishes; otherwise finish now.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
                break;
            case R.id.btn_sharefullgallery:
                shareImage();
                break;
        }
    }

    private void shareImage() {
        try {
            // The file is taken from files at the pager's current item, the same array the adapter
            // counts.
            File imgFile = files[viewPager.getCurrentItem()].getAbsoluteFile();
            if (imgFile.exists()) {
                // FileProvider turns the file into a content URI; the authority string has to
                // match the provider the app declares, or getUriForFile throws and the outer catch
                // logs it.
                Uri photoURI = FileProvider.getUriForFile(this, "crystal.photo.frame.fruit.provider", imgFile);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                try {
                    startActivity(Intent.createChooser(sharingIntent, "Share photo"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // When the file no longer exists the viewer closes after the toast.
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the MediaStore row whose DATA column equals the file's canonical path. When no row
     * matched and the absolute path differs, for example when the path runs through a symbolic
     * link, it tries once more with the absolute path. An IOException while resolving the
     * canonical path skips both deletes.
     */
    public void deleteFromMediaStore(ContentResolver contentResolver, File fileDelete) {
        try {
            String canonicalPath = fileDelete.getCanonicalPath();
            Uri uri = MediaStore.Files.getContentUri("external");
            int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
            if (result == 0) {
                String absolutePath = fileDelete.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    contentResolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{absolutePath});
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the page currently shown: the MediaStore entry is removed first, then the adapter
     * drops that index from files and filePaths; the index is read before removeItem, which
     * reshapes the pager.
     */
    private void deleteImage() {
        try {
            File imgFile = files[viewPager.getCurrentItem()].getAbsoluteFile();
            if (imgFile.exists()) {
                deleteFromMediaStore(getContentResolver(), imgFile);
                final int pageIndex = viewPager.getCurrentItem();
                pagerAdapter.removeItem(pageIndex);
                // Cancelling the previous toast keeps quick repeated deletes from queuing several
                // messages.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), "Delete photo successfully", Toast.LENGTH_SHORT);
                toast.show();
                // With pages left the counter is refreshed, e.g. deleting at index 2 of 5 while
                // the pager stays on index 2 turns 3/5 into 3/4; with no pages left the viewer
                // closes.
                if (pagerAdapter.getCount() != 0) {
                    updateCounter();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a 1-based position over the total: current item 0 with 5 files reads 1/5.
     */
    private void updateCounter() {

        countLabel.setText((viewPager.getCurrentItem() + 1) + "/" + files.length);
    }


    /**
     * One pager page; its index and the path array travel in the arguments bundle, so a fragment
     * the framework rebuilds through the no-argument constructor still has them.
     */
    public static class CreationPageFragment extends Fragment {
        public static final String ARG_PAGE_KEY = "ARG_PAGE";
        public static final String FILE_PATH_KEY = "FILE_PATH";

        private int page;
        String[] filePaths;
        ImageView imageView;

        public static CreationPageFragment newInstance(int page, String[] filePaths) {
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE_KEY, page);
            args.putStringArray(FILE_PATH_KEY, filePaths);
            CreationPageFragment fragment = new CreationPageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads back what newInstance stored; page has to be a valid index into filePaths when
            // the view is built.
            page = getArguments().getInt(ARG_PAGE_KEY);
            filePaths = getArguments().getStringArray(FILE_PATH_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.creationview_fragment, container, false);
            ImageView imageViewRow = view.findViewById(R.id.imgRow);
            imageView = view.findViewById(R.id.imgPreview);
            try {
                if (filePaths != null) {
                    // Glide loads the path at this page's index into the row image, scaled with
                    // fitCenter to fit inside the view.
                    Glide.with(getActivity()).load(filePaths[page]).fitCenter().listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            // Once the row image is ready the preview image is cleared, so only
                            // the loaded picture remains visible.
                            imageView.setImageBitmap(null);


                            // Returning false lets Glide place the resource into the target
                            // itself; onException also returns false, leaving error handling to
                            // Glide.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    }).into(imageViewRow);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return view;
        }


    }

    /**
     * Back shows a loaded interstitial instead of leaving, and its close handler finishes the
     * activity; without a loaded ad it finishes directly.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }
}
