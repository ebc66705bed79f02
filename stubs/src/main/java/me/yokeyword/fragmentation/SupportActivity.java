package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement of the Fragmentation library's SupportActivity for this project.
 * The activity's FragmentManager holds the one page stack: loadRootFragment puts its root, SupportFragment.start pushes
 * pages over it, back goes to the top page first. Stack work asked from other threads, from inside a running fragment
 * transaction or after the state was saved is run later on the main thread (once the activity resumes, for the last).
 */
public class SupportActivity extends AppCompatActivity {

    static final String TAG = "Fragmentation";

    private final List<Runnable> mPendingActions = new ArrayList<>();

    /** Adds the root page of the stack in containerId (do it only when savedInstanceState is null). */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .add(containerId, (Fragment) toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
        SupportFragment.executeQuietly(fm);
    }

    /** The topmost added fragment of this class, on the stack or inside a page (tabs, pager pages), or null. */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportFragment.find(getSupportFragmentManager(), fragmentClass, true);
    }

    /** Back goes to the top page (its visible child pages first); when none handles it, onBackPressedSupport. */
    @Override
    public void onBackPressed() {
        List<SupportFragment> stack = SupportFragment.stackOf(getSupportFragmentManager(), 0);
        if (!stack.isEmpty() && stack.get(stack.size() - 1).dispatchBackPressed()) {
            return;
        }
        onBackPressedSupport();
    }

    /** Pops the top page when more than one is on the stack, else finishes the activity. */
    public void onBackPressedSupport() {
        List<SupportFragment> stack = SupportFragment.stackOf(getSupportFragmentManager(), 0);
        if (stack.size() > 1) {
            stack.get(stack.size() - 1).pop();
        } else {
            super.onBackPressed();
        }
    }

    /** Runs a stack action on the main thread when the FragmentManager can take it. */
    void runAction(final Runnable action) {
        runAction(action, 0);
    }

    private void runAction(final Runnable action, final int attempt) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> runAction(action, attempt));
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (isDestroyed() || fm.isDestroyed()) {
            Log.w(TAG, "action dropped: the activity is destroyed");
            return;
        }
        if (fm.isStateSaved()) {
            mPendingActions.add(action);
            return;
        }
        try {
            // throws while the FragmentManager is running transactions (a call from a fragment callback)
            fm.executePendingTransactions();
        } catch (IllegalStateException busy) {
            if (attempt < 5) {
                new Handler(Looper.getMainLooper()).post(() -> runAction(action, attempt + 1));
            } else {
                Log.w(TAG, "action dropped: " + busy.getMessage());
            }
            return;
        }
        action.run();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!mPendingActions.isEmpty()) {
            List<Runnable> actions = new ArrayList<>(mPendingActions);
            mPendingActions.clear();
            for (Runnable action : actions) {
                runAction(action);
            }
        }
    }
}
