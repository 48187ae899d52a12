/*
 * Lists the image files in an asset folder named by the "picturesPath" extra, loads each one as a
 * bitmap, shows them in a grid, and returns the tapped file's name as the "chosenPicture" extra
 * with RESULT_OK. The arrays files and mBitArray are parallel: the adapter draws
 * mBitArray[position] and the click handler returns files[position], so both must keep the same
 * order and length.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.utils.AssetUtil;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class PickImageActivity extends HomeUpToolbarActivity {

    /**
     * Asset file names, indexed the same as mBitArray and the grid positions.
     */
    String[] files = new String[]{};
    /**
     * Starts empty so the adapter reports zero items until onCreate fills it.
     */
    Bitmap[] mBitArray = new Bitmap[]{};

    public PickImageActivity() {
        super(R.layout.gallery_layout, new ArrayList<>());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.chooseSecurePictureMobile);

        FlurryAgent.logEvent("Choose secure picture screen was opened");

        if (!getIntent().hasExtra("picturesPath")) {
            setResult(RESULT_CANCELED);
            finish();
        }

        // The folder is joined to each file name with plain concatenation, so "pics/" + "a.png"
        // gives "pics/a.png"; without a trailing separator the names would run together.
        String path = getIntent().getStringExtra("picturesPath");

        //get file names
        files = AssetUtil.listAssetFiles(getAssets(), path);

        // get a Bitmap[] object
        mBitArray = new Bitmap[files.length];

        // load the images from the /assets folder
        for (int i = 0; i < files.length; i++) {
            // Every image is decoded up front, so memory use grows with the number of files in the
            // folder.
            mBitArray[i] = AssetUtil.getBitmapFromAsset(getAssets(), path + files[i]);
        }

        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapter(this));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the bare file name is returned, not the folder path, added to the intent
                // that started this screen.
                setResult(RESULT_OK, getIntent().putExtra("chosenPicture", files[position]));
                finish();
            }
        });

    }

    @Override
    public void onMessageOk(Response response) {

    }

    //populate the image view
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private AbsListView.LayoutParams imageViewParams;

        public ImageAdapter(Context context) {
            mContext = context;
            imageViewParams = new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT,
                    GridView.LayoutParams.WRAP_CONTENT);
        }

        /**
         * mBitArray has the same length as files, so every grid cell has a matching file name for
         * the click handler.
         */
        public int getCount() {
            return mBitArray.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image;

            // Recycled cells keep the crop settings from creation and only get a new bitmap.
            if (convertView == null) {
                image = new ImageView(mContext);
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                image = (ImageView) convertView;
            }

            image.setImageBitmap(mBitArray[position]);
            return image;
        }

    }
}
