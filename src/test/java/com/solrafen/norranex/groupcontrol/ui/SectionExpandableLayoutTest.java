/*
 * Builds a section layout inside a Robolectric application and adds one text view as its content.
 * It then clicks the header twice and checks that the expanded flag and the content view's
 * visibility change together. After each click the main looper is idled, so work the click queued
 * there runs before the checks.
 */
package com.solrafen.norranex.groupcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norranex.forms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A form section: its header opens and closes the part that holds the section's fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionExpandableLayoutTest {

    @Test
    public void headerOpensAndClosesTheSection() {
        SectionExpandableLayout section = new SectionExpandableLayout(RuntimeEnvironment.getApplication());
        TextView field = new TextView(section.getContext());
        section.addToContent(field);
        // Both views are looked up by id in the section's own tree, so the layout must already
        // hold them once it is constructed; otherwise the calls below fail on null.
        View content = section.findViewById(R.id.section_expandable_layout);
        View header = section.findViewById(R.id.section_expand_header_layout);
        // A new section starts collapsed.
        assertFalse(section.isExpanded());

        header.performClick();
        // Advances the main looper's clock by one second, so anything the click posted with a
        // delay up to that length has run before the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(section.isExpanded());
        assertEquals(View.VISIBLE, content.getVisibility());

        header.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(section.isExpanded());
        // Collapsed means GONE rather than INVISIBLE, so the content also gives up its space in
        // the layout.
        assertEquals(View.GONE, content.getVisibility());
    }
}
