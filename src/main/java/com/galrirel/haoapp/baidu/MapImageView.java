/*
 * Shows a static map picture centred on a location string with a red marker at that spot.
 * setMapView first looks in a cache shared by every instance, keyed by the location string and
 * holding soft references the garbage collector may clear. On a miss or a cleared entry it starts
 * a background task that requests the image from the Baidu static map service, decodes and caches
 * it, and sets it on the view in onPostExecute.
 */
package com.galrirel.haoapp.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galrirel.haoapp.R;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MapImageView extends ImageView {

	/**
	 * Kept so the background task can read the map height dimension from resources.
	 */
	private Context context;
	private int s_width;

	public MapImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MapImageView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Static and synchronized because the background task writes it off the UI thread while
	 * setMapView reads it, and all views share it.
	 */
	private static final Map<String, SoftReference<Bitmap>> imageAche = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * The location string is both the cache key and the centre handed to the task; a bitmap still
	 * held in the cache is shown at once with no request.
	 */
	public void setMapView(String localtion, String address) {
		SoftReference<Bitmap> reference = imageAche.get(localtion);
		if (reference != null) {
			Bitmap bitmap = reference.get();
			if (bitmap == null) {
				new LoadMapImageTask().execute(localtion,
						"http://api.map.baidu.com/images/marker_red.png",
						address);
			} else
				setImageBitmap(bitmap);

		} else
			new LoadMapImageTask().execute(localtion,
					"http://api.map.baidu.com/images/marker_red.png", address);
	}

	private final class LoadMapImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			InputStream stream = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// params[0] serves as both centre and marker position, so the marker sits in the
				// middle; markerStyles pairs "-1," with the icon URL from params[1].
				nameValuePairs.add(new BasicNameValuePair("center", params[0]));
				nameValuePairs.add(new BasicNameValuePair("width", "720"));
				int height = (int) context.getResources().getDimension(
						R.dimen.detail_map_height);
				nameValuePairs.add(new BasicNameValuePair("height", height + ""));
				nameValuePairs.add(new BasicNameValuePair("markers", params[0]));
				nameValuePairs.add(new BasicNameValuePair("markerStyles",
						("-1," + params[1])));
				nameValuePairs.add(new BasicNameValuePair("zoom", "18"));
				nameValuePairs.add(new BasicNameValuePair("dpiType", "ph"));

				stream = HttpClientImp.INSTANCE.getForStream(
						"http://api.map.baidu.com/staticimage", null,
						nameValuePairs);

				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				// If decoding fails, a soft reference to null is stored; it reads back as null, so
				// the next setMapView call fetches again.
				imageAche.put(params[0], new SoftReference<Bitmap>(bitmap));
				return bitmap;
			} catch (Exception e) {
				return null;
			} finally {
				try {
					stream.close();
				} catch (Exception ex) {
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			setImageBitmap(result);
			super.onPostExecute(result);
		}

	}
}
