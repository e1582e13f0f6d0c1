package caltavo.noblepro.com.util;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import caltavo.noblepro.com.ui.fragment.ConnectFragment;
import caltavo.noblepro.com.ui.fragment.FunctionFragment;
import caltavo.noblepro.com.ui.fragment.HomeFragment;
import caltavo.noblepro.com.ui.fragment.PermissionFragment;
import caltavo.noblepro.com.ui.fragment.SplashFragment;

/**
 * Screen ids: 44549 splash, 44545 permission, 44548 connect, 44546 home, 44547 function.
 */
public class FragmentUtil {
    private static final SparseArray<Fragment> screens = new SparseArray<>();

    /**
     * A screen that is still added and lies under a back-stack entry (home under the function
     * screen) is the one on screen, so that one is handed back. Otherwise a new screen is made:
     * one that was left for good (connect under home) cannot be added a second time.
     */
    public static Fragment getFragmentById(int id) {
        Fragment kept = screens.get(id);
        if (kept != null && kept.isAdded() && kept.getParentFragmentManager().getBackStackEntryCount() > 0) {
            return kept;
        }
        Fragment fragment;
        switch (id) {
            case 44549:
                fragment = new SplashFragment();
                break;
            case 44545:
                fragment = new PermissionFragment();
                break;
            case 44548:
                fragment = new ConnectFragment();
                break;
            case 44546:
                fragment = new HomeFragment();
                break;
            case 44547:
                fragment = new FunctionFragment();
                break;
            default:
                return null;
        }
        screens.put(id, fragment);
        return fragment;
    }

    public static String getTagById(int id) {
        switch (id) {
            case 44549:
                return SplashFragment.TAG;
            case 44545:
                return PermissionFragment.TAG;
            case 44548:
                return ConnectFragment.TAG;
            case 44546:
                return HomeFragment.TAG;
            case 44547:
                return FunctionFragment.TAG;
        }
        return null;
    }
}
