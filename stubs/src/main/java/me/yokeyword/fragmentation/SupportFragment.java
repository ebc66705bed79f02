package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Small working replacement of the Fragmentation library's SupportFragment for this project, on the support library's
 * FragmentManager.
 * <p>
 * The page stack lives in the activity's FragmentManager: start/startForResult/pop/popTo called by any fragment (also a
 * tab root inside MainFragment, or a pager page inside a tab root) work on the stack holding the caller's outermost
 * parent, in that parent's container. start adds the new page and hides the old top in one back-stack transaction,
 * so the old page keeps its views and state; popping shows it again. Visibility (onSupportVisible/onSupportInvisible)
 * follows resumed, hidden, pager hint and the parent's visibility, once per change.
 */
public class SupportFragment extends Fragment implements ISupportFragment {

    private static final String TAG = SupportActivity.TAG;

    protected SupportActivity _mActivity;

    private boolean mResumedFlag;
    private boolean mSupportVisible;
    private boolean mPopping; // being popped: pages shown for a moment while several entries pop stay unseen
    private Bundle mNewBundle;

    private SupportFragment mResultTarget;
    private int mRequestCode;
    private int mResultCode = RESULT_CANCELED;
    private Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof SupportActivity)) {
            throw new IllegalStateException(getClass().getName() + " must be hosted by a SupportActivity");
        }
        _mActivity = (SupportActivity) context;
    }

    // ---------------------------------------------------------------- stack

    /** Pushes toFragment over the current top of the caller's stack. Any thread. */
    public void start(ISupportFragment toFragment) {
        startInternal(toFragment, false, 0);
    }

    /** As start; when toFragment is popped, this fragment gets onFragmentResult(requestCode, its result). */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        startInternal(toFragment, true, requestCode);
    }

    private void startInternal(final ISupportFragment toFragment, final boolean forResult, final int requestCode) {
        if (_mActivity == null || toFragment == null) return;
        _mActivity.runAction(() -> {
            Fragment holder = stackHolder();
            FragmentManager fm = holder.getFragmentManager();
            if (fm == null || !holder.isAdded()) {
                Log.w(TAG, "start ignored: " + getClass().getSimpleName() + " is no longer on a stack");
                return;
            }
            Fragment to = (Fragment) toFragment;
            if (forResult && to instanceof SupportFragment) {
                ((SupportFragment) to).mResultTarget = this;
                ((SupportFragment) to).mRequestCode = requestCode;
            }
            List<SupportFragment> stack = stackOf(fm, holder.getId());
            SupportFragment oldTop = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            String tag = to.getClass().getName() + "#" + UUID.randomUUID();
            FragmentTransaction ft = fm.beginTransaction().add(holder.getId(), to, tag);
            if (oldTop != null) ft.hide(oldTop);
            ft.addToBackStack(tag).commitAllowingStateLoss();
            fm.executePendingTransactions();
            if (oldTop != null) oldTop.updateVisibility();
        });
    }

    /** Pops the top page of the caller's stack (never the root). Any thread. */
    public void pop() {
        popInternal(null, false);
    }

    /**
     * Pops every page above the topmost page of class targetFragmentClass (and that page too when includeTarget; the
     * root stays). A target that is not on the stack is logged and nothing is popped. Any thread.
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        if (targetFragmentClass == null) return;
        popInternal(targetFragmentClass, includeTargetFragment);
    }

    private void popInternal(final Class<?> target, final boolean includeTarget) {
        if (_mActivity == null) return;
        _mActivity.runAction(() -> {
            Fragment holder = stackHolder();
            FragmentManager fm = holder.getFragmentManager();
            if (fm == null || !holder.isAdded()) {
                Log.w(TAG, "pop ignored: " + getClass().getSimpleName() + " is no longer on a stack");
                return;
            }
            List<SupportFragment> stack = stackOf(fm, holder.getId());
            int keep = stack.size() - 2;
            if (target != null) {
                keep = Integer.MIN_VALUE;
                for (int i = stack.size() - 1; i >= 0 && keep == Integer.MIN_VALUE; i--) {
                    SupportFragment f = stack.get(i);
                    if (f.getClass() == target) {
                        keep = includeTarget ? i - 1 : i;
                    }
                }
                if (keep == Integer.MIN_VALUE) {
                    Log.w(TAG, "popTo: " + target.getName() + " is not on the stack");
                    return;
                }
            }
            popAbove(fm, stack, keep);
        });
    }

    /** Pops stack entries above index keep in one go, then hands the popped pages' results to their starters. */
    private static void popAbove(FragmentManager fm, List<SupportFragment> stack, int keep) {
        if (keep < 0) {
            Log.w(TAG, "the root page is not popped");
            keep = 0;
        }
        if (keep >= stack.size() - 1) return;
        List<SupportFragment> popped = new ArrayList<>(stack.subList(keep + 1, stack.size()));
        for (SupportFragment f : popped) f.mPopping = true;
        if (!fm.popBackStackImmediate(popped.get(0).getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            Log.w(TAG, "pop failed: " + popped.get(0).getTag() + " has no back stack entry");
            for (SupportFragment f : popped) f.mPopping = false;
            return;
        }
        stack.get(keep).updateVisibility();
        for (int i = popped.size() - 1; i >= 0; i--) {
            popped.get(i).deliverResult();
        }
    }

    private void deliverResult() {
        SupportFragment target = mResultTarget;
        mResultTarget = null;
        if (target != null && target.isAdded()) {
            target.onFragmentResult(mRequestCode, mResultCode, mResultData);
        }
    }

    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** The page below this one's stack entry, or null. */
    public ISupportFragment getPreFragment() {
        Fragment holder = stackHolder();
        FragmentManager fm = holder.getFragmentManager();
        if (fm == null) return null;
        List<SupportFragment> stack = stackOf(fm, holder.getId());
        int index = stack.indexOf(holder);
        return index > 0 ? stack.get(index - 1) : null;
    }

    /** The caller's outermost parent: the fragment that sits on the activity's stack. */
    private Fragment stackHolder() {
        Fragment f = this;
        while (f.getParentFragment() != null) {
            f = f.getParentFragment();
        }
        return f;
    }

    /** The pages of fm in containerId (0: the container of the last added page), oldest first. */
    static List<SupportFragment> stackOf(FragmentManager fm, int containerId) {
        List<SupportFragment> all = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SupportFragment && f.isAdded() && !f.isRemoving()) all.add((SupportFragment) f);
        }
        if (containerId == 0 && !all.isEmpty()) containerId = all.get(all.size() - 1).getId();
        List<SupportFragment> stack = new ArrayList<>();
        for (SupportFragment f : all) {
            if (f.getId() == containerId) stack.add(f);
        }
        return stack;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(FragmentManager fm, Class<?> fragmentClass, boolean deep) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f.getClass() == fragmentClass) return (T) f;
            if (deep && f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), fragmentClass, true);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    static void executeQuietly(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            Log.w(TAG, "transaction left to run later: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- child pages

    /** Adds one child page in containerId. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadMultipleRootFragment(containerId, 0, toFragment);
    }

    /** Adds all the child pages in containerId; only the one at showPosition is shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = (Fragment) toFragments[i];
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) ft.hide(f);
        }
        ft.commitAllowingStateLoss();
        executeQuietly(fm);
    }

    /** Shows one page and hides the other (tabs); both in the same FragmentManager. */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == null || showFragment == hideFragment) return;
        Fragment show = (Fragment) showFragment;
        FragmentManager fm = show.getFragmentManager();
        if (fm == null) return;
        FragmentTransaction ft = fm.beginTransaction().show(show);
        if (hideFragment != null) ft.hide((Fragment) hideFragment);
        ft.commitAllowingStateLoss();
        executeQuietly(fm);
        if (hideFragment instanceof SupportFragment) ((SupportFragment) hideFragment).updateVisibility();
        if (show instanceof SupportFragment) ((SupportFragment) show).updateVisibility();
    }

    /** The child page of this class (direct child), or null. */
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return find(getChildFragmentManager(), fragmentClass, false);
    }

    /** The topmost added fragment of this class anywhere in the activity, or null. */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return _mActivity == null ? null : _mActivity.findFragment(fragmentClass);
    }

    // ---------------------------------------------------------------- back

    /** Visible child pages are asked first, then this page. */
    boolean dispatchBackPressed() {
        if (isAdded()) {
            List<Fragment> children = getChildFragmentManager().getFragments();
            for (int i = children.size() - 1; i >= 0; i--) {
                Fragment c = children.get(i);
                if (c instanceof SupportFragment && c.isAdded() && !c.isHidden() && c.getUserVisibleHint()
                        && ((SupportFragment) c).dispatchBackPressed()) {
                    return true;
                }
            }
        }
        return onBackPressedSupport();
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    // ---------------------------------------------------------------- visibility

    @Override
    public void onResume() {
        super.onResume();
        mResumedFlag = true;
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumedFlag = false;
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded()) updateVisibility();
    }

    /** Re-reads whether the user sees this page, calls the change once, and passes it on to the child pages. */
    private void updateVisibility() {
        boolean visible = mResumedFlag && !mPopping && isAdded() && !isHidden() && getUserVisibleHint();
        Fragment parent = getParentFragment();
        if (visible && parent instanceof SupportFragment) {
            visible = ((SupportFragment) parent).mSupportVisible;
        } else if (visible && parent != null) {
            visible = parent.isResumed() && !parent.isHidden();
        }
        if (visible != mSupportVisible) {
            mSupportVisible = visible;
            if (visible) {
                onSupportVisible();
                deliverNewBundle();
            } else {
                onSupportInvisible();
            }
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) ((SupportFragment) child).updateVisibility();
            }
        }
    }

    @Override
    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    // ---------------------------------------------------------------- new bundle, keyboard

    /** onNewBundle(newBundle) runs now if this page is visible, else when it next becomes visible. Any thread. */
    @Override
    public void putNewBundle(final Bundle newBundle) {
        runOnMain(() -> {
            mNewBundle = newBundle;
            if (mSupportVisible) deliverNewBundle();
        });
    }

    private void deliverNewBundle() {
        Bundle bundle = mNewBundle;
        if (bundle != null) {
            mNewBundle = null;
            onNewBundle(bundle);
        }
    }

    @Override
    public void onNewBundle(Bundle args) {
    }

    /** Hides the soft keyboard. Any thread. */
    public void hideSoftInput() {
        runOnMain(() -> {
            if (_mActivity == null) return;
            View view = _mActivity.getCurrentFocus();
            if (view == null) view = getView();
            if (view == null) view = _mActivity.getWindow().getDecorView();
            InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
