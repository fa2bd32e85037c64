package br.com.fenvitia.jshtv;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host is a TV: its config_defaultInTouchMode is false (a phone's, which the framework's
 * resources here hold, is true). A view not yet in a window takes its touch mode from it, so a
 * focus the app asks for before a view is added takes effect once it is, as on the device.
 */
@Implements(Resources.class)
public class TvResourcesShadow extends ShadowResources {

    private static final int DEFAULT_IN_TOUCH_MODE = ReflectionHelpers.getStaticField(
            ReflectionHelpers.loadClass(Resources.class.getClassLoader(), "com.android.internal.R$bool"), "config_defaultInTouchMode");

    @RealObject
    private Resources realResources;

    @Implementation
    protected boolean getBoolean(int id) {
        return id != DEFAULT_IN_TOUCH_MODE && reflector(ResourcesDirect.class, realResources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        boolean getBoolean(int id);
    }
}
