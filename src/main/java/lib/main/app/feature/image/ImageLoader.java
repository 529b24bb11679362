/*
 * Renders a drawable resource into a bitmap and shows it in an ImageView with rounded corners. The
 * drawable is rasterised once at a fixed size, so the image is not redrawn if the view is resized
 * later.
 */
package lib.main.app.feature.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Image loading for the theme previews.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Shows the drawable with rounded corners of radiusPx. A drawable with no size of its own
     * (a colour or shape) is drawn at the view's size, or 1 px when the view is not laid out.
     */
    public static void loadRound(ImageView imageView, @DrawableRes int resId, int radiusPx) {
        Drawable drawable = AppCompatResources.getDrawable(imageView.getContext(), resId);
        // A missing resource clears the view rather than leaving an old image in it.
        if (drawable == null) {
            imageView.setImageDrawable(null);
            return;
        }
        // A colour drawable reports -1, so a laid-out 300 x 150 view gives a 300 x 150 bitmap.
        // Before layout the width is 0, and 1 is used instead because createBitmap refuses a zero
        // size.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(imageView.getWidth(), 1);
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(imageView.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        // The corner radius is applied in the bitmap's pixels.
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        rounded.setCornerRadius(radiusPx);
        imageView.setImageDrawable(rounded);
    }
}
