/*
 * Checks that binding a CustomCheckboxPreference lifts the one-line limit on its title. A
 * hand-built row holds a single-line TextView under android.R.id.title, and it is bound through a
 * test PreferenceViewHolder.
 */
package com.ixlerel.dev467279.app682910;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomCheckboxPreferenceTest {

    @Test
    public void bindingLetsALongTitleWrap() {
        final Context context = RuntimeEnvironment.getApplication();
        final FrameLayout row = new FrameLayout(context);
        final TextView title = new TextView(context);
        title.setId(android.R.id.title);
        // A single line caps the title at one line first, so the MAX_VALUE check shows that the
        // binding changed it.
        title.setSingleLine(true);
        row.addView(title);

        new CustomCheckboxPreference(context).onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));

        assertEquals(Integer.MAX_VALUE, title.getMaxLines());
    }
}
