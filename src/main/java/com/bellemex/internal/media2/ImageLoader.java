/*
 * Downloads a bitmap from a URL on an AsyncTask and sets it on the given ImageView once the task
 * finishes; on any failure the error is logged and the view receives null.
 */
package com.bellemex.internal.media2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.net.URL;

public class ImageLoader {

	public static void load(ImageView imageView, String url){
		// Each call starts its own task with no cancellation, so repeated loads on one view can
		// finish in any order.
		new DownloadTask(imageView).execute(url);
	}
	
	private static class DownloadTask extends AsyncTask<String, Void, Bitmap> {

		ImageView imageView;

		public DownloadTask(ImageView imageView ){
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}

		protected Bitmap downloadBitmap(String... params) {
			URL url;
			Bitmap result = null;
			try {
				url = new URL(params[0]);
				result = BitmapFactory.decodeStream(url.openStream());
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return result;
		}

		protected void showBitmap(Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
