package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.samsung.etablet.contentcreator.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// This class is used to manages the Gallery Cached Thumbnails, and other utility methods
// to deal with media files (decoding, validating, etc) 
public class GalleryUtils {

	/**
	 * Directory where all the eAuthor Gallery Thumbnails are cached
	 */
	public static final String thumbDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.EAuthorThumb/";

	public static boolean galleryOpen = false;

	/**
	 * TAG used by the Log statements
	 */
	private static final String logTag = GalleryUtils.class.getSimpleName();

	// The following static String arrays stores the supported Extensions for views in Gallery
	static private String videoExtensions[] = {"asf", "avi", "mkv", "mp4", "mpg", "mpeg", "ts", "tp", "trp", "wmv", "3gp", "mov", "vro", "flv", "vob", "svi", "m2ts", "mts", "divx"};

	// A HashSet of the video extensions for faster search
	static private HashSet<String> videoExtensionSet = new HashSet<String>(Arrays.asList(videoExtensions));

	static private String audioExtensions[] = {"mp3", "aac", "wav"};

	// A HashSet of the audio extensions for faster search
	static private HashSet<String> audioExtensionSet = new HashSet<String>(Arrays.asList(audioExtensions));

	static private String imageExtensions[] = {"bmp", "png", "jpg", "jpeg"};

	// A HashSet of the image extensions for faster search
	static private HashSet<String> imageExtensionSet = new HashSet<String>(Arrays.asList(imageExtensions));

	static private String documentExtensions[] = {"pdf", "ppt", "pptx"};

	// A HashSet of the document extensions for faster search
	static private HashSet<String> documentExtensionSet = new HashSet<String>(Arrays.asList(documentExtensions));

	/**
	 * This method is used to delete folder and all the subFolder and files inside it. It internally calls itself recursively to delete nested directories 
	 * @param dir corresponds to the root directory to be deleted 
	 */
	public static void deleteDirectory(File dir){		
		if (dir!=null){			
			// listFiles returns null for plain files, so only directories recurse into their
			// children.
			File[] files = dir.listFiles();
			if(files != null) {
				if(dir.isDirectory()) {				
					for(File file: files){						 
						deleteDirectory(file);
					}
				}    
			}
			// When File.delete succeeds the method returns early; only a failed delete falls
			// through to the shell command.
			if(!dir.delete())
				Log.e(logTag,"GalleryUtils.deleteDirectory:: Delete Failed for dir = "+dir);
			else
				return;

			String path = dir.getAbsolutePath();
			File file  = new File(path);

			if (file.exists()) {
				// the path is passed as a single argument so that spaces in it are not split
				String[] deleteCmd = {"rm", "-r", path};
				Runtime runtime = Runtime.getRuntime();
				try {
					// The command runs in a separate process that is not waited on, so the
					// directory may still exist when this method returns.
					runtime.exec(deleteCmd);
				} catch (IOException e) {
					Log.e(logTag, "GalleryUtils.deleteForceDirFiles:: IOException while deleting folder " +  Log.getStackTraceString(e));
					
				}
			}
		}
	}

	/**
	 * This method is used to retrieve the local thumbnail path of e-Author
	 * @param type corresponds to the Media type{1 Video, 2 Image, 3 Audio, 4 Document}
	 * @return  path of the Thumb.png file, or an empty string for an unknown type
	 */
	public static String getThumbPath(int type){		
		String path = "";
		// Type codes are 1 video, 2 image, 3 audio and 4 document; any other code gives an empty
		// path.
		switch(type){
		case 1:
			path = thumbDirectory + "video_thumb.png";
			break;
		case 2:
			path = thumbDirectory + "image_thumb.png";
			break;
		case 3:
			path = thumbDirectory + "audio_thumb.png";
			break;
		case 4:
			path = thumbDirectory + "document_thumb.png";
			break;				
		}			
		return path;
	}

	/**
	 * This method is used to check whether the given extension is a supported video format.
	 * @param fileName file extension
	 * @return true if the extension is a video extension
	 */
	public static boolean isVideoFile(String fileName) {
		// The argument is an extension, not a full name; Locale.US keeps lower-casing stable
		// regardless of the device language.
		if(videoExtensionSet.contains(fileName.toLowerCase(Locale.US)))
			return true;		

		return false;
	}

	/**
	 * This method is used to check whether the given extension is a supported audio format.
	 * @param fileName file extension
	 * @return true if the extension is an audio extension
	 */
	public static boolean isAudioFile(String fileName) {
		if(audioExtensionSet.contains(fileName.toLowerCase(Locale.US)))
			return true;		

		return false;
	}

	public static boolean isImageFile(String fileName) {
		if(imageExtensionSet.contains(fileName.toLowerCase(Locale.US)))
			return true;		

		return false;
	}

	/**
	 * This method is used to check whether the given extension is a supported document format.
	 * @param fileName file extension
	 * @return true if the extension is a document extension
	 */
	public static boolean isDocumentFile(String fileName) {
		if(documentExtensionSet.contains(fileName.toLowerCase(Locale.US)))
			return true;		

		return false;
	}

	/**
	 * This method to used to create all the required Folders
	 */
	public static void createDirectories(String... resources){		
		for (int i=0;i<resources.length;i++){
			File dir = new File(resources[i]);
			// Paths that already exist, even as plain files, are skipped.
			if (!dir.exists())
				dir.mkdirs();
		}
	}

	/**
	 * Creates the thumbnail folder with the placeholder images that getThumbPath names, taken
	 * from the grid's default drawables.
	 */
	public static void createThumbDirectory(Context context){
		createDirectories(thumbDirectory);
		int[] drawables = {R.drawable.ss_default_video, R.drawable.ss_default_image, R.drawable.ss_default_audio, R.drawable.ss_default_reader};
		for (int type = 1; type <= 4; type++){
			File file = new File(getThumbPath(type));
			if (!file.exists())
				saveBitmap(BitmapFactory.decodeResource(context.getResources(), drawables[type - 1]), file, "png");
		}
	}

	/**
	 * This method will copy the contents from Source File parameter to Destination file provided.
	 * Directory contents are only copied when the destination directory is newly created.
	 * @param src
	 * @param dst
	 */
	public static void copyFileOrDir(File src, File dst){
		if (src.isDirectory()){
			boolean isSuccess = false;
			// Children are copied only when this call created the destination; an existing
			// destination directory is left unchanged.
			if(!dst.exists())
				isSuccess = dst.mkdir();

			String[] fileNames = src.list();
			File[] files =src.listFiles();
			if(files!=null && fileNames!=null){					
				for (int i=0;i<files.length;i++){
					if(isSuccess){
						copyFileOrDir(new File(src, fileNames[i]), new File(dst, fileNames[i]));
					}
				}
			}
		}else{
			InputStream is = null;
			FileOutputStream os =null;
			try{
				is = new FileInputStream(src);					
				// FileOutputStream truncates an existing file; on an error the destination may be
				// left partly written.
				os = new FileOutputStream(dst);
				byte[] buff = new byte[1024];

				int len;
				// read returns -1 at end of file, which ends the loop.
				while ((len = is.read(buff)) > 0) {
					os.write(buff, 0, len);
				}
			} catch (FileNotFoundException e) {
				Log.e(logTag, "GalleryUtils.copyThumb:: FileNotFoundException = " + Log.getStackTraceString(e) );
			}catch(IOException e){
				Log.e(logTag, "GalleryUtils.copyThumb:: IOException = " + Log.getStackTraceString(e));
			}finally{
				IoUtils.closeQuietly(is);
				IoUtils.closeQuietly(os);
			}
		}		
	}

	/**
	 * This method is used to clean up the application Data. All the folders of the application data directory are visited and deleted except lib folder 
	 * @param activity
	 */
	public static void clearAppData(Context activity){		
		File activityDirPath = activity.getCacheDir();		
		File currDirPath = new File(activityDirPath.getParent());
		if(currDirPath.exists()){

			String[] list = currDirPath.list();
			if(list != null)
				for (String s : list) {				
					if(!s.equals("lib")){
						// Every entry of the app data directory except lib is removed, including
						// the cache directory itself.
						deleteFileRecursive(new File(currDirPath, s));
						Log.e(logTag, "GalleryUtils.clearApplicationData:: File /data/data/APP_PACKAGE/" + s + " DELETED");						
					}
				}
		}
	}

	/**
	 * This method is used to Delete List of Files recursively by splitting into sub directories
	 * @param dir
	 * @return true if everything was deleted
	 */
	private static boolean deleteFileRecursive(File dir)
	{
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			if(children != null){
				for (int i=0; i < children.length; i++)
				{
					{
						// Deletion stops at the first failure and returns false; entries already
						// removed stay removed, and there is no shell fallback here.
						boolean success = deleteFileRecursive(new File(dir, children[i]));
						if (!success)
							return false;
					}
				}
			}
		}
		// The directory is now empty so delete it		
		return dir.delete();
	}	

	/**
	 * This method is used to write the given bitmap to a file and recycle it.
	 * @param bitmap
	 * @param outFile
	 * @param extension - ImageFile Extension needs to be mentioned to determine the File format before Generating File from ByteStream 
	 */
	public static void saveBitmap(Bitmap bitmap, File outFile, String extension){		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outFile);
			// Any extension other than png, including bmp, is written as JPEG; PNG ignores the
			// quality value of 90.
			if(extension.equalsIgnoreCase("png")){
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			}else
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (FileNotFoundException e) {
			Log.e(logTag,"GalleryUtils.generateScaledImage:: FileNotFoundException = " + e.getMessage());
		}finally{
			IoUtils.closeQuietly(fos);
		}		
		// The bitmap is recycled even when writing failed, so callers must not use it after this
		// call.
		bitmap.recycle();
	}

	/**
	 * This method is used to downscale the given image to 1920x1080 size (960x540 for thumbnails),
	 * only if rescaling is needed based on inherent nature of the image 
	 * @param imgPath
	 * @return the scaled bitmap, or null if no rescaling is needed
	 */
	public static Bitmap makeThumbnail(String imgPath, boolean isThumbnail){

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);				
		File file = new File(imgPath);
		double sizeMB = file.length()/(1024*1024.0D);

		// The cast gives float division; without it 4000/3000 would be 1 and the aspect ratio
		// would be lost.
		float ratio = (float)options.outWidth/options.outHeight;

		Dimensions dimension = null;
		// if resolution is below 7990272 pixels and less then 2.5 MB and is not thumbnail creation..then do not re-scale the image
		if(((options.outWidth*options.outHeight < 7990272 && sizeMB < 2.5) && !isThumbnail)){
			dimension = new Dimensions(options.outWidth, options.outHeight);
		}else if(isThumbnail && (options.outWidth < 960 && options.outHeight < 540)){			
			dimension = new Dimensions(options.outWidth, options.outHeight); 			
		}else{
			//downscale image keeping its aspect ratio
			if(options.outWidth > options.outHeight){ //downscale to 1920 or else 960 in case of thumbnail creation 
				int width = isThumbnail ? 960 : 1920;
				int height = (int)(width/ratio);
				dimension = new Dimensions(width, height);
			}else{//downscale to 1080 or else 540 in case of thumbnail creation
				int height = isThumbnail ? 540 : 1080;
				int width = (int)(height*ratio);
				dimension = new Dimensions(width, height);
			}
		}


		Bitmap bitmap = null;
		// Only a changed size or a thumbnail request is decoded, so null means the caller should
		// use the original file as is.
		if(dimension.width!=options.outWidth || dimension.height!=options.outHeight || isThumbnail){
			BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
			sampleOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, sampleOptions);
			// A failed bounds decode leaves the sizes at -1, so no full decode is attempted and
			// the bitmap stays null.
			if(sampleOptions.outHeight >= 0 && sampleOptions.outWidth >= 0){
				sampleOptions.inSampleSize = calculateInSampleSize(sampleOptions, dimension.width, dimension.height, false);
				sampleOptions.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(imgPath, sampleOptions);
			}
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension.width, dimension.height);
		}
		return bitmap;
	}

	/**
	 * This method is used to calculate the scale the given image(fileName - mentioned in options) based on specified reqWidth, reqHeight and scaleDownOnly nature of the scaling operation 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @param scaleDownOnly
	 * @return
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight, boolean scaleDownOnly) {	    
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if(scaleDownOnly){
			if (height > reqHeight || width > reqWidth) {
				if (width > height) {
					// Landscape images are scaled by the height ratio and portrait ones by the
					// width ratio, rounded to the nearest whole number.
					inSampleSize = Math.round((float)height / (float)reqHeight);
				} else {
					inSampleSize = Math.round((float)width / (float)reqWidth);
				}
			}

		}
		else {
			// The largest power of 2 that keeps both sides at or above the request: 1 for an
			// image no larger than it. For 4000x3000 with 960x720 the halves are 2000x1500;
			// halves divided by 1 and by 2 pass, giving 4 (a 1000x750 decode), and by 4 stop.
			if (height > reqHeight || width > reqWidth) {

				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				// Double inSampleSize while both halved dimensions stay at or above
				// the requested height and width.
				while ((halfHeight / inSampleSize) >= reqHeight
						&& (halfWidth / inSampleSize) >= reqWidth) {
					inSampleSize *= 2;
				}
			}
		}
		return inSampleSize;
	}

	/**
	 * This method is used to decode the byte stream into corresponding Bitmap based on the image file path provided
	 * @param imgPath
	 * @param options bounds of the image, decoded beforehand
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(String imgPath, BitmapFactory.Options options){	    
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, options.outWidth, options.outHeight, true);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgPath, options);
	}	
	
    /**
     * This method is used to return the video width and height
     * @param context
     * @param videoPath
     * @return
     */
    private static int[] getVideoDimensions(Context context, String videoPath) {
		int[] retValue = new int[2];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(context, Uri.fromFile(new File(videoPath)));
			String maxWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String maxHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

			// If either value is missing, or any exception occurs, both dimensions stay 0.
			if (maxWidth != null && maxHeight != null){
				retValue[0] = Integer.parseInt(maxWidth);
				retValue[1] = Integer.parseInt(maxHeight);
			}

		} catch (Exception ex) {
		} finally {
			// The retriever is released in every case, including after an exception.
			try {
				retriever.release();
			} catch (IOException e) {
				Log.e(logTag, "GalleryUtils.getVideoDimensions:: " + e.getMessage());
			}
		}
		return retValue;
	}

	/**
	 * This method is used to check the valid contents and reports an error message if it is not a valid content
	 * @param theActivity
	 * @param type
	 * @param filePath
	 * @param width
	 * @param height
	 */
	public static boolean validateMediaFile(Activity theActivity, String type, String filePath, int width, int height){
		// True here means valid: the method returns true for accepted content and for types other
		// than video and image.
		boolean isValid = true;
		if(type.equalsIgnoreCase("video")){			
			// A zero width or height means the size is unknown, so it is read from the file's
			// metadata.
			if(width == 0 || height == 0){
				int[] videoDimension = getVideoDimensions(theActivity,filePath);
				width = videoDimension[0];
				height = videoDimension[1];
			}
			//Player type 1 (RMD): portrait video is not supported
			if(height > width && AppSettings.getInstance().playerType == 1){
				theActivity.getString(R.string.MIS_SID_PROTRAIT_ORENTATION_VIDEOS_NOT_SUPPORT);
				isValid = false;//portrait video is not supported			
			}
			//Player types 4, 5 and 6 (TIZEN): videos larger than 4096x2160 are not supported
			else if(AppSettings.getInstance().playerType == 4 || AppSettings.getInstance().playerType == 5 || AppSettings.getInstance().playerType == 6){							
				// A 2160x4096 portrait video is rejected because its height is over 2160.
				if(width > 4096 || height > 2160)
					isValid = false;
			}
			//Player types 1, 2 and 3: videos larger than 1920x1080 are not supported
			if(AppSettings.getInstance().playerType == 1 || AppSettings.getInstance().playerType == 2 || AppSettings.getInstance().playerType == 3){
				int videoDimensions = width*height;
				if(videoDimensions > (1920*1080) || width > 1920 || height > 1920)				
					isValid = false;								
			}
			//0 or negative are not supported
			if(width <=0 || height<=0)
				isValid = false;

			if(!isValid){
				String errMsg = "";
				// Player type 1 picks its message by orientation; every code other than 1, 4, 5 and 6
				// gets the 1920 message.
				switch(AppSettings.getInstance().playerType){
				case 1:
					//Portrait image(portrait video is not supported)
					if(height > width)					
						errMsg = theActivity.getString(R.string.MIS_SID_PROTRAIT_ORENTATION_VIDEOS_NOT_SUPPORT);					
					else
						errMsg = theActivity.getString(R.string.MIA_SID_MIX_VIDEOS_EITHER_WIDTH_PX_NOT_SUPOORTED,1920, "1920*1080");						
					break;
				case 4:
				case 5:
				case 6:
					errMsg = theActivity.getString(R.string.MIA_SID_MIX_VIDEOS_WIDTH_ABOVE_PX_NOT_SUPPORTED, 4096, 2160);
					break;
				default:
					errMsg = theActivity.getString(R.string.MIA_SID_MIX_VIDEOS_EITHER_WIDTH_PX_NOT_SUPOORTED,1920, "1920*1080");
					break;					
				}			
				reportInvalid(errMsg);
			}
		}else if(type.equalsIgnoreCase("image")){					
			if(width == 0 || height == 0){
				//Get the dimensions
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				height = options.outHeight;
				width = options.outWidth;
			}

			// Images are only checked for a positive size; a failed bounds decode reports -1 and
			// is rejected.
			if(width > 0 && height > 0)
				isValid = true;
			else
				isValid = false;

			if(!isValid){
				String errMsg = theActivity.getString(R.string.MIA_SID_MIX_IMAGE_LARGER_PX_MB_NOT_SUPPORT, "1,67,77,216px", 20);
				reportInvalid(errMsg);				
			}				
		}				

		return isValid;
	}

	/**
	 * Returns the Extension of the given filename
	 * @param fileName
	 * @return given fileName's Extension
	 */
	public static String getFileExtension(String fileName) {
		// The greedy match keeps only the text after the last dot: "a.b.JPG" gives "jpg". A name
		// without a dot is returned whole in lower case: "README" gives "readme".
		return fileName.replaceAll("^.*\\.(.*)$", "$1").toLowerCase(Locale.US);
	}

	/**
	 * This method is used to restrict the user selection up to the media numbers because of the current Applications Constraints, popup should be shown when
	 * user added all the media and trying to add more
	 * @param imgContentType
	 * @param theActivity
	 * @return
	 */
	public static boolean checkSelectionLimit(String imgContentType, Context theActivity){
		boolean isLimitValid = true;
		GalleryState pickerSettings = GalleryState.getInstance(); 
		if(imgContentType.equalsIgnoreCase("BgImage") || pickerSettings.current.mediaType == 3){
			//bg type images limitation
			if(pickerSettings.checkedPaths.size() > 9){
				String textLeadIn = theActivity.getString(R.string.MIA_SID_MIX_SELECT_UP_IMAGES1);
				String textLeadOut = theActivity.getString(R.string.MIA_SID_MIX_SELECT_UP_IMAGES2);
				reportInvalid(textLeadIn +" 10 "+ textLeadOut );
				isLimitValid = false;
			}
		}else if(imgContentType.equalsIgnoreCase("application") || imgContentType.equalsIgnoreCase("audio")){
			// application and audio contents are not limited
		}
		else{
			//content type applications
			isLimitValid = false;
			String appName = pickerSettings.options.category;
			int imageCount = pickerSettings.options.imageCount;
			int videoCount = pickerSettings.options.videoCount;
			int mixSelCount = pickerSettings.options.sourceCounter;
			String screenFriendlyName = pickerSettings.options.screenFriendlyName;

			String selectUpIm1Limit = theActivity.getString(R.string.MIA_SID_MIX_SELECT_UP_IMAGES1);
			String selectUpIm2Limit = theActivity.getString(R.string.MIA_SID_MIX_SELECT_UP_IMAGES2);
			String selectPortraitMode = theActivity.getString(R.string.MIA_SID_MIX_SELECT_UP_IMAGES_PROTRAIT_MODE, 2);

			switch (appName){
			case "AD": 
				if(imgContentType.equalsIgnoreCase("video")){
					if(videoCount <= 3)							
						isLimitValid = true;
					else
						reportInvalid(theActivity.getString(R.string.MIA_SID_MIX_WARN_VIDEO_NUM_KR_16, 3));
				}else if(imgContentType.equalsIgnoreCase("image")){
					int maxImageCount = pickerSettings.options.maxImageNum;
					if(imageCount <= maxImageCount){
						isLimitValid = true;
						// Hitting the cap exactly reports MAX; anything below it reports NO_MAX.
						if(imageCount == maxImageCount){
							GalleryState.getInstance().listener.sendStatus("MAX");
						}else{
							GalleryState.getInstance().listener.sendStatus("NO_MAX");
						}
					}else{
						reportInvalid(theActivity.getString(R.string.MIA_SID_MIX_WARN_IMAGE_NUM_KR_16, maxImageCount));
					}
				}
				break;
				
			case "M": 
				if(imgContentType.equalsIgnoreCase("image")){
					if(imageCount <= 9){
						isLimitValid = true;
						if(imageCount == 9){
							GalleryState.getInstance().listener.sendStatus("MAX");
						}else{
							GalleryState.getInstance().listener.sendStatus("NO_MAX");
						}
					}else{
						reportInvalid(selectUpIm1Limit + " 9 " + selectUpIm2Limit);
					}
				}
				break;

			case "L": 
				if(imgContentType.equalsIgnoreCase("video")){
					// Videos and mixed selections share one slot, so their sum must not exceed 1.
					if(videoCount + mixSelCount <= 1)
						isLimitValid = true;
					else
						reportInvalid(theActivity.getString(R.string.MIS_SID_ONLY_ADD_ON_VIDEO_INPUT));
				}else if(imgContentType.equalsIgnoreCase("image")){
					// The image cap depends on the screen friendly name: 8 for "1000", 2 for "9999"; any
					// other value always lands in the reject branch.
					if(imageCount <= 8 && screenFriendlyName.equalsIgnoreCase("1000")){							
						isLimitValid = true;
						if(imageCount == 8){
							GalleryState.getInstance().listener.sendStatus("MAX");
						}else{
							GalleryState.getInstance().listener.sendStatus("NO_MAX");
						}
					}else if(imageCount <= 2 && screenFriendlyName.equalsIgnoreCase("9999")){
						isLimitValid = true;
						if(imageCount == 2){
							GalleryState.getInstance().listener.sendStatus("MAX");
						}else{
							GalleryState.getInstance().listener.sendStatus("NO_MAX");
						}
					}else{
						// The message shows one less than the current count, e.g. a count of 9
						// reports 8.
						int maxNumOfImages = imageCount - 1;
						String limitMsg;
						if(screenFriendlyName.equalsIgnoreCase("9999"))
							limitMsg = selectPortraitMode;
						else
							limitMsg = selectUpIm1Limit + " " + maxNumOfImages +" " + selectUpIm2Limit;
						reportInvalid(limitMsg);
					}
				}
				break;

			case "S":
				if(imgContentType.equalsIgnoreCase("image")){
					if(AppSettings.getInstance().playerType == 1){
						if(imageCount <= 20){
							isLimitValid = true;
							if(imageCount == 20){
								GalleryState.getInstance().listener.sendStatus("MAX");
							}else{
								GalleryState.getInstance().listener.sendStatus("NO_MAX");
							}
						}else{
							reportInvalid(selectUpIm1Limit + " 20 " + selectUpIm2Limit);
						}
					}else{
						if(imageCount <= 100){
							isLimitValid = true;
							if(imageCount == 100){
								GalleryState.getInstance().listener.sendStatus("MAX");
							}else{
								GalleryState.getInstance().listener.sendStatus("NO_MAX");
							}
						}else{
							reportInvalid(selectUpIm1Limit + " 100 " + selectUpIm2Limit);
						}
					}
				}
				break;

			case "P":
				if(imgContentType.equalsIgnoreCase("image")){
					if(imageCount <= 9){
						isLimitValid = true;
						if(imageCount == 9){
							GalleryState.getInstance().listener.sendStatus("MAX");
						}else{
							GalleryState.getInstance().listener.sendStatus("NO_MAX");
						}
					}else{
						reportInvalid(selectUpIm1Limit + " 9 " + selectUpIm2Limit);
					}
				}
				break;

			case "I":
				if(imgContentType.equalsIgnoreCase("image")){
					if(imageCount <= 5){
						isLimitValid = true;
						if(imageCount == 5){
							pickerSettings.listener.sendStatus("MAX");
						}else{
							pickerSettings.listener.sendStatus("NO_MAX");
						}
					}else{
						reportInvalid(selectUpIm1Limit + " 5 " + selectUpIm2Limit);
					}
				}
				break;

			// Unknown app names accept any selection.
			default:
				isLimitValid = true;
				break;
			}
		}

		return isLimitValid;
	}

	/**
	 * This method is used to notify the listener that the content is not valid, with the given error message
	 */
	private static void reportInvalid(String errMsg){		 
		try{
			JSONObject jsonObj = new JSONObject();
			// The listener receives {"isValidContent": false, "errMsg": ...}; a JSON error is only
			// printed, and nothing is sent.
			jsonObj.put("isValidContent", false);
			jsonObj.put("errMsg", errMsg);
			GalleryState.getInstance().listener.sendResult(jsonObj);
		}catch(JSONException jSonExcp){
			jSonExcp.printStackTrace();
		}
	}  

	/**
	 * This method is used to pass the given status to the gallery listener
	 */
	public static void notifyClient(String status){		 
		GalleryState.getInstance().listener.sendStatus(status);
	}

	/**
	 * This method is used to move the Old Thumbnail Dir from EtabletAuthor Directory to .Dumps and delete it
	 */
	public static void migrateOldThumbDir(){
		//check for old thumbDir
		File oldThumbDir = new File(StoragePaths.externalStoragePath, ".ETabletAuthor/");
		if(oldThumbDir.exists()){
			//move thumb folder 
			File newThumbDir = new File(StoragePaths.externalStoragePath, ".Dumps");
			// Renaming first frees the old path at once, and the recursive delete then works on
			// .Dumps. A .Dumps left from an earlier run is removed first so that the rename can
			// take its place.
			deleteDirectory(newThumbDir);
			oldThumbDir.renameTo(newThumbDir);
			File newThumbDirPath = new File(newThumbDir.getAbsolutePath());
			deleteDirectory(newThumbDirPath);
		}
	}
}
