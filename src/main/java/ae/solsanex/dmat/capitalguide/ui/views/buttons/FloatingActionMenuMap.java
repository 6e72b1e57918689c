/*
 * Compound view that inflates one main floating action button and three secondary buttons, and
 * shows or hides the three as a menu. Taps on the main button go through onClick, which either
 * hands the tap to an external listener or toggles the menu, depending on the Boolean tag set by
 * buttonInMenuMode. Opening makes the three buttons visible, rotates the main button from 0 to 180
 * degrees and slides the others in. Closing rotates it back and sets each button GONE as its
 * slide-out ends. The first button's visibility is the open/closed state read by onClick,
 * openMenu, closeMenuWithAnimation and isMenuOpened.
 */
package ae.solsanex.dmat.capitalguide.ui.views.buttons;

import ae.solsanex.dmat.capitalguide.R;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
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
import android.widget.LinearLayout;

public class FloatingActionMenuMap extends LinearLayout implements View.OnClickListener {

    /**
     * Keys passed as buttonName to the per-button setters and to getButtonId. Switch statements
     * match them with String.equals, so any other string matches no case, and a null name throws
     * NullPointerException.
     */
    public static final String MAIN_BUTTON = "main_button";
    public static final String FIRST_BUTTON = "first_button";
    public static final String SECOND_BUTTON = "second_button";
    public static final String THIRD_BUTTON = "third_button";
    /**
     * Property name that ObjectAnimator uses to drive the main button's setRotation with the
     * animated float values.
     */
    private static final String ROTATION = "rotation";

    private Context context;

    private FloatingActionButton mainFloatingActionButton;
    private FloatingActionButton firstFloatingActionButton;
    private FloatingActionButton secondFloatingActionButton;
    private FloatingActionButton thirdFloatingActionButton;

    /**
     * Icons read from XML attributes. All of them stay null with the one-argument constructor,
     * since only the attribute constructors call obtainAttributes.
     */
    private Drawable mainButtonOpenedDrawable;
    private Drawable mainButtonClosedDrawable;
    private Drawable firstFabDrawable;
    private Drawable secondFabDrawable;
    private Drawable thirdFabDrawable;

    private OnClickListener openedMenuMainButtonListener;

    public FloatingActionMenuMap(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    /**
     * obtainAttributes must run before init, because init ends in bindViewsData, which applies the
     * drawables read here.
     */
    public FloatingActionMenuMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        obtainAttributes(context, attrs);
        init(context);
    }

    public FloatingActionMenuMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        obtainAttributes(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.floating_action_menu_map, this);

        mainFloatingActionButton = (FloatingActionButton) findViewById(R.id.main_fab);
        firstFloatingActionButton = (FloatingActionButton) findViewById(R.id.first_fab);
        secondFloatingActionButton = (FloatingActionButton) findViewById(R.id.second_fab);
        thirdFloatingActionButton = (FloatingActionButton) findViewById(R.id.third_fab);

        // Below API 21 the margins of all four buttons are reset to zero. The cast to
        // LinearLayout.LayoutParams needs each button's parent in the inflated layout to be a
        // LinearLayout; otherwise it throws ClassCastException.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            LayoutParams params = (LayoutParams) mainFloatingActionButton.getLayoutParams();
            params.setMargins(0,0,0,0);
            mainFloatingActionButton.setLayoutParams(params);

            params = (LayoutParams) firstFloatingActionButton.getLayoutParams();
            params.setMargins(0,0,0,0);
            firstFloatingActionButton.setLayoutParams(params);

            params = (LayoutParams) secondFloatingActionButton.getLayoutParams();
            params.setMargins(0,0,0,0);
            secondFloatingActionButton.setLayoutParams(params);

            params = (LayoutParams) thirdFloatingActionButton.getLayoutParams();
            params.setMargins(0,0,0,0);
            thirdFloatingActionButton.setLayoutParams(params);
        }

        // Only the main button gets this view as its click listener; the secondary buttons get
        // theirs through setOnClickListener(listener, name).
        mainFloatingActionButton.setOnClickListener(this);
        bindViewsData();
    }

    /**
     * Drawables are read by position in the FloatingActionMenu styleable array, so these indices
     * follow the attribute order in that styleable, and a missing attribute gives null. recycle in
     * finally releases the TypedArray even if a read throws.
     */
    private void obtainAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.FloatingActionMenu, 0, 0);
        try {
            mainButtonClosedDrawable = attributes.getDrawable(1);
            mainButtonOpenedDrawable = attributes.getDrawable(2);
            firstFabDrawable = attributes.getDrawable(0);
            secondFabDrawable = attributes.getDrawable(3);
            thirdFabDrawable = attributes.getDrawable(4);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Stores the flag as a Boolean tag that onClick reads back. True shows the closed icon, and
     * taps then always toggle the menu. False shows the opened icon and sends taps to
     * openedMenuMainButtonListener when one is set. If the drawables were never read, the icon is
     * cleared.
     */
    public void buttonInMenuMode(boolean isMenuState) {
        mainFloatingActionButton.setImageDrawable(isMenuState ? mainButtonClosedDrawable : mainButtonOpenedDrawable);
        mainFloatingActionButton.setTag(isMenuState);
    }

    /**
     * The null checks keep the icon from the inflated layout when a button's attribute is absent.
     */
    private void bindViewsData() {
        if (firstFabDrawable != null) {
            firstFloatingActionButton.setImageDrawable(firstFabDrawable);
        }

        if (secondFabDrawable != null) {
            secondFloatingActionButton.setImageDrawable(secondFabDrawable);
        }

        if (thirdFabDrawable != null) {
            thirdFloatingActionButton.setImageDrawable(thirdFabDrawable);
        }
    }

    /**
     * Routes the listener to one secondary button. MAIN_BUTTON and unknown names match no case and
     * are ignored, so the main button keeps this view as its click listener.
     */
    public void setOnClickListener(OnClickListener onClickListener, String buttonName) {
        switch (buttonName) {
            case FIRST_BUTTON: {
                firstFloatingActionButton.setOnClickListener(onClickListener);
                break;
            }
            case SECOND_BUTTON: {
                secondFloatingActionButton.setOnClickListener(onClickListener);
                break;
            }
            case THIRD_BUTTON: {
                thirdFloatingActionButton.setOnClickListener(onClickListener);
                break;
            }
        }
    }

    public void setOnTouchListener(OnTouchListener onTouchListener, String buttonName) {
        switch (buttonName) {
            case FIRST_BUTTON: {
                firstFloatingActionButton.setOnTouchListener(onTouchListener);
                break;
            }
            case SECOND_BUTTON: {
                secondFloatingActionButton.setOnTouchListener(onTouchListener);
                break;
            }
            case THIRD_BUTTON: {
                thirdFloatingActionButton.setOnTouchListener(onTouchListener);
                break;
            }
        }
    }

    public void setOpenedMenuMainButtonListener(OnClickListener openedMenuMainButtonListener) {
        this.openedMenuMainButtonListener = openedMenuMainButtonListener;
    }

    /**
     * Maps a secondary button name to its view id in the inflated layout, for example
     * SECOND_BUTTON to R.id.second_fab.
     */
    public int getButtonId(String buttonName) {
        switch (buttonName) {
            case FIRST_BUTTON:
                return R.id.first_fab;

            case SECOND_BUTTON:
                return R.id.second_fab;

            case THIRD_BUTTON:
                return R.id.third_fab;
        }
        // MAIN_BUTTON and any unmatched name fall through to 0.
        return 0;
    }

    /**
     * The color is resolved through ContextCompat, so colorResourcesId must be a color resource
     * id, not a color value; an unknown id throws Resources.NotFoundException.
     */
    public void setRippleColor(int colorResourcesId, String buttonName) {
        switch (buttonName) {
            case MAIN_BUTTON: {
                mainFloatingActionButton.setRippleColor(ContextCompat.getColor(context, colorResourcesId));
                break;
            }
            case FIRST_BUTTON: {
                firstFloatingActionButton.setRippleColor(ContextCompat.getColor(context, colorResourcesId));
                break;
            }
            case SECOND_BUTTON: {
                secondFloatingActionButton.setRippleColor(ContextCompat.getColor(context, colorResourcesId));
                break;
            }
            case THIRD_BUTTON: {
                thirdFloatingActionButton.setRippleColor(ContextCompat.getColor(context, colorResourcesId));
                break;
            }
        }
    }

    /**
     * The resolved color is wrapped in a single-color ColorStateList, so the background tint is
     * the same in every button state.
     */
    public void setTintColor(int colorResourcesId, String buttonName) {
        switch (buttonName) {
            case MAIN_BUTTON: {
                mainFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorResourcesId)));
                break;
            }
            case FIRST_BUTTON: {
                firstFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorResourcesId)));
                break;
            }
            case SECOND_BUTTON: {
                secondFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorResourcesId)));
                break;
            }
            case THIRD_BUTTON: {
                thirdFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorResourcesId)));
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is absent until buttonInMenuMode runs. After that it holds a Boolean whose
        // toString is "true" or "false", and parseBoolean turns it back into the flag.
        boolean isMenuState = false;
        if (mainFloatingActionButton.getTag() != null) {
            isMenuState = Boolean.parseBoolean(mainFloatingActionButton.getTag().toString());
        }

        // Example: with a listener set and buttonInMenuMode(false) called, taps go to the listener
        // with this whole view as the source, and the menu does not move. After
        // buttonInMenuMode(true), or with no listener, taps toggle the menu.
        if (openedMenuMainButtonListener != null && !isMenuState) {
            openedMenuMainButtonListener.onClick(this);
        } else {
            // GONE on the first button means closed. The button stays VISIBLE until its close
            // animation ends, so a tap while it is closing starts another close, not an open.
            if (firstFloatingActionButton.getVisibility() == View.GONE) {
                fabAnimationOpen();
            } else {
                fabAnimationClose();
            }
        }
    }

    /**
     * Hides the three buttons at once with no animation and leaves the main button's rotation as
     * it is.
     */
    public void closeMenu() {
        firstFloatingActionButton.setVisibility(View.GONE);
        secondFloatingActionButton.setVisibility(View.GONE);
        thirdFloatingActionButton.setVisibility(View.GONE);
    }

    public void closeMenuWithAnimation() {
        if (firstFloatingActionButton.getVisibility() == View.VISIBLE) {
            fabAnimationClose();
        }
    }

    public void openMenu() {
        if (firstFloatingActionButton.getVisibility() == View.GONE) {
            fabAnimationOpen();
        }
    }

    /**
     * Reads only the first button. Its close animation starts 100 ms later than the other two, so
     * it goes GONE last.
     */
    public boolean isMenuOpened() {
        return firstFloatingActionButton.getVisibility() == View.VISIBLE;
    }

    private void fabAnimationOpen() {
        // Visibility is set before the slide-in starts, because a GONE view is not drawn and would
        // not show its animation.
        firstFloatingActionButton.setVisibility(View.VISIBLE);
        secondFloatingActionButton.setVisibility(View.VISIBLE);
        thirdFloatingActionButton.setVisibility(View.VISIBLE);

        // The main button turns half a turn over 300 ms. AccelerateInterpolator with factor 5
        // makes the turn start slowly and speed up sharply at the end. The second and third
        // buttons below start 100 ms after the first.
        ObjectAnimator animOpen = ObjectAnimator.ofFloat(mainFloatingActionButton, ROTATION, 0f, 180f);
        animOpen.setInterpolator(new AccelerateInterpolator(5));
        animOpen.setDuration(300);
        animOpen.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animOpen.start();
        Animation animationFistFab = AnimationUtils.loadAnimation(context, R.anim.translate_fab_open);
        firstFloatingActionButton.startAnimation(animationFistFab);

        Animation animationSecondFab = AnimationUtils.loadAnimation(context, R.anim.translate_fab_open);
        animationSecondFab.setStartOffset(100);
        secondFloatingActionButton.startAnimation(animationSecondFab);

        Animation animationThirdFab = AnimationUtils.loadAnimation(context, R.anim.translate_fab_open);
        animationThirdFab.setStartOffset(100);
        thirdFloatingActionButton.startAnimation(animationThirdFab);
    }

    /**
     * Reverses the open: the rotation goes back from 180 to 0. Each button slides out and is set
     * GONE only when its own animation ends, so it stays visible during the slide.
     */
    private void fabAnimationClose() {
        ObjectAnimator animClose = ObjectAnimator.ofFloat(mainFloatingActionButton, ROTATION, 180f, 0f);
        animClose.setInterpolator(new AccelerateInterpolator(5));
        animClose.setDuration(300);
        animClose.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animClose.start();

        Animation animationFistFab = AnimationUtils.loadAnimation(context, R.anim.translate_fab_close);
        // Here the first button is the one delayed by 100 ms, so it finishes last, and
        // isMenuOpened reports open until all three are done.
        animationFistFab.setStartOffset(100);
        animationFistFab.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                firstFloatingActionButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        firstFloatingActionButton.startAnimation(animationFistFab);
        Animation animationSecondFab = AnimationUtils.loadAnimation(context, R.anim.translate_fab_close);
        animationSecondFab.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                secondFloatingActionButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        secondFloatingActionButton.startAnimation(animationSecondFab);

        Animation animationThirdFab = AnimationUtils.loadAnimation(context, R.anim.translate_fab_close);
        animationThirdFab.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                thirdFloatingActionButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        thirdFloatingActionButton.startAnimation(animationThirdFab);
    }
}
