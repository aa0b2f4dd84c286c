// Stand-in for the banner's view id holder, which is nowhere in the sources and no registry serves.
package b.d.f;

import android.view.View;

public class c_2 {

    public static int c() {
        return View.generateViewId();
    }
}
