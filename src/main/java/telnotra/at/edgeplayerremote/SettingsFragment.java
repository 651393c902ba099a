package telnotra.at.edgeplayerremote;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import telnotra.at.edgeplayerremote.core.Util;

public class SettingsFragment extends PreferenceFragmentCompat
    implements View.OnKeyListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Routes key events from this view to onKey, so the back key can pop the whole fragment
        // back stack.
        view.setOnKeyListener(this);

        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // super.onCreate runs onCreatePreferences, which loads R.xml.preferences, so this lookup
        // has to come after it.
        Preference clearBtn = findPreference(getString(R.string.pref_clearCovers_button));
        clearBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Util.deleteCache(getContext());
                Toast.makeText(getContext(), "Cache cleared!", Toast.LENGTH_LONG).show();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Event listener which triggers the action for the defined key-event
     *
     * @param v This view
     * @param keyCode The pressed button
     * @param event The event
     * @return If event is handled, true; otherwise, false
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only a released back key is consumed. Every other key falls through to default handling.
        return Util.handleBackPressed(this, keyCode, event);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
    }
}
