/*
 * Binds banner ads into rows showing a title, a label, a description and a cover image, using the
 * context given to the constructor. The description comes from the ad's own kernel description,
 * falling back to its linked application's kernel introduction, and then to empty text. Tapping
 * the cover first logs a "bannerClick" analytics event with MobclickAgent, then builds an Intent
 * chosen by the ad's content type and starts that screen. The view holder is an inner class so it
 * can read the adapter's context when it sizes the cover.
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

import org.valdara.R;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.BrowserActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CityParnterActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberActivity;
import org.valdara.ValdaraUI.ValdaraActivity.RechangeActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class AppTitleItemAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Replaced by the constructor's list; getItemCount reads its size.
     */
    private List<AdItem> ads = new ArrayList<>();
    private String tag = "AppTitleItemAdapter";

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        AppTitleItemViewHolder vh = (AppTitleItemViewHolder) holder;
        bindItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public AppTitleItemAdapter(Context context, List<AdItem> ads) {
        this.context = context;
        this.ads = ads;
    }

    public AppTitleItemAdapter.AppTitleItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AppTitleItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app_title, parent, false));
    }

    public void bindItem(AppTitleItemViewHolder appViewHolder, int position) {
        if (ads != null && ads.get(position) != null) {
            final AdItem appItem = ads.get(position);

            //设置标题
            appViewHolder.title.setText(appItem.getAdName());
            appViewHolder.label.setText(appItem.getAdLabel());
            // A null ad description falls back to the application's introduction, and with no
            // application the text is cleared, so a recycled row never keeps an earlier ad's
            // description.
            if (appItem.getAdKernelDesc() != null) {
                appViewHolder.describe.setText(appItem.getAdKernelDesc());
            } else {
                if (appItem.getApplication() != null) {
                    appViewHolder.describe.setText(appItem.getApplication().getKernelIntroduce());
                } else {
                    appViewHolder.describe.setText("");
                }
            }
            // The application context is passed, so image loading does not hold on to the context
            // given to the constructor.
            CommonUtils.loadOssImage(context.getApplicationContext(), appViewHolder.cover, appItem.getBannerUrl(), 322, 162, 10, 0);
            appViewHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    // The user token is added only when someone is logged in, and the app id and
                    // name only when the ad links an application; otherwise the event carries
                    // fewer parameters.
                    if (CommonUtils.getCurrentUser() != null) {
                        params.put("user", CommonUtils.getCurrentUser().getUserToken());
                    }
                    if (appItem.getApplication() != null) {
                        params.put("appId", appItem.getApplication().getId() + "");
                        params.put("name", appItem.getApplication().getAppName());
                    }
                    MobclickAgent.onEvent(context.getApplicationContext(), "bannerClick" ,params);
                    Intent intent = new Intent();
                    LogUtils.debug(tag, "adItem " + appItem);
                    // Picks the target screen by content type: 2 opens the external link in the
                    // browser as a web app, 1 opens app detail, 3 the PLUS member page, 4
                    // recharge, 5 album detail, 8 and 9 AppActivity with the type passed, and 11
                    // the partner page with the link.
                    if (appItem.getContentType() == 2) {
                        intent.setClass(context, BrowserActivity.class);
                        intent.putExtra("id", appItem.getId());
                        intent.putExtra("url", appItem.getExternalLink());
                        intent.putExtra("title", appItem.getAdName());
                        intent.putExtra("icon", appItem.getAdLogo());
                        intent.putExtra("type", "WEB_APP");
                        intent.putExtra("packageName", appItem.getBundleId());
                        intent.putExtra("kernel", appItem.getAdKernelDesc());
                        intent.putExtra("desc",appItem.getAdKernelDesc());
                        String tokenUrl = appItem.getTokenUrl();
                        if (!TextUtils.isEmpty(tokenUrl)) {
                            intent.putExtra("tokenUrl", tokenUrl);
                        }
                    } else if (appItem.getContentType() == 1) {
                        intent.setClass(context, AppDetailActivity.class);
                        intent.putExtra("appitem", appItem.getApplication());
                    } else if (appItem.getContentType() == 3) {
                        intent.setClass(context, PlusMemberActivity.class);
                    } else if (appItem.getContentType() == 4) {
                        intent.setClass(context, RechangeActivity.class);
                    } else if (appItem.getContentType() == 5) {
                        intent.setClass(context, AlbumDetailActivity.class);
                        intent.putExtra("id", appItem.getStoreApplicationId());
                    } else if (appItem.getContentType() == 8 || appItem.getContentType() == 9) {
                        intent.setClass(context, AppActivity.class);
                        intent.putExtra("type", appItem.getContentType());
                    } else if(appItem.getContentType() == 11){
                        intent.setClass(context, CityParnterActivity.class);
                        intent.putExtra("url", appItem.getExternalLink());
                    } else {
                        // An unknown content type starts nothing, but the analytics event above
                        // has already been logged for the tap.
                        return;
                    }
                    context.startActivity(intent);

                }
            });
        }
    }

    /**
     * Inner, not static, so the constructor can reach the adapter's context to measure the screen.
     */
    class AppTitleItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView describe;
        private ImageView cover;
        private TextView label;

        public AppTitleItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_name);
            describe = (TextView) itemView.findViewById(R.id.title_describe);
            cover = (ImageView) itemView.findViewById(R.id.title_cover);
            label = (TextView) itemView.findViewById(R.id.label);
            // The cover gets a fixed share of the screen width, worked in integer math: on a
            // 1080-pixel screen, 1080 * 325 / 360 = 975 pixels. This needs the cover's parent to
            // be a LinearLayout, or the cast below fails.
            int width = CommonUtils.getScreenWidth(context.getApplicationContext()) * 325 / 360;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cover.getLayoutParams();
            params.width = width;
            cover.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        // One row per ad; the list comes from the constructor as is.
        return ads.size();
    }
}
