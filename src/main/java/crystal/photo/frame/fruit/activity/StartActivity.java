/*
 * Runs the pick, crop and edit chain through onActivityResult: the gallery answer under request
 * code 1 is handed to CropImage, and the answer that returns under
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE carries a Uri, as a String, to EditActivity.
 */
package crystal.photo.frame.fruit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;

import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import crystal.photo.frame.fruit.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import crystal.photo.frame.fruit.R;

/**
 * The launcher: Start picks a photo, crops it as the editor does and opens the editor with it;
 * My Creations and Trending Apps open their screens; back shows the exit dialog.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_mycreations).setOnClickListener(this);
        findViewById(R.id.btn_trendingapps).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                // Request code 1 marks the gallery answer in onActivityResult.
                startActivityForResult(pick, 1);
                break;
            case R.id.btn_mycreations:
                startActivity(new Intent(this, CreationActivity.class));
                break;
            case R.id.btn_trendingapps:
                startActivity(new Intent(this, TrendingAppActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop, or an answer with no data, leaves the launcher as it is.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Code 1 is tested first, so the crop request code must differ from it for crop answers to
        // reach the editor.
        if (requestCode == 1) {
            CropImage.a(data.getData()).a(CropImageView.c.ON).c(false).d(true).a(1, 1).a(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            Intent edit = new Intent(this, EditActivity.class);
            // The editor receives the Uri taken from the crop answer as a String under FINAL_URI.
            edit.putExtra("FINAL_URI", CropImage.a(data).c().toString());
            startActivity(edit);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the launcher by itself; what happens next is
        // left to the dialog.
        new AdsGridDialog(this).showDialog();
    }
}
