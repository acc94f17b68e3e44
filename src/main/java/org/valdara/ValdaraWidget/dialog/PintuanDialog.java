/*
 * Shows a dialog listing open group orders from the list given to the constructor, one row per
 * item, and closes when tapped outside. onCreate inflates the layout, then initList attaches
 * MyAdapter, which reads the dialog's launchingItems directly, and initButtons wires the cancel
 * button to dismiss. Each row shows avatar, nickname, how many people are still missing and a
 * countdown to expiry. Its button either shares an invitation link, when the order belongs to the
 * signed-in user, or passes the order's ptPrimaryId to the OnPtClickListener. setProductInfo must
 * run before a user's own row is tapped, because the share title and text read app and
 * productConfig.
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

import cn.iwgang.countdownview.CountdownView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ProductConfig;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class PintuanDialog extends Dialog {

    private OnPtClickListener listener;
    private RecyclerView listView;
    private Context context;
    private int index = 0;
    private List<ProductConfig.LaunchingListItem> launchingItems = null;
    private AppItem app;
    private ProductConfig productConfig;

    /**
     * The list reference is kept as given, so rows bind from whatever this list object holds at
     * bind time; a null list yields zero rows through getItemCount.
     */
    public PintuanDialog(Context context, int theme, List<ProductConfig.LaunchingListItem> items, OnPtClickListener onPtClickListener){
        super(context, theme);
        this.context = context;
        this.listener = onPtClickListener;
        this.launchingItems = items;
    }

    public void setProductInfo(AppItem app, ProductConfig config){
        this.app = app;
        this.productConfig = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pintuan);

        setCanceledOnTouchOutside(true);

        // 初始化列表
        initList();

        // 初始化按钮
        initButtons();

    }

    /**
     * Runs from onCreate after setContentView, because findViewById needs the inflated layout.
     */
    private void initList() {

        listView = findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(this.context));
        MyAdapter adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }


    private void initButtons() {
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    /**
     * Holds no data of its own: the item count and each row's content come from the enclosing
     * dialog's launchingItems.
     */
    public class MyAdapter extends RecyclerView.Adapter {


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            PintuanViewHolder holder = (PintuanViewHolder)viewHolder;
            this.bindItem(holder, i);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return this.inflateHolder(viewGroup, i);
        }

        class PintuanViewHolder extends RecyclerView.ViewHolder {

            View root;

            public PintuanViewHolder(View itemView) {
                super(itemView);
                this.root = itemView;
            }


        }

        @NonNull
        public PintuanViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType){
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.item_pintuaning, parent, false);

            return new PintuanViewHolder(itemView);
         }

        /**
         * i indexes launchingItems and stays below getItemCount, which returns that list's size.
         */
        public void bindItem(@NonNull PintuanViewHolder holder, int i){
            final ProductConfig.LaunchingListItem item = PintuanDialog.this.launchingItems.get(i);

            ImageView headPic = holder.root.findViewById(R.id.head_pic);
            CommonUtils.loadCircleImage(context, headPic, item.getHeaderPic());

            TextView nickName = holder.root.findViewById(R.id.nick_name);
            nickName.setText(item.getNickName());

            TextView lackNumber = holder.root.findViewById(R.id.lack_number);
            // For lackNumber 2 and reachNumber 5 the label reads "还差2人成5团".
            lackNumber.setText("还差" + item.getLackNumber() + "人成" + item.getReachNumber() + "团");

            long expTs = item.getExpirationTimestamp();
            long now = System.currentTimeMillis();
            // Remaining time in milliseconds, measured from the wall clock when the row binds: an
            // expiry of now plus 90,000 gives a 90,000 ms countdown, a minute and a half.
            // Rebinding a recycled row computes a fresh difference and restarts the countdown.
            long countdownTs = expTs - now;
            CountdownView cv_countdown = holder.root.findViewById(R.id.cv_countdown);
            cv_countdown.start(countdownTs);

            // The null check comes first, so equals is never called on a null token; only a token
            // matching the current user marks the row as the user's own order. Both branches set
            // the label and the click handler, so a recycled row never keeps the other branch's
            // text or action.
            if(item.getUserToken() != null && item.getUserToken().equals(CommonUtils.getUserToken())){
                TextView startPt = holder.root.findViewById(R.id.start_pt);
                startPt.setText("邀请拼单");
                holder.root.findViewById(R.id.start_pt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stays empty when there is no current user or the user has no invitation
                        // code, which puts "code=&" into the share URL.
                        String invitationCode = "";
                        if(CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null)
                            invitationCode = CommonUtils.getCurrentUser().getInvitationCode();

                        String title = "【仅差" + item.getLackNumber() + "人】" + PintuanDialog.this.app.getAppName() + " " + productConfig.getProductModel() ;
                        String text = "每件仅需" + PintuanDialog.this.productConfig.getPtInfo().getPrice1Show() + "元，" + PintuanDialog.this.productConfig.getPtInfo().getNumber1() + "人成团，参与人数越多价格越低，快来组团吧";
                        // For order "A1", app id 7 and no code this builds webUrl +
                        // "/#/group?orderno=A1&apppid=7&code=&way=app".
                        String shareUrl =  NetworkUtils.webUrl + "/#/group?orderno=" + item.getOrderNo() + "&apppid=" + app.getId() + "&code=" + invitationCode + "&way=app";
                        CommonUtils.shareLink(getContext(), title, app.getAppLogo(), text, shareUrl, new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(Platform platform, int i) {

                            }
                        });

                        // The dialog closes right after the share call returns, without waiting
                        // for a callback; all three listener methods are empty.
                        PintuanDialog.this.dismiss();
                    }
                });
            }else{
                ((TextView) holder.root.findViewById(R.id.start_pt)).setText("去拼单");
                holder.root.findViewById(R.id.start_pt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pt_primary_id = item.getPtPrimaryId();
                        // With no listener the tap does nothing; the dialog itself is passed so
                        // the caller can dismiss it.
                        if(PintuanDialog.this.listener != null)
                            PintuanDialog.this.listener.onClick(PintuanDialog.this, pt_primary_id);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            if(PintuanDialog.this.launchingItems == null)
                return 0;

            return PintuanDialog.this.launchingItems.size();
        }

    }

    public interface OnPtClickListener {
        public void onClick(Dialog dialog, int pt_primary_id);
    }
}
