package org.valdara.ValdaraUI.ValdaraFragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.valdara.ValdaraModel.RecommendManagerModel;
import org.valdara.db.RecommendDbController;

/**
 * Base of the app's paged fragments. It keeps whether the parent page is visible, and a page
 * cache: pageCache holds the JSON of each loaded page (index page - 1); saveCache stores them,
 * joined by "-yuuyt-", under a key in the recommendation table and getCache reads them back.
 */
public class BaseFragment extends Fragment {

    protected List<String> pageCache = new ArrayList<>();

    private boolean parentVisible = true;

    private RecommendDbController cacheStore;

    /**
     * Told by the fragment whose page holds this one (RootFragment) when that page is shown or
     * hidden. A fragment placed directly in an activity counts as visible.
     */
    public void setParentVisibleHint(boolean visible) {
        parentVisible = visible;
    }

    public boolean isFragmentVisible() {
        return parentVisible;
    }

    /**
     * Subclasses call this once their views are built, before the first load, so the page cache
     * can be read and written.
     */
    protected void onViewsCreated() {
        if (cacheStore == null) {
            cacheStore = new RecommendDbController();
        }
    }

    /**
     * The cached pages stored under key, or null when none are stored.
     */
    protected RecommendManagerModel getCache(int key) {
        return cacheStore.getRecommend(key);
    }

    /**
     * Replaces what is stored under key with the pages now in pageCache.
     */
    protected void saveCache(int key) {
        String content = TextUtils.join("-yuuyt-", pageCache);
        if (cacheStore.hasRecommend(key)) {
            cacheStore.updateRecommend(key, content);
        } else {
            cacheStore.addRecommend(key, content);
        }
    }
}
