/*
 * Base for bottom-sheet-style dialogs. Subclasses give a layout and wire it in bindView during
 * onCreateView. onStart then pins the dialog window to the bottom at full width, and show(manager)
 * tags the fragment with the subclass's simple name.
 */
package tv.ralrorix.assistant.widget.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that sits at the bottom of the screen, full width. bindView gets the inflated layout of
 * getLayoutRes() before onActivityCreated runs.
 */
public abstract class BaseBottomDialog extends DialogFragment {

    protected abstract int getLayoutRes();

    protected abstract void bindView(View v);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded rather than shown as a dialog. The
        // title feature must be requested before the dialog's content is set, which happens after
        // onCreateView.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(getLayoutRes(), container, false);
        bindView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, when the dialog window exists, so the layout overrides the dialog's
        // default width.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show(FragmentManager manager) {
        // A null manager shows nothing.
        if (manager != null) {
            show(manager, getClass().getSimpleName());
        }
    }
}
