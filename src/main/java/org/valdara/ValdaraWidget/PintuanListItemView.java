/*
 * Shows one open group in a list: the founder's avatar and nickname, a countdown to expiry, how
 * many members are still missing and the target size. bindLaunchingItem compares the group's user
 * token with the signed-in user's token. When they match, the button becomes an invite that shares
 * a group link and the row click is removed. Otherwise the button gets its original join text back
 * and forwards taps to the caller's listener, and a row tap opens the group detail page by order
 * number. The join text is captured once in initView so that reused rows can switch back from
 * invite mode.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ProductConfig;
import org.valdara.ValdaraUI.ValdaraActivity.PintuanDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class PintuanListItemView extends RelativeLayout {

    private View rootView;
    /**
     * Read from the inflated button in initView; restoring it on non-owner binds undoes the invite
     * label a previous owner-bind may have set.
     */
    private CharSequence joinButtonText;

    public PintuanListItemView(Context context) {
        super(context);
        initView(context);
    }

    public PintuanListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PintuanListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PintuanListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.item_pintuan_listitem_view, this);
        // The button must carry its join label in the layout before this read, since it is the
        // only source for restoring it later.
        joinButtonText = ((TextView) rootView.findViewById(R.id.cantuan)).getText();
    }

    public void setTitle(String title) {

    }

    /**
     * Does nothing unless item is non-null. appItem and productConfig are only read when the
     * invite is tapped, and a null in either makes that tap return. listener is called on
     * non-owner rows when the button is tapped.
     */
    public void bindLaunchingItem(ProductConfig.LaunchingListItem item, OnClickListener listener,
                                  AppItem appItem, ProductConfig productConfig) {
        if (item != null && rootView != null) {
            ImageView coverView = rootView.findViewById(R.id.cover);
            CommonUtils.loadCircleImage(getContext(), coverView, item.getHeaderPic());

            TextView nickNameView = rootView.findViewById(R.id.nick_name);
            nickNameView.setText(""+item.getNickName());

            TextView buttonView = rootView.findViewById(R.id.cantuan);
            CountdownView mCvCountdown = rootView.findViewById(R.id.cv_countdown);
            // Remaining milliseconds = expiry time minus the current clock; e.g. an expiry 60000
            // ms ahead starts the countdown at 60000.
            long leftTime =  (item.getExpirationTimestamp() - System.currentTimeMillis());
            mCvCountdown.start(leftTime);

            TextView numberView = rootView.findViewById(R.id.lack_number);
            TextView reachNumberView = rootView.findViewById(R.id.reach_num);

            int lackNumber = item.getLackNumber();
            int reachNumber = item.getReachNumber();
            numberView.setText(""+lackNumber);
            reachNumberView.setText("成"+reachNumber+"人团");

            // A null token on the item never matches, so such rows are always treated as another
            // user's group.
            if(item.getUserToken() != null && item.getUserToken().equals(CommonUtils.getUserToken())){
                buttonView.setText("邀请参团");
                // Clearing the row listener stops a tap on the user's own group from opening the
                // detail page.
                setOnClickListener(null);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(appItem == null || productConfig == null){
                            return;
                        }
                        // The invitation code stays empty when no user is signed in or the user
                        // has none, and the share URL then ends its code parameter with nothing.
                        String invitationCode = "";
                        if(CommonUtils.getCurrentUser()!= null && CommonUtils.getCurrentUser().getInvitationCode() != null){
                            invitationCode = CommonUtils.getCurrentUser().getInvitationCode();
                        }
                        String title = "【仅差"+item.getLackNumber()+"人】"+appItem.getAppName()+" "+productConfig.getProductModel();
                        // The share text quotes the tier-1 price and group size from
                        // productConfig's ptInfo, not from this row's data.
                        String text = "每件仅需"+productConfig.getPtInfo().getPrice1Show()+"元，"+productConfig.getPtInfo().getNumber1()+"人成团，参与人数越多价格越低，快来组团吧";
                        // The web link combines the base web URL with the group's order number,
                        // the app id and the inviter's code.
                        String url = NetworkUtils.webUrl+"/#/group?orderno="+item.getOrderNo()+"&apppid="+appItem.getId()+"&code="+invitationCode+"&way=app";
                        CommonUtils.shareLink(getContext(), title, appItem.getAppLogo(), text, url, new PlatformActionListener() {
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
                    }
                });
            }else{
                buttonView.setText(joinButtonText);
                // The button's listener forwards taps to the caller's listener at click time,
                // passing the button as the view.
                buttonView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v);
                    }
                });

                // Only other users' groups get a row click. An own-group row has its row
                // listener cleared.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), PintuanDetailActivity.class);
                        intent.putExtra("orderNo", item.getOrderNo());
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }
}
