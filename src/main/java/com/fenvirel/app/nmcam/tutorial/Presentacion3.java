package com.fenvirel.app.nmcam.tutorial;

import com.cleveroad.slidingtutorial.PageFragment;
import com.cleveroad.slidingtutorial.TransformItem;
import com.fenvirel.app.nmcam.R;

public class Presentacion3 extends PageFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_presentacion_3;
    }

    @Override
    protected TransformItem[] provideTransformItems() {
        // Same parallax setup as page 1: factor 2 for the image and 5 for the text. The ids belong
        // to fragment_presentacion_3.
        return new TransformItem[] {
                new TransformItem(R.id.imgPrincipalPresentacion3, true, 2),
                new TransformItem(R.id.txtTextoPresentacion3, true, 5),
        };
    }
}
