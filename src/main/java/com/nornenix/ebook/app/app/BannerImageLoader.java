/*
 * Adapts the banner library's image loader: each banner image is stretched to fill its view and
 * loaded through ImageLoaderHelper, with the landscape default cover as placeholder.
 */
package com.nornenix.ebook.app.app;

import android.content.Context;
import android.widget.ImageView;

import com.nornenix.ebook.app.R;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object obj, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoaderHelper.displayImageWithPlaceholder((String) obj, imageView, R.drawable.land_default_cover);
    }
}
