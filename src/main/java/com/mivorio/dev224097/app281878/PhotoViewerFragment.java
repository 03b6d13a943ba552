/*
 * Shows one photo page. newInstance puts path, title, caption and the caption flag into the
 * arguments and hands over the cache directly. bindViews tags the photo view with its path and
 * asks the cache for it: a hit is shown at once and the tag is cleared, while a miss leaves the
 * ImageLoadTask to fill the view later. Only the caption flag changes after creation;
 * setCaptionVisible updates it and onSaveInstanceState keeps it across recreation.
 */
package com.mivorio.dev224097.app281878;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo screen: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * The same keys serve both the arguments and the saved state, so onCreate can read the caption
     * flag from either one.
     */
    private static final String PATH = "path", TITLE = "title", CAPTION = "caption",
            CAPTION_VISIBLE = "captionVisible";

    private AdHelper imageCache;
    private boolean captionVisible;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionVisible, AdHelper imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PATH, path);
        arguments.putString(TITLE, title);
        arguments.putString(CAPTION, caption);
        arguments.putBoolean(CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(arguments);
        // The cache is held in a field rather than an argument, so it is lost when the system
        // recreates the fragment.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        // A saved state takes priority, so a caption toggled after creation survives recreation;
        // the default of true applies only when neither bundle has the key.
        captionVisible = state.getBoolean(CAPTION_VISIBLE, true);
        if (imageCache == null) {
            // A page restored by the pager is not handed a cache.
            imageCache = AdHelper.create(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        bindViews(view);
        // The long-press menu on the photo is the activity's.
        registerForContextMenu(view.findViewById(R.id.photo));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CAPTION_VISIBLE, captionVisible);
    }

    /**
     * With recreateViews the whole page is bound again, else only the caption is shown or hidden.
     */
    public void setCaptionVisible(boolean visible, boolean recreateViews) {
        // The flag is stored even when there is no view yet, so a page created later starts with
        // it.
        captionVisible = visible;
        View view = getView();
        if (view != null) {
            if (recreateViews) {
                bindViews(view);
            } else {
                showCaption(view);
            }
        }
    }

    private void bindViews(View view) {
        String path = getArguments().getString(PATH);
        ImageView photo = view.findViewById(R.id.photo);
        // The tag is set before the lookup so that the ImageLoadTask started on a miss can match
        // this view.
        photo.setTag(path);
        BitmapDrawable drawable = imageCache.getDrawable(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(getArguments().getString(CAPTION));
        showCaption(view);
    }

    private void showCaption(View view) {
        view.findViewById(R.id.caption).setVisibility(captionVisible ? View.VISIBLE : View.GONE);
    }
}
