/*
 * Builds the picker in code: for each category it adds a title and a row of images, and each
 * image's click listener carries its category number and index.
 */
package crystal.photo.frame.fruit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.utils.AppConstants;

/**
 * The sticker picker: the eight categories of AppConstants.smileys1..smileys8. A tap answers
 * RESULT_OK with CATAGORY_NAME ("1".."8") and SELECT_SMILEY_POSITION; back answers nothing.
 */
public class SmileyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smiley);
        LinearLayout categories = (LinearLayout) findViewById(R.id.layout_smileycategories);
        // The order here fixes the category numbers: smileys1 answers "1", smileys8 answers "8".
        Integer[][] smileys = {AppConstants.smileys1, AppConstants.smileys2, AppConstants.smileys3,
                AppConstants.smileys4, AppConstants.smileys5, AppConstants.smileys6, AppConstants.smileys7,
                AppConstants.smileys8};
        for (int c = 0; c < smileys.length; c++) {
            TextView title = new TextView(this);
            title.setText("Category " + (c + 1));
            categories.addView(title);
            LinearLayout row = new LinearLayout(this);
            for (int p = 0; p < smileys[c].length; p++) {
                ImageView smiley = new ImageView(this);
                smiley.setImageResource(smileys[c][p]);
                // Copied into finals for the listener; the category is counted from 1 and the
                // position from 0 within that category, so the second image of the third row
                // answers "3" and 1.
                final String category = String.valueOf(c + 1);
                final int position = p;
                smiley.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent result = new Intent();
                        result.putExtra("CATAGORY_NAME", category);
                        result.putExtra("SELECT_SMILEY_POSITION", position);
                        // The result is set before finish() so the caller receives it.
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
                // Each image is 120 by 120 pixels, all of a category in one row.
                row.addView(smiley, new LinearLayout.LayoutParams(120, 120));
            }
            categories.addView(row);
        }
    }
}
