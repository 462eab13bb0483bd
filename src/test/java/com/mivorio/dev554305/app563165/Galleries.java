/*
 * Helpers that start a gallery activity under Robolectric and reach into its pager. open() builds
 * the activity with setup(), which takes it through create, start, post-create and resume, and
 * then drains the main looper so posted work such as page creation has finished. page() and text()
 * then read the resulting views.
 */
package com.mivorio.dev554305.app563165;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The four galleries as the launcher lists them, and what the tests read off a viewer. */
final class Galleries {
    static final Class<?>[] CLASSES = {Gallery180370_Content.class, Gallery180376_Content.class,
            Gallery180377_Content.class, Gallery225473_Content.class};

    private Galleries() {
    }

    @SuppressWarnings("unchecked")
    static ActivityController<MivorioActivity> open(Class<?> gallery, int indexPosition) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), gallery);
        // -1 adds no extra, so the gallery starts at its default position.
        if (indexPosition != -1) {
            intent.putExtra("index_position", indexPosition);
        }
        ActivityController<MivorioActivity> controller =
                Robolectric.buildActivity((Class<MivorioActivity>) gallery, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static PhotoViewPager pager(MivorioActivity viewer) {
        return viewer.findViewById(R.id.pager);
    }

    /** The view of the page the pager holds for position. */
    static View page(MivorioActivity viewer, int position) {
        PhotoViewPager pager = pager(viewer);
        // Uses the fragment the adapter holds for position; its view exists only once that
        // fragment has been created.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
