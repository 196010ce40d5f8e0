/*
 * Shows a checklist of themes read from the local database, limited to event or promotion themes
 * when an event type is passed in, and records the ticked ones in the host LocalisationActivity's
 * selection list. newInstance stores the type as an argument. onActivityCreated reads it together
 * with the activity's list, and initialiseUI fills the rows and wires the back button. Each row's
 * checkbox adds or removes its theme, matched by id, in a list that is the same object as the
 * activity's field when that field was set, so changes show there at once. The back button also
 * hands the list back through setListThemesSelected before popping the back stack.
 */
package localisation;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bdd.DAOTheme;

import com.lordenex.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import metiers.Promotion;
import metiers.Theme;

import utils.Tools;
import utils.TypeFaceHelper;

public class LocalisationThemesFragment extends Fragment {
    private static final String TAG = LocalisationThemesFragment.class.getSimpleName();
    private DAOTheme daoTheme;
    private ArrayList<Theme> listThemes;
    /**
     * Same list object as parentActivity.listThemesSelected when that field was not null. If it
     * was null, the first tick creates a new list, which reaches the activity only through the
     * back button.
     */
    private ArrayList<Theme> listThemesSelected;
    private LocalisationActivity parentActivity;

    private ImageLoader imageLoader;

    private RelativeLayout btnBack;
    private LinearLayout layoutContainer;

    /**
     * Stays null when no type argument was given, and then every theme is loaded.
     */
    private String eventType;

    public LocalisationThemesFragment() {
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * The type is kept in the arguments so it is still there when the system recreates the
     * fragment.
     */
    public static LocalisationThemesFragment newInstance(String eventType) {
        LocalisationThemesFragment frag = new LocalisationThemesFragment();

        Bundle args = new Bundle();
        args.putString("event_type", eventType);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.search_select, container, false);

        btnBack = (RelativeLayout)rootView.findViewById(R.id.btn_back);
        layoutContainer = (LinearLayout) rootView.findViewById(R.id.container);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.containsKey("event_type") && args.getString("event_type") != null) {
            eventType = args.getString("event_type");
        }

        parentActivity = (LocalisationActivity)getActivity();

        listThemesSelected = parentActivity.listThemesSelected;

        // DAO
        daoTheme = new DAOTheme(getActivity());

        initialiseUI();
    }

    /**
     * Loads the themes with the DAO open only for the read, then adds one row per theme. A null or
     * empty result leaves the container empty, but the back button is still wired.
     */
    private void initialiseUI() {
        if (daoTheme != null) {
            daoTheme.open();
            if (listThemes == null) {
                listThemes = new ArrayList<Theme>();
            }

            if (eventType != null) {
                String themeType = "event";
                // Only the promotion type selects promo themes. Any other non-null type selects
                // event themes.
                if (eventType.equals(Promotion.getType())) {
                    themeType = "promo";
                }
                listThemes = daoTheme.getListThemesByType(themeType);
            } else {
                listThemes = daoTheme.getAllThemes();
            }
            daoTheme.close();
        }

        if (listThemes != null && listThemes.size() > 0) {
            // Display themes
            for (Theme theme : listThemes) {
                layoutContainer.addView(createItemView(theme));
            }
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Hands the list back even when it is the same object, which covers the case where
                // the listener created a new one.
                parentActivity.setListThemesSelected(listThemesSelected);
                fragmentManager.popBackStack();
            }
        });
    }

    private View createItemView(final Theme mTheme) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.search_select_theme_item, null);

        // Declare UI
        TextView tvThemeName = (TextView)v.findViewById(R.id.nom);
        final ImageView iconTheme = (ImageView)v.findViewById(R.id.icone);
        final CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkbox);

        // update texts
        if (mTheme.getName() != null) {
            tvThemeName.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
            tvThemeName.setText(mTheme.getName());

            // Change bottom padding
            tvThemeName.setPadding(0, 0, 0, Tools.convertDensityToPixel(10, getActivity()));
        }

        if (mTheme.getIcon() != null && !mTheme.getIcon().equals("")) {
            imageLoader.displayImage(mTheme.getIcon(), iconTheme, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Multiplies the loaded icon by the red colour once the image has arrived. The
                    // view's resources stay at hand after the fragment has left its activity.
                    iconTheme.setColorFilter(iconTheme.getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
                }
            });
        }

        // The initial check is set before the listener is attached, so pre-ticked themes are not
        // added to the list again. Every row's box has the same id, so the box keeps no saved
        // state of its own: a restored state would tick or untick them all.
        checkBox.setSaveEnabled(false);
        if (listThemesSelected != null && listThemesSelected.size() > 0) {
            for (Theme theme : listThemesSelected) {
                // Themes are matched by id rather than by object, since the selected ones may come
                // from a different load.
                if (mTheme.getId() == theme.getId()) {
                    checkBox.setChecked(true);
                    break;
                }
            }
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listThemesSelected == null) {
                    listThemesSelected = new ArrayList<Theme>();
                }
                if (isChecked) {
                    listThemesSelected.add(mTheme);
                } else {
                    if (listThemesSelected != null && listThemesSelected.size() > 0) {
                        // The removal inside the for-each is followed at once by break, so the
                        // iterator never advances after the change and no
                        // ConcurrentModificationException occurs.
                        for (Theme theme : listThemesSelected) {
                            if (mTheme.getId() == theme.getId()) {
                                listThemesSelected.remove(theme);
                                break;
                            }
                        }
                    }
                }
            }
        });

        // Tapping anywhere on the row toggles the box, which runs the listener above.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        return v;
    }
}
