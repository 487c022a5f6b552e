package com.norvevo.tms;

import androidx.core.content.FileProvider;

import com.norvevo.tms.base.WebViewManager;
import com.norvevo.tms.base.wx.WxService;
import com.norvevo.tms.driver.common.AppStorage;
import com.norvevo.tms.repos.RepoConfig;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** Robolectric gives each test a new application; singletons kept in static fields are cleared with this. */
public final class TestSupport {
    public static void clearStatic(Class<?> type, String... fields) {
        try {
            for (String name : fields) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's singletons as a fresh start has them, whatever ran before. */
    public static void resetApp() {
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(WebViewManager.class, "instance");
        clearStatic(WxService.class, "instance");
        clearStatic(RepoConfig.class, "service");
        clearStatic(AppStorage.class, "instance");
        AppStorage.getInstance(RuntimeEnvironment.getApplication());
        try { // FileProvider keeps the roots, that is the directories of the test that first asked
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
