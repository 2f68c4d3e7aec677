/*
 * Builds a dialog on BaseDialogFragment's frame and fills its content area with a one-line list of
 * strings. newInstance keeps the icon, title, items and button type in plain fields, and
 * onCreateView reads them when it builds the view. A row click passes its index to the listener,
 * if one is set by then, and closes the dialog.
 */
package alib.word.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.DrawableRes;

import alib.word.R;

/**
 * A titled list of actions; a click hands the position to the listener and closes the dialog.
 */
public class ActionListDialogFragment extends BaseDialogFragment {

    public interface OnClickTitleListener {
        void onClickTitle(int position);
    }

    private int iconResId;
    private String title;
    private String[] items;
    private ButtonType buttonType;
    private OnClickTitleListener onClickTitleListener;

    public static ActionListDialogFragment newInstance(@DrawableRes int iconResId, String title, String[] items, ButtonType buttonType) {
        ActionListDialogFragment fragment = new ActionListDialogFragment();
        fragment.iconResId = iconResId;
        fragment.title = title;
        fragment.items = items;
        fragment.buttonType = buttonType;
        return fragment;
    }

    public void setOnClickTitleListener(OnClickTitleListener listener) {
        this.onClickTitleListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame must be built first, because setTitle and setIcon write to the title and icon
        // views that createDialogFrame looks up.
        View view = createDialogFrame(inflater, container, buttonType);
        ViewGroup content = view.findViewById(android.R.id.content);
        inflater.inflate(R.layout.dialog_list_content, content, true);
        // The list shows no web page, so the web view is removed from the layout.
        view.findViewById(R.id.categoryWebview).setVisibility(View.GONE);
        setTitle(title);
        setIcon(iconResId);

        ListView listView = content.findViewById(android.R.id.list);
        // Rows follow the array's order, so a clicked position is the index into items.
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // With no listener, a click still closes the dialog.
            if (onClickTitleListener != null) {
                onClickTitleListener.onClickTitle(position);
            }
            // Dismisses even after the state is saved, where a plain dismiss would throw
            // IllegalStateException.
            dismissAllowingStateLoss();
        });
        return view;
    }
}
