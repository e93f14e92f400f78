/*
 * Shows thumbnails in grid tiles. loadImage records which path each thumbnail ImageView should
 * show, then either displays a cached bitmap at once or submits a BitmapLoader to a five-thread
 * pool. The loader gets a thumbnail from MediaStore for images or from ThumbnailUtils for videos.
 * For image media it also writes a scaled copy to external storage when none exists, then caches
 * the thumbnail by path and posts a BitmapDisplayer to the handler. Both the loader and the
 * displayer call isImageViewReused, so a tile that has since been given another path is not
 * overwritten with a stale image.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.etablet.contentcreator.R;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static final String TAG = ImageLoader.class.getSimpleName();
	public BitmapMemoryCache memoryCache=new BitmapMemoryCache();
	/**
	 * Weak keys let an entry disappear once its ImageView is no longer referenced. The map is
	 * synchronized because loadImage writes it while pool threads read it.
	 */
	public  Map<ImageView, String> imageViews= Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so the posted displays
	 * run on the UI thread only if the ImageLoader is built there.
	 */
	private Handler handler=new Handler();//handler to display images in UI thread
	/**
	 * All requests share these five threads, and any further submissions wait in the pool's queue.
	 */
	public ExecutorService executor=Executors.newFixedThreadPool(5); // 5 simultaneous threads for all images

	private Context context;
	private ContentResolver contentResolver;

	public ImageLoader(Context context){
		this.context = context;
		contentResolver = context.getContentResolver();
	}

	/**
	 * Shows the thumbnail of a file in a grid tile: from the cache when it holds one, otherwise
	 * loaded on the pool.
	 */
	public final void loadImage(String path, long mediaId, String mediaType, RelativeLayout tile) {
		ImageView thumb = (ImageView) tile.findViewById(R.id.th_thumb);
		ImageView thumbIcon = (ImageView) tile.findViewById(R.id.th_thumb_icon);
		ImageView videoIcon = (ImageView) tile.findViewById(R.id.videoIcon);
		TextView fileName = (TextView) tile.findViewById(R.id.FileName);
		ImageRequest request = new ImageRequest(path, thumb, thumbIcon, videoIcon, fileName, mediaId, mediaType);
		// Recorded before the cache check, so a later call for the same thumbnail view replaces
		// the earlier path, and any loader still working on the old path sees the mismatch and
		// stops.
		imageViews.put(thumb, path);
		Bitmap bitmap = memoryCache.get(path);
		if (bitmap != null) {
			// Runs directly on the calling thread rather than through the handler, which assumes
			// loadImage is itself called on the UI thread.
			new BitmapDisplayer(bitmap, request).run();
		} else {
			executor.submit(new BitmapLoader(request));
		}
	}

	private static Bitmap fetchThumbnail(ContentResolver contentResolver, String path) {
        Cursor cursor = null;
        Bitmap bitmap = null;

        try {
            // Looks up the MediaStore row whose _data column equals the file path and asks only
            // for its _ID.
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID }, "_data=?",
                    new String[] { path }, null);

            // Only the first matching row is used. With no match, the method returns null and the
            // tile keeps its placeholder.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND,
                        null);
            }
        } catch (Exception e) {
            // Any failure is logged and turns into a null result.
            Log.e(TAG, "ImageLoader.getThumbnail:: Exception = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bitmap;
    }

	final boolean isImageViewReused(ImageRequest imageRequest){
		String tag=imageViews.get(imageRequest.imageView);
		// For example, if a view was asked for a.jpg and then b.jpg, the map holds b.jpg, so the
		// a.jpg request counts as reused and is dropped.
		return tag == null || !tag.equals(imageRequest.url);
	}

	//Task to load a thumbnail in the background
	public final class BitmapLoader implements Runnable {
		private ImageRequest request;
		private ImageLoader outer = ImageLoader.this;

		public BitmapLoader(ImageRequest request){
			this.request = request;
		}

		public final void run() {

			try{
				// Checked before any decoding, so work is skipped for tiles that have already
				// scrolled on to another file.
				if(isImageViewReused(request)) return;

				Bitmap bitmap = null;
				File sourceFile = new File(request.url);
				String sourceFilePath = sourceFile.getAbsolutePath();

				String mimeType = BitmapSaver.getMimeType(sourceFilePath);
				// A mime type containing neither "image" nor "video", or a null one, leaves the
				// bitmap null.
				if ((mimeType != null) && mimeType.contains("image")) {
					bitmap = fetchThumbnail(contentResolver, sourceFilePath);
				} else if ((mimeType != null) && mimeType.contains("video")) {
					bitmap = ThumbnailUtils.createVideoThumbnail(sourceFilePath, MediaStore.Images.Thumbnails.MICRO_KIND);
				}

				// save a scaled down version of the image on disk if not already saved
				if (request.mediaType.equalsIgnoreCase("image")) {
					String fileExtension = GalleryUtils.getFileExtension(request.url);
					// The file is named by mediaId plus the source extension; for example, mediaId
					// 42 with extension jpg gives 42.jpg. This happens whether or not a thumbnail
					// was found above.
					File displayImageFile = new File(StoragePaths.externalStoragePath + ".ETabletAuthor/ScaledImage/", request.mediaId + "." + fileExtension);

					// The existence check means each mediaId and extension pair is scaled and
					// written once.
					if (!displayImageFile.exists()) {
						Bitmap scaledImage = GalleryUtils.makeThumbnail(request.url, false);
						if (scaledImage != null) {
							GalleryUtils.saveBitmap(scaledImage, displayImageFile, fileExtension);
						}
					}
				}

				if(bitmap != null){
					//cache bitmap (thumbnail)
					outer.memoryCache.put(request.url, bitmap);
					// Posted instead of run here, because view changes have to happen on the
					// handler's thread.
					outer.handler.post(outer.new BitmapDisplayer(bitmap, request));
				}
			}
			catch(Exception e){
				Log.e("ImageLoader Exception: ", e.getMessage());
			}
			catch(Throwable th){
				Log.e("", th.getMessage());
			}
		}
	}

	//used to display bitmap in the UI thread
	final class BitmapDisplayer implements Runnable {
		private Bitmap bitmap;
		private ImageRequest request;
		private ImageLoader outer = ImageLoader.this;

		public BitmapDisplayer(Bitmap bitmap, ImageRequest request){
			this.bitmap = bitmap;
			this.request = request;
		}
		//Show bitmap on UI
		public final void run() {
			// Checked again on the UI thread, because the view may have been reused between
			// loading and this post running.
			if(!isImageViewReused(request))
			{
				if(null != bitmap){
					request.imageView.setImageBitmap(bitmap);
					// Reveals the thumbnail and the video icon, and hides the placeholder icon and
					// the file name text.
					request.imageView.setVisibility(View.VISIBLE);
					request.videoIconView.setVisibility(View.VISIBLE);
					request.placeholderView.setVisibility(View.GONE);
					request.captionView.setVisibility(View.GONE);
				}
			}
		}
	}

	public static final class ImageRequest {
		ImageView imageView;
		ImageView placeholderView;
		ImageView videoIconView;
		TextView  captionView;
		/**
		 * The file path, which is the key both for memoryCache and for the imageViews reuse check.
		 */
		public String url;
		long mediaId;
		String mediaType;

		public ImageRequest(String path, ImageView imageView, ImageView placeholderView,
							ImageView videoIconView, TextView captionView,
							long mediaId, String mediaType){
			this.url = path;
			this.imageView = imageView;
			this.placeholderView = placeholderView;
			this.videoIconView = videoIconView;
			this.captionView  = captionView;
			this.mediaId = mediaId;
			this.mediaType = mediaType;
		}
	}
}
