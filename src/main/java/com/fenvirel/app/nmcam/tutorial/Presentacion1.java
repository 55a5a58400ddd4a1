package com.fenvirel.app.nmcam.tutorial;

import com.cleveroad.slidingtutorial.PageFragment;
import com.cleveroad.slidingtutorial.TransformItem;
import com.fenvirel.app.nmcam.R;

public class Presentacion1 extends PageFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_presentacion_1;
    }

    @Override
    protected TransformItem[] provideTransformItems() {
        // Image and text use different shift factors, 2 and 5, so they move by different amounts
        // while swiping. The ids must exist in this layout.
        return new TransformItem[]{
                new TransformItem(R.id.imgPrincipalPresentacion1, true, 2),
                new TransformItem(R.id.txtTextoPresentacion1, true, 5),
        };
    }
}
