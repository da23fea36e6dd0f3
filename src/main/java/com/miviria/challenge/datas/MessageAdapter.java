/*
 * Backs a sticky-header list of MyMessage items. getView builds each row with MessageViewNew,
 * while getHeaderId and getHeaderView group adjacent rows under one header per day of the
 * message's creation time. The list can be replaced or extended through add, append (to the end)
 * and insert (to the front), and each of these notifies observers. Member and image taps on a row
 * are forwarded to the listener set through onMessageClickListener.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.views.MessageViewNew;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MessageAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private static final String TAG = "MessageAdapter";
    private MessageAdapterListener listener = null;
    private ArrayList<MyMessage> mList;
    private Context mContext;
    private LayoutInflater inflater;

    public MessageAdapter(Context ctx) {
        mContext = ctx;
        inflater = LayoutInflater.from(mContext);
    }

    public static interface MessageAdapterListener {
        public void onMemberClick(MyMessage myMessage);
        public void onImageClick(MyMessage myMessage);
    }

    public void onMessageClickListener(MessageAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the backing list lazily so that append and insert work even before any add call.
     */
    private void initMessageList() {
        if(mList == null) mList = new ArrayList<MyMessage>();
    }

    /**
     * The first call adopts the passed list object as the backing list. Later calls clear it when
     * isClear is true and then append the new items.
     */
    public void add(ArrayList<MyMessage> messageList, boolean isClear) {
        if(mList == null) mList = messageList;
        else {
            if(isClear) mList.clear();
            if(messageList != null) mList.addAll(messageList);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike add, this skips null elements. messageList itself must not be null, because it is
     * iterated directly.
     */
    public void append(ArrayList<MyMessage> messageList) {
        initMessageList();

        for(MyMessage m : messageList) {
            if(m != null) mList.add(m);
        }
        notifyDataSetChanged();
    }

    /**
     * Prepends the new items: the incoming list gets the current items appended and then becomes
     * the backing list. Example: current [c, d] plus insert [a, b] gives [a, b, c, d]. The
     * caller's list object is modified and kept by the adapter. A null argument leaves the items
     * unchanged but still notifies.
     */
    public void insert(ArrayList<MyMessage> messageList) {
        initMessageList();

        if(messageList != null) {
            messageList.addAll(mList);
            mList = messageList;
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if(mList != null) mList.clear();
    }

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public MyMessage getItem(int position) {
        if(position >= 0 && position < mList.size())
            return mList.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A HeaderViewHolder stored in the view's tag means findViewById runs only when a new header
     * is inflated. The text is the creation time of the item at this position, formatted with
     * DATEFORMAT_MDE.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            view = inflater.inflate(R.layout.view_message_header, parent, false);
            holder.layout = (LinearLayout) view.findViewById(R.id.viewMyMessageHeader_item);
            holder.textView = (TextView) view.findViewById(R.id.viewMyMessageHeader_text);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (HeaderViewHolder) convertView.getTag();
        }
        MyMessage m = getItem(position);
        holder.textView.setText(Consts.getDateFormatWithType(m.getCreateTime(), Consts.DATEFORMAT_MDE));

        return view;
    }

    /**
     * StickyListHeaders shows one header for each run of adjacent items that share this id. Here
     * the id is the day of year of the creation time, so messages from the same day share a
     * header. A null item, such as one at an out-of-range position, maps to 0.
     */
    @Override
    public long getHeaderId(int position) {
        long id = 0;
        MyMessage m = getItem(position);

        if(m != null) id = Consts.getDayOfYear(m.getCreateTime());

        return id;
    }

    class HeaderViewHolder {
        LinearLayout layout;
        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final MyMessage m = getItem(position);
        // A new MessageViewNew wraps each row with convertView. Its member and image callbacks
        // check the adapter listener at tap time, so a listener set later still receives them.
        MessageViewNew mvn = new MessageViewNew(mContext, convertView, m);
        mvn.onImageClickListener(new MessageViewNew.ImageClickListener() {
            @Override
            public void onClickMember(MyMessage myMessage) {
                if(listener != null)
                    listener.onMemberClick(myMessage);
            }

            @Override
            public void onImageClick(MyMessage myMessage) {
                if(listener != null)
                    listener.onImageClick(myMessage);
            }
        });
        view = mvn.getView();

        return view;
    }
}
