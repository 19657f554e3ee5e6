/*
 * Device stand-in for the WebView cookie store (registered for the tests and the start command in
 * robolectric.properties): a device's WebView logs and ignores a cookie whose value is null, where
 * Robolectric's store throws. Otherwise it is Robolectric's store.
 */
package devicehost;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCookieManager;

@Implements(CookieManager.class)
public class DeviceCookieManager extends ShadowCookieManager {

    private static RoboCookieManager store;

    @Implementation
    protected static CookieManager getInstance() {
        if (store == null) {
            store = new RoboCookieManager() {
                @Override
                public void setCookie(String url, String value) {
                    if (value != null) {
                        super.setCookie(url, value);
                    }
                }
            };
        }
        return store;
    }

    @Resetter
    public static void reset() {
        store = null;
    }
}
