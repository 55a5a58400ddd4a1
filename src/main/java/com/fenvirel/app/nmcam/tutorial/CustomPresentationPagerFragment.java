/*
 * Builds and configures a sliding tutorial of four pages for the sliding-tutorial library.
 * provideTutorialOptions gathers the page count, one color per page, a page provider, infinite
 * scrolling and a skip handler into a single options object. getPagesCount, getPage and
 * getPageColor must agree on positions 0 to 3. If the count grows without new branches, getPage
 * throws and getPageColor returns 0. Skipping opens the camera map activity in a fresh task.
 */
package com.fenvirel.app.nmcam.tutorial;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cleveroad.slidingtutorial.PageFragment;
import com.cleveroad.slidingtutorial.TutorialFragment;
import com.cleveroad.slidingtutorial.TutorialOptions;
import com.cleveroad.slidingtutorial.TutorialPageProvider;
import com.fenvirel.app.nmcam.actividades.MapaCamarasActivity;
import com.fenvirel.app.nmcam.utils.Parametro;

public class CustomPresentationPagerFragment extends TutorialFragment {

    /**
     * Preference file named by Parametro.PREFERENCIA. It is opened in private mode in onCreate, so
     * it is null before the fragment is created.
     */
    protected SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getContext().getSharedPreferences(Parametro.PREFERENCIA, Context.MODE_PRIVATE);
    }

    @Override
    protected TutorialOptions provideTutorialOptions() {
        // Colors are gathered first because the builder takes them as one array, and its length
        // has to match the page count passed to setPagesCount.
        int[] colores = new int[getPagesCount()];
        for (int i = 0; i < colores.length; i++) {
            colores[i] = getPageColor(i);
        }
        return newTutorialOptionsBuilder(getContext())
                .setPagesCount(getPagesCount())
                .setTutorialPageProvider(new TutorialPageProvider<Fragment>() {
                    @Override
                    public Fragment providePage(int position) {
                        // Delegates to getPage, so any position outside 0 to 3 throws
                        // IllegalArgumentException.
                        return getPage(position);
                    }
                })
                .setPagesColors(colores)
                .setUseInfiniteScroll(isInfiniteScrollEnabled())
                .setOnSkipClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSkipButtonClicked(v);
                    }
                })
                .build();
    }

    protected int getPagesCount() {
        return 4;
    }

    @Override
    protected PageFragment getPage(int position) {
        PageFragment f;
        if (position == 0) {
            f = new Presentacion1();
        } else if (position == 1) {
            f = new Presentacion2();
        } else if (position == 2) {
            f = new Presentacion3();
        } else if (position == 3) {
            f = new Presentacion4();
        } else {
            throw new IllegalArgumentException("Unknown position: " + position);
        }
        return f;
    }

    @Override
    @ColorInt
    protected int getPageColor(int position) {
        if (position == 0) {
            return ContextCompat.getColor(getContext(), android.R.color.holo_orange_dark);
        } else if (position == 1) {
            return ContextCompat.getColor(getContext(), android.R.color.holo_green_dark);
        } else if (position == 2) {
            return ContextCompat.getColor(getContext(), android.R.color.holo_blue_dark);
        } else if (position == 3) {
            return ContextCompat.getColor(getContext(), android.R.color.holo_red_dark);
        }
        // Any position other than 0 to 3 yields 0, which as a color int is fully transparent.
        return 0;
    }

    protected boolean isInfiniteScrollEnabled() {
        return true;
    }

    protected boolean onSkipButtonClicked(View skipButton) {
        Intent intent = new Intent(getContext(), MapaCamarasActivity.class);
        // NEW_TASK combined with CLEAR_TASK empties the existing task, so Back from the map cannot
        // return to this tutorial.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return true;
    }
}
