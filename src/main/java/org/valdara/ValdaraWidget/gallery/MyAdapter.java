/*
 * Feeds the invite gallery: position 0 is a header card and each later position shows one
 * ImageInfo. When the ImageInfo is loaded, the bitmap in cachedBitmap is drawn into its frame. The
 * header shows the user's invite code and copies the invite link on tap. It also draws a QR code
 * for the share URL sized to its ImageView and shows the reward amount, first from cache and then
 * from the network. Each image card's width and edge margins come from ItemSpacingHelper when it
 * is created and bound.
 */
package org.valdara.ValdaraWidget.gallery;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUI.ValdaraActivity.InviteFriendGalleryActivity;
import org.valdara.ValdaraUtils.BitmapUtils;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.zxing.QrEncoder.QrCodeEncoder;

public class MyAdapter extends RecyclerView.Adapter {

    /**
     * Image at index i is shown at adapter position i + 1, after the header.
     */
    private List<InviteFriendGalleryActivity.ImageInfo> images;
    /**
     * Reassigned to the header's view each time position 0 is bound.
     */
    public View firstItemView;
    public Bitmap cachedBitmap;
    private ItemSpacingHelper spacingHelper = new ItemSpacingHelper();
    private Context context;
    /**
     * Set once per adapter, so only the first header bind that finds a measured QR view generates
     * the code.
     */
    private boolean qrLoaded = false;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ViewHolder(View view) {
            super(view);
            rootView = view;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MyAdapter(Context context, List<InviteFriendGalleryActivity.ImageInfo> imageUrls) {
        this.images = imageUrls;
        this.context = context;
    }

    /**
     * View type 0 is the header layout and anything else the image card layout, matching
     * getItemViewType.
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_gallery_default, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_gallery, parent, false);
        }

        spacingHelper.adjustItemWidth(parent, view);
        return new ViewHolder(view);
    }

    public void bindItemViewHolder(MyAdapter.ViewHolder holder, int position) {
        // Applied on every bind because a recycled view may move between an edge position and a
        // middle one.
        spacingHelper.applyEdgeSpacing(holder.itemView, position, getItemCount());
        if (position == 0) {
            bindHeader(holder.rootView);
            firstItemView = holder.rootView;
        } else if (position > 0) {
            final ImageView bgView = holder.rootView.findViewById(R.id.iv_bg);

            // Offset by one for the header, for example position 3 shows images.get(2).
            final InviteFriendGalleryActivity.ImageInfo info = images.get(position - 1);
            // SIZE_ORIGINAL asks Glide for the image at its full size, so the origin and frame
            // values are applied to that size rather than to one scaled to the view.
            Glide.with(context)
                    .load(info.getUrl())
                    .apply(RequestOptions.overrideOf(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                    .into(new ViewTarget<ImageView, Drawable>(bgView) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            applyDrawable(resource, transition);
                        }

                        public void applyDrawable(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                            Bitmap source = BitmapUtils.drawableToBitmap(drawable);
                            // Puts the QR code into the square of side getFrameWh whose top-left corner is
                            // (getOriginX, getOriginY). For example, origin (10, 20) with frame
                            // 100 gives the box from 10,20 to 110,120.
                            Bitmap composed = BitmapUtils.composeBitmap(source, cachedBitmap, info.getOriginX(), info.getOriginY(), info.getOriginX() + info.getFrameWh(), info.getOriginY() + info.getFrameWh());
                            bgView.setImageBitmap(composed);
                            // FIT_CENTER keeps the whole composed image visible inside the card.
                            bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    });
        }
    }

    /**
     * Each header view is looked up and used only if present, so a layout without one of them
     * still binds.
     */
    private void bindHeader(View view) {
        if (view == null) {
            return;
        }
        TextView inviteCode = view.findViewById(R.id.invite_code);
        String code = "";
        if (inviteCode != null) {
            if (CommonUtils.getCurrentUser() != null) {
                code = CommonUtils.getCurrentUser().getInvitationCode();
            }
            code = "000U".equals(code) ? "" : code;
            inviteCode.setText(code);
        }

        TextView copyLink = view.findViewById(R.id.copy_link);
        if (copyLink != null) {
            // The code is captured at bind time; a tap copies the invite_link string followed by
            // it and shows a toast.
            final String finalCode = code;
            copyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String codeString = context.getResources().getString(R.string.invite_link) + finalCode;
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", codeString));
                    CommonUtils.showToast(R.string.qrcode_copied, context);
                }
            });
        }

        final ImageView qrView = view.findViewById(R.id.download_code);
        if (qrView != null) {
            // Posted so the ImageView has been measured before its size is read.
            qrView.post(new Runnable() {
                @Override
                public void run() {
                    int width = qrView.getWidth();
                    int height = qrView.getHeight();
                    // An unmeasured view or an already generated code ends the run here.
                    if (qrLoaded || width <= 0 || height <= 0) {
                        return;
                    }
                    // Set before generating, so a later bind does not start a second generation.
                    qrLoaded = true;
                    loadInviteQrCode(qrView);
                }
            });
        }

        final TextView veeValue = view.findViewById(R.id.vee_value);
        if (veeValue != null) {
            loadInviteReward(veeValue);
        }

    }

    /**
     * Shows the cached reward at once, then asks the server and replaces the text and cache with
     * the reply. In both cases the literal "288" in the invite_reward_desc string is replaced by
     * the value.
     */
    private void loadInviteReward(final TextView textView) {
        String url = NetworkUtils.userUrl + "/user/invitation/awards";
        if (ValdaraApplication.getCacheManager() != null) {
            String value = ValdaraApplication.getCacheManager().getString("inviteValue");
            if (!TextUtils.isEmpty(value)) {
                String desc = context.getResources().getString(R.string.invite_reward_desc).replace("288", value);
                textView.setText(desc);
            }
        }

        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                updateReward((JSONObject) response);
            }

            public void updateReward(JSONObject jsonObject) {
                // optInt gives 0 when "data" is missing or not a number, and that 0 is then cached
                // and shown.
                int value = jsonObject.optInt("data");
                // Stored as a string so the next header bind can show it before the request
                // returns.
                ValdaraApplication.getCacheManager().putString("inviteValue", value + "");
                String desc = context.getResources().getString(R.string.invite_reward_desc).replace("288", value + "");
                textView.setText(desc);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the text keeps the cached value or the resource's own
                // wording.
                error.printStackTrace();
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    private void loadInviteQrCode(final ImageView qrView) {
        String inviteCode = "";
        if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
            inviteCode = CommonUtils.getCurrentUser().getInvitationCode();
        }

        // Empty and "000U" both mean the code has not been obtained yet, so no QR code is made,
        // as in the header text.
        if (TextUtils.isEmpty(inviteCode) || inviteCode.equals("000U")) {
            return;
        }
        // The QR code holds the share URL followed by the invite code.
        String shareUrl =  NetworkUtils.shareUrl + inviteCode;
        if (qrLoaded) {
            // Encoded at the ImageView's measured size; a null result leaves the view unchanged.
            final Bitmap bitmap = QrCodeEncoder.encode(shareUrl, qrView.getWidth(), qrView.getHeight(), null);
            if (bitmap != null) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qrView.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Only position 0 is type 0, so the header layout is never used for an image card.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty image list still shows the header.
        return images.size() + 1;
    }
}
