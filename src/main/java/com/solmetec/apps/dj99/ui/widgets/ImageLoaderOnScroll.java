/*
 * Serves as a list scroll listener that pauses the shared ImageLoader while the list is
 * touch-scrolled or flung and resumes it when the list goes idle. Each pause case can be turned
 * off, and both are on by default. Every callback is then passed on to an optional external
 * listener.
 */
package com.solmetec.apps.dj99.ui.widgets;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderOnScroll implements AbsListView.OnScrollListener {
    private ImageLoader _imageLoader = ImageLoader.getInstance();
    private final boolean _pauseOnScroll;
    private final boolean _pauseOnFling;
    private final AbsListView.OnScrollListener _externalListener;

    public ImageLoaderOnScroll() {
        this(true, true, null);
    }

    public ImageLoaderOnScroll(AbsListView.OnScrollListener customListener) {
        this(true, true, customListener);
    }

    public ImageLoaderOnScroll(boolean pauseOnScroll, boolean pauseOnFling) {
        this(pauseOnScroll, pauseOnFling, null);
    }

    /**
     * The flags and the listener are fixed at construction; a null listener means callbacks are
     * not forwarded.
     */
    public ImageLoaderOnScroll(boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener customListener) {
        this._pauseOnScroll = pauseOnScroll;
        this._pauseOnFling = pauseOnFling;
        this._externalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this._imageLoader != null) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    if (this._pauseOnFling) {
                        this._imageLoader.pause();
                    }
                    break;
                // Idle always resumes loading, whatever the flags say.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    this._imageLoader.resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    if (this._pauseOnScroll) {
                        this._imageLoader.pause();
                    }
                    break;
            }
        }
        // Forwarding happens after the pause or resume, so the external listener sees the loader
        // already updated.
        if (this._externalListener != null) {
            this._externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll position is not used here; it is only forwarded.
        if (this._externalListener != null) {
            this._externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

}
