/*
 * Shows the details of one shop order and lets the user act on it. The order number arrives as an
 * Intent extra. It is posted with the user token to one of two endpoints, one for group-buy orders
 * and one for ordinary orders. A single JSON reply fills every view and stores a few fields that
 * the click handlers read later. Until that reply arrives, the handlers send empty or default
 * values. For group-buy orders the reply also drives a status block, a countdown, a share button
 * and the participants' avatars.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.ResizableImageView;
import org.valdara.message.ui.LoginActivity;
import org.valdara.message.ui.adapter.ChatInfo;

/**
 * The activity is its own click listener for the fixed buttons. Express views get their own
 * anonymous listeners once the reply names an express company.
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "OrderDetailActivity";
    private TextView mTvStatus;
    private TextView mOrderNoView;
    private TextView mOrderCreateTime;
    private TextView mContact;
    private TextView mAddress;
    private ResizableImageView mCover;
    private TextView mProductName;
    private TextView mNumber;
    private TextView mOnePrice;
    private TextView mShouldPay;
    private TextView mTotalPrice;
    private TextView mInvoiceCost;
    private TextView mDeduce;
    private TextView mFreight;
    private TextView mExpress;
    private Button titleBack;
    private TextView titleMenu;
    private ChatInfo mProductInfo;
    /**
     * Passed to the comment screen as "firstComment". It is reset to 0 on every successful reply
     * and set to 1 only when commentBtn is 1.
     */
    private int mFirstComment = 0;
    /**
     * The next three fields stay null, null and 0 until a successful reply arrives. Taps before
     * that send those defaults onward.
     */
    private String mProductLogo;
    private String mOrder;
    /**
     * The numeric app id from the reply. It is sent as "id" to the goods screen and as "apppid" in
     * the group-buy share link.
     */
    private int appId;
    private TextView mExpressDetail;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_order_detail );
        initView();
    }

    /**
     * Binds all views, registers this activity for the fixed buttons and starts the single detail
     * request. The title text is set here, not in the layout.
     */
    private void initView() {
        titleBack = ( Button ) findViewById( R.id.title_back );
        titleMenu = ( TextView ) findViewById( R.id.top_menu_title );
        titleBack.setBackgroundResource( R.drawable.back_bg );
        titleBack.setVisibility( View.VISIBLE );
        titleMenu.setVisibility( View.VISIBLE );
        titleMenu.setText( "订单详情" );
        titleBack.setOnClickListener( this );
        mTvStatus = ( TextView ) findViewById( R.id.status );
        mOrderNoView = ( TextView ) findViewById( R.id.orderNo );
        mOrderCreateTime = ( TextView ) findViewById( R.id.order_create_time );
        mContact = ( TextView ) findViewById( R.id.contact );
        mAddress = ( TextView ) findViewById( R.id.address );
        mCover = ( ResizableImageView ) findViewById( R.id.cover );
        mProductName = ( TextView ) findViewById( R.id.product_name );
        mNumber = ( TextView ) findViewById( R.id.number );
        mOnePrice = ( TextView ) findViewById( R.id.one_price );
        mShouldPay = ( TextView ) findViewById( R.id.should_pay );
        mTotalPrice = ( TextView ) findViewById( R.id.total_price );
        mInvoiceCost = ( TextView ) findViewById( R.id.invoiceCost );
        mDeduce = ( TextView ) findViewById( R.id.allowDeduction );
        mFreight = ( TextView ) findViewById( R.id.freight_fee );
        mExpress = ( TextView ) findViewById( R.id.express );
        mExpressDetail = ( TextView ) findViewById( R.id.express_tail );

        findViewById( R.id.support ).setOnClickListener( this );
        findViewById( R.id.order_copy ).setOnClickListener( this );
        findViewById( R.id.express_copy ).setOnClickListener( this );
        findViewById( R.id.ly_shop_item ).setOnClickListener( this );
        findViewById( R.id.express_detail ).setOnClickListener( this );
        findViewById( R.id.evalue ).setOnClickListener( this );

        // A non-empty "ptOrderNo" extra wins and selects the group-buy endpoint. Otherwise
        // "orderNo" is used with the ordinary endpoint, even if that extra is missing too.
        String ptOrderNo = getIntent().getStringExtra( "ptOrderNo" );
        if( !TextUtils.isEmpty( ptOrderNo ) ) {
            getOrderDetail( ptOrderNo, true );
        } else {
            getOrderDetail( getIntent().getStringExtra( "orderNo" ), false );
        }
    }


    private void getPtOrderDetail( String orderNo ) {

    }

    /**
     * Builds a JSON body from the user token and the order number, then queues a POST. All screen
     * updates happen later, in the response callback. If isPintuan is true, the group-buy block is
     * filled in as well.
     */
    private void getOrderDetail( String orderNo, boolean isPintuan ) {
        String url = NetworkUtils.valdaraUrl + "/wallet/product/order/detail";
        String ptUrl = NetworkUtils.valdaraUrl + "/wallet/pt/order";
        url = isPintuan ? ptUrl : url;
        Map<String, String> map = new HashMap<>();
        map.put( "userToken", CommonUtils.getUserToken() );
        map.put( "orderNo", orderNo );
        // The body is the map serialised as a JSON object string, not form parameters.
        JSONObject object = new JSONObject( map );

        ValdaraObjectRequest request = new ValdaraObjectRequest( Request.Method.POST, url, object.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse( JSONObject response ) {
                        LogUtils.error( TAG, "getOrderDetail response " + response.toString() );
                        // Only code 200 with a data object updates the screen. Any other code, or
                        // a network error (the error listener only shows a message), leaves every view and
                        // field at its initial state.
                        int statusCode = 0;
                        statusCode = response.optInt( "code" );
                        if( statusCode == 200 ) {
                            JSONObject data = response.optJSONObject( "data" );
                            if( data != null ) {
                                // The ChatInfo is marked as an order and later passed to the
                                // support screen. Its price is a double turned into text, so 12.5
                                // becomes "12.5" and 10 becomes "10.0".
                                mProductInfo = new ChatInfo();
                                mProductInfo.orderNo = orderNo;
                                mProductInfo.title = data.optString( "productName" );
                                mProductInfo.price = data.optDouble( "price" ) + "";
                                mProductInfo.isOrder = true;
                                mProductInfo.logo = data.optString( "productLogo" );
                                mProductInfo.model = data.optString( "productModel" );

                                // These values are kept in fields because the "evalue" tap handler
                                // reads them after this callback has returned.
                                mProductLogo = data.optString( "productLogo" );
                                String productName = data.optString( "productName" );
                                String productModel = data.optString( "productModel" );
                                String productLogo = data.optString( "productLogo" );
                                int productNumber = data.optInt( "productNumber" );
                                int orderStatus = data.optInt( "orderStatus" );
                                // optDouble yields NaN for a missing key, so a price field absent
                                // from the reply is shown as "NaN元" by the setText calls below.
                                Double price = data.optDouble( "price" );
                                String orderStatusName = data.optString( "orderStatusName" );
                                long createTimestamp = data.optLong( "createTimestamp" );

                                mOrderNoView.setText( orderNo );
                                mOrder = orderNo;

                                mTvStatus.setText( orderStatusName );
                                appId = data.optInt( "appId" );
                                String refundDiff = data.optString( "refundDiff" );

                                // optString returns an empty string for a missing key, so the
                                // refund row stays in its layout state. For example, refundDiff
                                // "5" shows "- 5元".
                                if( !TextUtils.isEmpty( refundDiff ) ) {
                                    findViewById( R.id.pintuan_ly ).setVisibility( View.VISIBLE );
                                    TextView pintuanFee = ( TextView ) findViewById( R.id.pintuan_fee );
                                    pintuanFee.setText( "- " + refundDiff + "元" );
                                }

                                // The date view is only overwritten when formatting gives
                                // non-empty text. Otherwise it keeps its layout text.
                                String createTime = CommonUtils.formatDotDate( createTimestamp );
                                if( !TextUtils.isEmpty( createTime ) ) {
                                    mOrderCreateTime.setText( createTime );
                                }

                                // The contact line reads mobile, then name, then a fixed suffix.
                                // Without a delivery object, both views keep their layout text.
                                JSONObject deliveryInfo = data.optJSONObject( "userDeliveryInfo" );
                                if( deliveryInfo != null ) {
                                    String mobile = deliveryInfo.optString( "mobile" );
                                    String userName = deliveryInfo.optString( "userName" );
                                    String detailAddress = deliveryInfo.optString( "detailAddress" );
                                    mContact.setText( mobile + " " + userName + " 收" );
                                    mAddress.setText( detailAddress );
                                }

                                CommonUtils.loadImage( OrderDetailActivity.this, mCover, productLogo, 0 );
                                if( !TextUtils.isEmpty( productName ) ) {
                                    mProductName.setText( productName + " " + productModel );
                                }

                                Double productPriceShow = data.optDouble( "productPriceShow" );
                                // Quantity and unit price form one "N x P元" line across two views.
                                // For example, 2 and 9.9 read "2 x 9.9元".
                                mNumber.setText( productNumber + " x " );
                                mOnePrice.setText( productPriceShow + "元" );
                                mShouldPay.setText( price + "元" );

                                Double totalPriceShow = data.optDouble( "totalPriceShow" );
                                mTotalPrice.setText( totalPriceShow + "元" );
                                Double invoiceCostShow = data.optDouble( "invoiceCostShow" );
                                // Invoice cost gets a leading "+ " and the deduction a leading "-
                                // ", so the sign comes from here and not from the reply.
                                mInvoiceCost.setText( "+ " + invoiceCostShow + "元" );
                                Double wpPriceShow = data.optDouble( "wpPriceShow" );
                                mDeduce.setText( "- " + wpPriceShow + "元" );
                                Double freightShow = data.optDouble( "freightShow" );
                                mFreight.setText( freightShow + "元" );

                                int commentBtn = data.optInt( "commentBtn" );
                                TextView evalueTv = ( TextView ) findViewById( R.id.evalue );
                                // commentBtn 0 hides the button. 1 and 2 show it with different
                                // labels, and only 1 marks a first comment. Any other value leaves
                                // its visibility as it was.
                                mFirstComment = 0;
                                if( commentBtn == 0 ) {
                                    evalueTv.setVisibility( View.GONE );
                                } else if( commentBtn == 1 ) {
                                    evalueTv.setText( "去评价" );
                                    evalueTv.setVisibility( View.VISIBLE );
                                    mFirstComment = 1;
                                } else if( commentBtn == 2 ) {
                                    evalueTv.setText( "去追评" );
                                    evalueTv.setVisibility( View.VISIBLE );
                                }

                                // Both tracking views are hidden first, then shown again only if a
                                // tracking number is present. This way an empty number never shows
                                // a copy button.
                                findViewById( R.id.express_copy ).setVisibility( View.GONE );
                                mExpressDetail.setVisibility( View.GONE );
                                String express = data.optString( "expressCompany" );
                                String trackingNumber = data.optString( "trackingNumber" );
                                String expressCode = data.optString( "expressCode" );

                                // Only a non-empty express company shows the express row. It also
                                // replaces the activity-level listener on "express_detail" with
                                // one that passes the code, tracking number and company.
                                if( !TextUtils.isEmpty( express ) ) {
                                    mExpress.setText( express );
                                    findViewById( R.id.express_ly ).setVisibility( View.VISIBLE );
                                    // The captured code, number and company are effectively final
                                    // locals from this reply, so each tap opens the tracking
                                    // screen with them.
                                    findViewById( R.id.express_ly ).setOnClickListener( new View.OnClickListener() {
                                        @Override
                                        public void onClick( View v ) {
                                            Intent intent = new Intent( OrderDetailActivity.this, ExpressDetailActivity.class );
                                            intent.putExtra( "expressCode", expressCode );
                                            intent.putExtra( "trackingNumber", trackingNumber );
                                            intent.putExtra( "expressCompany", express );
                                            startActivity( intent );
                                        }
                                    } );

                                    // Replacing this listener means that later taps no longer
                                    // reach the "express_detail" case in onClick, which starts the
                                    // same screen without extras.
                                    findViewById( R.id.express_detail ).setVisibility( View.VISIBLE );
                                    findViewById( R.id.express_detail ).setOnClickListener( new View.OnClickListener() {
                                        @Override
                                        public void onClick( View v ) {
                                            Intent intent = new Intent( OrderDetailActivity.this, ExpressDetailActivity.class );
                                            intent.putExtra( "expressCode", expressCode );
                                            intent.putExtra( "trackingNumber", trackingNumber );
                                            intent.putExtra( "expressCompany", express );
                                            startActivity( intent );
                                        }
                                    } );
                                }

                                if( !TextUtils.isEmpty( trackingNumber ) ) {
                                    mExpressDetail.setVisibility( View.VISIBLE );
                                    mExpressDetail.setText( trackingNumber );
                                    findViewById( R.id.express_copy ).setVisibility( View.VISIBLE );
                                }


                                // The block below runs only for group-buy orders. Ordinary orders
                                // never touch the status, countdown, share or avatar views.
                                if( isPintuan ) {
                                    TextView statusAction = ( TextView ) findViewById( R.id.status_action );
                                    TextView statusResult = ( TextView ) findViewById( R.id.status_result );
                                    TextView tuangou = ( TextView ) findViewById( R.id.tuangou );
                                    TextView tuangouFeedback = ( TextView ) findViewById( R.id.tuangou_feedback );
                                    CountdownView mCvCountdown = ( CountdownView ) findViewById( R.id.cv_countdown );

                                    String price1Show = data.optString( "price1Show" );
                                    int number = data.optInt( "number1" );
                                    long expirationTimestamp = data.optLong( "expirationTimestamp" );
                                    // The device clock is used as "now", so the countdown length
                                    // depends on the phone's time matching the server's expiration
                                    // timestamp.
                                    long currentTimestamp = System.currentTimeMillis();
                                    int lackNumber = data.optInt( "lackNumber" );

                                    int reachNumber = data.optInt( "reachNumber" );
                                    // For example, lackNumber 2 and reachNumber 3 build
                                    // "还差2成3人团，剩". The countdown view then shows the remaining
                                    // time after it.
                                    String feedback = "还差" + lackNumber + "成" + reachNumber + "人团，剩";
                                    // Statuses 50, 52 and 2 produce the same in-progress display,
                                    // and 51 produces the cancelled one. Any other status leaves
                                    // the group-buy info block in its layout state.
                                    if( orderStatus == 50 || orderStatus == 52 ) {
                                        findViewById( R.id.pintuan_info_ly ).setVisibility( View.VISIBLE );
                                        statusAction.setText( "买家已付款" );
                                        if( !TextUtils.isEmpty( createTime ) ) {
                                            statusResult.setText( createTime );
                                        }
                                        findViewById( R.id.plus ).setVisibility( View.VISIBLE );
                                        tuangou.setText( "团购中：" );
                                        tuangouFeedback.setText( feedback );
                                        mCvCountdown.setVisibility( View.VISIBLE );
                                        // The countdown runs for the time left in milliseconds.
                                        // For example, an expiration of 1,000,000 with now at
                                        // 400,000 counts down 600,000 ms, which is ten minutes.
                                        mCvCountdown.start( expirationTimestamp - currentTimestamp );
                                    } else if( orderStatus == 51 ) {
                                        findViewById( R.id.pintuan_info_ly ).setVisibility( View.VISIBLE );
                                        statusAction.setText( "已取消" );
                                        statusResult.setText( "款项已退回" );
                                        findViewById( R.id.plus ).setVisibility( View.GONE );
                                        tuangou.setText( "团购：" );
                                        tuangouFeedback.setText( "未拼成，款项已退回" );
                                        mCvCountdown.setVisibility( View.GONE );
                                    } else if( orderStatus == 2 ) {
                                        findViewById( R.id.pintuan_info_ly ).setVisibility( View.VISIBLE );
                                        statusAction.setText( "买家已付款" );
                                        if( !TextUtils.isEmpty( createTime ) ) {
                                            statusResult.setText( createTime );
                                        }
                                        findViewById( R.id.plus ).setVisibility( View.VISIBLE );
                                        tuangou.setText( "团购中：" );
                                        tuangouFeedback.setText( feedback );
                                        // Same display as the 50 and 52 branch. Here the countdown
                                        // is started before it is made visible, which is the
                                        // reverse order of that branch.
                                        mCvCountdown.start( expirationTimestamp - currentTimestamp );
                                        mCvCountdown.setVisibility( View.VISIBLE );
                                    }

                                    String productLogoUrl = data.optString( "productLogo" );

                                    // The share listener is attached whatever the status, although
                                    // for status 51 the button itself is hidden above.
                                    findViewById( R.id.plus ).setOnClickListener( new View.OnClickListener() {
                                        @Override
                                        public void onClick( View v ) {
                                            // The invitation code stays empty when there is no
                                            // current user or the user has no code, so the link
                                            // then carries an empty "code" value.
                                            String invitationCode = "";
                                            if( CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null ) {
                                                invitationCode = CommonUtils.getCurrentUser().getInvitationCode();
                                            }

                                            String shareTitle = "【仅差" + lackNumber + "人】" + productName + " "
                                                    + productModel;
                                            String shareContent = "每件仅需" + price1Show + "元，" + number + "人成团，参与人数越多价格越低，快来组团吧";
                                            // The link holds the order number, app id, invitation
                                            // code and a fixed "way=app" marker, all added as raw
                                            // text.
                                            String shareUrl =
                                                    NetworkUtils.webUrl + "/#/group?orderno=" + orderNo + "&apppid=" + appId+"&code="+ invitationCode+"&way=app";
                                            // The share callbacks have empty bodies, so finishing,
                                            // failing or cancelling a share changes nothing on
                                            // this screen.
                                            CommonUtils.shareLink( OrderDetailActivity.this, shareTitle, productLogoUrl, shareContent, shareUrl, new PlatformActionListener() {
                                                @Override
                                                public void onComplete( Platform platform, int i, HashMap<String, Object> hashMap ) {

                                                }

                                                @Override
                                                public void onError( Platform platform, int i, Throwable throwable ) {

                                                }

                                                @Override
                                                public void onCancel( Platform platform, int i ) {

                                                }
                                            } );
                                        }
                                    } );


                                    JSONArray userList = data.optJSONArray( "userList" );
                                    // Both avatars are hidden first, then shown only for matching
                                    // entries. An empty or missing list leaves both hidden.
                                    findViewById( R.id.partner ).setVisibility( View.GONE );
                                    findViewById( R.id.launcher ).setVisibility( View.GONE );
                                    // There is one launcher view and one partner view, so each
                                    // match overwrites the last. With flags 1, 0, 0, the launcher
                                    // shows the first user and the partner shows the third.
                                    if( userList != null && userList.length() > 0 ) {
                                        for( int i = 0; i < userList.length(); i++ ) {
                                            JSONObject obj = userList.optJSONObject( i );
                                            if( obj != null ) {
                                                String headerPic = obj.optString( "headerPic" );
                                                int ptFlag = obj.optInt( "ptFlag" );
                                                // Only ptFlag 1 goes to the launcher avatar. Any
                                                // other value, including a missing flag read as 0,
                                                // goes to the partner avatar.
                                                if( ptFlag == 1 ) {
                                                    ImageView launcherAvatar = ( ImageView ) findViewById( R.id.launcher );
                                                    CommonUtils.loadCircleImage( OrderDetailActivity.this, launcherAvatar, headerPic );
                                                    launcherAvatar.setVisibility( View.VISIBLE );

                                                } else {
                                                    ImageView partnerAvatar = ( ImageView ) findViewById( R.id.partner );
                                                    CommonUtils.loadCircleImage( OrderDetailActivity.this, partnerAvatar, headerPic );
                                                    partnerAvatar.setVisibility( View.VISIBLE );
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                LogUtils.error( TAG, "getOrderDetail error " + error );
                CommonUtils.showToast( "订单详情加载失败，请稍后重试", OrderDetailActivity.this );
            }
        } );
        // The request is queued through the shared network helper. The call returns at once, and
        // the listeners run when the reply or error is delivered.
        ValdaraApplication.getNetworkUtils().addRequest( request );
    }

    @Override
    public void onClick( View v ) {
        // Dispatches the taps registered in initView. Express views may be handled by their own
        // listeners instead once a reply has named an express company.
        switch( v.getId() ) {
            case R.id.title_back:
                finish();
                break;
            // Before a successful reply mProductInfo is null, so the support screen starts without
            // the "info" extra.
            case R.id.support:
                Intent intent = new Intent( OrderDetailActivity.this, LoginActivity.class );
                if( mProductInfo != null ) {
                    intent.putExtra( "info", mProductInfo );
                }
                startActivity( intent );
                break;
            case R.id.order_copy:
                ClipboardManager cm = ( ClipboardManager ) getSystemService( Context.CLIPBOARD_SERVICE );
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip( ClipData.newPlainText( "order", mOrderNoView.getText() ) );
                CommonUtils.showToast( R.string.qrcode_copied, this );
                break;
            case R.id.express_copy:
                ClipboardManager expressCm = ( ClipboardManager ) getSystemService( Context.CLIPBOARD_SERVICE );
                // This copies whatever the tracking view shows. The copy button is only visible
                // after a reply with a non-empty tracking number.
                expressCm.setPrimaryClip( ClipData.newPlainText( "express", mExpressDetail.getText() ) );
                CommonUtils.showToast( R.string.qrcode_copied, this );
                break;
            case R.id.ly_shop_item:
                Intent goodsDetail = new Intent( this, GoodsDetailActivity.class );
                // appId is 0 until a successful reply sets it.
                goodsDetail.putExtra( "id", appId );
                startActivity( goodsDetail );
                break;
            case R.id.express_detail:
            case R.id.express_ly:
                // These starts pass no tracking extras. They are reached only while the activity
                // itself is still the listener for these views.
                startActivity( new Intent( OrderDetailActivity.this, ExpressDetailActivity.class ) );
                break;
            case R.id.evalue:
                // Sends the stored order number, logo and first-comment flag. Before a reply,
                // these are null, null and 0.
                Intent intent2 = new Intent( OrderDetailActivity.this, GoodsCommentActivity.class );
                intent2.putExtra( "orderNo", mOrder );
                intent2.putExtra( "productLogo", mProductLogo );
                intent2.putExtra( "firstComment", mFirstComment );
                startActivity( intent2 );
                break;
            default:
                break;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, so the user still has to place the
     * call. The number is appended to "tel:" as given.
     */
    public void diallPhone( String number ) {
        Intent intent = new Intent( Intent.ACTION_DIAL );
        intent.setData( Uri.parse( "tel:" + number ) );
        startActivity( intent );
    }
}
