/*
 * Shows a dialog of membership privileges fetched from the server for the plusType given at
 * construction. onCreate inflates the layout, then initLists prepares two vertical lists and calls
 * loadRights, whose response handler sets the title and fills topRights and bottomRights from
 * list1 and list2. Each list gets its own MyAdapter only after its entries are parsed, so both
 * lists stay empty until the response arrives. The cancel and confirm buttons both just dismiss.
 */
package org.valdara.ValdaraWidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class PlusRightsDialog extends Dialog {

    private RightsCallback listener;
    /**
     * topList shows entries from list1 and bottomList those from list2.
     */
    private RecyclerView topList, bottomList;
    private Context context;
    private int selectedTab = 0;
    private int plusType = 1;
    private List<RightsItem> topRights = new ArrayList<>();
    private List<RightsItem> bottomRights = new ArrayList<>();

    public PlusRightsDialog(Context context, int theme, int plusType, RightsCallback listener){
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.plusType = plusType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_plus_rights);

        setCanceledOnTouchOutside(true);

        // 初始化列表
        initLists();

        // 初始化按钮
        initButtons();

    }


    private void initLists(){
        topList = findViewById(R.id.list_view1);
        topList.setLayoutManager(new LinearLayoutManager(this.context));
        // Nested scrolling is off on both lists, so they do not dispatch nested scroll events to a
        // scrolling parent.
        topList.setNestedScrollingEnabled(false);

        bottomList = findViewById(R.id.list_view2);
        bottomList.setLayoutManager(new LinearLayoutManager(this.context));
        bottomList.setNestedScrollingEnabled(false);

        // Called after both RecyclerViews are assigned, because the response handler sets adapters
        // on them.
        loadRights(this.plusType);
    }

    /**
     * For example, plusType 2 requests valdaraUrl + "/wallet/account/plus/privilege?plusType=2". The
     * response is read as data.title, data.list1 and data.list2, with each entry holding title,
     * content and logo.
     */
    private void loadRights(int plusType) {
        String url = NetworkUtils.valdaraUrl + "/wallet/account/plus/privilege?plusType=" + plusType;

        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                // A response without a data object leaves the title and both lists untouched.
                JSONObject data = response.optJSONObject("data");
                if(data == null)
                    return;

                String title = data.optString("title");
                TextView rightTitle = PlusRightsDialog.this.findViewById(R.id.title);
                rightTitle.setText(title);

                // 加载列表数据
                JSONArray list1 = data.optJSONArray("list1");
                // Returning here also skips list2, so a missing list1 leaves the bottom list
                // without an adapter too; an empty list1 instead gives an empty top list and still
                // goes on to list2.
                if(list1 == null)
                    return;

                for(int i = 0; i < list1.length(); i++){
                    JSONObject jsonRight = list1.optJSONObject(i);
                    // Entries that are not objects are skipped, so adapter positions can differ
                    // from JSON indexes: an array of object, number, object gives two rows.
                    // optString turns missing fields into empty strings.
                    if(jsonRight == null)
                        continue;

                    RightsItem right = new RightsItem();
                    right.title = jsonRight.optString("title");
                    right.content = jsonRight.optString("content");
                    right.logo = jsonRight.optString("logo");

                    // Items go into the field list, which is the same list object handed to the
                    // adapter below.
                    PlusRightsDialog.this.topRights.add(right);
                }

                // 初始化列表adapter
                MyAdapter adapter1 = new MyAdapter(PlusRightsDialog.this.topRights);
                PlusRightsDialog.this.topList.setAdapter(adapter1);


                JSONArray list2 = data.optJSONArray("list2");
                if(list2 == null)
                    return;

                for(int i = 0; i < list2.length(); i++){
                    JSONObject jsonRight = list2.optJSONObject(i);
                    if(jsonRight == null)
                        continue;

                    RightsItem right = new RightsItem();
                    right.title = jsonRight.optString("title");
                    right.content = jsonRight.optString("content");
                    right.logo = jsonRight.optString("logo");

                    PlusRightsDialog.this.bottomRights.add(right);
                }

                // 初始化列表adapter
                MyAdapter adapter2 = new MyAdapter(PlusRightsDialog.this.bottomRights);
                PlusRightsDialog.this.bottomList.setAdapter(adapter2);

            }
        });

    }

    private void initButtons(){
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    public interface RightsCallback {

    }

    /**
     * Used for both lists; each instance reads only the list passed to its constructor.
     */
    public class MyAdapter extends RecyclerView.Adapter {
        private List<RightsItem> items;

        public MyAdapter(List<RightsItem> items){
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            RightsViewHolder holder = (RightsViewHolder) viewHolder;
            this.bindRight(holder, i);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return this.inflateHolder(viewGroup, i);
        }

        class RightsViewHolder extends RecyclerView.ViewHolder {

            View root;

            public RightsViewHolder(View itemView) {
                super(itemView);
                this.root = itemView;
            }


        }

        @NonNull
        public RightsViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType){
            LayoutInflater inflater = LayoutInflater.from(PlusRightsDialog.this.context);
            View itemView = inflater.inflate(R.layout.item_plus_rights, parent, false);

            return new RightsViewHolder(itemView);
        }

        /**
         * i stays below the size of this adapter's list, as reported by getItemCount.
         */
        public void bindRight(@NonNull RightsViewHolder holder, int i){
            final RightsItem item = this.items.get(i);

            ImageView logo = holder.root.findViewById(R.id.logo);
            TextView title = holder.root.findViewById(R.id.title);
            TextView content = holder.root.findViewById(R.id.content);

            CommonUtils.loadCircleImage(PlusRightsDialog.this.context, logo, item.logo);
            title.setText(item.title);
            content.setText(item.content);

        }

        @Override
        public int getItemCount() {
            // The dialog passes its field lists, which are created when declared, so this guard
            // matters only for other callers.
            if(this.items == null)
                return 0;

            return this.items.size();
        }
    }

    /**
     * One privilege entry parsed from the response; loadRights fills its fields and MyAdapter
     * displays them.
     */
    public static class RightsItem{
        public String title;
        public String content;
        public String logo;
    }


}
