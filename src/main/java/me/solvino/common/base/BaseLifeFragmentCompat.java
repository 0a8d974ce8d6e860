package me.solvino.common.base;

import androidx.fragment.app.Fragment;

/**
 * Base of this app's fragments; its lifecycle callbacks are androidx Fragment's own.
 */
public abstract class BaseLifeFragmentCompat extends Fragment {
}
