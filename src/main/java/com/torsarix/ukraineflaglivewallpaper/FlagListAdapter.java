/*
 * Builds list rows that pair a downscaled thumbnail, decrypted from an asset file, with a
 * checkable label. paths lines up with the label array by index, so row N opens paths.get(N) and
 * shows getItem(N). The one row marked checked is fixed when the adapter is built.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class FlagListAdapter extends ArrayAdapter<CharSequence> {
  /**
   * If this index lies outside the list, no row is shown as checked.
   */
  private int checkedPosition = 0;
  private List paths = null;

    public FlagListAdapter(Context context, int resource, CharSequence[] objects,
                           List paths, int checkedPosition) {
        super(context, resource, objects);
        this.checkedPosition = checkedPosition;
        this.paths = paths;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the adapter to be built with an Activity context.
        Activity activity = (Activity) this.getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and convertView is ignored, so each row's image is
        // read and decrypted again whenever it is shown.
        View rowView = inflater.inflate(R.layout.listitem, parent, false);
        ImageView image = rowView.findViewById(R.id.image);

        // Prepare bitmap options
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 decodes at one eighth of each dimension; a 1024x768 image becomes
        // 128x96.
        options.inSampleSize = 8;

        // Get the decrypted bitmap data
        byte[] bytes = null;

        try
        {
            InputStream is = this.getContext().getAssets().open((String) paths.get(position));
            bytes = Decryptor.decryptStream(is);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Show no image if the data could not be read
        if (bytes == null)
        {
            image.setImageBitmap(null);
        }
        else
        {
            // Generate image, scale appropriately
            Bitmap bitmap =
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            image.setImageBitmap(bitmap);
        }

        // Adjust text
        CheckedTextView check = rowView.findViewById(R.id.check);
        check.setText(getItem(position));

        // Only the matching row is checked here; every other row keeps the state from its freshly
        // inflated layout.
        if (position == checkedPosition){
            check.setChecked(true);
        }

        return rowView;
    }
}
