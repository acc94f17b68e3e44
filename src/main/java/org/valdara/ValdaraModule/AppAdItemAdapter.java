/*
 * Displays promotional banner entries as a RecyclerView list, each row an item_app_ad layout with
 * a title, label, description and a rounded cover image. Creating a holder also resizes the title
 * area to a fixed share of the screen width. Binding fills in the texts and puts a click handler
 * on the cover. That handler first logs a "bannerClick" analytics event through MobclickAgent,
 * then picks a target activity from the entry's content type and passes the entry's fields as
 * intent extras. An entry with an unhandled content type logs the event but opens nothing.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.valdara.R;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.BrowserActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CityParnterActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberActivity;
import org.valdara.ValdaraUI.ValdaraActivity.RechangeActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class AppAdItemAdapter extends RecyclerView.Adapter {
    /**
     * The initial empty list is replaced by whatever the constructor receives, including null.
     */
    private List<AdItem> items = new ArrayList<AdItem>();
    /**
     * Used for inflating rows, loading images, sending the analytics event and starting the target
     * activity.
     */
    private Context context;
    private String logTag = "AppAdItemAdapter";


    public AppAdItemAdapter(Context context, List<AdItem> items){
        this.context = context;
        this.items = items;
    }

    class AppAdItemViewHolder extends RecyclerView.ViewHolder{
        private TextView titleName;
        private TextView titleDescribe;
        private ImageView cover;
        private TextView label;
        private LinearLayout appTitleLayout;
        public AppAdItemViewHolder(View itemView) {
            super(itemView);
            titleName = (TextView)itemView.findViewById(R.id.title_name);
            titleDescribe = (TextView)itemView.findViewById(R.id.title_describe);
            cover = (ImageView)itemView.findViewById(R.id.title_cover);
            label = (TextView)itemView.findViewById(R.id.label);
            appTitleLayout = (LinearLayout)itemView.findViewById(R.id.ly_app_title);
            // The title layout gets 336/360 of the screen width. Multiplying before dividing keeps
            // integer precision, e.g. a 1080-pixel screen gives 1080 * 336 / 360 = 1008.
            int width = CommonUtils.getScreenWidth(context.getApplicationContext());
            width = width * 336 / 360;
            // Reuses the layout params from inflation and changes only their width.
            ViewGroup.LayoutParams lp = appTitleLayout.getLayoutParams();
            lp.width = width;
            appTitleLayout.setLayoutParams(lp);
        }
    }
    public AppAdItemViewHolder createItemViewHolder(ViewGroup viewGroup, int i){
        //加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_ad, viewGroup, false);
        return new AppAdItemViewHolder(view);
    }

    public void bindAdItem(AppAdItemViewHolder viewHolder, int position){
        // A null list or a null entry returns before anything is bound, so such a row gets no
        // click handler.
        if (items == null || items.get(position) == null) return;
        final AdItem adItem = items.get(position);
        viewHolder.titleName.setText(adItem.getAdName());
        viewHolder.label.setText(adItem.getAdLabel());
        // The description falls back from the entry's own text, to its application's introduction,
        // to an empty string, so a recycled row does not keep a previous entry's description.
        if (adItem.getAdKernelDesc()  != null){
            viewHolder.titleDescribe.setText(adItem.getAdKernelDesc());
        }
        else if(adItem.getApplication() != null){
            viewHolder.titleDescribe.setText(adItem.getApplication().getKernelIntroduce());
        }
        else
            viewHolder.titleDescribe.setText("");
        CommonUtils.loadRoundedImage(context, viewHolder.cover, adItem.getBannerUrl(), 10, 0);
        // The handler captures this entry, and each bind replaces the previous handler on a
        // recycled cover view.
        viewHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<String, String> umEvents =  new HashMap<>();

                // The user token is included only when a current user exists.
                if (CommonUtils.getCurrentUser() != null) {
                    umEvents.put("user", CommonUtils.getCurrentUser().getUserToken());
                }

                if (adItem.getApplication() != null){
                    // Concatenating with an empty string turns the id into text, since the event
                    // map holds only strings.
                    umEvents.put("appId", adItem.getApplication().getId() + "");
                    umEvents.put("name", adItem.getApplication().getAppName());
                }
                // The event is sent before the content-type check, so it is recorded even when no
                // screen opens.
                MobclickAgent.onEvent(context.getApplicationContext(), "bannerClick", umEvents);
                Intent intent = new Intent();
                LogUtils.debug(logTag, "adItem " + adItem);
                // Each branch sets a target class and its extras. An intent without a class is
                // never started, because the final else returns first.
                if (adItem.getContentType() == 2){
                    intent.setClass(context, BrowserActivity.class);
                    // A web entry passes its store id, link, name, logo and bundle id to
                    // BrowserActivity under fixed keys. The same description goes under both
                    // "kernel" and "desc".
                    intent.putExtra("id", adItem.getStoreApplicationId());
                    intent.putExtra("url", adItem.getExternalLink());
                    intent.putExtra("title" , adItem.getAdName());
                    intent.putExtra("icon", adItem.getAdLogo());
                    intent.putExtra("type", "WEB_APP");
                    intent.putExtra("packageName", adItem.getBundleId());
                    intent.putExtra("kernel", adItem.getAdKernelDesc());
                    intent.putExtra("desc", adItem.getAdKernelDesc());
                    String tokenUrl = adItem.getTokenUrl();
                    // tokenUrl is attached only when it is non-empty, so otherwise the receiving
                    // screen finds no such extra.
                    if (!TextUtils.isEmpty(tokenUrl)){
                        intent.putExtra("tokenUrl", tokenUrl);
                    }
                }
                else if (adItem.getContentType() == 1){
                    intent.setClass(context, AppDetailActivity.class);
                    // The whole application object is passed under "appitem", so its type must be
                    // one that an Intent extra accepts.
                    intent.putExtra("appitem", adItem.getApplication());
                }
                else if (adItem.getContentType() == 3){//加入Plus
                    intent.setClass(context, PlusMemberActivity.class);
                }
                else if (adItem.getContentType() == 4){//充值
                    intent.setClass(context, RechangeActivity.class);
                }
                else if (adItem.getContentType() == 5){//专辑
                    intent.setClass(context, AlbumDetailActivity.class);
                    intent.putExtra("id", adItem.getStoreApplicationId());
                }
                else if (adItem.getContentType() == 6){
                    String tokenUrl = adItem.getTokenUrl();
                    intent.setClass(context, AgentWebViewActivity.class);
                    intent.putExtra("url", adItem.getExternalLink());
                    if (!TextUtils.isEmpty(tokenUrl)){
                        intent.putExtra("tokenUrl", tokenUrl);
                    }
                }
                else if (adItem.getContentType() == 8 || adItem.getContentType() == 9){
                    // Types 8 and 9 both open AppActivity. The type number is forwarded as an int
                    // "type" extra, whereas web entries use a string under the same key.
                    intent.setClass(context, AppActivity.class);
                    intent.putExtra("type", adItem.getContentType());
                }
                else if (adItem.getContentType() == 11){
                    //合作伙伴
                    intent.setClass(context, CityParnterActivity.class);
                    intent.putExtra("url", adItem.getExternalLink());
                }
                else {
                    // Any other content type ends the click here, after the analytics event has
                    // already been sent.
                    return;
                }
                // The activity is started from the constructor's context, and no new-task flag is
                // set, so that context is expected to be an Activity.
                context.startActivity(intent);
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAdItem((AppAdItemViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Unlike bindAdItem, this reads the list without a null check, so the adapter needs a
        // non-null list from its constructor.
        return items.size();
    }
}
