package alib.word.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import alib.word.R;

/**
 * Dialog with the app's frame: an icon and title, the content area (android.R.id.content), a web
 * view, and the buttons that the ButtonType asks for.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * BUTTON0: no button, a choice in the content closes the dialog; BUTTON1: a close button;
     * BUTTON2: OK and cancel.
     */
    public enum ButtonType { BUTTON0, BUTTON1, BUTTON2 }

    /**
     * Returns false to keep the dialog open.
     */
    public interface OnClickOk {
        boolean onClick(View v);
    }

    private TextView titleView;
    private ImageView iconView;
    private OnClickOk onClickOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame draws its own title, so the platform title bar is turned off; theme 0 keeps
        // the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * Call before setTitle or setIcon, which use the views stored here.
     */
    protected View createDialogFrame(LayoutInflater inflater, ViewGroup container, ButtonType type) {
        View frame = inflater.inflate(R.layout.dialog_base_frame, container, false);
        titleView = frame.findViewById(R.id.dialog_title);
        iconView = frame.findViewById(R.id.dialog_icon);
        View ok = frame.findViewById(R.id.dialog_button_ok);
        View cancel = frame.findViewById(R.id.dialog_button_cancel);
        // BUTTON0 hides both buttons, BUTTON1 shows only cancel as the close button, and BUTTON2
        // shows both.
        ok.setVisibility(type == ButtonType.BUTTON2 ? View.VISIBLE : View.GONE);
        cancel.setVisibility(type == ButtonType.BUTTON0 ? View.GONE : View.VISIBLE);
        ok.setOnClickListener(v -> {
            // With no listener, OK just closes; a listener that returns false keeps the dialog
            // open.
            if (onClickOk == null || onClickOk.onClick(v)) {
                dismissAllowingStateLoss();
            }
        });
        cancel.setOnClickListener(v -> dismissAllowingStateLoss());
        return frame;
    }

    public void setTitle(@StringRes int resId) {
        // getString needs the fragment to be attached to a context.
        setTitle(getString(resId));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
        // The icon is made visible whenever one is set.
        iconView.setVisibility(View.VISIBLE);
    }

    public void setOnClickOk(OnClickOk onClickOk) {
        this.onClickOk = onClickOk;
    }

    public void show(FragmentManager manager) {
        // The tag is the simple class name, so findFragmentByTag with that name finds the dialog.
        show(manager, getClass().getSimpleName());
    }
}
