/*
 * Lists the files of the creations folder each time the screen resumes and shows them as a grid of
 * centre-cropped thumbnails loaded by Glide. A tap hands the viewer the tapped index together with
 * the whole path array, so both screens agree on the order.
 */
package crystal.photo.frame.fruit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import crystal.photo.frame.fruit.R;
import crystal.photo.frame.fruit.utils.AppConstants;

import java.io.File;

/**
 * The saved creations: the pictures in AppConstants.FOLDER_NAME under external storage, in the
 * folder's listFiles() order, which CreationViewActivity indexes too. A tap opens the viewer.
 */
public class CreationActivity extends AppCompatActivity {
    GridView creationGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        creationGrid = (GridView) findViewById(R.id.grid_creation);
        creationGrid.setEmptyView(findViewById(R.id.txt_nocreation));
    }

    /** Listed again on every return, so pictures deleted in the viewer are gone. */
    @Override
    protected void onResume() {
        super.onResume();
        File directory = new File(Environment.getExternalStorageDirectory() + File.separator + AppConstants.FOLDER_NAME);
        // listFiles() gives null when the folder does not exist or cannot be read; that becomes an
        // empty array, so the grid shows the no-creation view set in onCreate.
        File[] files = directory.listFiles();
        final String[] filePaths = new String[files == null ? 0 : files.length];
        for (int i = 0; i < filePaths.length; i++) {
            filePaths[i] = files[i].getAbsolutePath();
        }
        // The resource id 0 is never inflated, because getView builds each cell itself.
        creationGrid.setAdapter(new ArrayAdapter<String>(this, 0, filePaths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused and Glide loads this position's path into it.
                ImageView imageView = convertView == null ? new ImageView(CreationActivity.this) : (ImageView) convertView;
                // Every cell fills its column and is 240 pixels tall.
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                Glide.with(CreationActivity.this).load(filePaths[position]).centerCrop().into(imageView);
                return imageView;
            }
        });
        creationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CreationActivity.this, CreationViewActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("filepath", filePaths);
                intent.putExtra("size", filePaths.length);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads a flag from the app's default shared preferences, giving defaultValue when the key was
     * never stored.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
