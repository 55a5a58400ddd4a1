/*
 * Drives the tutorial activity under Robolectric, taking the sliding-tutorial fragment from the
 * content area and stepping its ViewPager forward eight times. At each step it checks that the
 * page laid out at the pager's scroll position holds the expected text view. It then clicks the
 * fragment's skip button and checks that the next started activity is the camera map.
 */
package com.fenvirel.app.nmcam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cleveroad.slidingtutorial.TutorialFragment;
import com.fenvirel.app.nmcam.actividades.MapaCamarasActivity;
import com.fenvirel.app.nmcam.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void elTutorialMuestraCuatroPaginasYSaltarAbreElMapa() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        TutorialFragment fragment = (TutorialFragment) tutorial.getFragmentManager().findFragmentById(android.R.id.content);
        ViewPager pager = fragment.getViewPager();
        // Eight swipes forward go round the four pages twice: infinite scroll.
        int[] textos = {R.id.txtTextoPresentacion1, R.id.txtTextoPresentacion2, R.id.txtTextoPresentacion3,
                R.id.txtTextoPresentacion4};
        for (int vuelta = 0; vuelta < 8; vuelta++) {
            // Idling the main looper lets pending layout run, so the page just selected is in
            // place before it is looked up.
            ShadowLooper.idleMainLooper();
            // A page lacking the expected id gives null from findViewById, so a wrong page fails
            // here rather than on the comparison.
            assertEquals(textos[vuelta % 4], paginaActual(pager).findViewById(textos[vuelta % 4]).getId());
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        }

        fragment.getSkipButton().performClick();
        Intent siguiente = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MapaCamarasActivity.class.getName(), siguiente.getComponent().getClassName());
    }

    /** The page the pager shows: the child laid out where the pager is scrolled to. */
    private static View paginaActual(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View pagina = pager.getChildAt(i);
            // A page caught mid-scroll matches no child, and the error below then ends the test.
            if (pagina.getLeft() == pager.getScrollX()) {
                return pagina;
            }
        }
        throw new AssertionError("ninguna página visible");
    }
}
