/*
 * Builds or recycles one list row for a message channel, showing its avatar, its title with the
 * member count, an unread badge and a preview of its last message. The constructor inflates the
 * row and caches its child views in a ViewHolder stored as the view's tag, or takes the holder
 * back from a recycled view's tag. It then always calls initViews to bind the channel. Clicking
 * the row asks the hosting MWMainActivity to switch to the MESSAGE_NEW fragment for this channel.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.MyMessage;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

public class MessageChannelItemView {
    private static final String TAG = "MessageChannelItemView";
    private Context mContext;
    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;
    private MyMessageChannel messageChannel;

    /**
     * A non-null convertView must be a row made earlier by this class, with a RelativeLayout root
     * and a ViewHolder tag, or the casts throw ClassCastException.
     */
    public MessageChannelItemView(Context mContext, View convertView, MyMessageChannel messageChannel){
        this.mContext = mContext;
        this.messageChannel = messageChannel;
        if (convertView==null){
            View layoutView = LayoutInflater.from(this.mContext).inflate(R.layout.item_message_channel, null);
            viewHolder = new ViewHolder();
            this.parentLayout = (RelativeLayout) layoutView;
            findViews();
            // Storing the holder as the tag lets a recycled row skip every findViewById lookup.
            layoutView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
            parentLayout = (RelativeLayout) convertView;
        }
        initViews();
    }

    public View getView(){
        return this.parentLayout;
    }
    class ViewHolder {

        LinearLayout layoutView, layoutUnread;
        TextView textViewUnreadCount, textViewLastMessage;

        BezelImageView channelImage;
        MwTextView channelName;

    }

    /**
     * Must run after parentLayout is set; it fills the holder once for each newly inflated row.
     */
    void findViews(){
        viewHolder.layoutView = (LinearLayout) this.parentLayout.findViewById(R.id.itemMessageChannel_item);
        viewHolder.channelImage = (BezelImageView) this.parentLayout.findViewById(R.id.itemMessageChannel_image);
        viewHolder.channelName = (MwTextView) this.parentLayout.findViewById(R.id.itemMessageChannel_name);
        viewHolder.layoutUnread = (LinearLayout) this.parentLayout.findViewById(R.id.itemMessageChannel_unreadFrame);
        viewHolder.textViewUnreadCount = (TextView) this.parentLayout.findViewById(R.id.itemMessageChannel_unreadCount);
        viewHolder.textViewLastMessage = (TextView) this.parentLayout.findViewById(R.id.itemMessageChannel_lastMessage);
    }

    /**
     * Runs on every bind, so each view is set or reset here; a recycled row would otherwise keep
     * the previous channel's state.
     */
    void initViews(){
        String imageUrl = messageChannel.getChannelImage();
        // The placeholder goes in first, so a row whose channel has no image does not keep the
        // last channel's avatar.
        viewHolder.channelImage.setImageResource(R.drawable.person_image_empty);
        if(imageUrl != null && !TextUtils.isEmpty(imageUrl)){
            UtilsMgr.getImageLoader(mContext).displayImage(imageUrl, viewHolder.channelImage, UtilsMgr.getDisplayOptions(), null);
        }

        String title = messageChannel.getChannelName();
        // Html.fromHtml drops markup and decodes entities, so "A &amp; B" is shown as "A & B".
        title = Html.fromHtml(title).toString();

        long count = messageChannel.getChannelMemberCount();
        // A channel named "Team" with 5 members shows "Team(5)"; one with a single member shows
        // just "Team".
        if(count > 1){
            title = String.format("%s(%d)", title, count);
        }
        viewHolder.channelName.setText(title);

        // The badge starts hidden and is shown only below, when the unread count is above zero.
        viewHolder.layoutUnread.setVisibility(View.GONE);
        count = messageChannel.getChannelUnread();

        // Starts empty, so an image message with no image path, or a text message with null
        // content, shows a visible but empty preview.
        String lastMessageRaw = "";

        if(count > 0) {
            // Caps the badge, so 150 unread messages display as "99".
            if (count > 99) {
                count = 99;
            }
            viewHolder.textViewUnreadCount.setText(count + "");
            viewHolder.layoutUnread.setVisibility(View.VISIBLE);
        }

        // Rebound on every bind, so the click opens the channel this row now shows. The view's
        // context must be an MWMainActivity for the cast to succeed.
        viewHolder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MWMainActivity mwMainActivity = (MWMainActivity)parentLayout.getContext();
                mwMainActivity.replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, messageChannel);
            }
        });

        //最後一則訊息
        viewHolder.textViewLastMessage.setVisibility(View.GONE);

        // The preview stays hidden only when there is no last message. Content type 1 gets a
        // formatted string with the sender's name, and any other type shows the raw content.
        MyMessage lastMessage = messageChannel.getLastMessage();
        if(lastMessage != null){
            switch (lastMessage.getContentType()) {
                case 1:                                         //image type
                    if(lastMessage.getImagePath() != null){
                        lastMessageRaw = String.format(mContext.getString(R.string.item_someone_send_image), lastMessage.getUserName());
                    }
                    break;

                default:                                        //Text type
                    if(lastMessage.getContent() != null){
                        lastMessageRaw = lastMessage.getContent();
                    }
                    break;
            }

            viewHolder.textViewLastMessage.setText(lastMessageRaw);
            viewHolder.textViewLastMessage.setVisibility(View.VISIBLE);
        }

    }


}
