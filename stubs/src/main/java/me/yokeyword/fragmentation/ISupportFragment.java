package me.yokeyword.fragmentation;

import android.os.Bundle;

/**
 * Small working replacement of the Fragmentation library's ISupportFragment for this project:
 * what a page on the fragment stack offers (see SupportFragment for the behaviour).
 */
public interface ISupportFragment {
    int RESULT_CANCELED = 0;
    int RESULT_OK = -1;

    /** The page became the one the user sees (started, popped back to, tab shown, activity resumed). */
    void onSupportVisible();

    /** The page stopped being the one the user sees. */
    void onSupportInvisible();

    boolean isSupportVisible();

    /** Back pressed while this page is on top: return true when handled, false to let the stack pop. */
    boolean onBackPressedSupport();

    /** Result handed to the starter of startForResult when this page is popped. */
    void setFragmentResult(int resultCode, Bundle bundle);

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    /** Hands a bundle to this page; onNewBundle gets it once the page is (or becomes) visible. */
    void putNewBundle(Bundle newBundle);

    void onNewBundle(Bundle args);
}
