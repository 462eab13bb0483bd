/*
 * Shows one photo from the app's assets, with a title and caption panel whose visibility is kept
 * in the fragment's arguments. newInstance() packs all inputs into the arguments. onCreateView()
 * reads them back, applies the stored caption state without animation and starts the image load.
 * setCaptionsVisible() updates the stored flag and redraws the panel only while a view exists.
 */
package com.mivorio.dev554305.app563165;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import unnamed.ViewerSettings;

/**
 * One page of the viewer: the photo, and its title and caption, which can be hidden.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";
    private static final String ARG_MAX_WIDTH = "max_width";
    private static final String ARG_MAX_HEIGHT = "max_height";
    private static final long FADE_MILLIS = 250;

    private View captionPanel;

    /**
     * Everything goes into the arguments Bundle rather than fields, so a page rebuilt by the
     * system gets the same values; settings supplies the maximum decode size.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, ViewerSettings settings) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        args.putInt(ARG_MAX_WIDTH, settings.width);
        args.putInt(ARG_MAX_HEIGHT, settings.height);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // No fade on creation: a new or restored page shows its stored state at once.
        showCaptions(false);
        // The asset path is appended to the asset URI prefix; override() caps the decoded size at
        // the display size from ViewerSettings, and fitCenter() scales the photo into the view
        // keeping its proportions.
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ARG_ASSET_PATH)))
                .override(args.getInt(ARG_MAX_WIDTH), args.getInt(ARG_MAX_HEIGHT)).fitCenter().into(photo);
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference means that, while there is no view, setCaptionsVisible() only
        // stores the flag and touches no detached panel.
        captionPanel = null;
    }

    /**
     * Kept in the arguments, so a page whose view is made later, or restored, shows the same state.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel != null) {
            showCaptions(animate);
        }
    }

    private void showCaptions(boolean animate) {
        boolean visible = getArguments().getBoolean(ARG_CAPTIONS_VISIBLE);
        // Fades only when the state really changes: hiding a panel that is already invisible
        // starts no animation. setVisibility() still runs afterwards, because an AlphaAnimation
        // changes only how the view is drawn, not its visibility.
        if (animate && visible != (captionPanel.getVisibility() == View.VISIBLE)) {
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(FADE_MILLIS);
            captionPanel.startAnimation(fade);
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
