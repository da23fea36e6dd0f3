package com.miviria.challenge.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat channel: a person, a club or the customer service. The channel id is the target of the
 * messages and the type is their receiver type (1 a club). Channels opened about a product or an
 * order also carry that product or order id.
 */
public class MyMessageChannel implements Parcelable {
    private long channelId;
    private long channelType;
    private String channelName;
    private String channelImage;
    private long channelMemberCount;
    private long channelUnread;
    private MyMessage lastMessage;
    private String orderId;
    /**
     * Only kept while the channel object itself is passed on; it is not written to a Parcel.
     */
    private MallProduct mallProduct;

    public MyMessageChannel(long channelId) {
        this.channelId = channelId;
    }

    /**
     * The id given to the constructor: a user id for type 0, a club id for type 1.
     */
    public long getChannelId() {
        return channelId;
    }

    public void setChannelType(long channelType) {
        this.channelType = channelType;
    }

    public long getChannelType() {
        return channelType;
    }

    /**
     * Stored as plain text; null stays null.
     */
    public void setChannelName(CharSequence channelName) {
        this.channelName = (channelName != null) ? channelName.toString() : null;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public void setChannelMemberCount(long channelMemberCount) {
        this.channelMemberCount = channelMemberCount;
    }

    public long getChannelMemberCount() {
        return channelMemberCount;
    }

    public long getChannelUnread() {
        return channelUnread;
    }

    public void setLastMessage(MyMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public MyMessage getLastMessage() {
        return lastMessage;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Null unless an order screen set it.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setMallProduct(MallProduct mallProduct) {
        this.mallProduct = mallProduct;
    }

    /**
     * Null unless a product screen set it.
     */
    public MallProduct getMallProduct() {
        return mallProduct;
    }

    /**
     * Sum of the unread counts; 0 for a null or empty list.
     */
    public static int getUnreadCount(ArrayList<MyMessageChannel> channels) {
        int count = 0;
        if (channels != null) {
            for (MyMessageChannel channel : channels) {
                if (channel != null)
                    count += channel.getChannelUnread();
            }
        }
        return count;
    }

    /**
     * Reads the "channels" array of getMessageUnread.php. Never returns null: empty input, invalid
     * JSON or a missing array give an empty list. "target_id" and "receiver_type" are required;
     * "msg_obj" is the channel's last message.
     */
    public static ArrayList<MyMessageChannel> getInstances(String json) {
        ArrayList<MyMessageChannel> channels = new ArrayList<MyMessageChannel>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("channels")) {
                    JSONArray array = object.getJSONArray("channels");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        if (!entry.isNull("target_id") && !entry.isNull("receiver_type")) {
                            MyMessageChannel channel = new MyMessageChannel(entry.getLong("target_id"));
                            channel.setChannelType(entry.getLong("receiver_type"));
                            if (!entry.isNull("name"))
                                channel.setChannelName(entry.getString("name"));
                            if (!entry.isNull("image"))
                                channel.channelImage = entry.getString("image");
                            channel.setChannelMemberCount(entry.optLong("count", 0));
                            channel.channelUnread = entry.optLong("unread", 0);
                            if (!entry.isNull("msg_obj"))
                                channel.setLastMessage(MyMessage.newInstance(entry.getJSONObject("msg_obj")));
                            channels.add(channel);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the channel and its last message field by field; createFromParcel reads them back in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(channelId);
        dest.writeLong(channelType);
        dest.writeString(channelName);
        dest.writeString(channelImage);
        dest.writeLong(channelMemberCount);
        dest.writeLong(channelUnread);
        dest.writeString(orderId);
        dest.writeInt(lastMessage != null ? 1 : 0);
        if (lastMessage != null) {
            dest.writeLong(lastMessage.userId);
            dest.writeString(lastMessage.userName);
            dest.writeString(lastMessage.userImage);
            dest.writeInt(lastMessage.contentType);
            dest.writeString(lastMessage.content);
            dest.writeLong(lastMessage.createTime);
            dest.writeString(lastMessage.imagePath);
            dest.writeString(lastMessage.thumbnailPath);
        }
    }

    public static final Parcelable.Creator<MyMessageChannel> CREATOR = new Parcelable.Creator<MyMessageChannel>() {
        @Override
        public MyMessageChannel createFromParcel(Parcel in) {
            MyMessageChannel channel = new MyMessageChannel(in.readLong());
            channel.channelType = in.readLong();
            channel.channelName = in.readString();
            channel.channelImage = in.readString();
            channel.channelMemberCount = in.readLong();
            channel.channelUnread = in.readLong();
            channel.orderId = in.readString();
            if (in.readInt() == 1) {
                MyMessage message = new MyMessage();
                message.userId = in.readLong();
                message.userName = in.readString();
                message.userImage = in.readString();
                message.contentType = in.readInt();
                message.content = in.readString();
                message.createTime = in.readLong();
                message.imagePath = in.readString();
                message.thumbnailPath = in.readString();
                channel.lastMessage = message;
            }
            return channel;
        }

        @Override
        public MyMessageChannel[] newArray(int size) {
            return new MyMessageChannel[size];
        }
    };
}
