/*
 * Shows a fixed rules banner whose two tappable children both open PintuanRuleActivity with the
 * current productId as the "ptProductId" extra. Each listener reads the field when tapped, so
 * setProductId can be called after construction; if it is never called, the extra is 0. showLine
 * reveals a divider in the layout.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraActivity.PintuanRuleActivity;

public class PintuanRuleView extends RelativeLayout {
    private View rootView;
    /**
     * Read by both click listeners at tap time, not copied when initView runs.
     */
    private int productId;
    public void setProductId(int id){
        this.productId= id;
    }
    public PintuanRuleView(Context context) {
        super(context);
        initView(context);
    }

    public PintuanRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PintuanRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PintuanRuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.item_pintuan_rule_view, this);
        // The rule-detail entry and the go_detail entry start the same activity with the same
        // extra.
        rootView.findViewById(R.id.pt_rule_detail).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PintuanRuleActivity.class);
                intent.putExtra("ptProductId", productId);
                getContext().startActivity(intent);
            }
        });

        rootView.findViewById(R.id.go_detail).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PintuanRuleActivity.class);
                intent.putExtra("ptProductId", productId);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Only makes the divider visible; nothing here hides it again.
     */
    public void showLine(){
        rootView.findViewById(R.id.line).setVisibility(VISIBLE);
    }
}
