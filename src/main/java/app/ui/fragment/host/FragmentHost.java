/*
 * Manages a stack of fragments in one container of a FragmentActivity through its support
 * FragmentManager. push replaces what the container shows and records a back-stack entry for every
 * fragment after the first, and close pops that back stack. The nested HostContext must be the
 * activity's base context. The host's constructor registers itself on it, so any context wrapped
 * around that activity can walk its base-context chain to reach the activity, the host and the top
 * fragment. The host must therefore be built after the HostContext is in place, or from() throws.
 */
package app.ui.fragment.host;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A stack of full-screen fragments in one container of an activity. The first fragment is the
 * root; each pushed one replaces the top and is closed back to the one below it.
 */
public final class FragmentHost {

    private final FragmentManager manager;
    @IdRes
    private final int containerId;

    /**
     * Hosts fragments in the container; the activity's base context must be its
     * {@link HostContext}, which then finds this host.
     */
    public FragmentHost(@NonNull FragmentActivity activity, @IdRes int containerId) {
        this.manager = activity.getSupportFragmentManager();
        this.containerId = containerId;
        // Throws IllegalStateException when the activity's context chain has no HostContext. The
        // host becomes reachable from contexts only after this assignment.
        HostContext.from(activity).host = this;
    }

    public void push(@NonNull Fragment fragment) {
        // An empty container marks this push as the root. For example, pushing A then B leaves one
        // back-stack entry, so a close from B returns to A, and a second close returns false.
        boolean root = getTopFragment() == null;
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction()
                .replace(containerId, fragment);
        if (!root) {
            // Only non-root pushes are added to the back stack, which is why close never removes
            // the root.
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Runs the commit at once, so getTopFragment already returns the new fragment when push
        // returns.
        manager.executePendingTransactions();
    }

    /**
     * Closes the top fragment, back to the one below it.
     *
     * @return false when only the root is left, which is never closed.
     */
    public boolean close() {
        // The count check avoids popping when nothing is stacked. popBackStackImmediate then pops
        // synchronously and reports whether it popped.
        return manager.getBackStackEntryCount() > 0 && manager.popBackStackImmediate();
    }

    @Nullable
    public Fragment getTopFragment() {
        // Returns whatever fragment sits in the container now, or null before the first push.
        return manager.findFragmentById(containerId);
    }

    /**
     * The base context of a hosting activity: it carries the activity and, once created, its
     * fragment host, so that anything holding a context of that activity finds them.
     */
    public static final class HostContext extends ContextWrapper {

        private final Activity activity;
        /**
         * Set by the FragmentHost constructor and null until then, so the delegating methods below
         * return null or false.
         */
        @Nullable
        FragmentHost host;

        public HostContext(Context base, Activity activity) {
            super(base);
            this.activity = activity;
        }

        /**
         * The host context behind a context, found through its chain of base contexts.
         *
         * @throws IllegalStateException when the context belongs to no hosting activity.
         */
        @NonNull
        public static HostContext from(@NonNull Context context) {
            Context current = context;
            // Follows getBaseContext until a HostContext turns up. A context that is not a
            // ContextWrapper ends the chain with the exception.
            while (!(current instanceof HostContext)) {
                if (!(current instanceof ContextWrapper)) {
                    throw new IllegalStateException("no fragment host behind " + context);
                }
                current = ((ContextWrapper) current).getBaseContext();
            }
            return (HostContext) current;
        }

        @NonNull
        public Activity getActivity() {
            return activity;
        }

        @Nullable
        public FragmentHost getHost() {
            return host;
        }

        @Nullable
        public Fragment getTopFragment() {
            return host == null ? null : host.getTopFragment();
        }

        public boolean close() {
            return host != null && host.close();
        }
    }
}
