package com.ixlerel.dev467279.app682910;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: lists the player screens named in R.array.home_screen_classes by their manifest
 * labels, in a grid; a tap starts that screen. It is the parent the screens go Up to
 * (R.array.activity_000_classes).
 */
public class HomeActivity extends AndromoActivity {

    /**
     * Columns of the grid on an upright phone; ColumnGridLayoutManager adapts it to the width.
     */
    private static final int COLUMNS = 2;

    @Override
    protected void setContentView() {
        setContentView(R.layout.home);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);

        final RecyclerView list = (RecyclerView) findViewById(R.id.home_list);
        list.setLayoutManager(new ColumnGridLayoutManager(this, COLUMNS));
        list.setAdapter(new ScreenAdapter(getResources().getStringArray(R.array.home_screen_classes)));
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The home is the top screen: it has no Up.
     */
    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    /**
     * The home colours none of its views.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    }

    /**
     * One tile per screen class, showing the screen's label; a tap starts the screen.
     */
    private final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String[] classNames;

        ScreenAdapter(final String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ComponentName screen = new ComponentName(HomeActivity.this, classNames[position]);
            final PackageManager pm = getPackageManager();
            try {
                ((TextView) holder.itemView).setText(pm.getActivityInfo(screen, 0).loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                // A listed screen must have its manifest entry.
                throw new IllegalStateException(e);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startActivity(new Intent().setComponent(screen));
                }
            });
        }
    }
}
