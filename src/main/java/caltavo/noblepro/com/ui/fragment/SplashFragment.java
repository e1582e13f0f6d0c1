/*
 * Shows the splash layout and, two seconds after the view is created, navigates once. While
 * SharePreferenHelper's first-launch flag is set, it goes to the fragment FragmentUtil gives for
 * 44545; otherwise it goes to the one for 44548. The target is added over frame_main and this
 * fragment is hidden, with no back stack entry. onDestroy clears the pending delay, so navigation
 * does not run for a destroyed fragment.
 */
package caltavo.noblepro.com.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import caltavo.noblepro.com.R;
import caltavo.noblepro.com.activity.MainActivity;
import caltavo.noblepro.com.db.SharePreferenHelper;
import caltavo.noblepro.com.util.EventListener;
import caltavo.noblepro.com.util.FragmentUtil;

public class SplashFragment extends Fragment {
    public static final String TAG = "SplashFragment";
    /**
     * The only handler work is the single delayed navigation.
     */
    private final Handler mHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_splash, container, false);
        // The first-launch flag is read when the delay ends, not when the view is created;
        // PermissionFragment's Next clears it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // permission screen on first launch, otherwise the connect screen
                gotoFragment(SharePreferenHelper.isFirstTime(getContext()) ? 44545
                        : 44548, null, null, false);
            }
        }, 2000);

        return view;
    }

    /**
     * Adds the target on top of the splash and hides it. With isStack false, the back key does not
     * return here. The delay may end while the app is in the background, after its state is saved.
     */
    void gotoFragment(int id, Bundle bundle, Integer requestCode, boolean isStack) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out);
        // When FragmentUtil gives no fragment, nothing is committed and the splash stays on
        // screen.
        Fragment target = FragmentUtil.getFragmentById(id);
        if (bundle != null)
            target.setArguments(bundle);
        if (target == null)
            return;
        Fragment curr = getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (curr != null) ft.hide(curr);
        // The only caller passes null here, so no target fragment is set.
        if (requestCode != null)
            target.setTargetFragment(curr, requestCode);
        ft.add(R.id.frame_main, target, FragmentUtil.getTagById(id));
        if (isStack)
            ft.addToBackStack(FragmentUtil.getTagById(id));
        ft.commitAllowingStateLoss();
    }

    /**
     * The return type is inferred at the call site, so asking for the wrong view type fails with
     * ClassCastException in the caller.
     */
    public <T extends View> T findClickView(View view, int id) {
        T v = view.findViewById(id);
        v.setOnClickListener(new EventListener(this));
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending post cancels the delayed navigation if the fragment dies within
        // the two seconds.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Returns null while detached, and throws ClassCastException if another activity hosts this
     * fragment.
     */
    public MainActivity getAct() {
        return (MainActivity) getActivity();
    }
}
