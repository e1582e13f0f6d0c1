package caltavo.noblepro.com.ui.fragment;

public interface OnBackPressed {
    void onBackClick();
}
