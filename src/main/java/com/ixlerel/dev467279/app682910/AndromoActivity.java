package com.ixlerel.dev467279.app682910;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Base of every screen. onCreate sets the screen's content through the no-arg setContentView()
 * hook, puts a Toolbar above it as the support action bar when isToolbarEnabled(), offers Up to the
 * first class of getParentClassNamesArray() when isParentReachable(), and calls onDelayedAdLoad()
 * a short delay after onCreate. The screen layouts need no toolbar of their own.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Milliseconds between onCreate and onDelayedAdLoad().
     */
    static final long AD_LOAD_DELAY = 1000;

    private final Handler handler = new Handler();

    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Tells whether a screen may offer Up to its parent. A static field of each screen holds one.
     */
    public static class ParentChecker {

        /**
         * key names the theme family that offers Up. The only family is "material": a theme that
         * defines the material colorPrimary, as every AppCompat theme does.
         */
        public boolean isReachable(Context context, String key) {
            return "material".equals(key)
                    && context.getTheme().resolveAttribute(R.attr.colorPrimary, new TypedValue(), true);
        }
    }

    /**
     * Sets the screen's content, e.g. setContentView(R.layout.audio_main).
     */
    protected abstract void setContentView();

    /**
     * true puts the base's Toolbar above the content as the support action bar.
     */
    protected abstract boolean isToolbarEnabled();

    /**
     * Whether the screen shows one item's details. The screens answer it; the base does not read it.
     */
    protected abstract boolean isDetailActivity();

    /**
     * true offers Up, which goes to the first class of getParentClassNamesArray().
     */
    protected abstract boolean isParentReachable();

    /**
     * Fully qualified class names of the parent screens; Up goes to the first.
     */
    public abstract String[] getParentClassNamesArray();

    /**
     * Whether the screen colours the window itself. The screens answer it; the base colours nothing.
     */
    protected abstract boolean getHandleCustomWindowColor();

    /**
     * The screen's title for analytics; no analytics are sent.
     */
    protected abstract String getActivityTitleForAnalytics();

    /**
     * The screen's type for analytics; no analytics are sent.
     */
    protected abstract String getActivityTypeForAnalytics();

    /**
     * Colours for the screen's own views: the toolbar's background and text colour, -1 for none.
     */
    protected abstract void onToolbarSwatchReady(int backgroundColor, int textColor);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            addToolbar();
            if (isParentReachable()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY);
    }

    /**
     * Puts a Toolbar, themed by the theme's toolbar_theme and coloured colorPrimary, above the
     * content the screen set, and makes it the support action bar.
     */
    private void addToolbar() {
        final int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        final Toolbar toolbar = new Toolbar(toolbarTheme != 0 ? new ContextThemeWrapper(this, toolbarTheme) : this);
        toolbar.setBackgroundColor(ThemeUtils.resolveColor(this, R.attr.colorPrimary));

        final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        final LinearLayout frame = new LinearLayout(this);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        while (content.getChildCount() > 0) {
            final View child = content.getChildAt(0);
            content.removeViewAt(0);
            frame.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        content.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setSupportActionBar(toolbar);
    }

    /**
     * Sets the screen's title, shown in the toolbar.
     */
    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * Ends menu creation after the screen has filled the menu; hidden true keeps the menu from
     * showing.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean hidden) {
        return !hidden && super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            final Intent intent = new Intent();
            intent.setClassName(this, getParentClassNamesArray()[0]);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called once, AD_LOAD_DELAY after onCreate; screens load their ads here.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }
}
