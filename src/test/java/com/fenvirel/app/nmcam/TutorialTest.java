package com.fenvirel.app.nmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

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
        int[] textos = {R.id.txtTextoPresentacion1, R.id.txtTextoPresentacion2, R.id.txtTextoPresentacion3,
                R.id.txtTextoPresentacion4, R.id.txtTextoPresentacion1};
        for (int texto : textos) {
            ShadowLooper.idleMainLooper();
            assertNotNull(pager.findViewById(texto));
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        }

        fragment.getSkipButton().performClick();
        Intent siguiente = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MapaCamarasActivity.class.getName(), siguiente.getComponent().getClassName());
    }
}
