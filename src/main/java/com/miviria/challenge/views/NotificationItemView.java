/*
 * Fills one notification row. The given convertView is reused only when it is a RelativeLayout
 * with the item_notification root id; otherwise a new row is inflated. The constructor looks up
 * the children and binds them at once, so a caller builds the helper per row and takes the row
 * from getLayout. Every bound value is set on each call, because a reused row still carries the
 * previous notification's picture, texts, dot and click handler. A null notification only clears
 * the row.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Notification;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.UtilsMgr;

/**
 * Binds one Notification to an item_notification row: the first sender's picture, the sender's
 * name in bold before the message, how long ago it came, and a dot while it is unread. Tapping the
 * row runs the notification's app command when it has one, and otherwise opens the sender's home
 * page.
 */
public class NotificationItemView {

    public enum EventType {
        SCROLL_DOWN, SCROLL_UP
    }

    /**
     * Told about scrolling of the list the rows live in.
     */
    public interface Event {
        void doAction(EventType type);
    }

    private final Context mContext;
    private final Notification _notification;

    private RelativeLayout _parent_layout;
    private ImageView _icon_img;
    private TextView _text_txt;
    private TextView _time_txt;
    private View _unread_dot;

    public NotificationItemView(ViewGroup parent, View convertView, Notification notification) {
        mContext = parent.getContext();
        _notification = notification;

        // The id check keeps a recycled row of some other layout from being bound as though it had
        // these children.
        if (convertView instanceof RelativeLayout && convertView.getId() == R.id.notificationItem_root) {
            _parent_layout = (RelativeLayout) convertView;
        } else {
            _parent_layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_notification, parent, false);
        }
        findViews();
        initViews();
    }

    public RelativeLayout getLayout() {
        return _parent_layout;
    }

    private void findViews() {
        _icon_img = (ImageView) _parent_layout.findViewById(R.id.notificationItem_icon);
        _text_txt = (TextView) _parent_layout.findViewById(R.id.notificationItem_text);
        _time_txt = (TextView) _parent_layout.findViewById(R.id.notificationItem_time);
        _unread_dot = _parent_layout.findViewById(R.id.notificationItem_unread);
    }

    /**
     * Returns null when the notification, its object or its sender list is missing or empty. The
     * text, icon and click paths each handle a row with no sender.
     */
    private Notification.Obj.From firstSender() {
        if (_notification != null && _notification._obj != null && _notification._obj._froms != null
                && !_notification._obj._froms.isEmpty()) {
            return _notification._obj._froms.get(0);
        }
        return null;
    }

    private void initViews() {
        // Reset first, so a reused row never keeps the previous sender's picture. The loader
        // replaces it only when the sender has an icon.
        _icon_img.setImageResource(R.drawable.person_image_empty);
        if (_notification == null) {
            _text_txt.setText("");
            _time_txt.setText("");
            _unread_dot.setVisibility(View.GONE);
            // Dropping the listener stops a reused row from acting on the notification it showed
            // before.
            _parent_layout.setOnClickListener(null);
            return;
        }

        final Notification.Obj.From sender = firstSender();
        if (sender != null && !TextUtils.isEmpty(sender._icon)) {
            UtilsMgr.getImageLoader(mContext).displayImage(sender._icon, _icon_img, UtilsMgr.getDisplayOptions(), null);
        }

        String msg = (_notification._msg == null) ? "" : _notification._msg;
        if (sender != null && !TextUtils.isEmpty(sender._name)) {
            // Both the name and the message are HTML-escaped before Html.fromHtml, so the bold
            // tags added here are the only markup. For example, a name containing "<" shows
            // literally.
            _text_txt.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(sender._name) + "</b> "
                    + TextUtils.htmlEncode(msg)));
        } else {
            _text_txt.setText(msg);
        }
        // A post time of 0 or less leaves the time blank.
        _time_txt.setText(_notification._post_time > 0
                ? UtilsMgr.getUploadTimeString(mContext, _notification._post_time) : "");
        _unread_dot.setVisibility(_notification._is_viewed ? View.GONE : View.VISIBLE);

        _parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app command takes precedence. The dashboard opens only for a sender with a
                // uid inside the main activity, and it receives the whole notification rather than
                // the sender.
                String cmd = (_notification.extra != null) ? _notification.extra.getCmdApp() : null;
                if (!TextUtils.isEmpty(cmd)) {
                    UtilsMgr.sendMwAppCmd(mContext, cmd);
                } else if (sender != null && !TextUtils.isEmpty(sender._uid)
                        && mContext instanceof MWMainActivity) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, _notification);
                }
            }
        });
    }
}
