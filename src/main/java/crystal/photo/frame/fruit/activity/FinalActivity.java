/*
 * Shows the finished framed picture and offers saving it, setting it as wallpaper and sharing it,
 * with a banner ad below. The picture is the static BitmapHelper.overlayBitmap, copied once in
 * onCreate into bitmap, which every action uses. Save and wallpaper each ask for confirmation in a
 * dialog built from the same layout as the delete dialog, with its checkbox hidden. Save then
 * requests storage permissions through the base class and calls imageTask.a only from
 * onPermissionsGranted, while wallpaper calls imageTask.a straight away. Share needs no dialog: it
 * writes bitmap to a PNG in app storage and sends its content URI.
 */
package crystal.photo.frame.fruit.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.standlib.imagetasklib.a.b;

import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.utils.AppConstants;
import crystal.photo.frame.fruit.utils.BitmapHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FinalActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    LinearLayout saveButton, shareButton, wallpaperButton;
    ImageView nextImage;
    RelativeLayout imageLayout;
    Bitmap bitmap;
    b imageTask;
    Activity activity;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen requests come before super.onCreate and setContentView, since
        // the window feature has to be set before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_final);

        adView = (AdView) findViewById(R.id.adView);
        // The banner is only requested when a network is available; the listener is attached
        // either way and only logs.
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

        initViews();
        // bitmap keeps the overlay reference from this moment on and is null when no overlay was
        // set.
        bitmap = BitmapHelper.overlayBitmap;
        activity = this;
        // imageTask is built with the app folder name and the share text; save passes "1" and
        // wallpaper passes "3" as the second argument of its a method.
        imageTask = new b(this, AppConstants.FOLDER_NAME, AppConstants.SHARE_TEXT);
        try {
            showPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // 200 is the request code sent by requestStoragePermission, so granting those permissions
        // is what starts the save; other codes are ignored.
        switch (requestCode) {
            case 200:
                imageTask.a(bitmap, "1");
                break;

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
    }

    private void initViews() {
        imageLayout = (RelativeLayout) findViewById(R.id.rel_img);
        saveButton = (LinearLayout) findViewById(R.id.btn_save);
        shareButton = (LinearLayout) findViewById(R.id.btn_share);
        wallpaperButton = (LinearLayout) findViewById(R.id.btn_setWall);
        nextImage = (ImageView) findViewById(R.id.img_next);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Reuses the layout of the delete confirmation; its checkbox is hidden below, so
                // only the title and message show.
                AlertDialog.Builder saveImages = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                LayoutInflater layoutInflaterSaveImages = LayoutInflater.from(this);
                View viewSaveImages = layoutInflaterSaveImages.inflate(R.layout.native_dialoglayout, null);
                CheckBox chkSaveImages = (CheckBox) viewSaveImages.findViewById(R.id.chk_deletecreation);
                TextView txtAlertTitleImages = (TextView) viewSaveImages.findViewById(R.id.txt_titleAlert);
                TextView txtAlertMessageImages = (TextView) viewSaveImages.findViewById(R.id.txt_titleMessage);
                txtAlertTitleImages.setText(R.string.native_confirmationtitle);
                txtAlertMessageImages.setText(R.string.native_savemessage);
                chkSaveImages.setVisibility(View.GONE);
                // One LayoutParams object is applied to both text views: full width, wrapped
                // height, and margins in pixels of 35 on the left and 2 above and below.
                LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                txtParams.leftMargin = 35;
                txtParams.topMargin = 2;
                txtParams.bottomMargin = 2;
                txtAlertTitleImages.setLayoutParams(txtParams);
                txtAlertMessageImages.setLayoutParams(txtParams);
                saveImages.setView(viewSaveImages);
                saveImages.setCancelable(false);
                saveImages.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving waits for the permission result; the call that saves runs in
                        // onPermissionsGranted.
                        requestStoragePermission();
                        dialog.dismiss();
                    }
                });
                saveImages.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                saveImages.show();
                break;

            case R.id.btn_setWall:
                AlertDialog.Builder wallpaperImages = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                LayoutInflater layoutInflaterWallpaper = LayoutInflater.from(this);
                View viewWallpaper = layoutInflaterWallpaper.inflate(R.layout.native_dialoglayout, null);
                CheckBox chkWallpaper = (CheckBox) viewWallpaper.findViewById(R.id.chk_deletecreation);
                TextView txtAlertTitleWallpaper = (TextView) viewWallpaper.findViewById(R.id.txt_titleAlert);
                TextView txtAlertMessageWallpaper = (TextView) viewWallpaper.findViewById(R.id.txt_titleMessage);
                txtAlertTitleWallpaper.setText(R.string.native_confirmationtitle);
                txtAlertMessageWallpaper.setText(R.string.native_wallpapermessage);
                chkWallpaper.setVisibility(View.GONE);
                LinearLayout.LayoutParams txtParamsWallpaper = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                txtParamsWallpaper.leftMargin = 35;
                txtParamsWallpaper.topMargin = 2;
                txtParamsWallpaper.bottomMargin = 2;
                txtAlertTitleWallpaper.setLayoutParams(txtParamsWallpaper);
                txtAlertMessageWallpaper.setLayoutParams(txtParamsWallpaper);
                // The hidden checkbox gets the same params as the text views; being GONE it still
                // takes no space.
                chkWallpaper.setLayoutParams(txtParamsWallpaper);
                wallpaperImages.setView(viewWallpaper);
                wallpaperImages.setCancelable(false);
                wallpaperImages.setPositiveButton("SET", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike save, this calls imageTask.a with no permission request, and any
                        // exception is only logged so the dialog still closes.
                        try {
                            imageTask.a(bitmap, "3");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                wallpaperImages.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                wallpaperImages.show();
                break;

            case R.id.btn_share:
                // getShareUri returns null when there is no bitmap or the file could not be
                // written, which leads to the toast instead of a chooser.
                Uri bmpUri = getShareUri(bitmap);
                if (bmpUri != null) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    share.setType("image/*");
                    startActivity(Intent.createChooser(share, "Share Image"));
                } else {
                    Toast.makeText(this, "Image Not Found", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void showPreview() {
        try {
            // The static overlay is read again rather than the field; both hold the same
            // reference, since onCreate copied it just before calling this.
            if (BitmapHelper.overlayBitmap != null) {
                nextImage.setImageBitmap(BitmapHelper.overlayBitmap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to a new PNG in the app's own Pictures folder, named by the current time,
     * so each share gets a new file. PNG is lossless, so the quality value 90 has no effect.
     * Returns null when writing fails with an IOException.
     * Without a picture (the overlay is gone after the app restarts) nothing is written and it
     * returns null too.
     */
    public Uri getShareUri(Bitmap bitmap) {
        File file = null;
        Uri imageUri = null;
        if (bitmap == null) {
            return null;
        }
        try {
            file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // getUriForFile needs this authority to match the app's declared provider and the file
            // to lie under one of its configured paths.
            imageUri = FileProvider.getUriForFile(this, "crystal.photo.frame.fruit.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageUri;
    }

    /**
     * Asks for write and read storage together under request code 200, which onPermissionsGranted
     * matches to start the save.
     */
    public void requestStoragePermission() {
        requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
