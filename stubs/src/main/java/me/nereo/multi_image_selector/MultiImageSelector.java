// Small working replacement of the multi-image-selector library's starter for this project.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Starts {@link MultiImageSelectorActivity}, which lists the pictures on the device; the picked paths come back
 * to onActivityResult as the extra "select_result" (ArrayList&lt;String&gt;) with RESULT_OK.
 */
public class MultiImageSelector {
    private int maxCount = 9;
    private boolean single;
    private ArrayList<String> origin;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** Kept for the callers: this stand-in has no camera entry, its list holds the pictures folder only. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector count(int count) {
        maxCount = count;
        return this;
    }

    /** One picture: a tap returns it at once. */
    public MultiImageSelector single() {
        single = true;
        return this;
    }

    /** The paths picked before, shown as picked. */
    public MultiImageSelector origin(ArrayList<String> paths) {
        origin = paths;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_COUNT, maxCount);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SINGLE, single);
        if (origin != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, origin);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
