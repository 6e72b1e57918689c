/*
 * Shows a horizontal row of numbered floor buttons and tracks which one is selected.
 * setupFloorsData sorts the given floors by level, builds one button per floor tagged with its
 * list index, and fills a level-to-floor map. A floor is selected either by a button click or by
 * selectFloorWithLevel; both restyle the old and new buttons and pass the chosen floor to the
 * listener. The sorted list, the button list and the selected index share positions, so
 * setupFloorsData must run before any selection or lookup.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.widget;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.util.LocaleUtil;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloorsViewGroup extends LinearLayout {

    @BindView(R.id.floors_view_title)
    protected TextView floorsTextView;

    @BindView(R.id.floors_view_floors_buttons_layout)
    protected LinearLayout floorsViewLayout;

    @BindView(R.id.floors_view_left_arrow_icon)
    protected ImageView imageViewLeftArrow;

    @BindView(R.id.floors_view_right_arrow_icon)
    protected ImageView imageViewRightArrow;

    @BindView(R.id.hsView)
    protected HorizontalScrollView scrollView;

    private FloorsViewClickListener floorsClickListener;

    /**
     * The caller's own list, sorted in place by setupFloorsData; entry i matches buttons entry i
     * and the index tag stored on that button.
     */
    private List<FloorObject> floorsDataList;
    //<FloorLevel, FloorObject>
    private Map<Integer, FloorObject> floorsDataMap;
    private ArrayList<Button> buttons;
    /**
     * -1 means no floor is selected; it is reset on inflation and by every setupFloorsData call.
     */
    private int indexOfSelectedButton;
    /**
     * Only affects unselected buttons: when true they get the disabled background even if their
     * floor has a position, because the selected style ignores the position flag.
     */
    private boolean markFloorsWithoutPosition;

    private Context context;

    public interface FloorsViewClickListener {
        void floorSelected(FloorObject selectedFloor);

        void floorSelectForStartPosition(FloorObject selectedFloor);
    }

    public FloorsViewGroup(Context context) {
        super(context);
        this.context = context;
        inflateLayoutViews(context);
    }

    public FloorsViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayoutViews(context);
    }

    /**
     * Returns -1 while nothing is selected, e.g. right after setupFloorsData.
     */
    public int getCurrentDisplayingFloorLevel() {
        if (indexOfSelectedButton != -1) {
            return floorsDataList.get(indexOfSelectedButton).getLevel();
        } else {
            return -1;
        }
    }

    /**
     * Returns null for a level not in the map. With duplicate levels the map keeps the last one in
     * sorted order, while selectFloorWithLevel picks the first.
     */
    public FloorObject getFloorByLevel(int floorLevel) {
        if (floorsDataMap.containsKey(floorLevel)) {
            return floorsDataMap.get(floorLevel);
        } else {
            return null;
        }
    }

    /**
     * Inflates the floors layout and binds its views
     */
    private void inflateLayoutViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_floors_view, this);

        buttons = new ArrayList<>();

        // Binding must follow the inflate call, since the bound views are children added by it.
        ButterKnife.bind(this);

        String floorsTitle = getResources().getString(R.string.floors);
        floorsTextView.setText(floorsTitle);

        indexOfSelectedButton = -1;

        // The button list is still empty here, so the arrows and button row start invisible.
        updateViewsVisibility();
    }

    private void updateViewsVisibility() {
        final boolean withFloors = buttons != null && buttons.size() > 0;
        imageViewLeftArrow.setVisibility(withFloors ? VISIBLE : INVISIBLE);
        imageViewRightArrow.setVisibility(withFloors ? VISIBLE : INVISIBLE);
        floorsViewLayout.setVisibility(withFloors ? VISIBLE : INVISIBLE);
    }

    public void setupFloorsData(List<FloorObject> floorsData, boolean markFloorsWithoutPosition) {
        buttons.clear();
        floorsViewLayout.removeAllViews();
        indexOfSelectedButton = -1;

        floorsDataList = floorsData;
        floorsDataMap = new HashMap<>();
        this.markFloorsWithoutPosition = markFloorsWithoutPosition;

        // Sorts the caller's list in place, ascending by level; the sort is stable, so equal
        // levels keep their given order.
        Collections.sort(floorsData, new FloorObjectComparator());

        int index = 0;
        for (FloorObject floor : floorsData) {
            //add floor level to map
            floorsDataMap.put(floor.getLevel(), floor);

            Button button = createFloorButton(floor, index);

            buttons.add(button);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.floor_view_size),
                    getResources().getDimensionPixelSize(R.dimen.floor_view_size));
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.floor_view_side_margin));

            floorsViewLayout.addView(button, params);

            index++;
        }
        updateViewsVisibility();
    }

    public void setFloorsClickListener(FloorsViewClickListener listener) {
        floorsClickListener = listener;
    }

    /**
     * The long level is compared against each int level. If no floor matches, the previous button
     * is unstyled but indexOfSelectedButton keeps its old value and the listener is not called.
     */
    public void selectFloorWithLevel(long floorLevel) {
        if (indexOfSelectedButton != -1 && indexOfSelectedButton < buttons.size()) {
            markFloorButton(buttons.get(indexOfSelectedButton), false, floorsDataList.get(indexOfSelectedButton).isWithPosition() && !markFloorsWithoutPosition);
        }

        int indexOfFloor = -1;

        if (floorsDataList != null && !floorsDataList.isEmpty()) {
            for (int i = 0; i < floorsDataList.size(); i++) {
                if (floorsDataList.get(i).getLevel() == floorLevel) {
                    indexOfFloor = i;
                    break;
                }
            }
        }

        if (indexOfFloor != -1) {
            indexOfSelectedButton = indexOfFloor;
            markFloorButton(buttons.get(indexOfSelectedButton), true, floorsDataList.get(indexOfSelectedButton).isWithPosition());
            // The request passes up through the button row so the enclosing scroll view can bring
            // the selected button into view.
            buttons.get(indexOfSelectedButton).getParent()
                    .requestChildFocus(buttons.get(indexOfSelectedButton), buttons.get(indexOfSelectedButton));
            if (floorsClickListener != null) {
                floorsClickListener.floorSelected(floorsDataList.get(indexOfSelectedButton));
            }
        }
    }

    private Button createFloorButton(FloorObject floor, int listIndex) {
        Button floorButton = new Button(getContext());

        // setupFloorsData resets the index to -1 before building buttons, so every new button
        // starts in the unselected style.
        markFloorButton(floorButton, listIndex == indexOfSelectedButton, floor.isWithPosition() && !markFloorsWithoutPosition);

        floorButton.setTextSize(16);

        // Formats the level with the locale from LocaleUtil, so the digits follow the app's chosen
        // language.
        NumberFormat format = NumberFormat.getInstance(LocaleUtil.getCurrentLocale(getContext()));
        String floorNumberTxt = format.format(floor.getLevel());

        floorButton.setText(floorNumberTxt);

        // The click listener reads this index back to find the floor and button.
        floorButton.setTag(R.id.list_index_id, listIndex);

        floorButton.setOnClickListener(floorButtonClickListener);
        return floorButton;
    }

    private OnClickListener floorButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final int index = (int) v.getTag(R.id.list_index_id);
            // Unlike selectFloorWithLevel, a click does not scroll the button into view.
            if (index >= 0 && index < floorsDataList.size()) {

                if (indexOfSelectedButton != -1 && indexOfSelectedButton < buttons.size()) {
                    markFloorButton(buttons.get(indexOfSelectedButton), false, floorsDataList.get(indexOfSelectedButton).
                            isWithPosition() && !markFloorsWithoutPosition);
                }

                indexOfSelectedButton = index;
                markFloorButton(buttons.get(index), true, floorsDataList.get(indexOfSelectedButton).isWithPosition());
                if (floorsClickListener != null) {
                    floorsClickListener.floorSelected(floorsDataList.get(index));
                }
            }
        }
    };

    /**
     * Background priority is selected, then with position, then disabled; text is white only when
     * selected.
     */
    private void markFloorButton(Button button, boolean selected, boolean withPosition) {
        button.setBackground(selected ? ContextCompat.getDrawable(context, R.drawable.selected_floor_button_bg) :
                (withPosition ? ContextCompat.getDrawable(context, R.drawable.floor_button_bg) :
                        ContextCompat.getDrawable(context, R.drawable.floor_button_bg_disable)));
        button.setTextColor(selected ? ContextCompat.getColor(context, R.color.white) :
                ContextCompat.getColor(context, R.color.base_black));
    }

    /**
     * Orders floors by ascending level, e.g. -1, 0, 2.
     */
    public class FloorObjectComparator implements Comparator<FloorObject> {
        @Override
        public int compare(FloorObject o1, FloorObject o2) {
            return Integer.valueOf(o1.getLevel()).compareTo(Integer.valueOf(o2.getLevel()));
        }
    }
}
