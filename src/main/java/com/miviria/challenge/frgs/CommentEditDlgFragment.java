/*
 * A dialog fragment that frames a caller-supplied view under an optional title, with OK and cancel
 * buttons. Callers set everything through setters before showing, and the values are applied once
 * views exist. onCreateView applies the title and child view. onResume applies the window size,
 * title and button visibility, background and outside-area dismissal. OK dismisses first and then
 * hands the child view to the onOKClick callback, so the caller can read what was entered.
 */
package com.miviria.challenge.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.miviria.challenge.R;

public class CommentEditDlgFragment extends DialogFragment {

    public static final String TAG = "comment_edit_dlg_tag";

    /**
     * The argument is the same view passed to setView, or null if none was set.
     */
    public interface onOKClick {
        void okClick(View child_view);
    }

    String _title_str = "";
    TextView _title_txt;
    RelativeLayout _comment_edit_layout;
    RelativeLayout _act_btn_layout;
    Button _ok_btn;
    Button _cancel_btn;
    RelativeLayout _child_layout;

    boolean _is_other_area_click_back = false;

    int _background_resource = -1;
    /**
     * Set only when setDlgBackgroundResource changes the value, so onResume leaves the layout's
     * own background alone otherwise.
     */
    boolean _is_background_change = false;

    View _child_view = null;

    boolean _hide_title = false;
    boolean _hide_act = false;

    /**
     * -1 is MATCH_PARENT, so by default the window and the child view fill their parent.
     */
    int _window_width = -1;
    int _window_height = -1;
    int _view_width = -1;
    int _view_height = -1;

    onOKClick _on_click;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a fresh creation DialogFragment.onCreate recomputes showsDialog. The value read
        // beforehand is written back so the caller's choice survives.
        boolean isFirstCreate = (savedInstanceState == null);
        boolean isShowsDialog = getShowsDialog();
        super.onCreate(savedInstanceState);
        if (isFirstCreate) {
            setShowsDialog(isShowsDialog);
        }

        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, which is why it happens
        // here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().setCanceledOnTouchOutside(true);

        View view = inflater.inflate(R.layout.fragdlg_comment_edit, container, false);
        _title_txt = (TextView) view.findViewById(R.id.title_txt);
        _child_layout = (RelativeLayout) view.findViewById(R.id.child_layout);
        _act_btn_layout = (RelativeLayout) view.findViewById(R.id.act_btn_layout);
        _ok_btn = (Button) view.findViewById(R.id.action_btn);
        _cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        _comment_edit_layout = (RelativeLayout) view.findViewById(R.id.comment_edit_layout);

        // An empty title leaves whatever text the layout defines.
        if (_title_str.length() > 0) {
            _title_txt.setText(_title_str);
        }

        if (_child_view != null && _child_layout != null) {
            _child_layout.removeAllViews();
            // The child is sized from setViewSize, so that must be called before setView or show
            // to take effect.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_view_width, _view_height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            _child_layout.removeView(_child_view);
            _child_layout.addView(_child_view, params);
        }

        _ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is dismissed before the callback runs; the child view is still held
                // in the field.
                dismiss();

                if (_on_click != null) {
                    _on_click.okClick(_child_view);
                }
            }
        });

        _cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStackImmediate();
            }
        });
        return view;
    }

    public void setTitle(String str) {
        _title_str = str;

        // Before onCreateView the title is only stored and applied there later.
        if (_title_txt != null) {
            if (_title_str.length() > 0)
                _title_txt.setText(_title_str);
            else
                _title_txt.setText("");
        }
    }

    public void setWindowSize(int width, int height) {
        _window_width = width;
        _window_height = height;
    }

    public void setViewSize(int width, int height) {
        _view_width = width;
        _view_height = height;
    }

    public void setHideTitle(boolean is_hide) {
        _hide_title = is_hide;
    }

    public void setHideActLayout(boolean is_hide) {
        _hide_act = is_hide;
    }

    public void setDlgBackgroundResource(int resource) {
        // Passing the same resource again does not mark a change.
        if (_background_resource != resource) {
            _background_resource = resource;
            _is_background_change = true;
        }
    }

    public void setOtherAreaClickBack(boolean clickBack) {
        _is_other_area_click_back = clickBack;
    }

    public void setView(View view) {
        _child_view = view;
        // If the dialog's views already exist, the child is swapped in now; otherwise onCreateView
        // adds it.
        if (_child_layout != null) {
            _child_layout.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_view_width, _view_height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            _child_layout.addView(_child_view, params);
        }
    }

    public View getChildView() {
        return _child_view;
    }

    public void setOnOkClick(onOKClick click) {
        _on_click = click;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null)
            return;
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        // The window is re-sized on every resume from the stored size, with -1 meaning fill.
        window.setLayout(_window_width, _window_height);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        if (_act_btn_layout != null) {
            if (!_hide_act) {
                _act_btn_layout.setVisibility(View.VISIBLE);
            } else {
                _act_btn_layout.setVisibility(View.GONE);
            }
        }

        if (_title_txt != null) {
            if (!_hide_title) {
                _title_txt.setVisibility(View.VISIBLE);
            } else {
                _title_txt.setVisibility(View.GONE);
            }
        }

        if (_comment_edit_layout != null) {
            if (_is_background_change) {
                _comment_edit_layout.setBackgroundResource(_background_resource);
            }

            if (_is_other_area_click_back) {
                _comment_edit_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (_child_layout != null) {
            // The child is detached because a view can have only one parent; a caller reusing it
            // elsewhere would otherwise get an IllegalStateException from addView.
            _child_layout.removeView(_child_view);
        }
    }
}
