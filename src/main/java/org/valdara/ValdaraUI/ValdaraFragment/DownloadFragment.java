/*
 * Shows a task list from TaskItemAdapter in a RecyclerView. The view is inflated once per instance
 * and detached from any old parent before reuse. The adapter is redrawn on every resume and
 * whenever the page becomes visible, and page start and end are reported to MobclickAgent.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import org.valdara.R;
import org.valdara.ValdaraModule.TaskItemAdapter;

public class DownloadFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private TaskItemAdapter adapter;
    private final String logTag = "DownloadFragment";

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null) {
            rootView = inflator.inflate(R.layout.fragment_download, container, false);
            initViews(rootView);
        }

        // A reused rootView may still belong to its previous container, and returning it while
        // attached would throw when it is added again.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View root) {
        recyclerView = root.findViewById(R.id.rv_download);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TaskItemAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing rootView means any later onCreateView inflates a fresh tree instead of reusing
        // the old one.
        adapter = null;
        rootView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers visibility hints that arrive before onCreateView has built the
        // adapter, or after onDestroy has cleared it.
        if (isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();

        MobclickAgent.onPageStart(logTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }
}
