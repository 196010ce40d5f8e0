/*
 * Shows the date-range choices from a string array as single-choice checked rows, turns the tapped
 * row into a start and end LocalDate, and hands the result back to LocalisationActivity. In
 * onActivityCreated it copies the activity's current range and chosen item into private fields.
 * Taps on rows change only these copies. The back button writes the copies to the activity through
 * its setters and then pops the back stack, so a choice is passed on only when the user leaves
 * through that button.
 */
package localisation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordenex.R;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import utils.Tools;
import utils.TypeFaceHelper;

public class LocalisationDateFragment extends Fragment {
    /**
     * Const
     */
    private static final String TAG = LocalisationDateFragment.class.getSimpleName();
    /**
     * Param
     */
    private LocalisationActivity parentActivity;
    /**
     * Working copies of the activity's range; null on both means no range is chosen.
     */
    private LocalDate dateDebutSelected;
    private LocalDate dateFinSelected;
    /**
     * Matched to rows by id, not by reference, so a fresh item with the same id is still shown as
     * checked.
     */
    private LocalisationDateItem dateItemSelected;

    /**
     * View
     */
    private RelativeLayout btnBack;
    private LinearLayout layoutContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_select, container, false);

        btnBack = (RelativeLayout) rootView.findViewById(R.id.btn_back);
        layoutContainer = (LinearLayout) rootView.findViewById(R.id.container);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a LocalisationActivity, or the cast fails. This runs after
        // onCreateView, so the views used by initialiseUI already exist.
        parentActivity = (LocalisationActivity) getActivity();
        dateDebutSelected = parentActivity.dateDebutSelected;
        dateFinSelected = parentActivity.dateFinSelected;
        dateItemSelected = parentActivity.dateItemSelected;

        initialiseUI();
    }

    private void initialiseUI() {
        LocalisationDateItem dateItem;

        String[] dateItems = getActivity().getResources().getStringArray(R.array.search_date_items);
        if (dateItems != null && dateItems.length > 0) {
            for (int i = 0; i < dateItems.length; i++) {
                // Ids are the 1-based position in the array and must line up with the cases in
                // createDates. For example, the third label gets id 3, which gives the weekend
                // range, so reordering the array changes what each label selects.
                int idItem = i + 1;
                String labelItem = dateItems[i];

                dateItem = new LocalisationDateItem(idItem, labelItem);
                layoutContainer.addView(createItemView(dateItem));
            }
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                // All three values go back together before the pop, so the activity never keeps a
                // new item alongside an old range.
                parentActivity.setDateDebutSelected(dateDebutSelected);
                parentActivity.setDateFinSelected(dateFinSelected);
                parentActivity.setDateItemSelected(dateItemSelected);
                fragmentManager.popBackStack();
            }
        });
    }

    private View createItemView(final LocalisationDateItem tempoDateItem) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.search_select_single_choice_item, null);
        final CheckedTextView checkBox = (CheckedTextView) v.findViewById(R.id.checkbox);

        if (tempoDateItem != null) {
            checkBox.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
            checkBox.setText(tempoDateItem.getLabel());
            checkBox.setPadding(0, 0, 0, Tools.convertDensityToPixel(10, getActivity()));
        }

        int padding = Tools.convertDensityToPixel(10, getActivity());
        checkBox.setPadding(padding, padding, padding, padding);
        // The generated id lets the click handler tell the tapped row apart from its siblings.
        checkBox.setId(Tools.generateViewId());

        if (dateItemSelected != null && tempoDateItem != null) {
            if (dateItemSelected.getId() == tempoDateItem.getId()) {
                checkBox.setChecked(true);
            }
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the current state. Tapping a checked row clears the whole selection,
                // while tapping an unchecked row computes a new range.
                boolean isChecked = (!checkBox.isChecked() ? true : false);
                if (isChecked) {
                    createDates(tempoDateItem);
                } else {
                    dateDebutSelected = dateFinSelected = null;
                    dateItemSelected = null;
                }

                // Keeps the list single-choice by unchecking every other child. Only children that
                // are themselves CheckedTextView are touched.
                if (layoutContainer.getChildCount() > 0) {
                    for (int i = 0; i < layoutContainer.getChildCount(); i++) {
                        View childView = layoutContainer.getChildAt(i);
                        if (childView instanceof CheckedTextView) {
                            if (childView.getId() != checkBox.getId()) {
                                ((CheckedTextView) childView).setChecked(false);
                            }
                        }
                    }
                }
                // Set after the loop, which skips this row by id, so the tapped row ends with the
                // new state.
                checkBox.setChecked(isChecked);
            }
        });

        return v;
    }

    /**
     * Always records the item. For an id outside 1 to 5, the previous dates are left as they were.
     */
    private void createDates(LocalisationDateItem dateItem) {
        LocalDate today = LocalDate.now();
        dateItemSelected = dateItem;

        switch (dateItem.getId()) {
            /*
             * CAS AUJOURD'HUI
             */
            case 1:
                dateFinSelected = today;
                dateDebutSelected = today;
                break;

            /*
             * CAS DEMAIN
             */
            case 2:
                dateDebutSelected = dateFinSelected = today.plusDays(1);
                break;

            /*
             * CAS CE WEEK-END
             */
            case 3:
                // withDayOfWeek stays inside today's Monday-to-Sunday week. On a Wednesday this
                // gives Saturday +3 days and Sunday +4 days. On a Sunday, Saturday is yesterday.
                dateDebutSelected = today.withDayOfWeek(DateTimeConstants.SATURDAY);
                dateFinSelected = today.withDayOfWeek(DateTimeConstants.SUNDAY);
                break;

            /*
             * CAS CETTE SEMAINE
             */
            case 4:
                dateDebutSelected = today.withDayOfWeek(DateTimeConstants.MONDAY);
                dateFinSelected = today.withDayOfWeek(DateTimeConstants.SUNDAY);
                break;

            /*
             * CAS CE MOIS-CI
             */
            case 5:
                // Gives the first and last day of the current month, so February ends on the 28th,
                // or the 29th in a leap year.
                dateDebutSelected = today.dayOfMonth().withMinimumValue();
                dateFinSelected = today.dayOfMonth().withMaximumValue();
                break;

            default:
                break;
        }
    }
}
