/*
 * Third tutorial page. The library inflates fragment_presentacion_3 and, during a swipe, shifts
 * its main image and text right to left.
 */
package com.fenvirel.app.nmcam.tutorial;

import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.PageFragment;
import com.cleveroad.slidingtutorial.TransformItem;
import com.fenvirel.app.nmcam.R;

public class Presentacion3 extends PageFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_presentacion_3;
    }

    @Override
    protected TransformItem[] getTransformItems() {
        // With coefficients 2 for the image and 5 for the text, the text moves at a different rate
        // from the image.
        return new TransformItem[] {
                TransformItem.create(R.id.imgPrincipalPresentacion3, Direction.RIGHT_TO_LEFT, 2),
                TransformItem.create(R.id.txtTextoPresentacion3, Direction.RIGHT_TO_LEFT, 5),
        };
    }
}
