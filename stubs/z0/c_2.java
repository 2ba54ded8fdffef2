// Stand-in for the Urano SAT driver's direct USB channel (vendor, not served): plain, called members
// only.
package z0;

import android.content.Context;

public class c_2 extends b_2 {
    public c_2(Context context) {
    }

    @Override
    boolean concentrador() {
        return false;
    }
}
