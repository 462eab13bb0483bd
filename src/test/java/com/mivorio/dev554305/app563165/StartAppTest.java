/*
 * Starts the launcher in Robolectric with native graphics, collects the text of the visible
 * TextViews, compares it with the five expected strings and renders the whole window into a PNG.
 * collectTexts() walks the view tree depth-first and skips any view that is not VISIBLE together
 * with its children, so the list follows the order in which views are nested and added.
 */
package com.mivorio.dev554305.app563165;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: opens the launcher as the manifest names it, prints the texts on its screen and saves
 * a picture of it as target/start-screen.png. README: mvn -B -q test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsTheFourGalleries() throws Exception {
        activity_000 launcher = Robolectric.buildActivity(activity_000.class).setup().get();
        // Drains posted work so the RecyclerView has laid out its rows before the tree is read.
        ShadowLooper.idleMainLooper();
        View screen = launcher.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Screen texts: " + texts);

        assertEquals(Arrays.asList("Fondos de Paisajes HD", "Mountains", "Beaches", "Forests", "Lakes"), texts);

        // NATIVE graphics mode makes draw() produce real pixels; the bitmap takes the laid-out
        // size of the decor view.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone parent hides its whole subtree, so the walk stops here and collects
        // no hidden text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped, so blank labels do not appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
