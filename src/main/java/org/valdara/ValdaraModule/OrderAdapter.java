/*
 * Shows a list of orders in a RecyclerView, or a single placeholder row once showEmptyView has
 * been called. onCreateViewHolder and onBindViewHolder hand off to createOrderViewHolder and
 * bindOrderItem, which fill each row and pick its action buttons from the order status. Those
 * buttons open chat, comment, shipment or order-detail screens, or confirm receipt through a
 * dialog. Confirming calls confirmReceipt, which AES-encrypts the request body with a key and IV
 * derived from the current time and posts it with Volley. On code 200 it notifies the
 * OnConfirmListener and posts an EventBus event. The isEmpty flag is read by item count, view
 * creation and binding, so all three switch together.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUI.ValdaraActivity.ExpressDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsCommentActivity;
import org.valdara.ValdaraUI.ValdaraActivity.OrderDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.OrderListActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CryptoUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;
import org.valdara.message.ui.LoginActivity;
import org.valdara.message.ui.adapter.ChatInfo;

/**
 * @brief 订单列表view adapter
 */
public class OrderAdapter
        extends RecyclerView.Adapter {
    /**
     * Callback run only after the receipt-confirmation response carries code 200.
     */
    public interface OnConfirmListener {
        void onConfirmSuccess();
    }
    /**
     * Tag for the error logs written by the confirmReceipt callbacks.
     */
    private String logTag = "OrderAdapter";
    /**
     * When true, getItemCount reports 1 and that row uses the empty layout. Only showEmptyView
     * sets it, and nothing here clears it.
     */
    private boolean isEmpty = false;
    private List<AppPageAdapter> cachedItems = new ArrayList<>();
    /**
     * Held by reference from the constructor. bindOrderItem reads it by position and getItemCount
     * uses its size, so changes made by the caller need a notify call to show.
     */
    private List<OrderListActivity.OrderItem> orderItems;
    /**
     * May stay null. It is checked before each use.
     */
    private OnConfirmListener confirmListener;
    /**
     * Context for inflating views, loading images, starting screens, and showing the dialog and
     * toasts.
     */
    private Activity activity;

    /**
     * Caches the row's view lookups once per holder. findViewById returns null for ids the
     * inflated layout lacks, and bindOrderItem reads only rootView when the placeholder layout is
     * in use.
     */
    class OrderViewHolder
            extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView logoView;
        private TextView productNameView;
        private TextView numberView;
        private TextView payView;
        private TextView actionOneView;
        private TextView actionTwoView;
        private LinearLayout mainLayout;
        private TextView statusView;
        private TextView actionThreeView;
        private TextView numView;
        private TextView productModelView;
        public OrderViewHolder(View view) {
            super(view);
            rootView = view;
            logoView = (ImageView)view.findViewById(R.id.logo);
            productNameView = (TextView)view.findViewById(R.id.product_name);
            numberView = (TextView)view.findViewById(R.id.number);
            payView = (TextView)view.findViewById(R.id.pay);
            actionOneView = (TextView)view.findViewById(R.id.action_one);
            actionTwoView = (TextView)view.findViewById(R.id.action_two);
            mainLayout = (LinearLayout)view.findViewById(R.id.ly_main);
            statusView = (TextView)view.findViewById(R.id.status);
            actionThreeView = (TextView)view.findViewById(R.id.action_three);
            numView = (TextView)view.findViewById(R.id.num);
            productModelView = (TextView)view.findViewById(R.id.product_model);
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so later edits to it are seen on the next
     * rebind.
     */
    public OrderAdapter(Activity activity, ArrayList<OrderListActivity.OrderItem> orderItems) {
        this.activity = activity;
        this.orderItems = orderItems;
    }

    /**
     * notifyDataSetChanged makes RecyclerView ask the count again, which is now 1, and rebind that
     * row with the placeholder layout.
     */
    public void showEmptyView() {
        isEmpty = true;
        notifyDataSetChanged();
    }

    /**
     * The view type i is ignored, and the layout is chosen by isEmpty at creation time. The
     * placeholder is inflated with no parent, while the order row is inflated against the parent
     * with attachToRoot false, because RecyclerView attaches the view itself.
     */
    public OrderViewHolder createOrderViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater;
        View itemView;
        if (isEmpty) {
            itemView = View.inflate(activity, R.layout.item_empty_view, null);
            return new OrderViewHolder(itemView);
        }
        inflater = LayoutInflater.from(activity);
        itemView = inflater.inflate(R.layout.item_order, viewGroup, false);
        return new OrderViewHolder(itemView);
    }

    public void bindOrderItem(OrderViewHolder holder, int i) {
        // Placeholder row: fills in text and icon only if the layout has those views.
        if(isEmpty) {
            TextView tvEmpty = (TextView)holder.rootView.findViewById(R.id.empty_txt);
            if(tvEmpty != null) {
                tvEmpty.setText("没有订单");
            }
            ImageView iv = (ImageView) holder.rootView.findViewById(R.id.empty_icon);
            if(iv != null) {
                CommonUtils.loadImage(this.activity, iv, null, R.drawable.empty_show);
            }
            return;
        }

        // A position past the list end leaves the holder's previous content untouched.
        if(i >= orderItems.size()) {
            return;
        }
        final OrderListActivity.OrderItem orderItem = orderItems.get(i);
        if (orderItem != null && activity != null) {
            // A holder without a logo view cannot show an order row, so binding stops before the
            // setters below would dereference null views.
            if(holder.logoView == null) {
                return;
            }
            CommonUtils.loadImage(activity, holder.logoView, orderItem.getProductLogo(), 0);
            holder.productNameView.setText(orderItem.getProductName());
            int number = orderItem.getProductNumber();
            // The total count is wrapped in text, so 3 becomes "共3件商品".
            holder.numberView.setText("共" + number + "件商品");
            holder.payView.setText("实付款：¥ " + orderItem.getPrice());

            TextView tvCreateTime = (TextView)holder.rootView.findViewById(R.id.create_time);
            if(tvCreateTime != null) {
                tvCreateTime.setText(CommonUtils.formatDateMinute(orderItem.getCreateTimestamp()));
            }

            TextView tvOfficePrice = (TextView)holder.rootView.findViewById(R.id.office_price);
            tvOfficePrice.setText("¥" + orderItem.getProductPriceShow());

            holder.productModelView.setText(orderItem.getProductModel());
            holder.numView.setText("x " + orderItem.getProductNumber());

            // All three buttons are hidden first because holders are recycled. Without this, a row
            // could keep buttons from the order it showed before. A status outside 1 to 4 leaves
            // all three hidden.
            int orderStatus = orderItem.getOrderStatus();
            holder.statusView.setText(orderItem.getOrderStatusName());
            holder.actionOneView.setVisibility(View.GONE);
            holder.actionTwoView.setVisibility(View.GONE);
            holder.actionThreeView.setVisibility(View.GONE);
            // Status 2 shows only action two. It opens LoginActivity with a ChatInfo that
            // describes this order, and the price is turned into a string by concatenation.
            if(orderStatus == 2) {
                holder.actionOneView.setVisibility(View.GONE);
                holder.actionTwoView.setVisibility(View.VISIBLE);
                holder.actionTwoView.setText("联系管家");
                holder.actionTwoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        ChatInfo info = new ChatInfo();
                        info.logo = orderItem.getProductLogo();
                        info.orderNo = orderItem.getOrderNo();
                        info.title = orderItem.getProductName();
                        info.model = orderItem.getProductModel();
                        info.price = ""+orderItem.getPrice();
                        info.isOrder = true;
                        intent.putExtra("info", info);
                        activity.startActivity(intent);
                    }
                });
            }else if(orderStatus == 1) {
                holder.actionOneView.setVisibility(View.GONE);
                // For status 1, commentBtn picks action three. 0 or any unknown value hides it. 1
                // opens GoodsCommentActivity with firstComment 1. 2 opens it with firstComment 0.
                int commentBtn = orderItem.getCommentBtn();
                if(commentBtn == 0) {
                    holder.actionThreeView.setVisibility(View.GONE);
                }else if(commentBtn == 1){
                    holder.actionThreeView.setVisibility(View.VISIBLE);
                    holder.actionThreeView.setText("去评价");
                    holder.actionThreeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, GoodsCommentActivity.class);
                            intent.putExtra("orderNo", orderItem.getOrderNo());
                            intent.putExtra("productLogo", orderItem.getProductLogo());
                            intent.putExtra("firstComment", 1);
                            activity.startActivity(intent);
                        }
                    });
                }else if(commentBtn == 2) {
                    holder.actionThreeView.setVisibility(View.VISIBLE);
                    holder.actionThreeView.setText("去追评");
                    holder.actionThreeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, GoodsCommentActivity.class);
                            intent.putExtra("orderNo", orderItem.getOrderNo());
                            intent.putExtra("productLogo", orderItem.getProductLogo());
                            intent.putExtra("firstComment", 0);
                            activity.startActivity(intent);
                        }
                    });
                }else {
                    holder.actionThreeView.setVisibility(View.GONE);
                }

                // Status 1 also always shows the same chat button on action two.
                holder.actionTwoView.setVisibility(View.VISIBLE);
                holder.actionTwoView.setText("联系管家");
                holder.actionTwoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        ChatInfo info = new ChatInfo();
                        info.logo = orderItem.getProductLogo();
                        info.orderNo = orderItem.getOrderNo();
                        info.title = orderItem.getProductName();
                        info.model = orderItem.getProductModel();
                        info.price = ""+orderItem.getPrice();
                        info.isOrder = true;
                        intent.putExtra("info", info);
                        activity.startActivity(intent);
                    }
                });
            }else if(orderStatus == 3) {
                // Status 3 shows all three buttons: shipment tracking, receipt confirmation and
                // chat.
                holder.actionOneView.setVisibility(View.VISIBLE);
                holder.actionOneView.setText("查看物流");
                holder.actionOneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the order's courier code, tracking number and courier company to
                        // the shipment screen.
                        Intent intent = new Intent(activity, ExpressDetailActivity.class);
                        intent.putExtra("expressCode", orderItem.getExpressCode());
                        intent.putExtra("trackingNumber", orderItem.getTrackingNumber());
                        intent.putExtra("expressCompany", orderItem.getExpressCompany());
                        activity.startActivity(intent);
                    }
                });
                holder.actionTwoView.setVisibility(View.VISIBLE);
                holder.actionTwoView.setText("确认收货");
                holder.actionTwoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the positive button goes on to confirmReceipt. The negative
                        // button's handler is empty.
                        new CustomAlertDialog(activity)
                                .create()
                                .setMessage("确认已经收到货")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        confirmReceipt(orderItem.getOrderNo());
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .show();
                    }
                });
                holder.actionThreeView.setVisibility(View.VISIBLE);
                holder.actionThreeView.setText("联系管家");
                holder.actionThreeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        ChatInfo info = new ChatInfo();
                        info.logo = orderItem.getProductLogo();
                        info.orderNo = orderItem.getOrderNo();
                        info.title = orderItem.getProductName();
                        info.model = orderItem.getProductModel();
                        info.price = ""+orderItem.getPrice();
                        info.isOrder = true;
                        intent.putExtra("info", info);
                        activity.startActivity(intent);
                    }
                });
            }else if(orderStatus == 4) {
                // Status 4 shows only the chat button, on action three.
                holder.actionThreeView.setVisibility(View.VISIBLE);
                holder.actionThreeView.setText("联系管家");
                holder.actionThreeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        ChatInfo info = new ChatInfo();
                        info.logo = orderItem.getProductLogo();
                        info.orderNo = orderItem.getOrderNo();
                        info.title = orderItem.getProductName();
                        info.model = orderItem.getProductModel();
                        info.price = ""+orderItem.getPrice();
                        info.isOrder = true;
                        intent.putExtra("info", info);
                        activity.startActivity(intent);
                    }
                });
            }
            // Tapping the row body opens the order detail for every status, with only the order
            // number passed.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, OrderDetailActivity.class);
                    intent.putExtra("orderNo", orderItem.getOrderNo());
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * The cast holds because onCreateViewHolder only builds OrderViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindOrderItem((OrderViewHolder) viewHolder, i);
    }

    /**
     * Delegates so view creation and the empty-state switch live in one method.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createOrderViewHolder(viewGroup, i);
    }

    /**
     * 1 while the placeholder is shown. Otherwise the list size, or 0 when no list was given.
     */
    @Override
    public int getItemCount() {
        if(isEmpty) {
            return 1;
        }
        return orderItems != null ? orderItems.size() : 0;
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * Builds the inner payload from the user token and order number. It then encrypts the payload,
     * wraps it with a sign and the timestamp, and queues a POST. The result arrives later on the
     * Volley callbacks, not as a return value.
     */
    private void confirmReceipt(String orderNo) {
        String requestURL = NetworkUtils.valdaraUrl + "/wallet/product/order/receipt";

        Map<String, String> data = new HashMap<>();
        data.put("userToken", CommonUtils.getUserToken());
        data.put("orderNo", orderNo);

        // 两次encode
        JSONObject dataJson = new JSONObject(data);
        // One clock read feeds the key, the IV, the sign and the sent timestamp, so all four come
        // from the same value.
        long timestamp = System.currentTimeMillis();

        // Key: the MD5 of the decimal timestamp string, characters 8 to 23. That is 16 characters,
        // so the digest string must be at least 24 long.
        String md5 = CryptoUtils.md5(timestamp + "");
        String key =  md5.substring(8, 24);
        // The IV is sliced the same way from the MD5 of the first digest joined with the timestamp
        // text.
        String iv = CryptoUtils.md5(md5 + timestamp).substring(8, 24);
        // CryptoUtils.aesEncrypt takes the IV before the key in this call.
        String encodeData = CryptoUtils.aesEncrypt(dataJson.toString(), iv, key);

        // The sign is the SHA-256 of the same decimal timestamp string.
        String sign = CryptoUtils.sha256(timestamp + "");
        // Base64.DEFAULT adds line breaks, so the encoded timestamp ends with a newline.
        String timeBase64 = Base64.encodeToString((timestamp + "").getBytes(), Base64.DEFAULT);

        // The outer body carries only the ciphertext, the sign and the encoded timestamp. The
        // order number travels inside the ciphertext.
        Map<String, String> toSend = new HashMap<>();
        toSend.put("data", encodeData);
        toSend.put("sign", sign);
        toSend.put("timestamp", timeBase64);
        JSONObject finalJson = new JSONObject(toSend);
        // POST whose body is the outer JSON object as a string.
        ValdaraObjectRequest jsonObjRequest = new ValdaraObjectRequest(Request.Method.POST,
                requestURL, finalJson.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    // Only code 200 counts as success, and other codes are ignored without a
                    // message. A missing "code" key, or an exception thrown by the listener, lands
                    // in the catch and shows the failure toast.
                    public void handleResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 200) {
                                if(confirmListener != null) {
                                    confirmListener.onConfirmSuccess();
                                }
                                // Posts the boxed Integer 13 to the default bus, reaching
                                // subscribers that accept Integer events.
                                EventBus.getDefault().post(13);
                            }
                        } catch (Exception e) {
                            LogUtils.error(logTag, "exception " + e.getMessage());
                            Toast.makeText(activity, "确认收货失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and HTTP failures are logged and shown as the same failure toast.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.error(logTag, "onErrorResponse " + error);
                        Toast.makeText(activity, "确认收货失败", Toast.LENGTH_SHORT).show();
                    }
                });

        // Queues the request on the application's shared request handling, and the callbacks above
        // run when it finishes.
        ValdaraApplication.getNetworkUtils().addRequest(jsonObjRequest);
    }
}
