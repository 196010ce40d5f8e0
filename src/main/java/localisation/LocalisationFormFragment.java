/*
 * Shows the search filter form: a radius slider, a date block, a theme summary and a search
 * button. In onActivityCreated it reads the current filter state from LocalisationActivity and
 * renders it. Radius changes are pushed straight back to the activity. The date and theme buttons
 * swap the right panel to picker fragments through updateViewRightPanel, and search hands control
 * back to the activity. updateDates and updateThemes redraw the labels only from the fields copied
 * at creation, not from the activity.
 */
package localisation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordenex.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Locale;

import metiers.Theme;

import org.joda.time.DateTimeComparator;
import org.joda.time.LocalDate;

import utils.TypeFaceHelper;

public class LocalisationFormFragment extends Fragment {
    /**
     * Const
     */
    private static final String TAG = LocalisationFormFragment.class.getSimpleName();
    /**
     * Param
     */
    private String objectType;
    /**
     * Radius in slider units; stays 0 until it is copied from the activity.
     */
    private int rayon = 0;
    private ArrayList<Theme> listThemes;
    private LocalisationActivity parentActivity;
    private LocalDate dateDebut;
    private LocalDate dateFin;

    /**
     * View
     */
    private TextView tvRayonTitle;
    private SeekBar seekRayon;
    private LinearLayout blocDate;
    private RelativeLayout btnSelectDate;
    private TextView tvDateTitle;
    private TextView tvDateDefault;
    private RelativeLayout btnSelectThemes;
    private TextView tvThemesTitle;
    private TextView tvThemesDefault;
    private RelativeLayout btnSearch;

    /**
     * Stores objectType in the arguments under "object_type" so it survives fragment recreation.
     */
    public static LocalisationFormFragment newInstance(String objectType) {
        LocalisationFormFragment f = new LocalisationFormFragment();

        // Supply the object type as an argument.
        Bundle args = new Bundle();
        args.putString("object_type", objectType);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.localisation_right_panel_form, container, false);

        tvRayonTitle = (TextView) rootView.findViewById(R.id.rayon_title);
        seekRayon = (SeekBar) rootView.findViewById(R.id.seek_rayon);
        blocDate = (LinearLayout) rootView.findViewById(R.id.bloc_date);
        btnSelectDate = (RelativeLayout) rootView.findViewById(R.id.btn_select_date);
        tvDateTitle = (TextView) rootView.findViewById(R.id.date_title);
        tvDateDefault = (TextView) rootView.findViewById(R.id.default_date);
        btnSelectThemes = (RelativeLayout) rootView.findViewById(R.id.btn_select_themes);
        tvThemesTitle = (TextView) rootView.findViewById(R.id.themes_title);
        tvThemesDefault = (TextView) rootView.findViewById(R.id.default_themes);
        btnSearch = (RelativeLayout) rootView.findViewById(R.id.btn_search);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The argument value read here is replaced at the next step by parentActivity.objectType,
        // so the activity's value is the one the rest of the fragment uses.
        Bundle args = getArguments();
        if (args != null) {
            if (args.getString("object_type") != null) {
                if (args.containsKey("object_type")) {
                    objectType = args.getString("object_type");
                }
            }
        }

        // The host must be a LocalisationActivity; every later step reads or writes its fields.
        parentActivity = (LocalisationActivity) getActivity();
        objectType = parentActivity.objectType;
        rayon = parentActivity.rayonLocalisation;
        // Holds the same list object the activity has now. updateThemes sees later changes made to
        // that object, but not a different list the activity assigns afterwards.
        listThemes = parentActivity.listThemesSelected;
        // LocalDate is immutable, so these two fields stay as they were at creation. updateDates
        // shows a newer range only after they are copied again.
        dateDebut = parentActivity.dateDebutSelected;
        dateFin = parentActivity.dateFinSelected;

        initialiseUI();
    }

    private void initialiseUI() {
        tvRayonTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        tvDateTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        tvDateDefault.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        tvThemesTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
        tvThemesDefault.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));

        tvRayonTitle.setText(String.format(getActivity().getResources().getString(R.string.localisation_filtre_rayon_title), String.valueOf(rayon)));
        // Set before the change listener is attached, so the starting value is not sent back to
        // the activity.
        seekRayon.setProgress(rayon);
        seekRayon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent container from taking the drag as a scroll. Returning false
                // lets the SeekBar still handle the touch itself.
                seekRayon.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        seekRayon.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Raises 0 to 1, so the title and the activity never get a zero radius, even
                // though the bar itself can sit at 0. For example, dragging to 0 shows and stores
                // 1.
                if (progress == 0) progress++;

                tvRayonTitle.setText(String.format(getActivity().getResources().getString(R.string.localisation_filtre_rayon_title), String.valueOf(progress)));
                parentActivity.setRayonLocalisation(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        /*
         * Affichage dates si event
         */
        if (objectType != null && objectType.equals("etablissement")) {
            // Only the "etablissement" type hides the date block. Null or any other type shows it.
            blocDate.setVisibility(View.GONE);
        } else {
            blocDate.setVisibility(View.VISIBLE);
        }

        /*
         * Affichage dates par défaut
         */
        if (dateDebut != null && dateFin != null) {
            // Dates are compared as dates only, so the current-time conversion does not affect the
            // result. Equal dates, such as the today or tomorrow choices, use the single-day
            // format with the day number and French month name. Otherwise both ends are formatted.
            int resultCompare = DateTimeComparator.getDateOnlyInstance().compare(dateDebut.toDateTimeAtCurrentTime(), dateFin.toDateTimeAtCurrentTime());
            String dateLabel = null;

            if (resultCompare == 0) {
                dateLabel = String.format(getActivity().getResources().getString(R.string.search_date_unique), String.valueOf(dateDebut.getDayOfMonth()), dateDebut.monthOfYear().getAsText(Locale.FRENCH));
            } else {
                dateLabel = String.format(getActivity().getResources().getString(R.string.search_date_double), String.valueOf(dateDebut.getDayOfMonth()), dateDebut.monthOfYear().getAsText(Locale.FRENCH), String.valueOf(dateFin.getDayOfMonth()), dateFin.monthOfYear().getAsText(Locale.FRENCH));
            }

            // Both branches above assign dateLabel, so this check always passes.
            if (dateLabel != null)
                tvDateDefault.setText(dateLabel);
        } else {
            tvDateDefault.setText(getActivity().getResources().getString(R.string.search_date_default));
        }

        btnSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker each time; it reads the activity's current range itself in
                // onActivityCreated.
                Fragment fragment = new LocalisationDateFragment();

                parentActivity.updateViewRightPanel(fragment, "frag_select_date");
            }
        });

        /*
         * Affichage thèmes par défaut
         */
        if (listThemes != null && listThemes.size() > 0) {
            // Joins names with " / " and skips the separator after the last one. For example, [A,
            // B, C] gives "A / B / C".
            String themeText = "";

            for (int i = 0; i < listThemes.size(); i++) {
                Theme theme = listThemes.get(i);
                themeText += theme.getName();

                if (i != listThemes.size() - 1) {
                    themeText += " / ";
                }
            }
            tvThemesDefault.setText(themeText);
        } else {
            tvThemesDefault.setText(getActivity().getResources().getString(R.string.search_themes_default));
        }

        btnSelectThemes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is scoped to the activity's eventType, not to this fragment's
                // objectType.
                Fragment fragment = LocalisationThemesFragment.newInstance(parentActivity.eventType);

                parentActivity.updateViewRightPanel(fragment, "frag_select_themes");
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.displayVisibleFragment();
                parentActivity.manageRightPanel();
            }
        });
        updateDates();
        updateThemes();
    }

    /**
     * Callable from outside, but it needs the views bound in onCreateView and an attached
     * activity, or tvThemesDefault or getActivity() is null.
     */
    public void updateThemes() {
        /*
         * Affichage thèmes par défaut
         */
        if (listThemes != null && listThemes.size() > 0) {
            String themeText = "";

            for (int i = 0; i < listThemes.size(); i++) {
                Theme theme = listThemes.get(i);
                themeText += theme.getName();

                if (i != listThemes.size() - 1) {
                    themeText += " / ";
                }
            }
            tvThemesDefault.setText(themeText);
        } else {
            tvThemesDefault.setText(getActivity().getResources().getString(R.string.search_themes_default));
        }
    }

    /**
     * Same precondition as updateThemes. It formats only the dateDebut and dateFin fields, using
     * the same rules as initialiseUI.
     */
    public void updateDates() {
        /*
         * Affichage dates par défaut
         */
        if (dateDebut != null && dateFin != null) {
            int resultCompare = DateTimeComparator.getDateOnlyInstance().compare(dateDebut.toDateTimeAtCurrentTime(), dateFin.toDateTimeAtCurrentTime());
            String dateLabel = null;

            if (resultCompare == 0) {
                dateLabel = String.format(getActivity().getResources().getString(R.string.search_date_unique), String.valueOf(dateDebut.getDayOfMonth()), dateDebut.monthOfYear().getAsText(Locale.FRENCH));
            } else {
                dateLabel = String.format(getActivity().getResources().getString(R.string.search_date_double), String.valueOf(dateDebut.getDayOfMonth()), dateDebut.monthOfYear().getAsText(Locale.FRENCH), String.valueOf(dateFin.getDayOfMonth()), dateFin.monthOfYear().getAsText(Locale.FRENCH));
            }

            if (dateLabel != null)
                tvDateDefault.setText(dateLabel);
        } else {
            tvDateDefault.setText(getActivity().getResources().getString(R.string.search_date_default));
        }
    }

    @Override
    public void onDestroy() {
        // Clears any Crouton messages queued for the host activity before this fragment goes away.
        Crouton.clearCroutonsForActivity(getActivity());
        super.onDestroy();
    }
}
