/*
 * Lists people for gifting a PLUS membership, binding two record kinds from one list:
 * MemberCardInfo rows for past gifts, with a result, a colour and a date, and FriendInfo rows for
 * friends who can be picked, with a gift label. Each row masks the phone number for display and
 * opens the user's profile from the avatar, the name or the phone. A long press copies the full
 * number. A tap forwards the number to the listener unless the row shows the PLUS badge or a trial
 * card was already given. A row of any other class keeps the reset state from the start of
 * bindItemView.
 */
package org.valdara.ValdaraModule;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberPresentActivity;
import org.valdara.ValdaraUI.ValdaraActivity.UgcUserInfoActivity;
import org.valdara.ValdaraUtils.CommonUtils;

public class PresentRecordAdapter extends RecyclerView.Adapter {
	
    private Context context;

    private List<Object> items = new ArrayList<Object>();
    private OnRecordClickListener listener;

    public PresentRecordAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;
    }
    public void setOnItemClickListener(OnRecordClickListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItemView((PresentRecordViewHolder) viewHolder, i);
    }

    public PresentRecordViewHolder createItemHolder(ViewGroup parent, int viewtype) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_present_record, parent, false);
        PresentRecordViewHolder viewHolder = new PresentRecordViewHolder(v);
        return viewHolder;
	}

    public void bindItemView(PresentRecordViewHolder holder, int position) {
        // A missing list or a null entry returns before the views are reset.
        if(null == items || null == items.get(position)) return;
        final Object item = items.get(position);

        TextView present = (TextView)holder.itemView.findViewById(R.id.present_give);
        ImageView headImg = (ImageView)holder.itemView.findViewById(R.id.parent_head);
        TextView nickName = (TextView)holder.itemView.findViewById(R.id.nick_name);
        TextView status = (TextView)holder.itemView.findViewById(R.id.status);
        TextView phone = (TextView)holder.itemView.findViewById(R.id.phone);
        ImageView isplus = (ImageView)holder.itemView.findViewById(R.id.isplus);
        ImageView isverified = (ImageView)holder.itemView.findViewById(R.id.isverified);
        TextView timestampView = (TextView)holder.itemView.findViewById(R.id.time_stamp);

        // Every bind first hides the badges, status and date and clears the phone text, so a row
        // recycled from the other record kind does not keep them.
        present.setVisibility(View.INVISIBLE);
        isplus.setVisibility(View.GONE);
        isverified.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        timestampView.setVisibility(View.GONE);
        phone.setText("");
        // isMember stays true for MemberCardInfo rows and becomes false for FriendInfo rows;
        // isTrialCard can only be set by a MemberCardInfo.
        boolean isTrialCard = false;
        boolean isMember = true;
        String token = null;
        String phoneNumber = null;
        if(item instanceof PlusMemberPresentActivity.MemberCardInfo) {
            final PlusMemberPresentActivity.MemberCardInfo info = (PlusMemberPresentActivity.MemberCardInfo)item;
            status.setVisibility(View.VISIBLE);
            status.setText(info.giveResultName);
            // giveResult 0 gets one text colour and any other value gets the other.
            if(info.giveResult == 0){
                status.setTextColor(Color.parseColor("#E34615"));
            }else{
                status.setTextColor(Color.parseColor("#2186FC"));
            }
            // giveResult 2 marks a trial card already given, and the tap handler then refuses to
            // gift.
            isTrialCard = info.giveResult == 2;
            token = info.userToken;
            phoneNumber = info.telephone;
            // Masks the middle four of eleven digits, e.g. 13812345678 becomes 138****5678; text
            // with no run of eleven digits is shown unchanged.
            phone.setText(info.telephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            // Without a nickname, the masked phone number serves as the display name.
            if(TextUtils.isEmpty(info.nickName)){
                nickName.setText(info.telephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }else{
                nickName.setText(info.nickName);
            }
            timestampView.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Shows the modification time as year-month-day.
            timestampView.setText(sdf.format(info.modifyDatetimestamp));
            CommonUtils.loadCircleImage(context,headImg,info.headerPic);
            if(info.memberStatus == 1) isplus.setVisibility(View.VISIBLE);
            if(info.vertify == 1) isverified.setVisibility(View.VISIBLE);
        }else if(item instanceof PlusMemberPresentActivity.FriendInfo){
            final PlusMemberPresentActivity.FriendInfo info = (PlusMemberPresentActivity.FriendInfo)item;
            present.setVisibility(View.VISIBLE);
            phone.setText(info.telephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            token = info.userToken;
            if(TextUtils.isEmpty(info.nickName)){
                nickName.setText(info.telephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }else{
                nickName.setText(info.nickName);
            }
            phoneNumber = info.telephone;
            // Here vertify is a boolean, while the MemberCardInfo branch compares its vertify to
            // 1.
            if(info.vertify)isverified.setVisibility(View.VISIBLE);
            if(info.memberStatus == 1) isplus.setVisibility(View.VISIBLE);
            CommonUtils.loadCircleImage(context,headImg,info.headerPic);
            isMember = false;
        }
        // The three profile listeners capture the same token, and openUserInfo ignores the tap
        // when that token is empty.
        if(null != headImg){
            final String userToken = token;
            headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserInfo(userToken);
                }
            });
		}
        if(null != nickName){
            final String userToken = token;
            nickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserInfo(userToken);
                }
            });
        }
        if(null != phone){
            final String userToken = token;
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserInfo(userToken);
                }
            });
        }
        //长按时复制手机号
        final String nickNameStr = nickName.getText().toString();
        // phoneCopied holds the unmasked number, so a long press copies the full number, while the
        // toast names the row by what its name view shows, either the nickname or the masked
        // phone.
        final String phoneCopied = phoneNumber;
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", phoneCopied));
                CommonUtils.showToast("已复制"+nickNameStr+"的手机号",context.getApplicationContext());
                return true;
            }
        });
        final boolean isTrialCopy = isTrialCard;
        final boolean isMemberCopy = isMember;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PLUS check reads the badge's visibility at tap time, which bindItemView set
                // from memberStatus equal to 1.
                if(isplus.getVisibility() == View.VISIBLE){
                    CommonUtils.showToast("此用户已经是PLUS会员，无法赠送",context);
                    return;
                }else if(isTrialCopy){
                    CommonUtils.showToast("此用户已经被赠送过体验卡，无法赠送",context);
                    return;
                }
                // Without a number or a listener the tap does nothing; isMemberCopy tells the
                // listener which record kind was tapped.
                if(!TextUtils.isEmpty(phoneCopied) && null != listener){
                    listener.onItemClick(phoneCopied,isMemberCopy);
                }
            }
        });
    }

    /**
     * Opens the profile screen keyed by the user token.
     */
    private void openUserInfo(String userToken){
        if(TextUtils.isEmpty(userToken)) return;
        Intent intentUser = new Intent(context, UgcUserInfoActivity.class);
        intentUser.putExtra("userToken",userToken);
        context.startActivity(intentUser);
    }
    /**
     * Every position reports type 0, so a single holder layout serves both record kinds.
     */
    @Override
    public int getItemViewType(int position) {
        if(items.get(position) instanceof PlusMemberPresentActivity.MemberCardInfo)
            return 0;
        return 0;
    }

	@Override
	public int getItemCount() {
		return (items != null)? items.size():0;
	}

    class PresentRecordViewHolder extends RecyclerView.ViewHolder  {
        private View itemView;
        public PresentRecordViewHolder(View v){
            super(v);
			itemView = v;
        }
	}

    /**
     * Receives the unmasked phone number, and true for a MemberCardInfo row or false for a
     * FriendInfo row.
     */
    public interface OnRecordClickListener {
        void onItemClick(String phoneNumber, boolean isMember);
    }


}
