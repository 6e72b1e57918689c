/*
 * Builds a compound view: a LinearLayout that inflates a main floating action button and two
 * secondary buttons, then shows or hides the secondary pair with animation when the main button is
 * clicked. Construction reads up to four drawables from XML attributes, inflates the layout and
 * applies those drawables. Callers then attach listeners and colours to a button by passing one of
 * the three public name constants. Whether the menu is open is not kept in a flag; it is read from
 * the first secondary button's visibility, which the open and close animations set. An optional
 * listener can take the main button's first click instead, until resetState is called.
 */
package ae.solsanex.dmat.capitalguide.ui.views.buttons;

import ae.solsanex.dmat.capitalguide.R;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout implements View.OnClickListener {
    private FloatingActionButton mainFloatingActionButton;
    private FloatingActionButton firstFloatingActionButton;
    private FloatingActionButton secondFloatingActionButton;

    private Drawable mainButtonClosedDrawable;
    private Drawable mainButtonOpenedDrawable;

    private Drawable firstFabDrawable;
    private Drawable secondFabDrawable;

    /**
     * When set, this listener receives a main-button click instead of the menu toggling, but only
     * while buttonState is false.
     */
    private View.OnClickListener openedMenuMainButtonListener;

    /**
     * Becomes true once openedMenuMainButtonListener has been called, and only resetState sets it
     * back to false.
     */
    private boolean buttonState;

    /**
     * The per-button setters match these names by string content in a switch, so any other string
     * is ignored without error, and a null name throws NullPointerException.
     */
    public static final String FIRST_BUTTON = "first_button";
    public static final String SECOND_BUTTON = "second_button";
    public static final String MAIN_BUTTON = "main_button";

    private static final String SCALE_X = "scaleX";
    private static final String SCALE_Y = "scaleY";
    private static final String TRANSLATE_X = "x";
    private static final String TRANSLATE_Y = "y";
    private static final String ALPHA  = "alpha";

    /**
     * ObjectAnimator resolves this property name to the view's setRotation method.
     */
    private static final String ROTATION = "rotation";

    /**
     * Kept so colour lookups and animation loading can still use it after construction.
     */
    private Context context;

    public FloatingActionMenu(Context context) {
        super(context);
        this.context = context;
        // This constructor does not call obtainAttributes, so all four drawables stay null and
        // bindViewsData leaves the inflated images unchanged.
        init(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read before init so that bindViewsData, called at the end of init, sees
        // the drawables.
        obtainAttributes(context, attrs);
        init(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        obtainAttributes(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater li = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this view, which the
        // findViewById lookups below rely on.
        li.inflate(R.layout.floating_action_menu, this);

        mainFloatingActionButton = (FloatingActionButton) findViewById(R.id.main_fab);
        firstFloatingActionButton = (FloatingActionButton) findViewById(R.id.first_fab);
        secondFloatingActionButton = (FloatingActionButton) findViewById(R.id.second_fab);

        // if api version < 21
        if (Build.VERSION.SDK_INT < 21) {
            // The cast requires each button's parent to be a LinearLayout. Below API 21 the
            // margins from the layout are replaced with zero, and setLayoutParams is needed for
            // the change to take effect.
            LinearLayout.LayoutParams mainBottonParams =
                    (LinearLayout.LayoutParams) mainFloatingActionButton.getLayoutParams();
            mainBottonParams.setMargins(0, 0, 0, 0);
            mainFloatingActionButton.setLayoutParams(mainBottonParams);

            LinearLayout.LayoutParams firstButtonParams =
                    (LinearLayout.LayoutParams) firstFloatingActionButton.getLayoutParams();
            firstButtonParams.setMargins(0, 0, 0, 0);
            firstFloatingActionButton.setLayoutParams(firstButtonParams);

            LinearLayout.LayoutParams secondButtonParams =
                    (LinearLayout.LayoutParams) secondFloatingActionButton.getLayoutParams();
            secondButtonParams.setMargins(0, 0, 0, 0);
            secondFloatingActionButton.setLayoutParams(secondButtonParams);
        }

        // Only the main button routes its clicks to onClick here; the secondary buttons get their
        // listeners through setOnClickListener with a button name.
        mainFloatingActionButton.setOnClickListener(this);

        bindViewsData();
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        // Both default style arguments are 0, so values come only from the XML tag and the theme;
        // the defStyleAttr of the three-argument constructor is not passed on.
        TypedArray a =
                theme.obtainStyledAttributes(attrs, R.styleable.FloatingActionMenu, 0,0);

        try {
            // Indexes within the FloatingActionMenu styleable
            mainButtonClosedDrawable = a.getDrawable(1);
            mainButtonOpenedDrawable = a.getDrawable(2);
            firstFabDrawable = a.getDrawable(0);
            secondFabDrawable = a.getDrawable(3);
        } finally {
            // Recycling in finally returns the TypedArray even if a getDrawable call throws.
            a.recycle();
        }
    }

    private void bindViewsData() {
        // Main floating action button image source
        if (mainButtonClosedDrawable != null) {
            mainFloatingActionButton.setImageDrawable(mainButtonClosedDrawable);
        }

        // First floating action button image source
        if (firstFabDrawable != null) {
            firstFloatingActionButton.setImageDrawable(firstFabDrawable);
        }

        // Second floating action button image source
        if (secondFabDrawable != null) {
            secondFloatingActionButton.setImageDrawable(secondFabDrawable);
        }
    }

    /**
     * MAIN_BUTTON and unknown names match no case, so the main button keeps this view as its click
     * listener.
     */
    public void setOnClickListener(OnClickListener onClickListener, String buttonName) {
        switch (buttonName) {
            case FIRST_BUTTON:
                firstFloatingActionButton.setOnClickListener(onClickListener);
                break;
            case SECOND_BUTTON:
                secondFloatingActionButton.setOnClickListener(onClickListener);
                break;
        }
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener, String buttonName) {
        switch (buttonName) {
            case FIRST_BUTTON:
                firstFloatingActionButton.setOnTouchListener(onTouchListener);
                break;
            case SECOND_BUTTON:
                secondFloatingActionButton.setOnTouchListener(onTouchListener);
                break;
        }
    }

    public void setOpenedMenuMainButtonListener(OnClickListener onClickListener) {
        openedMenuMainButtonListener = onClickListener;
    }

    /**
     * Returns 0 for MAIN_BUTTON or any unmatched name, and 0 is never a valid resource id.
     */
    public int getButtonId(String buttonName) {
        int id = 0;
        switch (buttonName) {
            case FIRST_BUTTON:
                id = R.id.first_fab;
                break;
            case SECOND_BUTTON:
                id = R.id.second_fab;
                break;
        }
        return id;
    }

    /**
     * resId must be a colour resource id. It is resolved through the stored context on each call,
     * so a raw ARGB value passed here would be looked up as a resource id.
     */
    public void setRippleColor(int resId, String buttonName) {
        switch (buttonName) {
            case MAIN_BUTTON:
                mainFloatingActionButton.setRippleColor(ContextCompat.getColor(context, resId));
                break;
            case FIRST_BUTTON:
                firstFloatingActionButton.setRippleColor(ContextCompat.getColor(context, resId));
                break;
            case SECOND_BUTTON:
                secondFloatingActionButton.setRippleColor(ContextCompat.getColor(context, resId));
                break;
        }
    }

    public void setTintColor(int resId, String buttonName) {
        switch (buttonName) {
            case MAIN_BUTTON:
                // ColorStateList.valueOf gives the same colour for every state, so the tint does
                // not change when the button is pressed or disabled.
                mainFloatingActionButton.setBackgroundTintList(
                        ColorStateList.valueOf(ContextCompat.getColor(context, resId)));
                break;
            case FIRST_BUTTON:
                firstFloatingActionButton.setBackgroundTintList(
                        ColorStateList.valueOf(ContextCompat.getColor(context, resId)));
                break;
            case SECOND_BUTTON:
                secondFloatingActionButton.setBackgroundTintList(
                        ColorStateList.valueOf(ContextCompat.getColor(context, resId)));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Example: with a listener set and buttonState false, the first click calls the listener
        // with this menu as its argument, not the clicked view, and sets buttonState. The menu
        // does not toggle on that click. Later clicks toggle it until resetState is called. With
        // no listener, every click toggles.
        if (openedMenuMainButtonListener != null && !buttonState) {
            openedMenuMainButtonListener.onClick(this);
            buttonState = true;
        } else {
            if (firstFloatingActionButton.getVisibility() == View.GONE) {
                fabAnimationOpen();
            } else {
                fabAnimationClose();
            }
        }
    }

    /**
     * Hides both secondary buttons and restores the closed icon at once, without animation. The
     * main button's rotation is left as it is.
     */
    public void closeMenu() {
        firstFloatingActionButton.setVisibility(View.GONE);
        secondFloatingActionButton.setVisibility(View.GONE);

        if (mainButtonClosedDrawable != null) {
            mainFloatingActionButton.setImageDrawable(mainButtonClosedDrawable);
        }
    }

    public void closeMenuWithAnimation() {
        // During a running close animation the first button stays VISIBLE until its animation
        // ends, so a call made in that window starts the close sequence again.
        if (firstFloatingActionButton.getVisibility() == View.VISIBLE) {
            fabAnimationClose();
        }
    }

    /**
     * Opens only from the fully closed state, when the first button is GONE.
     */
    public void openMenu() {
        if (firstFloatingActionButton.getVisibility() == View.GONE) {
            fabAnimationOpen();
        }
    }

    /**
     * Returns true from the start of the open animation until the first button's close animation
     * ends.
     */
    public boolean isMenuOpened() {
        return firstFloatingActionButton.getVisibility() == View.VISIBLE;
    }

    /** Fab open menu animations {@link FloatingActionMenu#fabAnimationOpen()} **/

    private void fabAnimationOpen() {
        // The buttons are made visible before animating; a GONE view would not draw the translate
        // animation.
        firstFloatingActionButton.setVisibility(View.VISIBLE);
        secondFloatingActionButton.setVisibility(View.VISIBLE);

        // Rotate main fab
        ObjectAnimator animOpen =
                ObjectAnimator.ofFloat(mainFloatingActionButton, ROTATION, 0f, 180f);
        // The icon spins from 0 to 180 degrees over 300 ms while speeding up. At the end of that
        // spin the icon is swapped, then it spins from 180 to 360 degrees over another 300 ms
        // while slowing down, for 600 ms in all. It ends at 360 degrees, which looks the same as
        // 0, and the close sequence runs back through 180 to 0.
        animOpen.setInterpolator(new AccelerateInterpolator(5f));
        animOpen.setDuration(300);
        animOpen.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set second(open menu) visible source image for  main fab
                if (mainButtonOpenedDrawable != null) {
                    mainFloatingActionButton.setImageDrawable(
                            mainButtonOpenedDrawable);
                }

                // Rotate main fab
                ObjectAnimator animChangeSrc =
                        ObjectAnimator.ofFloat(mainFloatingActionButton, ROTATION, 180f, 360f);
                animChangeSrc.setInterpolator(new DecelerateInterpolator(5f));
                animChangeSrc.setDuration(300);
                animChangeSrc.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animOpen.start();

        // Start translate animation to first fab
        Animation animationFistFab = AnimationUtils.loadAnimation(context, R.anim.translate_fab_open);
        firstFloatingActionButton.startAnimation(animationFistFab);

        // Start translate animation to second fab with delay
        Animation animationSecondFab = AnimationUtils.loadAnimation(context, R.anim.translate_fab_open);
        // The second button starts 100 ms after the first, so the two slide in staggered.
        animationSecondFab.setStartOffset(100);
        secondFloatingActionButton.startAnimation(animationSecondFab);
    }

    /** Fab close menu animations {@link FloatingActionMenu#fabAnimationClose()} **/

    private void fabAnimationClose() {
        // Rotate main fab
        ObjectAnimator animClose =
                ObjectAnimator.ofFloat(mainFloatingActionButton, ROTATION, 360f, 180f);
        animClose.setInterpolator(new AccelerateInterpolator(5f));
        animClose.setDuration(300);
        animClose.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set first(close menu) visible source image for  main fab
                if (mainButtonClosedDrawable != null) {
                    mainFloatingActionButton.setImageDrawable(
                            mainButtonClosedDrawable);
                }

                // Rotate main fab
                ObjectAnimator animChangeSrc =
                        ObjectAnimator.ofFloat(mainFloatingActionButton, ROTATION, 180f, 0f);
                animChangeSrc.setInterpolator(new DecelerateInterpolator(5f));
                animChangeSrc.setDuration(300);
                animChangeSrc.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animClose.start();

        // Start translate animation to first fab with delay
        Animation animationFistFab = AnimationUtils.loadAnimation(context, R.anim.translate_fab_close);
        // On close the stagger is reversed: the second button starts at once and the first after
        // 100 ms.
        animationFistFab.setStartOffset(100);
        animationFistFab.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility becomes GONE only when this animation ends. Until then isMenuOpened
                // and onClick still treat the menu as open.
                firstFloatingActionButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        firstFloatingActionButton.startAnimation(animationFistFab);

        // Start translate animation to second fab
        Animation animationSecondFab = AnimationUtils.loadAnimation(context, R.anim.translate_fab_close);
        animationSecondFab.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the second button does not change the open state, which depends only on
                // the first button.
                secondFloatingActionButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        secondFloatingActionButton.startAnimation(animationSecondFab);
    }

    /**
     * Arms the interception again, so the next main-button click goes to
     * openedMenuMainButtonListener if one is set.
     */
    public void resetState() {
        buttonState = false;
    }
}
