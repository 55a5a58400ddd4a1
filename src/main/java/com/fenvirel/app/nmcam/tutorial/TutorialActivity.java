/*
 * Hosts the presentation pager fragment as the whole content of the screen.
 */
package com.fenvirel.app.nmcam.tutorial;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the sliding tutorial of CustomPresentationPagerFragment.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreation the fragment manager restores the fragment by
        // itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CustomPresentationPagerFragment())
                    .commit();
        }
    }
}
