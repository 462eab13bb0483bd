/*
 * Tests the viewer's caption toggle under Robolectric. One menu click must hide or show the
 * caption panel on the current page with a fade and on the other built pages at once. The state
 * must survive activity recreation and apply to pages built later. Pages are read through
 * Galleries.page(), which returns the view of the fragment the pager holds at a position.
 */
package com.mivorio.dev554305.app563165;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CaptionsTest {

    /**
     * Throws NullPointerException if the fragment at position has no view yet, because
     * findViewById() is then called on null.
     */
    private static View captions(MivorioActivity viewer, int position) {
        return Galleries.page(viewer, position).findViewById(R.id.caption_panel);
    }

    /** Each gallery has its own toggle code, so each is tried once. */
    @Test
    public void toggleHidesAndShowsCaptionsOfEveryPageAndSurvivesRecreation() {
        for (Class<?> gallery : Galleries.CLASSES) {
            // Opening at position 1 keeps pages 0 and 2 built as neighbours under ViewPager's
            // default off-screen limit of one, so all three pages can be checked.
            ActivityController<MivorioActivity> controller = Galleries.open(gallery, 1);
            MivorioActivity viewer = controller.get();
            assertEquals(View.VISIBLE, captions(viewer, 1).getVisibility());

            shadowOf(viewer).clickMenuItem(R.id.captions);
            assertEquals(gallery.getName(), View.INVISIBLE, captions(viewer, 1).getVisibility());
            assertNotNull("the current page fades", captions(viewer, 1).getAnimation());
            assertEquals(View.INVISIBLE, captions(viewer, 0).getVisibility());
            assertNull("other pages change at once", captions(viewer, 0).getAnimation());
            assertEquals(View.INVISIBLE, captions(viewer, 2).getVisibility());

            // recreate() rebuilds the activity and its fragments from saved state, so the hidden
            // state can only come back through the fragments' arguments.
            controller.recreate();
            ShadowLooper.idleMainLooper();
            viewer = controller.get();
            assertEquals(gallery.getName(), View.INVISIBLE, captions(viewer, 1).getVisibility());
            assertEquals(View.INVISIBLE, captions(viewer, 0).getVisibility());

            shadowOf(viewer).clickMenuItem(R.id.captions);
            assertEquals(View.VISIBLE, captions(viewer, 1).getVisibility());
            assertEquals(View.VISIBLE, captions(viewer, 2).getVisibility());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void pageBuiltAfterTheToggleFollowsIt() {
        MivorioActivity viewer = Galleries.open(Gallery180376_Content.class, -1).get();
        shadowOf(viewer).clickMenuItem(R.id.captions);
        Galleries.pager(viewer).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, captions(viewer, 2).getVisibility());
    }
}
