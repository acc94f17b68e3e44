/*
 * Adapts a list of ContributeIncomeItem records into RecyclerView rows, each showing a
 * description, a signed value and a creation time. The framework calls onCreateViewHolder and
 * onBindViewHolder, which hand off to the public createHolder and bindItem. The view holder finds
 * the three TextViews once per inflated row, so bindItem only sets text. When an item has no
 * description of its own, bindItem derives one from its scene key and falls back to the
 * scene_mining string for an empty or unmatched key.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.ContributeIncomeItem;
import org.valdara.ValdaraUtils.LogUtils;

public class ContributeIncomeAdapter extends RecyclerView.Adapter<ContributeIncomeAdapter.ContributeIncomeViewHolder>
{
    /**
     * The constructor replaces this empty list with the caller's own list reference, so later
     * changes to that list show up once the adapter is notified.
     */
    private List<ContributeIncomeItem> items = new ArrayList<ContributeIncomeItem>();
    private String tag = "IncomeAdapter";
    /**
     * Used to inflate rows and to look up every string resource the rows show.
     */
    private Context context;

    public ContributeIncomeAdapter(Context context,List<ContributeIncomeItem> items)
    {
        this.context = context;
        this.items = items;
    }
    @NonNull
    @Override
    public ContributeIncomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return createHolder(parent,viewType);
    }
    /**
     * Inflates item_contribute_income against parent without attaching it, because RecyclerView
     * attaches the row itself; viewType is ignored, so every row uses the same layout.
     */
    public ContributeIncomeViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
    {
        ContributeIncomeViewHolder holder = new ContributeIncomeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contribute_income,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ContributeIncomeViewHolder holder, int position)
    {
        bindItem(holder,position);
    }
    public void bindItem(@NonNull ContributeIncomeViewHolder holder, int position)
    {
        // Returns before binding when the list or the entry is null, which leaves a recycled
        // holder showing the text it last had.
        if(items == null || items.get(position) == null)
        {
            return;
        }
        ContributeIncomeItem item = items.get(position);
        String sceneKey =  item.getSceneKey();
        String sceneDesc =  item.getSceneDesc();
        // Fetched up front because it is the result both for an empty key and for any key the
        // chain below does not match.
        String sceneMining = context.getResources().getString(R.string.scene_mining);

        // A non-empty description on the item always wins, and the key lookup runs only when it is
        // null or empty; for example, an item with key Open_App and no description shows the
        // open_app string.
        if(TextUtils.isEmpty(sceneDesc)){
            if(TextUtils.isEmpty(sceneKey)){
                sceneDesc = sceneMining;
            }else if("Login_Day".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.login_everyday);
            }else if("Type_Install".equals(sceneKey) || "Install_App".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.download_install_app);
            }else if("Read_Album".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.read_aiticle);
            }else if("Update_App".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.update_app_);
            }else if("Collect_App".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.collect_app_);
            }else if("Share_Album".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.share_article);
            }else if("Open_App".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.open_app);
            }else if("Type_Share_App".equals(sceneKey) || "Share_App".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.share_app_);
            }else if("Register".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.register);
            }else if("Invitation".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.invite_friend);
            }else if("Album_Shared".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.article_be_shared);
            }else if("Follow_User".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.concern_user);
            }else if("Increase_Fans".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.add_fans);
            }else if("Timing_Mining".equals(sceneKey)){
                // This key uses a fixed literal instead of a string resource, so its text does not
                // change with the app's language.
                sceneDesc = "在线使用";
            }else{
                sceneDesc = sceneMining;
            }
        }
        holder.contentText.setText(sceneDesc);
        // A value of 5 renders as "+5 " followed by the zone_valdara_value string.
        holder.valueText.setText("+"+item.getValue()+" "+context.getResources().getString(R.string.zone_valdara_value));
        // A null time clears the field so that a recycled row does not keep the previous item's
        // time.
        if(item.getCreateTime() != null)
        {
            // turn an ISO timestamp into "date time"
            holder.timeText.setText(item.getCreateTime().replace("T"," ").replace(".000+0000",""));
        }
        else
        {
            holder.timeText.setText("");
        }
    }
    @Override
    public int getItemCount()
    {
        // Logs the size on every call, and RecyclerView asks for the count often.
        LogUtils.debug(tag," size = "+items.size());
        return items.size();
    }
    /**
     * The holder is a non-static inner class and only caches the row's views.
     */
    class ContributeIncomeViewHolder extends RecyclerView.ViewHolder
    {
        TextView contentText;
        TextView valueText;
        TextView timeText;

        public ContributeIncomeViewHolder(View itemView)
        {
            super(itemView);
            contentText = (TextView)itemView.findViewById(R.id.content);
            valueText = (TextView)itemView.findViewById(R.id.value);
            timeText = (TextView)itemView.findViewById(R.id.time);
        }
    }
}
