/*
 * Moves a view from its current parent into a given RelativeLayout. transferWithSnapshot first
 * draws the view into a bitmap and leaves that bitmap in the old parent as an ImageView tagged
 * tmpBufferImage, so the old spot shows a still image. transferWithoutSnapshot moves the view
 * without a picture and removes any tagged image from the target. Both do nothing when the view
 * has no parent.
 */
package com.bellemex.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ViewSnapshotHelper {
    /**
     * Reads the default display's size in pixels, which caps the snapshot size.
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public void transferWithSnapshot(View webView, RelativeLayout container,
            Context context, android.view.ViewGroup.LayoutParams params) {
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            // Remove previously created snapshot views
            for(int i = 0; i < parent.getChildCount(); i++)
            {
                if(parent.getChildAt(i).getTag() == "tmpBufferImage")
                {
                    parent.removeView(parent.getChildAt(i));
                }
            }
            DisplayMetrics metrics = getDisplayMetrics(context);
            int width = webView.getWidth(), height = webView.getHeight();
            // The bitmap is capped at the display size: a 1440 by 3000 view on a 1080 by 1920
            // display gives a 1080 by 1920 snapshot, drawn from the view's top-left.
            if(width > metrics.widthPixels)
            {
                width = metrics.widthPixels;
            }
            if(height > metrics.heightPixels)
            {
                height = metrics.heightPixels;
            }
            // A view not yet laid out has no size; its snapshot is then a single clear pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            webView.draw(bitmapCanvas);
            Bitmap snapshot = Bitmap.createBitmap(bitmap);
            ImageView img = new ImageView(context);
            img.setTag("tmpBufferImage");
            img.setImageBitmap(snapshot);
            // The view is hidden while it is moved and shown again once it is in the container;
            // the image is added before the removal, so the old parent is never left without its
            // content.
            webView.setVisibility(View.GONE);
            parent.addView(img);

            parent.removeView(webView);
            parent.requestLayout();
            // The caller's params decide where the view sits in the container.
            container.addView(webView, params);
            webView.setVisibility(View.VISIBLE);

            container.requestLayout();
        }
    }

    public void transferWithoutSnapshot(View webView,
            RelativeLayout container, Context context,
            android.view.ViewGroup.LayoutParams params) {
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
            // The snapshot left by transferWithSnapshot goes once the view is back.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if ("tmpBufferImage".equals(container.getChildAt(i).getTag())) {
                    container.removeViewAt(i);
                }
            }
            // Calling this with the original parent as the container puts the view back and clears
            // the image left there.
            container.addView(webView, params);
        }
    }

}
