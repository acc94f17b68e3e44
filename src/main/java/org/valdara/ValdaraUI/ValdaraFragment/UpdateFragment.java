/*
 * Lists the AppItem entries returned by the update endpoint. On the first onCreateView, initViews
 * sends a PUT whose body buildVersionsBody makes from the installed-apps list. The JSON array
 * response is parsed, appended to updateItems and shown through AppUpdateAdapter. The adapter is
 * redrawn on resume and whenever the page becomes visible. Page start and end are reported to
 * MobclickAgent around resume and pause.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModule.AppUpdateAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class UpdateFragment extends Fragment {
    private View rootView;
    private RecyclerView updateList;
    private ArrayList<AppItem> updateItems = new ArrayList<>();
    private AppUpdateAdapter updateAdapter;
    private String logTag = "UpdateFragment";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the request sent only on the first call. A reused rootView is
        // detached from its old parent before being returned.
        if (rootView == null) {
            rootView =  inflater.inflate(R.layout.fragment_update, container, false);
            initViews(rootView);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {
        updateList = (RecyclerView) rootView.findViewById(R.id.rv_update);
        updateList.setLayoutManager(new LinearLayoutManager(getActivity()));
        updateAdapter = new AppUpdateAdapter(getActivity(), updateItems);
        updateList.setAdapter(updateAdapter);

        // The request starts as soon as the views exist, so loading happens on first view
        // creation, not when the page becomes visible.
        loadUpdateInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the adapter lets a response that arrives after destruction skip the notify,
        // through the null check in onResponse.
        updateAdapter = null;
    }

    private void loadUpdateInfo() {
        String versionsBody = ValdaraApplication.getNetworkUtils().buildVersionsBody(CommonUtils.getInstalledApps(getActivity().getApplicationContext()));
        LogUtils.debug(logTag, " update info = " + versionsBody.toString() + "url = "+ NetworkUtils.appUpdateUrl);
        ValdaraApplication.getNetworkUtils().addRequest(new ValdaraArrayRequest(Request.Method.PUT, NetworkUtils.appUpdateUrl, versionsBody, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                LogUtils.debug(logTag, " result = " + array.toString());
                List<AppItem> list = JSON.parseArray(array.toString(), AppItem.class);

                // Entries are appended, so each response adds its items to those already in the
                // list.
                updateItems.addAll(list);
                if (updateAdapter != null) {
                    updateAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(logTag, "error = " + error.toString());
            }
        }));
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible only redraws the existing data; no new request is made.
        if (isVisibleToUser) {
            if (updateAdapter != null) {
                updateAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having built the adapter, which the fragment lifecycle runs
        // before onResume.
        updateAdapter.notifyDataSetChanged();
        MobclickAgent.onPageStart(logTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }

}
