package ua.in.iua.coachjournal.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment implements BaseView {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host implements BaseView; any other host throws a ClassCastException here.
        // Below API 23 the call above has already attached through onAttach(Activity).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            onAttached((BaseView)context);
        }
    }

    /*
     * The support Fragment's onAttach(Context) calls this on every platform; it attaches only below
     * API 23.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 onwards onAttach(Context) calls onAttached itself, so this branch is
        // limited to older platforms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttached((BaseView)activity);
        }
    }

    /**
     * Requires the fragment to be attached to a BaseActivity; otherwise the cast fails.
     */
    @Override
    public void showModalProgressDialog() {
        ((BaseActivity) getActivity()).showModalProgressDialog();
    }

    @Override
    public void hideModalProgressDialog() {
        ((BaseActivity) getActivity()).hideModalProgressDialog();
    }

    protected abstract void onAttached(BaseView context);
}
