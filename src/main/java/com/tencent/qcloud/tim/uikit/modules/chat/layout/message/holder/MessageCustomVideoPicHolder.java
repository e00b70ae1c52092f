/*
 * Renders a custom chat message as a picture card with a background image, an address and a price;
 * tapping the card posts a ViewPictureEvent carrying the message's video URL on the default
 * EventBus. initVariableViews binds the views once. All data binding and the click listener are
 * set in layoutVariableViews, because layoutViews only delegates to the base class.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.event.ViewPictureEvent;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.greenrobot.eventbus.EventBus;

public class MessageCustomVideoPicHolder extends MessageContentHolder implements ICustomMessageViewGroup {
private ImageView mIvBg;
    private TextView mAddressName;
    private TextView mPrice;
    private RelativeLayout mRlRoot;
    public MessageCustomVideoPicHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.holder_custom_video_pic;
    }

    @Override
    public void initVariableViews() {
        mIvBg = rootView.findViewById(R.id.iv_bg);
        mAddressName = rootView.findViewById(R.id.tv_address_name);
        mPrice = rootView.findViewById(R.id.tv_price);
        mRlRoot = rootView.findViewById(R.id.rl_root);
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        super.layoutViews(msg, position);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        // Loading through the application context means the image request follows the application
        // lifecycle rather than that of a screen.
        Glide.with(TUIKit.getAppContext()).load(msg.getBgUrl()).into(mIvBg);
        // The address is written only when it is non-null and non-empty; otherwise the view keeps
        // its earlier text.
        if(msg.getAddress()!=null&&!"".equals(msg.getAddress()))
        {
            mAddressName.setText(msg.getAddress());
        }
        // The price suffix depends on videoType. For "sale", a price of 120 shows as "120万元". Any
        // other non-empty type shows "120元/月". A null or empty type leaves the price text
        // unchanged.
        if(msg.getVideoType()!=null&&!"".equals(msg.getVideoType()))
        {
            if(msg.getVideoType().equals("sale"))
            {
                mPrice.setText(msg.getPrice()+"万元");

            }else
            {
                mPrice.setText(msg.getPrice()+"元/月");
            }
        }
        // Each binding replaces the listener, and the listener captures this message so that a tap
        // uses its URL.
        mRlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is ignored when the message has no video URL.
                if(msg.getVideoUrl()!=null)
                {
                    EventBus.getDefault().post(new ViewPictureEvent(msg.getVideoUrl()));
                }
            }
        });
    }

    /**
     * The time text is always child 0 and the item view, if it is non-null, is child 1.
     */
    @Override
    public void addMessageItemView(View view) {
        ((RelativeLayout) rootView).removeAllViews();
        ((RelativeLayout) rootView).addView(chatTimeText, 0);
        if (view != null) {
            ((RelativeLayout) rootView).addView(view, 1);
        }
    }

    @Override
    public void addMessageContentView(View view) {
        if (view != null) {
            msgContentFrame.removeAllViews();
            msgContentFrame.addView(view);
        }
    }

}
