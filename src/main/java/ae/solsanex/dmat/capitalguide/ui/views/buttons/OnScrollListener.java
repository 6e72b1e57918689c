/*
 * Hides a FloatingActionMenu when list content moves up and shows it again when content moves
 * down. Direction comes from comparing the first visible item index with the one saved on the last
 * call. When the index is unchanged, it compares the first child's top pixel instead. stateScroll
 * records whether the menu was last hidden, so each change of direction acts only once.
 */
package ae.solsanex.dmat.capitalguide.ui.views.buttons;

import ae.solsanex.dmat.capitalguide.R;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

public class OnScrollListener implements AbsListView.OnScrollListener {
    private Context context;
    private FloatingActionMenu floatingActionMenu;
    private int lastPosition = 0;
    /**
     * -999 only seeds the first comparison. At index 0 the first child's top is normally above it,
     * so that first call reads as a show and does nothing, because stateScroll starts false.
     */
    private int lastPositionPixel = -999;
    private boolean stateScroll;
    private boolean changeMenuVisibility;

    public OnScrollListener(FloatingActionMenu floatingActionMenu, Context context) {
        this.floatingActionMenu = floatingActionMenu;
        changeMenuVisibility = true;
        this.context = context;
    }

    public void enableMenuVisibilityChange(boolean enable) {
        changeMenuVisibility = enable;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() == 0) return; // nothing to measure without a visible child
        // Example: going from item 5 to item 3 shows the menu, and from 3 to 5 hides it. With the
        // same index, a top going from -20 to -40 hides it.
        if (lastPosition > firstVisibleItem) {
            if (stateScroll) {
                visibleFloatingMenu(true);
                stateScroll = false;
            }
        } else if (lastPosition < firstVisibleItem) {
            if (!stateScroll) {
                visibleFloatingMenu(false);
                stateScroll = true;
            }
        } else if (lastPositionPixel < view.getChildAt(0).getTop()) {
            if (stateScroll) {
                visibleFloatingMenu(true);
                stateScroll = false;
            }
        } else if (lastPositionPixel > view.getChildAt(0).getTop()) {
            if (!stateScroll) {
                visibleFloatingMenu(false);
                stateScroll = true;
            }
        }
        lastPositionPixel = view.getChildAt(0).getTop();
        lastPosition = firstVisibleItem;
    }

    private void visibleFloatingMenu(final boolean visibility) {
        if (context == null) {
            return;
        }
        Animation animationCloseFab = AnimationUtils.loadAnimation(context, R.anim.translate_fam_close);
        Animation animationOpenFab = AnimationUtils.loadAnimation(context, R.anim.translate_fam_open);

        // When this is disabled nothing changes here, but onScroll has already flipped
        // stateScroll.
        if (changeMenuVisibility) {
            if (visibility) {
                floatingActionMenu.setVisibility(View.VISIBLE);
                floatingActionMenu.startAnimation(animationOpenFab);
            } else {
                // Hiding first closes the inner menu, then starts the slide-out and sets GONE in
                // the same call.
                floatingActionMenu.closeMenu();
                floatingActionMenu.startAnimation(animationCloseFab);
                floatingActionMenu.setVisibility(View.GONE);
            }
        }
    }
}
