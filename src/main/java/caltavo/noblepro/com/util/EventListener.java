package caltavo.noblepro.com.util;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Hands a click on to the fragment that looked the view up, when that fragment handles clicks.
 */
public class EventListener implements View.OnClickListener {
    private final Fragment fragment;

    public EventListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment instanceof View.OnClickListener) {
            ((View.OnClickListener) fragment).onClick(v);
        }
    }
}
