/*
 * Drives the launcher and the four gallery viewers under Robolectric and checks what a user sees.
 * A tap on a launcher row starts that row's gallery, and a viewer opens at the requested photo
 * with its title, caption and banner. Glide must decode photos as ARGB_8888, Up must return to the
 * launcher, and the launcher list must let go of its adapter when detached. Viewers are built
 * through the Galleries helper, whose CLASSES array follows the same order as the launcher rows
 * and the per-gallery title and caption arrays.
 */
package com.mivorio.dev554305.app563165;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Test
    public void launcherTapOpensEachGalleryAtTheRequestedPhoto() {
        activity_000 launcher = Robolectric.buildActivity(activity_000.class).setup().get();
        // Runs pending main-thread work so the RecyclerView has laid out its rows before
        // getChildAt reads them.
        ShadowLooper.idleMainLooper();
        RecyclerView list = launcher.findViewById(R.id.gallery_list);
        // Row g of these arrays belongs to Galleries.CLASSES[g], so titles[g][1] is the title of
        // the second photo in gallery g.
        String[][] titles = {
                launcher.getResources().getStringArray(R.array.Gallery180370_photo_titles),
                launcher.getResources().getStringArray(R.array.Gallery180376_photo_titles),
                launcher.getResources().getStringArray(R.array.Gallery180377_photo_titles),
                launcher.getResources().getStringArray(R.array.Gallery225473_photo_titles)};
        String[][] captions = {
                launcher.getResources().getStringArray(R.array.Gallery180370_photo_captions),
                launcher.getResources().getStringArray(R.array.Gallery180376_photo_captions),
                launcher.getResources().getStringArray(R.array.Gallery180377_photo_captions),
                launcher.getResources().getStringArray(R.array.Gallery225473_photo_captions)};
        // All four rows must be attached at once, since RecyclerView.getChildAt only reaches
        // attached children.
        for (int g = 0; g < 4; g++) {
            list.getChildAt(g).performClick();
            // Robolectric only records the started intent and launches nothing, so the viewer is
            // opened separately below.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Galleries.CLASSES[g].getName(), started.getComponent().getClassName());

            // Opens gallery g itself at photo index 1, the second photo, because the recorded
            // intent is never run.
            MivorioActivity viewer = Galleries.open(Galleries.CLASSES[g], 1).get();
            // The action bar title must match the text of the launcher row that was tapped.
            assertEquals(((TextView) list.getChildAt(g)).getText(), viewer.getSupportActionBar().getTitle());
            assertEquals(1, Galleries.pager(viewer).getCurrentItem());
            View page = Galleries.page(viewer, 1);
            assertEquals(titles[g][1], Galleries.text(page, R.id.photo_title));
            assertEquals(captions[g][1], Galleries.text(page, R.id.photo_caption));
            // The banner loader clears this layout and adds a single TextView reading "Ad", so
            // child 0 is that banner.
            LinearLayout banner = viewer.findViewById(R.id.contentAdLayout);
            assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText());
        }
    }

    @Test
    public void viewerStartsAtTheFirstPhotoAndSwipesToTheNext() {
        // Passing -1 asks for no particular photo, and the assertion that follows requires the
        // pager to fall back to item 0.
        MivorioActivity viewer = Galleries.open(Gallery180376_Content.class, -1).get();
        assertEquals(0, Galleries.pager(viewer).getCurrentItem());
        Galleries.pager(viewer).setCurrentItem(1);
        // Lets the pager build the page for item 1 before its title is read.
        ShadowLooper.idleMainLooper();
        String[] titles = viewer.getResources().getStringArray(R.array.Gallery180376_photo_titles);
        assertEquals(titles[1], Galleries.text(Galleries.page(viewer, 1), R.id.photo_title));
    }

    @Test
    public void glideLoadsThePhotoWithTheAppsDecodeFormat() throws Exception {
        MivorioActivity viewer = Galleries.open(Gallery180377_Content.class, 2).get();
        ImageView photo = (ImageView) Galleries.page(viewer, 2).findViewById(R.id.photo);
        // Glide decodes off the main thread, so the test polls for up to 10 seconds. It idles the
        // main looper every 20 ms so the result reaches the ImageView.
        long end = System.currentTimeMillis() + 10000;
        while (photo.getDrawable() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Drawable drawable = photo.getDrawable();
        assertTrue(drawable instanceof GlideBitmapDrawable);
        Bitmap bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
        // A JPEG would be decoded as RGB_565 without GlideConfiguration.
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
    }

    @Test
    public void upReturnsToTheLauncher() {
        MivorioActivity viewer = Galleries.open(Gallery225473_Content.class, -1).get();
        // The viewer must show the Up arrow in its action bar.
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(activity_000.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing launcher instead of stacking a new one
        // above the viewer.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void launcherHasNoUpAndItsListDropsItsAdapterWhenDetached() {
        activity_000 launcher = Robolectric.buildActivity(activity_000.class).setup().get();
        // The launcher is the top screen, so its action bar must not show the Up arrow.
        assertEquals(0, launcher.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        RecyclerView list = launcher.findViewById(R.id.gallery_list);
        // An adapter is set while attached. Removing the list from its parent detaches it from the
        // window, and after that its adapter must be null.
        assertNotNull(list.getAdapter());
        ((ViewGroup) list.getParent()).removeView(list);
        assertNull(list.getAdapter());
    }
}
