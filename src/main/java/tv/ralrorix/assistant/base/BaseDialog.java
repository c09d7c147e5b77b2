package tv.ralrorix.assistant.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the app's dialogs: the view is the layout of getLayoutId(), in a window without a title;
 * subclasses set up their views from onActivityCreated on.
 */
public abstract class BaseDialog extends DialogFragment {

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(getLayoutId(), container, false);
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }
}
