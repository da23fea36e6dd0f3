/*
 * Wraps an inflated message layout so callers can set its text from a string or a string resource
 * and then place the root returned by getView.
 */
package com.miviria.challenge.views.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.R;

public class MessageView {
    Context _cxt;
    TextView _message_txt;

    LinearLayout _parent_view;

    public MessageView(Context cxt) {
        this._cxt = cxt;
        // Inflated with no parent, so the root stays detached until the caller adds it.
        _parent_view = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.view_message, null);


        _message_txt = _parent_view.findViewById(R.id.message_txt);

    }

    public LinearLayout getView() {
        return _parent_view;
    }

    public void setMessage(String txt) {
        _message_txt.setText(txt);
    }

    public void setMessage(int res) {
        _message_txt.setText(res);
    }

}
