/*
 * Drives a two-stage filter over StepTwoActivity's rims from one bottom-sheet button. The first
 * accepted tap turns the checked size boxes into labels, gathers rims whose sizeText holds any
 * label into sizeMatchedRims, pools their underscore-split pattern strings into selectedBolts, and
 * replaces the checkboxes with one radio button per sorted value. It then clears
 * isAnyFilterSelected and sets filterEnabled, so the next accepted tap takes the second stage,
 * which keeps size-matched rims holding activity.selectedBolt, shows them through a new
 * RimAdapter, hands them to activity.fenrenor and dismisses the dialog. The lists and set passed
 * in are shared objects that are only read or appended to here, never cleared.
 */
package app.fenrenor;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.billing.RimItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public final class SizeFilterClickListener implements View.OnClickListener {
    public final StepTwoActivity activity;
    /**
     * Raw list read by index, each element cast to CheckBox.
     */
    public final ArrayList checkBoxes;
    /**
     * Checked-box texts in box order; they serve as keys into each rim's boltPatterns in both
     * stages, so the second stage relies on the first having filled them.
     */
    public final ArrayList checkedLabels;
    public final ArrayList radioButtons;
    public final CompoundButton.OnCheckedChangeListener checkedListener;
    public final LinearLayout container;
    public final RadioGroup radioGroup;
    public final Button showButton;
    public final View sheetView;
    /**
     * A Set, so a value offered by several rims is kept once: "4_5" and "5" together leave {"4",
     * "5"}.
     */
    public final Set selectedBolts;
    public final LinearLayout.LayoutParams containerParams;
    public final Typeface typeface;
    /**
     * Chooses which side of each radio button gets the 10-pixel padding.
     */
    public final boolean isLeftAligned;

    public SizeFilterClickListener(StepTwoActivity activity, ArrayList checkBoxes, ArrayList checkedLabels, Set selectedBolts, View sheetView,
                                    Button showButton, LinearLayout container, boolean isLeftAligned, Typeface typeface,
                                    CompoundButton.OnCheckedChangeListener checkedListener, RadioGroup radioGroup, ArrayList radioButtons,
                                    LinearLayout.LayoutParams containerParams) {
        this.activity = activity;
        this.checkBoxes = checkBoxes;
        this.checkedLabels = checkedLabels;
        this.selectedBolts = selectedBolts;
        this.sheetView = sheetView;
        this.showButton = showButton;
        this.container = container;
        this.isLeftAligned = isLeftAligned;
        this.typeface = typeface;
        this.checkedListener = checkedListener;
        this.radioGroup = radioGroup;
        this.radioButtons = radioButtons;
        this.containerParams = containerParams;
    }

    // First tap lists the bolt patterns of the checked sizes; the next one filters the rims by the chosen pattern.
    @Override
    public final void onClick(View view) {
        // Taps are ignored while this flag is false; the first stage clears it, so a tap right
        // after that stage does nothing until the flag is set true again.
        if (activity.isAnyFilterSelected) {
            view.startAnimation(activity.clickAnimation);
            // filterEnabled false means the radio buttons have not been built yet, so this branch
            // runs the first stage.
            if (!activity.filterEnabled) {
                for (int i = 0; i < checkBoxes.size(); i++) {
                    CheckBox checkBox = (CheckBox) checkBoxes.get(i);
                    if (checkBox.isChecked()) {
                        checkedLabels.add(checkBox.getText().toString());
                    }
                }
                for (int i = 0; i < activity.rims.size(); i++) {
                    boolean flag = false;
                    for (int i1 = 0; i1 < checkedLabels.size(); i1++) {
                        // contains is a substring test: a label matches when it appears anywhere
                        // in sizeText.
                        if (activity.rims.get(i).sizeText.contains((CharSequence) checkedLabels.get(i1))) {
                            // flag adds a rim to sizeMatchedRims once even if several labels match,
                            // but patterns are still gathered from every matching label.
                            if (!flag) {
                                activity.sizeMatchedRims.add(activity.rims.get(i));
                                flag = true;
                            }
                            // A rim can lack an entry for a label it matched, giving null, which
                            // is skipped below.
                            String patterns = activity.rims.get(i).boltPatterns.get(checkedLabels.get(i1));
                            if (patterns != null) {
                                // For example "4_5" adds "4" and "5"; a value without "_" is added
                                // whole.
                                selectedBolts.addAll(Arrays.asList(patterns.split("_")));
                            }
                        }
                    }
                }
                // Copying the set into a list gives an order to sort, so the radio buttons appear
                // in ascending String order, compared character by character.
                activity.sortedBolts = new ArrayList<String>(selectedBolts);
                Collections.sort(activity.sortedBolts);
                ((TextView) sheetView.findViewById(R.id.wheel_size_msg)).setText(R.string.bolt_pattern);
                showButton.setText(activity.getString(R.string.show_mee));
                activity.isAnyFilterSelected = false;
                showButton.setTextColor(activity.getColor(R.color.bottom_sheet_color_grey));
                // Drops the checkboxes so the radio group takes their place in the same container.
                container.removeAllViews();
                for (int i = 0; i < activity.sortedBolts.size(); i++) {
                    RadioButton radioButton = new RadioButton(activity.getApplicationContext());
                    radioButton.setButtonTintList(activity.getColorStateList(R.color.color_dark_red));
                    radioButton.setText(activity.sortedBolts.get(i));
                    if (isLeftAligned) {
                        radioButton.setPadding(10, 0, 0, 0);
                    } else {
                        radioButton.setPadding(0, 0, 10, 0);
                    }
                    radioButton.setTextColor(activity.getColor(R.color.color_white));
                    radioButton.setTypeface(typeface);
                    radioButton.setTextSize(17.0f);
                    radioButton.setOnCheckedChangeListener(checkedListener);
                    radioGroup.addView(radioButton);
                    radioButtons.add(radioButton);
                }
                container.addView(radioGroup, containerParams);
                // Routes the next accepted tap to the second stage below.
                activity.filterEnabled = true;
                return;
            }
            // A rim is kept when any checked label's patterns, split at "_" as above, hold
            // selectedBolt; break stops it being added twice.
            for (int i = 0; i < activity.sizeMatchedRims.size(); i++) {
                for (int i1 = 0; i1 < checkedLabels.size(); i1++) {
                    if (activity.sizeMatchedRims.get(i).boltPatterns.get(checkedLabels.get(i1)) != null) {
                        String patterns = activity.sizeMatchedRims.get(i).boltPatterns.get(checkedLabels.get(i1));
                        // Matching is on whole split parts: selectedBolt "5" matches "4_5" but not
                        // "45".
                        if (patterns != null && Arrays.asList(patterns.split("_")).contains(activity.selectedBolt)) {
                            activity.filteredRims.add(activity.sizeMatchedRims.get(i));
                            break;
                        }
                    }
                }
            }
            // RimAdapter is an inner class, so it is built through the activity instance.
            activity.filteredAdapter = activity.new RimAdapter(activity.filteredRims);
            activity.recyclerView.setAdapter(activity.filteredAdapter);
            activity.floatingButton.setImageResource(R.drawable.ic_back_bottom_sheet);
            activity.fenrenor.isFilterApplied = true;
            // This shares the filteredRims list itself, so later changes to it are visible through
            // the application's filteredRims.
            activity.fenrenor.filteredRims = activity.filteredRims;
            // Dismissing last means the dialog closes only after the adapter and shared state are
            // set.
            activity.dialog.dismiss();
        }
    }
}
