/*
 * First tutorial page. The library inflates fragment_presentacion_1 and, as the page is swiped,
 * slides its main image and text right to left.
 */
package com.fenvirel.app.nmcam.tutorial;

import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.PageFragment;
import com.cleveroad.slidingtutorial.TransformItem;
import com.fenvirel.app.nmcam.R;

public class Presentacion1 extends PageFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_presentacion_1;
    }

    @Override
    protected TransformItem[] getTransformItems() {
        // The text's shift coefficient of 5 against the image's 2 makes the two views move at
        // different rates while swiping.
        return new TransformItem[]{
                TransformItem.create(R.id.imgPrincipalPresentacion1, Direction.RIGHT_TO_LEFT, 2),
                TransformItem.create(R.id.txtTextoPresentacion1, Direction.RIGHT_TO_LEFT, 5),
        };
    }
}
