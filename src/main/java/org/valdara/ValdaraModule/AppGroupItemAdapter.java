/*
 * Lays out a list of apps three to a cell. getItemCount rounds the app count up to whole groups of
 * three, and bindRow maps cell position p to indexes 3p, 3p+1 and 3p+2, binding each through
 * bindAppItem. A filled slot shows logo, name and intro and opens AppDetailActivity on tap. Its
 * DownloadButton either opens BrowserActivity for client type 3 or is set up for a download from
 * the new version info. downloadClickListener and startDownload form a separate path that hands a
 * button's stored app data to DownloadTaskManager.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.BrowserActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraWidget.DownloadButton;

public class AppGroupItemAdapter extends RecyclerView.Adapter{
    private String tag = "AppGroupItemAdapter";
    private Context context;
    /**
     * Replaced in the constructor by the caller's list, kept by reference; getItemCount and
     * bindRow both accept null.
     */
    private List<AppItem> apps = new ArrayList<>();


    public AppGroupItemAdapter(Context context, List<AppItem> apps){
        this.context = context;
        this.apps = apps;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GroupViewHolder holder = createHolder(parent, viewType);
        return holder;
    }

    public GroupViewHolder createHolder(ViewGroup parent, int viewType){

        View view = LayoutInflater.from(context).inflate(R.layout.item_app_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindRow((GroupViewHolder) holder, position);
    }

    public void bindRow(GroupViewHolder holder, int position){
        // Hiding all three slots first clears leftovers from a recycled holder. bindAppItem turns
        // a slot back on only when an app exists for it, so the last cell may show just one or two
        // apps.
        holder.firstItem.setVisibility(View.GONE);
        holder.secondItem.setVisibility(View.GONE);
        holder.thirdItem.setVisibility(View.GONE);
        if(apps == null){
            return;
        }
        // For example, position 2 covers indexes 6, 7 and 8; with seven apps only index 6 is
        // bound.
        int firstIndex = 3 * position + 0;
        int secondIndex = 3 * position + 1;
        int thirdIndex = 3 * position + 2;

        if(firstIndex < apps.size()) {
            bindAppItem(apps.get(firstIndex), holder.firstItem);
        }

        if(secondIndex < apps.size()) {
            bindAppItem(apps.get(secondIndex), holder.secondItem);
        }

        if(thirdIndex < apps.size()) {
            bindAppItem(apps.get(thirdIndex), holder.thirdItem);
        }
    }

    private void bindAppItem(final AppItem appItem, View view){
        if(appItem == null || view ==null){
            return;
        }
        if(appItem != null){
            view.setVisibility(View.VISIBLE);
            ImageView logo = view.findViewById(R.id.icon);
            if(logo != null){
                int radius = 10;
                CommonUtils.loadRoundedImage(context.getApplicationContext(), logo, appItem.getAppLogo(), radius, R.drawable.app_default_logo);
            }

            TextView name = view.findViewById(R.id.app_name);
            if(name != null){
                name.setText(appItem.getAppName());
            }

            TextView desc = view.findViewById(R.id.app_desc);
            if(desc != null){
                desc.setText(appItem.getKernelIntroduce());
            }

            // Passes the whole AppItem as the appitem extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, AppDetailActivity.class);
                    intent.putExtra("appitem", appItem);
                    context.startActivity(intent);
                }
            });

            // Without new version info the setup button is hidden; with it, the client type
            // chooses between opening a web page and configuring a download.
            if(appItem.getNewVersionInfo() != null){
                DownloadButton setup = view.findViewById(R.id.app_setup);
                if(setup != null){
                    setup.setVisibility(View.VISIBLE);
                    // Client type 3 puts the button in state 1010. Tapping it opens
                    // BrowserActivity with the web url, the app's details and type WEB_APP.
                    if (appItem.getClientType()==3){
                        setup.setState(1010);
                        setup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context,BrowserActivity.class);
                                String webUrl = null;
                                if (appItem.getNewVersionInfo() != null){
                                    webUrl = appItem.getNewVersionInfo().getWebUrl();
                                    String tokenUrl = appItem.getNewVersionInfo().getTokenUrl();
                                    // tokenUrl is added only when non-empty, so BrowserActivity
                                    // gets no extra rather than an empty one.
                                    if (!TextUtils.isEmpty(tokenUrl)){
                                        intent.putExtra("tokenUrl",tokenUrl);
                                    }
                                }
                                String title = appItem.getAppName();
                                intent.putExtra("id", appItem.getId());
                                intent.putExtra("kernel", appItem.getKernelIntroduce());
                                intent.putExtra("desc", appItem.getAppDesc());
                                intent.putExtra("url", webUrl);
                                intent.putExtra("title", title);
                                intent.putExtra("icon", appItem.getAppLogo());
                                intent.putExtra("type","WEB_APP");
                                intent.putExtra("packageName",appItem.getBundleId());
                                context.startActivity(intent);
                            }
                        });
                    }else{
                        // Other client types give the button the download url, package, version
                        // code, name, logo and size as text. refreshState is then called once the
                        // button holds this app's data.
                        setup.setAppInfo(appItem.getNewVersionInfo().getApplicationUrl(),
                                appItem.getBundleId(),appItem.getNewVersionInfo().getVersionCode(),appItem.getAppName(),
                                appItem.getAppLogo(),"" + appItem.getAppSize());
                        setup.refreshState();
                    }
                }
            }else{
                DownloadButton setup = view.findViewById(R.id.app_setup);
                if(setup != null){
                    setup.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Ceiling division in integers: 7 apps give (7 - 1) / 3 + 1 = 3 cells, 6 give 2, and an
        // empty or null list gives 0.
        return (apps == null || apps.size() == 0)?0:(apps.size() - 1) / 3 + 1;
    }

    class GroupViewHolder extends RecyclerView.ViewHolder{

        private View firstItem;
        private View secondItem;
        private View thirdItem;


        /**
         * A non-static inner class, so it uses the adapter's context. Each cell's main layout is
         * set to 336/360 of the screen width; for example, 720 px gives 672 px.
         */
        public GroupViewHolder(View view){
            super(view);
            this.firstItem = view.findViewById(R.id.item1);
            this.secondItem = view.findViewById(R.id.item2);
            this.thirdItem = view.findViewById(R.id.item3);

            LinearLayout groupMainly = view.findViewById(R.id.group_main_ly);
            int screenWidth = CommonUtils.getScreenWidth(context.getApplicationContext());
            int width = screenWidth * 336 / 360;
            ViewGroup.LayoutParams params = groupMainly.getLayoutParams();
            params.width = width;
            groupMainly.setLayoutParams(params);
        }
    }

    /**
     * Acts only when the button's getNextAction returns 0; other taps are ignored. The cast
     * assumes the clicked view is a DownloadButton.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == null){
                return;
            }
            DownloadButton bt = (DownloadButton)v;
            if(bt.getNextAction() == 0) {
                startDownload(bt);
            }
        }
    };

    private void startDownload(DownloadButton button){
        if(button == null){
            return;
        }
        // A null result from addModel counts as failure and shows a toast; on success nothing more
        // happens here.
        if(DownloadTaskManager.getInstance()
                .addModel(button.getUrl(), button.getIconUrl(), button.getAppName(), button.getAppSize(), button.getPackageName(), button.getVersionCode()) == null){
            CommonUtils.showToast(R.string.download_app_error, context.getApplicationContext());
            return;
        }
    }
}
