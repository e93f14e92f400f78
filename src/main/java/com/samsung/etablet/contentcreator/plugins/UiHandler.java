/*
 * Bridges JavaScript gallery requests to the native gallery UI: execute dispatches on the action
 * string, updates the shared GalleryState singleton and posts Runnables to the UI thread, or to
 * the Cordova thread pool for thumbnail work. The callback stored by addGallery,
 * createCopyThumbnail or restorePreviousState stays open and is reused by sendSuccess and
 * sendError. GalleryState reaches those methods through its uiHandler, dropHandler,
 * selectionListener and listener fields for drops, frame hits, statuses and validation results.
 * DragDropAction replies on that stored callback, so a storing action must run before it.
 * GalleryUpdate and RestorePreviousState keep checkedPaths and the image and video counts in step
 * with the JavaScript selection.
 */
package com.samsung.etablet.contentcreator.plugins;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.samsung.etablet.contentcreator.MainActivity;
import com.samsung.etablet.contentcreator.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.util.AlbumStorage;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.GalleryState;
import app.util.GalleryUtils;
import app.util.LibraryFragment;
import app.util.MediaFilterAdapter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *Cordova plugin which handles gallery related UI requests coming from JavaScript
 */
public class UiHandler extends CordovaPlugin
		implements GalleryState.DropHandler, GalleryState.FrameSelectionListener, GalleryState.StatusListener
{
	/**
	 * Shared with the static nested Runnables, which log under this class's tag.
	 */
	private static final String logTag = UiHandler.class.getSimpleName();
	/**
	 * Callback of the latest storing request. It stays null until one arrives, and while it is
	 * null sendSuccess and sendError send nothing.
	 */
	public CallbackContext callbackContext = null;
		
	/**
	 * Always returns true, so an unknown action is accepted and gets no result. JSONException from
	 * the required getBoolean, getInt or getString reads propagates to Cordova.
	 */
	@Override
	public final boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException 
	{
	    Log.d(logTag, "UiHandler.execute:: Executing utility manager plugin");
	    
	    MainActivity mainActivity = (MainActivity)cordova.getActivity();
	    GalleryState state = GalleryState.getInstance();
	    
	    switch(action)
		{
			case "addGallery" : 
			{
				// Stored before the result is sent, so the acknowledgement and every later kept
				// result use this callback.
				this.callbackContext = callbackContext;
				state.uiHandler = this;
				// The panel's drops, frame selections, statuses and validation results go to
				// this callback too.
				state.dropHandler = this;
				state.selectionListener = this;
				state.listener = this;
				// Argument layout: 0 open flag, 1 media type filter, 2 screen name, 3 single
				// select, 4 better-than-exact, 5 source counter, 7 gallery-mode marker; index 6 is
				// not read.
				Boolean isGalleryOpen = args.getBoolean(0);
				
				GalleryUtils.galleryOpen = isGalleryOpen;
				state.current.mediaType = args.getInt(1); /*Contents Filter*/
				// Marks the filter as changed, so readers of state.current can tell a new media
				// type was set.
				state.current.changed = true;
				state.options.screenFriendlyName = args.optString(2); /*Screen Friendly Name*/	
				
				state.options.singleSelect = args.optBoolean(3); /*Single Select*/
				state.options.betterThanExact = args.optBoolean(4); /*Better Than Exact*/
				state.options.sourceCounter = args.optInt(5);
				// optInt yields 0 when index 7 is missing, so only an explicit 37 sets galleryMode
				// to 3; otherwise galleryMode keeps its previous value.
				if(args.optInt(7) == 37) 
				{
					AppSettings.getInstance().galleryMode = 3;
				}

				// The overlay toggle touches views, so it is posted to the UI thread instead of
				// running on the plugin thread.
				mainActivity.runOnUiThread(new ActivityUpdate(mainActivity, isGalleryOpen));

				/*Sending result code to JS*/
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "addGallerySuccess");
				// Keeping the callback open lets drops, frame hits and statuses arrive later on
				// the same callback.
				pluginResult.setKeepCallback(true);
				this.callbackContext.sendPluginResult(pluginResult);
				break;
			}
			
			case "addSelection" : 
			{
				// Arguments are [selected, path]. GalleryUpdate applies them only if the library
				// fragment is visible when it runs.
				Boolean isSelected = args.getBoolean(0);
				String id = args.getString(1);
				
				mainActivity.runOnUiThread(new GalleryUpdate(mainActivity, isSelected, id));				
				
				break;
			}
			
			case "createCopyThumbnail" : 
				this.callbackContext = callbackContext;			
				// Cleared before the new task starts, so a cancel left over from an earlier
				// request does not carry into this one.
				mainActivity.cancelRequested = false;
				state.uiHandler = this;
				// Thumbnail creation resets galleryMode to 0, undoing the value 3 that addGallery
				// may have set.
				AppSettings.getInstance().galleryMode = 0;
				// The task keeps the callback of this request, so a later request that stores a
				// new callback does not get this result.
				cordova.getThreadPool().execute(new CreateThumbnailTask(mainActivity,args));				
				
				/*Not done for requests coming from the Ad module*/
				if(!state.options.category.equals("AD"))
				{
					mainActivity.runOnUiThread(new ActivityUpdate(mainActivity, true));
				}
				break;
			
			case "addOverLay" :
				// true shows the library fragment's overlay view; false hides it.
				Boolean isOverLayAdded = args.getBoolean(0);	
				mainActivity.runOnUiThread(new OverlayVisibility(mainActivity, isOverLayAdded));
				break;
				
			case "addCamera" :
			{
				AlbumStorage storage = AlbumStorage.getInstance(mainActivity);
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);			
				
				// resolveActivity is null when no app can take the picture; then nothing is
				// launched and no result is sent.
				if (takePictureIntent.resolveActivity(storage.activity.getPackageManager()) != null) 
				{	
					File photoFile = null;            
					try 
					{
						// Builds a prefix of "IMG_", the current time as yyyyMMdd_HHmmss and an
						// underscore; createTempFile adds a unique part before ".jpg".
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
						String imageFileName = "IMG_" + timeStamp + "_";
		
				        photoFile = File.createTempFile(imageFileName, ".jpg", storage.getAlbumDir());
				        // Holds the absolute path of the file the camera is asked to write to.
				        storage.path = photoFile.getAbsolutePath();
		           
					}
					catch (IOException ex) 
					{
				        Log.e(AlbumStorage.TAG, "Error in Image File creation ");
				        // On failure photoFile stays null, so the intent is never started.
				        photoFile = null;
					}
			
					if (photoFile != null) 
			        {
			        	// Lets the receiving camera app open the content URI passed as
			        	// EXTRA_OUTPUT.
			        	takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				        // FileProvider maps the album file to a content URI; the authority string
				        // must match a provider declared for the app, otherwise getUriForFile
				        // throws.
				        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				        		FileProvider.getUriForFile(storage.activity, "com.samsung.etablet.contentcreator.provider", photoFile));
				        
				        // Request code 4742 identifies this capture when the activity receives its
				        // result.
				        storage.activity.startActivityForResult(takePictureIntent, 4742);
			        }
		        }
				break;
			}
		
			case "selectCategory" :
				// The result is not kept, so this callback is not stored; later results still go to
				// the stored one.
				state.uiHandler = this;		
				// optString yields an empty string when no category is given.
				state.options.category = args.optString(0);
				PluginResult call = new PluginResult(PluginResult.Status.OK, "called");
				callbackContext.sendPluginResult(call);
				break;
				
			case "setSourceCounter" :
				// Sends no result; a missing argument sets the counter to 0.
				state.options.sourceCounter =  args.optInt(0);
				break;
				
			case "restorePreviousState" :
				this.callbackContext = callbackContext;
				state.uiHandler = this;
				// Arguments are [isOpenMain, array of objects holding actualPath].
				boolean isOpenMain = args.getBoolean(0);
				JSONArray restoreArray = args.optJSONArray(1);
				String screenFriendlyName = state.options.screenFriendlyName;
				
				// Not opening main flips the name: "1000" becomes "9999", and any other value,
				// "9999" included, becomes "1000".
				if(!isOpenMain)
				{
					if(screenFriendlyName.equalsIgnoreCase("1000"))
					{
						state.options.screenFriendlyName = "9999"; 
					}
					else
					{
						state.options.screenFriendlyName = "1000";
					}
				}
				
				mainActivity.runOnUiThread(new RestorePreviousState(mainActivity, restoreArray, isOpenMain));
				break;
				
			case "setOrientation" :
				AppSettings.getInstance().galleryMode = 0;
				// The orientation string replaces screenFriendlyName, which RestorePreviousState
				// later compares against "9999".
				String orientation  = args.optString(0);
				
				state.options.screenFriendlyName = orientation;
				break;
			
			case "openYouTubeVideo":
				// Arguments are [video id, fallback web URL].
				String identifier = args.optString(0).trim();
				String url = args.optString(1).trim();
				
				try
				{
					// The vnd.youtube scheme opens an installed app; if none handles it,
					// ActivityNotFoundException falls through to a browser view of the fallback
					// URL.
					Intent intent = new Intent("android.intent.action.VIEW", 
							Uri.parse("vnd.youtube:" + identifier));
					intent.putExtra("force_fullscreen", true);
					cordova.getActivity().startActivity(intent);
				}
		        catch (ActivityNotFoundException ex)
		        {
		        	// "&feature=youtu.be" is appended as-is, so the fallback URL needs to already
		        	// contain a query string.
		        	Intent intent = new Intent("android.intent.action.VIEW", 
							Uri.parse(url + "&feature=youtu.be"));
		        	intent.putExtra("force_fullscreen", true);
					cordova.getActivity().startActivity(intent);
		        }				
				break;
			
			case "DragDropAction" :
				// Optional argument 0: the canvas frames [{frameId, left, right, top, bottom}] in dp,
				// which dragged tiles are hit-tested against.
				JSONArray frameArray = args.optJSONArray(0);
				// Without a frame array the previous frames stay in place; with one they are
				// replaced as a whole.
				if(frameArray != null)
				{
					state.frames = new ArrayList<GalleryState.Frame>();
					for(int index = 0; index < frameArray.length(); index++)
					{
						JSONObject frameObject = frameArray.getJSONObject(index);
						GalleryState.Frame frame = new GalleryState.Frame();
						frame.frameId = frameObject.getString("frameId");
						frame.left = frameObject.getInt("left");
						frame.right = frameObject.getInt("right");
						frame.top = frameObject.getInt("top");
						frame.bottom = frameObject.getInt("bottom");
						state.frames.add(frame);
					}
				}
				// Answers on the stored callback, not on this request's callback, and keeps it
				// open.
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "called");
				pluginResult.setKeepCallback(true);
				this.callbackContext.sendPluginResult(pluginResult);
				break;
		}
	    return true;
	}

	/**
	 * Runs on the Cordova thread pool, off the UI thread, and finishes the callback stored by its
	 * request with one non-kept result.
	 */
	public final class CreateThumbnailTask implements Runnable
	{
		private MainActivity activity;
		private JSONArray requestParams;
		/**
		 * Captured when the task is built inside execute, so a later request that replaces the
		 * stored callback does not redirect this result.
		 */
		private CallbackContext callback = UiHandler.this.callbackContext;
		
		public CreateThumbnailTask(MainActivity  activity, JSONArray params) 
		{
			this.activity = activity;
			requestParams = params;
		}
		
		@Override
		public void run() 
		{
			// Runs on the pool thread, so generateThumbnails does not block the UI thread.
			JSONArray result = activity.generateThumbnails(requestParams);
			// Only the "AD" category treats an empty result as an error; every other category gets
			// OK with an empty array.
			if(result.length() <= 0 && GalleryState.getInstance().options.category.equals("AD"))
			{
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "CreateThumbnailError");
				callback.sendPluginResult(pluginResult);			
			}
			else
			{	/*JSON Array with image data*/
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
				callback.sendPluginResult(pluginResult);	
			}
		}
	}	
	
	/**
	 * Sends a kept OK result on the stored callback, so JavaScript can receive any number of
	 * updates.
	 */
	public final void sendSuccess(JSONObject json)
	{
		if(callbackContext != null)
		{
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
		}
	}
	
	/** A tile dropped on the canvas: the drop JSON (isDropDrag true). */
	@Override
	public final void handleDrop(JSONObject drop)
	{
		sendSuccess(drop);
	}

	/** The frame under a dragged tile: {"frameId": id}, "-1" when none. */
	@Override
	public final void select(String frameId)
	{
		// Builds a one-key object such as {"frameId":"-1"} and sends it through the kept OK path.
		sendResult(new JSONObject(Collections.singletonMap("frameId", frameId)));
	}

	/** A selection status such as "MAX" or "NO_MAX": {"status": status}. */
	@Override
	public final void sendStatus(String status)
	{
		sendResult(new JSONObject(Collections.singletonMap("status", status)));
	}

	/** A validation result: {"isValidContent": false, "errMsg": message}. */
	@Override
	public final void sendResult(JSONObject result)
	{
		sendSuccess(result);
	}

	/**
	 * Sends a kept ERROR result, leaving the callback open for later results; does nothing when no
	 * callback is stored.
	 */
	public final void sendError(String errorInfo)
	{
		if(callbackContext != null)
		{
			PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, errorInfo);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
		}
	}
	
	/**
	 * Rebuilds the selection from JavaScript's saved items. When restoring, it also reopens the
	 * media-type dropdown and search bar, and in every case it then picks which media type the
	 * library shows.
	 */
	public static final class RestorePreviousState implements Runnable
	{
		private MainActivity activity;
		private JSONArray array;
		private boolean restoring;
		
		public RestorePreviousState(MainActivity activity, JSONArray idArray, boolean restoring) 
		{
			this.activity = activity;
			array = idArray;
			this.restoring = restoring;
		}
		
		@Override
		public void run() 
		{
			try
			{	
				GalleryState state = GalleryState.getInstance();
				String id;
				// A null array throws here, before checkedPaths is cleared; the catch logs the
				// error and the old selection is kept.
				int length = array.length();
				JSONObject obj;
				
				state.checkedPaths.clear();
				// Counts restart at 1 and each restored path adds 1, so three images and one video
				// give imageCount 4 and videoCount 2.
				state.options.imageCount = 1;
				state.options.videoCount = 1;
				
				for(int index = 0; index < length; index++)
				{
					obj = (JSONObject)array.get(index);
					id = obj.getString("actualPath");
					// The file extension alone decides whether a path counts as video or image.
					final String extension = GalleryUtils.getFileExtension(id);					
					state.checkedPaths.add(id);				
					
					if(GalleryUtils.isVideoFile(extension))
					{
						state.options.videoCount = state.options.videoCount + 1;
					}
					else
					{
						state.options.imageCount = state.options.imageCount + 1;
					}					
				}				
				
				if(activity.libraryFragment != null)
				{
					if(restoring)
					{
						if(activity.libraryFragment.searchBar != null)
						{
							LibraryFragment fragment = activity.libraryFragment;
							// mediaType is set to 1 before the category test, so on this path the
							// "AD" branch picks videoImageLabels and the later "AD" check shows
							// type 0.
							state.current.mediaType = 1;
							ListView mediaTypeList = (ListView)fragment.rootView.findViewById(R.id.mediaTypeList);
							fragment.dropdownOpen = true;
							fragment.dropDownArrow.setImageResource(R.drawable.ss_arrow_up);
							fragment.dropdownView.setVisibility(View.VISIBLE);
							// A fresh adapter replaces the old one, and its label set is chosen
							// below before it is attached.
							fragment.mediaTypeAdapter = new MediaFilterAdapter(fragment.getActivity());
							// "L" always lists image and video types, "AD" follows the selection mode,
							// and every other category lists images only.
							if(state.options.category.equals("AD"))
							{
								if(state.current.mediaType == 1)
								{
									fragment.mediaTypeAdapter.filterNames = fragment.videoImageLabels;
								}
								else
								{
									fragment.mediaTypeAdapter.filterNames = fragment.imageOnlyLabels;
								}
							}
							else if(state.options.category.equals("L"))
							{
								fragment.mediaTypeAdapter.filterNames = fragment.videoImageLabels;
							}
							else
							{
								fragment.mediaTypeAdapter.filterNames = fragment.imageOnlyLabels;
							}
							mediaTypeList.setAdapter(fragment.mediaTypeAdapter);
							fragment.mediaTypeAdapter.notifyDataSetChanged();
							fragment.searchBar.setVisibility(View.VISIBLE);
							fragment.emptyView.setVisibility(View.GONE);
							fragment.emptyView.setText("");
							fragment.galleryAdapter.notifyDataSetChanged();
							// Reloads the grid for the fragment's own selected type; the
							// showContents call further down may switch it again.
							fragment.showContents(fragment.selectedMediaType);
						}
						// Runs on the restoring path even when searchBar is null.
						activity.libraryFragment.openSearchBarView.setVisibility(View.GONE);
						activity.overlayLayout.setVisibility(View.VISIBLE);
					}
					
					String screenFriendlyName = state.options.screenFriendlyName;			
					
					// With playerType 1 and name "9999", the view returns to the previous
					// media type; otherwise "AD" shows 0 or 2 by selection mode, and all else
					// shows 2.
					if(AppSettings.getInstance().playerType == 1 && screenFriendlyName.equalsIgnoreCase("9999"))
					{
						// Example: playerType 1 after restorePreviousState flipped "1000" to
						// "9999" returns to previousMediaType.
						activity.libraryFragment.showContents(activity.libraryFragment.previousMediaType);
					}
					else if(state.options.category.equals("AD"))
					{
						if(state.current.mediaType == 1)
						{
							activity.libraryFragment.showContents(0);
						}
						else
						{
							activity.libraryFragment.showContents(2);
						}
					}
					else
					{
						activity.libraryFragment.showContents(2);
					}
				}
			}
			catch(Exception e)
			{
				// Every failure is caught and logged, so this Runnable never throws on the UI
				// thread.
				Log.e(logTag,"UiHandler.RestorePreviousState.run:: Exception = " +Log.getStackTraceString(e));
			}			
		}
	}
	
	/**
	 * Applies one selection change on the UI thread. It acts only while the library fragment
	 * exists and is visible; otherwise the change is dropped and the counts are left as they are.
	 */
	public static final class GalleryUpdate implements Runnable 
	{
		private boolean isAdded;
		private MainActivity activity;
		private String path;
		
		public GalleryUpdate(MainActivity mainActivity, Boolean selected, String id) 
		{
			activity = mainActivity;
			isAdded = selected;
			path = id;
		}

		@Override
		public void run() 
		{			
			GalleryState state = GalleryState.getInstance();
			if(activity.libraryFragment != null && activity.libraryFragment.isVisible() )
			{
				String extension = GalleryUtils.getFileExtension(path);
				
				// Adding raises the video or image count by one and removing lowers it, so add and
				// remove calls for the same path need to come in pairs.
				if(isAdded)
				{
					state.checkedPaths.add(path);
					if(GalleryUtils.isVideoFile(extension))
					{
						state.options.videoCount = state.options.videoCount + 1;
					}
					else
					{
						state.options.imageCount = state.options.imageCount + 1;
					}
				
					// Redraws the grid so the tile's checked state matches checkedPaths.
					activity.libraryFragment.galleryAdapter.notifyDataSetChanged();
					AppUtils.logElapsedTime("Step 1::Gallery::START::Gallery Update On Confirmation from JS");
				}
				else
				{
					if(GalleryUtils.isVideoFile(extension))
					{
						state.options.videoCount = state.options.videoCount - 1;
					}
					else
					{
						state.options.imageCount = state.options.imageCount - 1;
					}
					
					state.checkedPaths.remove(path);		
					activity.libraryFragment.galleryAdapter.notifyDataSetChanged();
					AppUtils.logElapsedTime("Step 1::Gallery::START::Gallery Update");
				}	
			}
			
		}
		
	}
	/**
	 * Shows or hides the activity overlay on the UI thread; any exception is logged rather than
	 * thrown.
	 */
	public static final class ActivityUpdate implements Runnable
	{
		private MainActivity activity;
		private Boolean value;

		public ActivityUpdate(MainActivity mainActivity,
				Boolean isGalleryOpen) 
		{
			activity = mainActivity;
			value = isGalleryOpen;
		}

		@Override
		public void run() 
		{			
			try
			{	
				activity.setOverlayVisible(value);				
			}
			catch(Exception e)
			{
				Log.e(logTag,"UiHandler.RestorePreviousState.run:: Exception = " +Log.getStackTraceString(e));
			}
		}
	}
	
	/**
	 * Shows or hides the library fragment's overlay view.
	 */
	public static final class OverlayVisibility implements Runnable 
	{
		private MainActivity activity;
		private Boolean value;
		
		public OverlayVisibility(MainActivity mainActivity,
				Boolean visible) 
		{
			activity = mainActivity;
			value = visible;			
		}

		@Override
		public void run() 
		{
			LibraryFragment fragment = activity.libraryFragment;
			if(value)
			{
				fragment.overlayView.setVisibility(View.VISIBLE);
				// Showing the overlay also removes any click and touch listeners set earlier on
				// it.
				fragment.overlayView.setOnClickListener(null);
				fragment.overlayView.setOnTouchListener(null);
			}
			else
			{
				fragment.overlayView.setVisibility(View.GONE);
			}
		}
		
	}
}
