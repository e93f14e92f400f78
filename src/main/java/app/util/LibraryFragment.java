/*
 * Hosts a media library grid that users filter by type, search by name, and drag items from onto
 * layout frames. onCreateView wires the header, dropdown and search views and attaches
 * galleryAdapter to the grid. showContents loads items for a type into mediaItems and hands them
 * to the adapter, while performSearch narrows that list into a separate result list on the
 * adapter. MediaTypeToggleListener builds the dropdown's filter labels from GalleryState and
 * AppSettings. DragDropListener reads the item at the static selectedIndex, highlights frames
 * found by findFrameId while dragging, and on drop builds a JSON description for GalleryState's
 * dropHandler.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Video;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.etablet.contentcreator.MainActivity;
import com.samsung.etablet.contentcreator.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint API-level checks for the whole class, including the DragEvent use in the inner
 * listener; the class's own onClick only logs, so real clicks are handled by the anonymous and
 * inner listeners.
 */
@SuppressLint("NewApi")
public class LibraryFragment extends Fragment implements android.view.View.OnClickListener
{
  private static String TAG = LibraryFragment.class.getSimpleName();

  public TextView emptyView = null;
  public GridView gridView = null;
  /**
   * Last result of findFrameId; it starts empty, so the first hit on any frame counts as a change.
   */
  private String currentFrameId = "";
  /**
   * Full list for the current type, replaced by showContents; performSearch filters this list
   * rather than the adapter's list, so each new search starts again from all items of the type.
   */
  public List<MediaItem> mediaItems = new ArrayList<MediaItem>();
  /**
   * Label sets for the type dropdown, built from string resources in onCreateView and chosen by
   * MediaTypeToggleListener according to category, selection mode and player settings.
   */
  public String[] videoImageLabels;
  public String[] imageOnlyLabels;
  private String[] allMediaTypeLabels;
  private String[] allVideoImageLabels;

  public MediaListAdapter galleryAdapter;
  /**
   * True while the type list is shown; the toggle listeners and the search icon read it, and
   * showContents and closeDropdown reset it.
   */
  public boolean dropdownOpen;
  public ImageView dropDownArrow;
  public RelativeLayout dropdownView;
  public RelativeLayout headerBackground;
  public RelativeLayout searchBar;
  private ImageView searchIcon;
  public RelativeLayout openSearchBarView;
  private ImageView closeSearch;
  public EditText searchText;
  public RelativeLayout overlayView;
  public MediaFilterAdapter mediaTypeAdapter;
  /**
   * selectedMediaType is the type last passed to showContents and is reloaded when search closes;
   * previousMediaType is updated only in selection mode 1.
   */
  public int selectedMediaType;
  public int previousMediaType;
  private TextView mediaTypeText;
  public View rootView;

  /**
   * Static, so one value is shared by every instance; DragDropListener reads the item at this
   * index on every drag event, so it must be set through setSelectedIndex before a drag starts and
   * lie within the adapter's current list.
   */
  private static int selectedIndex;
  /**
   * Kept in step with the search box by the TextWatcher and read when the search action or Enter
   * fires.
   */
  private String searchQuery = "";

  /**
   * Stores the gallery type in the argument bundle under isGalleryType, which Android keeps when
   * it recreates the fragment.
   */
  public static LibraryFragment newInstance(String galleryType)
  {
    LibraryFragment fragment = new LibraryFragment();
    Bundle args = new Bundle();
    args.putString("isGalleryType", galleryType);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Resets the remembered media type to -1 whenever the fragment is created; showContents stores
    // the real type later.
    AppSettings.getInstance().lastSelectedMediaType = -1;
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  public static void setSelectedIndex(int index)
  {
    selectedIndex = index;
  }

  /**
   * Returns the id of the first frame whose bounds contain the point, but only when it differs,
   * ignoring case, from the previous result; otherwise it returns null, so callers act once per
   * frame change. The pixel point is turned into dp by dividing by density and rounding half up: x
   * 301 at density 2.0 gives 301 / 2 + 0.5 = 151. A point outside every frame gives an empty id,
   * which is returned once on leaving a frame.
   */
  public final String findFrameId(int x, int y, final String mediaType)
  {
    String frameId = "";
    GalleryState state = GalleryState.getInstance();
    for (int i = 0; i < state.frames.size(); i++)
    {
      // Frames whose id contains _Main are skipped for non-image types; a null mediaType matches
      // every frame.
      if (null != mediaType && !mediaType.equalsIgnoreCase("image") && state.frames.get(i).frameId.contains("_Main"))
        continue;
      int scaledLeft = state.frames.get(i).left;
      int scaledRight = state.frames.get(i).right;
      int scaledTop = state.frames.get(i).top;
      int scaledBottom = state.frames.get(i).bottom;
      // Change to DP scale
      Context context = getActivity();
      int left = (int) (x / context.getResources().getDisplayMetrics().density + 0.5);
      int top = (int) (y / context.getResources().getDisplayMetrics().density + 0.5);
      // check point in frame
      if (left >= scaledLeft && left <= scaledRight && top >= scaledTop && top <= scaledBottom)
      {
        frameId = state.frames.get(i).frameId;
        break;
      }
    }
    // Comparing with currentFrameId suppresses repeated reports while the drag stays in the same
    // frame.
    if (!currentFrameId.equalsIgnoreCase(frameId))
    {
      Log.d(TAG, "LibraryFragment.getframeId:: frameId = " + frameId);
      currentFrameId = frameId;
      return currentFrameId;
    }
    else
      return null;
  }

  /**
   * Writes a JPEG thumbnail named <id>.jpeg into the thumbnail directory and records its path
   * under "imgPath", with its pixel size under imgPathWidth and imgPathHeight. If no bitmap can be
   * made, imgPath points to the video or image placeholder by type, and no size is
   * stored. Errors are logged and swallowed, which can leave imgObj without imgPath.
   */
  public static void writeThumbnail(String id, JSONObject imgObj)
  {
    FileOutputStream out = null;
    try
    {
      String path = imgObj.getString("actualPath");
      Bitmap bitmap = null;
      String extension = GalleryUtils.getFileExtension(path);
      String fileName = id + ".jpeg";
      File file = new File(GalleryUtils.thumbDirectory, fileName);
      // Videos get a MINI_KIND frame from the platform thumbnail utility, and all other files go
      // through GalleryUtils.makeThumbnail.
      boolean isVideo = GalleryUtils.isVideoFile(extension);
      if (isVideo)
      {
        bitmap = ThumbnailUtils.createVideoThumbnail(path, Video.Thumbnails.MINI_KIND);
        if (null == bitmap)
          path = GalleryUtils.thumbDirectory + "video_thumb.png";
      }
      else
      {
        bitmap = GalleryUtils.makeThumbnail(path, true);
        if (null == bitmap)
          path = GalleryUtils.thumbDirectory + "image_thumb.png";
      }
      if (null == bitmap)
        imgObj.put("imgPath", path);
      else
      {
        // The file is written only when a bitmap exists, as a quality-90 JPEG; the bitmap is
        // recycled after its size is read, so it cannot be used after this block.
        out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        imgObj.put("imgPathHeight", bitmap.getHeight());
        imgObj.put("imgPathWidth", bitmap.getWidth());
        bitmap.recycle();
        path = file.getAbsolutePath();
        imgObj.put("imgPath", path);
      }
    }
    catch (FileNotFoundException e)
    {
      Log.e(TAG, "LibraryFragment.writeThumbnail:: FileNotFoundException = " + e.getMessage());
    }
    catch (Exception e)
    {
      Log.e(TAG, "LibraryFragment.writeThumbnail:: Exception = " + e.getMessage());
    }
    finally
    {
      // Runs on success and on every caught error, so a stream opened for the JPEG is closed in
      // both cases.
      IoUtils.closeQuietly(out);
    }
  }

  /**
   * Builds the label arrays, finds the views, wires the search, dropdown and header listeners, and
   * attaches galleryAdapter to the grid with the fragment's mediaItems list, which is cleared
   * first.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {

    Log.d(TAG, "LibraryFragment.onCreateView:: called");
    // The all-types set is ordered all, video, image, audio, document, which follows the string
    // ids getMediaTypeTextId returns for types 0 to 4.
    videoImageLabels = new String[] { getResources().getString(R.string.COM_SID_VIDEO), getResources().getString(R.string.COM_TV_SID_IMAGE) };
    imageOnlyLabels = new String[] { getResources().getString(R.string.COM_TV_SID_IMAGE) };
    allMediaTypeLabels = new String[] { getResources().getString(R.string.COM_SID_ALL), getResources().getString(R.string.COM_SID_VIDEO),
        getResources().getString(R.string.COM_TV_SID_IMAGE), getResources().getString(R.string.COM_SID_AUDIO_KR_KOR),
        getResources().getString(R.string.COM_EBD_AGENT_DOCUMENT) };
    allVideoImageLabels = new String[] { getResources().getString(R.string.COM_SID_ALL), getResources().getString(R.string.COM_SID_VIDEO),
        getResources().getString(R.string.COM_TV_SID_IMAGE) };

    rootView = inflater.inflate(R.layout.lib_fragment_ui, container, false);

    gridView = (GridView) rootView.findViewById(R.id.gridview);
    dropDownArrow = (ImageView) rootView.findViewById(R.id.dropDownArrow);
    mediaTypeText = (TextView) rootView.findViewById(R.id.mediaType);
    dropdownView = (RelativeLayout) rootView.findViewById(R.id.dropdownView);
    searchIcon = (ImageView) rootView.findViewById(R.id.searchIcon);
    openSearchBarView = (RelativeLayout) rootView.findViewById(R.id.openSearchBarView);
    closeSearch = (ImageView) rootView.findViewById(R.id.closeSearch);
    searchText = (EditText) rootView.findViewById(R.id.searchText);
    overlayView = (RelativeLayout) rootView.findViewById(R.id.overlayView);
    // Opening search also closes the dropdown if it is open, so only the search panel remains
    // visible.
    searchIcon.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        openSearchBarView.setVisibility(View.VISIBLE);
        if (dropdownOpen)
        {
          closeDropdown();
        }
      }
    });
    closeSearch.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Closing search clears the text, which also empties searchQuery through the TextWatcher,
        // and reloads the full list for selectedMediaType.
        openSearchBarView.setVisibility(View.GONE);
        searchText.setText("");
        hideKeyboard();
        showContents(selectedMediaType);
      }
    });

    // These are two separate listener instances, but both act on this fragment's fields, so the
    // arrow and the label toggle the same dropdown.
    dropDownArrow.setOnClickListener(new MediaTypeToggleListener());
    mediaTypeText.setOnClickListener(new MediaTypeToggleListener());

    galleryAdapter = new MediaListAdapter((MainActivity) getActivity());
    galleryAdapter.mediaType = 2;
    emptyView = (TextView) rootView.findViewById(R.id.textview_img);
    searchBar = (RelativeLayout) rootView.findViewById(R.id.searchBar);
    searchBar.setClickable(true);
    // The selection mode comes from GalleryState's current mediaType; the adapter starts with type
    // 0 and the just-cleared list.
    try
    {
      mediaItems.clear();
      int selectionMode = GalleryState.getInstance().current.mediaType;
      galleryAdapter.mediaType = 0;
      galleryAdapter.mediaItems = mediaItems;
      galleryAdapter.selectionMode = selectionMode;
      gridView.setAdapter(galleryAdapter);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // The grid is shown only when the adapter reports items; otherwise the empty-state text
    // replaces it.
    if (galleryAdapter.getCount() > 0)
    {
      gridView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    }
    else
    {
      gridView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }

    searchText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        Log.d(TAG, "LibraryFragment.onCreateView(...).new TextWatcher() {...}.onTextChanged:: sequence = " + s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
        Log.d(TAG, "LibraryFragment.onCreateView(...).new TextWatcher() {...}.beforeTextChanged:: sequence = " + s);
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        Log.d(TAG, "LibraryFragment.onCreateView(...).new TextWatcher() {...}.afterTextChanged:: editable = " + s);
        // Only afterTextChanged stores the query; the search itself runs on the editor action or
        // on Enter.
        searchQuery = s.toString();
      }
    });
    searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        boolean handled = false;
        // Both the search and go actions run the search on the current query and close the
        // keyboard; any other action is reported as unhandled and left to the system.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO)
        {
          performSearch(LibraryFragment.this, searchQuery);
          hideKeyboard();
          handled = true;
        }
        return handled;
      }
    });

    searchText.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        boolean handled = false;
        GalleryState state = GalleryState.getInstance();
        // Every key event, including key-up and keys other than Enter, marks searchTyped in
        // GalleryState.
        state.searchTyped = true;
        // Only the Enter key-down runs the search, so one press does not search a second time on
        // its key-up.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
        {
          performSearch(LibraryFragment.this, searchQuery);
          hideKeyboard();
          handled = true;
        }
        return handled;
      }
    });

    headerBackground = (RelativeLayout) rootView.findViewById(R.id.rl_bg_header);
    headerBackground.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (null != galleryAdapter)
        {
          // Tapping the header starts the adapter's ThumbnailTask again.
          galleryAdapter.new ThumbnailTask().execute();
        }
      }
    });
    return rootView;
  }

  /**
   * Handles drags from the grid: it clears or moves the frame selection during the drag and, on
   * drop, checks limits and duration, validates the file, and sends a JSON description to the drop
   * handler.
   */
  public final class DragDropListener implements View.OnDragListener
  {
    private LibraryFragment fragment = LibraryFragment.this;

    @SuppressLint("NewApi")
    @Override
    public boolean onDrag(View v, DragEvent event)
    {
      int action = event.getAction();
      // The item is taken from the adapter's current list, which may be a search result, at the
      // static selectedIndex; it is read for every event type.
      MediaItem item = fragment.galleryAdapter.mediaItems.get(selectedIndex);
      String mediaType = item.mediaType;
      GalleryState state = GalleryState.getInstance();
      switch (action)
      {
        case DragEvent.ACTION_DRAG_STARTED:
          Log.d(TAG, "LibraryFragment.m_Drag.onDrag:: Drag event started");
          // When a drag starts, non-audio drags clear the frame selection by selecting -1,
          // provided a listener is set.
          if (!mediaType.equalsIgnoreCase("audio") && state.selectionListener != null)
          {
            state.selectionListener.select("-1");
          }
          break;
        case DragEvent.ACTION_DRAG_ENTERED:
          Log.d(TAG, "LibraryFragment.m_Drag.onDrag:: Drag event entered into " + v.toString());
          break;
        case DragEvent.ACTION_DRAG_EXITED:
          Log.d(TAG, "LibraryFragment.m_Drag.onDrag:: Drag event exited from " + v.toString());
          break;
        case DragEvent.ACTION_DRAG_LOCATION:
          // While the drag moves, x is shifted by 10 px before the frame lookup; select runs only
          // when findFrameId reports a change, the selection mode is not 3 and the item is not
          // audio.
          if (state.frames != null)
          {
            int xPos = (int) event.getX();
            xPos += 10;
            int yPos = (int) event.getY();
            String frameId = fragment.findFrameId(xPos, yPos, mediaType);
            if (null != frameId && state.current.mediaType != 3 && !mediaType.equalsIgnoreCase("audio"))
              state.selectionListener.select(frameId);
          }
          break;
        case DragEvent.ACTION_DROP:
          // Selection mode 1 defers to the selection limit check, and mode 3 blocks every drop.
          boolean canSelect = true;
          if (state.current.mediaType == 1)
          {
            canSelect = GalleryUtils.checkSelectionLimit(item.mediaType, fragment.getActivity());
          }
          if (state.current.mediaType == 3)
          {
            canSelect = false;
          }

          // Converts milliseconds to whole seconds, rounding down: 15750 ms gives 15.0, and the
          // same value is stored as an int below.
          double totalDurationSec = Math.floor((((double) item.duration) / 1000));
          int minVideoSec = state.videoLimits.getMinVideoSec();
          int maxVideoSec = state.videoLimits.getMaxVideoSec();
          // Duration bounds apply only to video in mode 1 with category AD; both checks run, and
          // each failing one shows its own toast.
          if (state.current.mediaType == 1 && state.options.category.equals("AD") && mediaType.equalsIgnoreCase("video"))
          {
            if (totalDurationSec < minVideoSec)
            {
              ToastUtils.showToast(fragment.getActivity(), "Duration is less than " + minVideoSec + "sec.");
              canSelect = false;
            }
            if (totalDurationSec > maxVideoSec)
            {
              ToastUtils.showToast(fragment.getActivity(), "Duration is more than " + maxVideoSec + "sec.");
              canSelect = false;
            }
          }
          if (canSelect) {

            String strMediaPath = item.path;
            String mimeType = item.mediaType;
            int width = item.width;
            int height = item.height;
            // A file that fails validation is not dropped, and nothing is sent to the handler.
            boolean valid = GalleryUtils.validateMediaFile(fragment.getActivity(), mimeType, strMediaPath, width, height);
            if (valid)
            {
              int xPos = (int) event.getX();
              xPos += 10;
              int yPos = (int) event.getY();
              Log.d(TAG, "LibraryFragment.m_Drag.onDrag:: " + xPos + "Dropped" + yPos);
              // The random id is stored in the JSON and, in mode 2, also names the thumbnail file
              // that writeThumbnail writes.
              String uniqueId = UUID.randomUUID().toString();
              JSONObject object = new JSONObject();
              try
              {
                object.put("fileName", item.displayName);
                object.put("isDropDrag", true);
                object.put("uniqueId", uniqueId);
                String extension = GalleryUtils.getFileExtension(strMediaPath);
                long id = item.id;
                // A pre-scaled copy named after the item id and extension replaces the source when
                // it exists; decoding with inJustDecodeBounds reads only its size without loading
                // pixels, and that size overrides the item's width and height.
                String scaledDirectory = StoragePaths.externalStoragePath + ".ETabletAuthor/ScaledImage/";
                File sourceFile = new File(scaledDirectory, id + "." + extension);
                if (sourceFile.exists())
                {
                  BitmapFactory.Options opts = new BitmapFactory.Options();
                  opts.inJustDecodeBounds = true;
                  BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), opts);

                  width = opts.outWidth;
                  height = opts.outHeight;
                  object.put("actualPath", sourceFile.getAbsolutePath());
                }
                else
                {
                  object.put("actualPath", strMediaPath);
                }
                // The drop point is stored in dp with the same divide-and-round as findFrameId,
                // with x shifted by 10 px as during the drag.
                object.put("xCordinate", (int) (xPos / fragment.getActivity().getResources().getDisplayMetrics().density + 0.5));
                object.put("yCordinate", (int) (yPos / fragment.getActivity().getResources().getDisplayMetrics().density + 0.5));
                // ppt and pptx map to office and pdf maps to pdf, compared ignoring case; every
                // other file keeps its mime type as fileType.
                if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx"))
                {
                  object.put("fileType", "office");
                }
                else if (extension.equalsIgnoreCase("pdf"))
                {
                  object.put("fileType", "pdf");
                }
                else
                {
                  object.put("fileType", mimeType);
                }
                Log.d(TAG, "LibraryFragment.m_Drag.onDrag:: strMediaPath = " + strMediaPath + ", duration = " + totalDurationSec);
                object.put("duration", (int) totalDurationSec);
                // Audio and application items use a placeholder for both thumbPath and imgPath,
                // with zero size; the document placeholder is the default and is replaced for
                // audio.
                if (mimeType.equalsIgnoreCase("audio") || mimeType.equalsIgnoreCase("application"))
                {
                  String path = GalleryUtils.thumbDirectory + "document_thumb.png";
                  if (mimeType.equalsIgnoreCase("audio"))
                    path = GalleryUtils.thumbDirectory + "audio_thumb.png";

                  object.put("thumbPath", path);
                  object.put("width", 0);
                  object.put("height", 0);
                  object.put("imgPath", path);
                }
                else
                {
                  // Other types take the adapter's thumbnail for the selected index and the item
                  // or scaled size; only mode 2 also writes a fresh JPEG through writeThumbnail,
                  // which adds imgPath and its size.
                  String thumbPath = fragment.galleryAdapter.getThumbPath(selectedIndex);
                  object.put("thumbPath", thumbPath);
                  object.put("width", width);
                  object.put("height", height);
                  if (state.current.mediaType == 2)
                  {
                    writeThumbnail(uniqueId, object);
                  }
                }
              }
              catch (JSONException e)
              {
                Log.e(TAG, "LibraryFragment.m_Drag.onDrag:: JSONException = " + Log.getStackTraceString(e));
              }
              // The handler receives whatever fields were put before any JSONException, since the
              // call sits outside the try.
              state.dropHandler.handleDrop(object);
            }
          }
          break;
        case DragEvent.ACTION_DRAG_ENDED:
          // At the end of a drag only the final position is logged; no state changes.
          int xPos = (int) event.getX();
          int yPos = (int) event.getY();
          Log.d(TAG, "LibraryFragment.m_Drag.onDrag:: " + xPos + "Drag ended" + yPos);
          break;
        default:
          break;
      }
      // Returning true for every event, including DRAG_STARTED, keeps this view receiving the rest
      // of the drag's events.
      return true;
    }
  }

  /*
   * (non-Javadoc)
   * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    Log.d(TAG, "LibraryFragment.onActivityCreated:: called");
    super.onActivityCreated(savedInstanceState);
  }

  /*
   * (non-Javadoc)
   * @see android.app.Fragment#onResume()
   */
  @Override
  public void onResume()
  {
    super.onResume();
  }

  /*
   * (non-Javadoc)
   * @see android.app.Fragment#onDetach()
   */
  @Override
  public void onDetach()
  {
    super.onDetach();
  }

  /*
   * (non-Javadoc)
   * @see android.app.Fragment#onDestroy()
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    Log.d(TAG, "LibraryFragment.onDestroy:: called");
  }

  /*
   * (non-Javadoc)
   * @see android.app.Fragment#onStop()
   */
  @Override
  public void onStop()
  {
    super.onStop();
    Log.d(TAG, "LibraryFragment.onStop:: called");
  }

  @Override
  public void onClick(View v)
  {
    Log.d(TAG, "LibraryFragment.onClick:: called");
  }

  /**
   * Maps a media type to its label string id: 1 video, 2 image, 0 and 5 all, 3 audio and 4
   * document; any other value is logged and gives -1, which showContents treats as unsupported.
   */
  private static int getMediaTypeTextId(int mediaType)
  {
    int textId;
    switch (mediaType)
    {
      case 1:
        textId = R.string.COM_SID_VIDEO;
        break;
      case 2:
        textId = R.string.COM_TV_SID_IMAGE;
        break;
      case 0:
      case 5:
        textId = R.string.COM_SID_ALL;
        break;
      case 3:
        textId = R.string.COM_SID_AUDIO_KR_KOR;
        break;
      case 4:
        textId =  R.string.COM_EBD_AGENT_DOCUMENT;
        break;
      default:
        Log.e(TAG, "LibraryFragment.getTextIDForSelectedMediaType:: Unknown type of media = " + mediaType);
        textId = -1;
        break;
    }
    return textId;
  }

  /**
   * Loads items of the given type from BitmapSaver, newest first by date_modified, points the
   * adapter at them, resets the dropdown and label, and records the type in AppSettings. An
   * unsupported type only logs and leaves the list and adapter as they were, though dropdownOpen
   * and selectedMediaType are still updated. The elapsed-time log runs either way.
   */
  public final void showContents(int mediaType)
  {
    dropdownOpen = false;
    selectedMediaType = mediaType;
    GalleryState state = GalleryState.getInstance();
    int selectionMode = state.current.mediaType;
    // previousMediaType tracks the type only in selection mode 1.
    if (selectionMode == 1)
    {
      previousMediaType = mediaType;
    }

    int textId = getMediaTypeTextId(mediaType);
    if(textId == -1){
      Log.e(TAG, "LibraryFragment.showContents:: " + mediaType + " media type is not supported");
    }else {
      mediaItems = BitmapSaver.queryItems(getActivity(), "date_modified DESC", mediaType);
      galleryAdapter.mediaType = mediaType;
      galleryAdapter.mediaItems = mediaItems;
      galleryAdapter.selectionMode = selectionMode;
      dropDownArrow.setImageResource(R.drawable.ss_arrow_down);
      dropdownView.setVisibility(View.GONE);
      mediaTypeText.setText(textId);
      galleryAdapter.notifyDataSetChanged();
      AppSettings.getInstance().lastSelectedMediaType = mediaType;
      if (galleryAdapter.getCount() > 0)
      {
        gridView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
      }
      else
      {
        gridView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
      }
    }
    AppUtils.logElapsedTime("Step 1::Gallery::END::Content Filter");
  }

  /**
   * Matches case-insensitively on a substring of displayName, using the resources' locale; items
   * with a null name never match, and an empty query matches every other item. Results go into a
   * new list on the adapter with type 0, leaving fragment.mediaItems intact so that closing search
   * can restore it. Returns false in all cases.
   */
  static boolean performSearch(LibraryFragment fragment, String searchQuery)
  {
    List<MediaItem> searchResult = new ArrayList<MediaItem>();
    Log.d(TAG, "LibraryFragment.performSearch:: query = " + searchQuery);
    for (MediaItem item : fragment.mediaItems)
    {
      if (item.displayName != null && item.displayName.toLowerCase(fragment.getActivity().getResources().getConfiguration().locale)
          .contains(searchQuery.toLowerCase(fragment.getActivity().getResources().getConfiguration().locale)))
      {
        searchResult.add(item);
      }
    }
    Log.d(TAG, "LibraryFragment.performSearch:: searchResult size = " + searchResult.size());
    MediaListAdapter adapter = fragment.galleryAdapter;
    int selectionMode = GalleryState.getInstance().current.mediaType;
    adapter.mediaType = 0;
    adapter.mediaItems = searchResult;
    adapter.selectionMode = selectionMode;
    adapter.notifyDataSetChanged();
    return false;
  }

  /**
   * Puts the dropdown back in its closed state: the flag, the down arrow, white label text and the
   * hidden list; unlike showContents it does not reload items.
   */
  public final void closeDropdown()
  {
    dropdownOpen = false;
    dropDownArrow.setImageResource(R.drawable.ss_arrow_down);
    mediaTypeText.setTextColor(Color.parseColor("#FFFFFF"));
    dropdownView.setVisibility(View.GONE);
  }

  public final void hideKeyboard()
  {
    // Needs an attached activity, and does nothing when no view has focus, because the window
    // token comes from the focused view.
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (getActivity().getCurrentFocus() != null)
    {
      imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Opens the type dropdown with a fresh MediaFilterAdapter whose label set depends on category,
   * selection mode and player settings, or closes the dropdown if it is already open.
   */
  public final class MediaTypeToggleListener implements View.OnClickListener
  {

    private LibraryFragment fragment = LibraryFragment.this;

    @Override
    public void onClick(View v)
    {
      ListView mediaList = (ListView) fragment.rootView.findViewById(R.id.mediaTypeList);
      GalleryState state = GalleryState.getInstance();
      if (!fragment.dropdownOpen)
      {
        fragment.dropdownOpen = true;
        fragment.dropDownArrow.setImageResource(R.drawable.ss_arrow_up);
        fragment.dropdownView.setVisibility(View.VISIBLE);

        fragment.mediaTypeAdapter = new MediaFilterAdapter(fragment.getActivity());
        String category = state.options.category;
        // With category AD, mode 1 gets the all, video and image labels, and any other mode gets
        // image only.
        if (category != null && category.equals("AD"))
        {
          if (state.current.mediaType == 1)
          {
            fragment.mediaTypeAdapter.filterNames = fragment.allVideoImageLabels;
          }
          else
          {
            fragment.mediaTypeAdapter.filterNames = fragment.imageOnlyLabels;
          }
        }
        else
        {
          if (state.current.mediaType == 2)
          {
            // In mode 2 outside AD, every type is offered unless playerType is 1; in that case the
            // screen name decides between all, video and image, and image only.
            if (AppSettings.getInstance().playerType != 1)
            {
              fragment.mediaTypeAdapter.filterNames = fragment.allMediaTypeLabels;
            }
            else
            {
              // screenFriendlyName must be non-null here, since it is dereferenced whenever
              // playerType is 1.
              String screenFriendlyName = state.options.screenFriendlyName;
              if (screenFriendlyName.equalsIgnoreCase("1000"))
              {
                fragment.mediaTypeAdapter.filterNames = fragment.allVideoImageLabels;
              }
              else
              {
                fragment.mediaTypeAdapter.filterNames = fragment.imageOnlyLabels;
              }
            }
          }
          else if (state.current.mediaType == 1)
          {
            // In mode 1 with category L, image only is offered when playerType is 1 and the screen
            // name matches 9999, and video and image otherwise; other categories get image only.
            // Modes other than 1 and 2 assign no filterNames here.
            if (category != null && category.equals("L"))
            {
              String screenFriendlyName = GalleryState.getInstance().options.screenFriendlyName;
              // playerType is tested first, so screenFriendlyName is only read in player type 1.
              boolean valid = (AppSettings.getInstance().playerType == 1) && screenFriendlyName.equalsIgnoreCase("9999");
              fragment.mediaTypeAdapter.filterNames = valid ? fragment.imageOnlyLabels : fragment.videoImageLabels;
            }
            else
            {
              fragment.mediaTypeAdapter.filterNames = fragment.imageOnlyLabels;
            }
          }
        }
        // The adapter is attached only when the dropdown opens; closing just hides the list.
        mediaList.setAdapter(fragment.mediaTypeAdapter);
      }
      else
      {
        fragment.closeDropdown();
      }
    }
  }
}
