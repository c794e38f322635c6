/*
 * Starts an activity that shows a fragment named in its intent: Starter builds the intent, storing
 * the fragment's class name and any string extras, and start launches it. onCreate reads the name
 * back and adds a new instance of that class to the content area, passing all the intent's extras
 * as its arguments.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity hosting the fragment it is started with, the extras being the fragment's arguments.
 */
public class AbsActivity extends Activity {

    private static final String KEY_FRAGMENT = "AbsActivity.KEY_FRAGMENT";

    public static Starter with(Activity activity, Class<? extends AbsActivity> activityClass) {
        return new Starter(activity, activityClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(KEY_FRAGMENT);
        // A recreated activity skips this because the fragment manager restores the earlier
        // fragment, and adding again would stack a second copy; without a name nothing is added.
        if (savedInstanceState == null && name != null) {
            // Runs after the subclass has set its content view, so the fragment shows on top.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, Fragment.instantiate(this, name, getIntent().getExtras()))
                    .commit();
        }
    }

    public static class Starter {
        private final Activity activity;
        private final Intent intent;

        Starter(Activity activity, Class<? extends AbsActivity> activityClass) {
            this.activity = activity;
            this.intent = new Intent(activity, activityClass);
        }

        public Starter fragment(Class<? extends Fragment> fragmentClass) {
            intent.putExtra(KEY_FRAGMENT, fragmentClass.getName());
            return this;
        }

        public Starter extra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public void start() {
            activity.startActivity(intent);
        }
    }
}
