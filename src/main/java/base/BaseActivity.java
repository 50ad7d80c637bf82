package base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prilavex.dradevan.R;

import java.util.Locale;

import util.PreferenceStore;

/**
 * Base of the app's screens: applies the stored app language, is the click listener of its
 * screen and swaps the fragments of the main content.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private static final long CLICK_INTERVAL = 1000;
    private long lastClickTime = -CLICK_INTERVAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int language = PreferenceStore.getInstance().get(getString(R.string.prefKeyAppLanguage), 0);
        Locale locale = new Locale(getResources().getStringArray(R.array.language_codes)[language]);
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * False for a repeat within CLICK_INTERVAL of the last allowed click.
     */
    public boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_activity_content_main, fragment)
                .commit();
    }

    /**
     * Adds the new fragment over the current one, which is hidden until Back pops this step.
     */
    public void addFragment(Fragment newFragment, Fragment currentFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_activity_content_main, newFragment)
                .hide(currentFragment)
                .addToBackStack(null)
                .commit();
    }
}
