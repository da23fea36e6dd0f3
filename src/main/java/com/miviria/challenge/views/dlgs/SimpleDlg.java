package com.miviria.challenge.views.dlgs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;

/**
 * A dialog with a title, a caller-supplied content view and Cancel / OK buttons. Callers build it
 * with setTitle, setView and setOnOkClick and show it with show(FragmentTransaction, tag). OK
 * closes the dialog and hands the content view to the OK listener (pickers keep themselves in that
 * view's tag). Cancel, Back and a tap outside only close it. Every way of closing calls the dismiss
 * listener.
 */
public class SimpleDlg extends DialogFragment {
    /**
     * Gets the content view given to setView.
     */
    public interface onOKClick {
        void okClick(View v);
    }

    public interface onDismiss {
        void onDismiss();
    }

    int _title_res = 0;
    View _content_view;
    boolean _change_size = true;
    onOKClick _on_ok_click;
    onDismiss _on_dismiss;

    TextView _title_txt;
    FrameLayout _content_layout;

    /**
     * Used by the fragment manager when it re-creates the dialog; the content is then gone, so the
     * re-created dialog closes itself.
     */
    public SimpleDlg() {
        super();
    }

    /**
     * The dialog works in the activity it is shown in; the context is not kept.
     */
    public SimpleDlg(Context context) {
        super();
    }

    public void setTitle(int res) {
        _title_res = res;
        if (_title_txt != null) {
            applyTitle();
        }
    }

    /**
     * The view is moved into the dialog when it is shown and taken out again when the dialog
     * closes, so the same view can be shown again later.
     */
    public void setView(View view) {
        _content_view = view;
        if (_content_layout != null) {
            attachContent();
        }
    }

    /**
     * true (the default): the dialog wraps its content and grows or shrinks with it. false: the
     * dialog keeps a fixed height and the content scrolls inside it.
     */
    public void setChangeSize(boolean change_size) {
        _change_size = change_size;
    }

    public void setOnOkClick(onOKClick click) {
        _on_ok_click = click;
    }

    public void setOnDismiss(onDismiss dismiss) {
        _on_dismiss = dismiss;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }

        View view = inflater.inflate(R.layout.dlg_simple, container, false);
        _title_txt = (TextView) view.findViewById(R.id.simpleDlg_title);
        _content_layout = (FrameLayout) view.findViewById(R.id.simpleDlg_content);
        View ok_btn = view.findViewById(R.id.simpleDlg_ok);
        View cancel_btn = view.findViewById(R.id.simpleDlg_cancel);

        applyTitle();
        attachContent();

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field still being typed in (a picker's number) is committed before the values
                // are read. The dialog is closed first; the listener still gets the content view.
                View content = _content_view;
                if (content != null) {
                    View focused = content.findFocus();
                    if (focused != null) {
                        focused.clearFocus();
                    }
                }
                dismiss();
                if (_on_ok_click != null) {
                    _on_ok_click.okClick(content);
                }
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Re-created by the system without its content: nothing to show.
        if (_content_view == null && savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.9f);
        int height = _change_size ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (dm.heightPixels * 0.8f);
        window.setLayout(width, height);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (_on_dismiss != null) {
            _on_dismiss.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The caller's view is handed back free of this dialog, so a later dialog can adopt it.
        detachContent();
        _content_layout = null;
        _title_txt = null;
        super.onDestroyView();
    }

    private void applyTitle() {
        if (_title_txt == null) {
            return;
        }
        if (_title_res != 0) {
            _title_txt.setText(_title_res);
            _title_txt.setVisibility(View.VISIBLE);
        } else {
            _title_txt.setVisibility(View.GONE);
        }
    }

    private void attachContent() {
        if (_content_layout == null) {
            return;
        }
        _content_layout.removeAllViews();
        if (_content_view == null) {
            return;
        }
        ViewParent parent = _content_view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(_content_view);
        }
        _content_layout.addView(_content_view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void detachContent() {
        if (_content_layout != null && _content_view != null && _content_view.getParent() == _content_layout) {
            _content_layout.removeView(_content_view);
        }
    }
}
