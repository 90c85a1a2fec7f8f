/*
 * One pay way row. The constructor inflates a single item view into this layout, and a click on
 * that item is passed to an outside listener with the pay way string stored in the item's tag.
 */
package com.dorrivan.gamecenter.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.util.ResourceHelper;

/**
 * 支付方式选项
 */

public class SelectPayLayout extends LinearLayout {

    private TextView payText, recommendText;
    private ImageView payIcon;

    private OnClickListener onItemClickListener;
    private String payWay;
    private Context context;

    /**
     * The tag is set on the clicked item view, not on this layout, right before forwarding, so the
     * listener reads the pay way from view.getTag(). With no listener set, the click is ignored.
     */
    private OnClickListener itemClickWrapper = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                //把支付方式保存在view中
                view.setTag(payWay);
                onItemClickListener.onClick(view);
            }
        }
    };

    public SelectPayLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SelectPayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        //加载每条支付项的视图
        View itemView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("dyb_select_pay_item", context), null);
        // The item is inflated without a parent, so its layout params are set here: -1 is
        // MATCH_PARENT width and -2 is WRAP_CONTENT height.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        itemView.setOnClickListener(itemClickWrapper);

        payIcon = (ImageView) itemView.findViewById(ResourceHelper.getViewId("img_pay_way"));
        payText = (TextView) itemView.findViewById(ResourceHelper.getViewId("tv_pay_way"));
        recommendText = (TextView) itemView.findViewById(ResourceHelper.getViewId("tv_recommend"));
        recommendText.setVisibility(GONE);
        addView(itemView);
    }

    public void setItemClickListener(OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setImageId(int imageId) {
        payIcon.setImageResource(imageId);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setBtnText(int pay_btn) {
        payText.setText(pay_btn);
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    /**
     * Only ever shows the label; passing false leaves it as it was.
     */
    public void setRecommend(Boolean recommend) {
        if (recommend)
            recommendText.setVisibility(VISIBLE);
    }

}
