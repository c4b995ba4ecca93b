/*
 * Static one-line wrappers that each forward to a single platform or Material component call, with
 * no state shared between them. They build a resources loader or touch-delegate info, read an
 * autofill id, and set input-method MIME types, keyboard-navigation clusters, focus highlights and
 * autofill structures.
 */
package androidx.tracing;

import android.content.res.loader.ResourcesLoader;
import android.view.ViewStructure;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.autofill.AutofillId;
import android.view.inputmethod.EditorInfo;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

/**
 * Static wrappers around platform and Material API calls.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {

    public static ResourcesLoader m() {
        return new ResourcesLoader();
    }

    /**
     * The map is passed as a raw type, so its key and value types are not checked here.
     */
    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static AutofillId m(TextInputLayout inputLayout) {
        return inputLayout.getAutofillId();
    }

    /** Does nothing. */
    public static void m_2() {
    }

    /**
     * The array reference itself is stored in the field, so later changes to it show through.
     */
    public static void m(EditorInfo info, String[] values) {
        info.contentMimeTypes = values;
    }

    public static void m(AppBarLayout layout, boolean cluster) {
        layout.setKeyboardNavigationCluster(cluster);
    }

    public static void m(NavigationBarItemView itemView, boolean enabled) {
        itemView.setDefaultFocusHighlightEnabled(enabled);
    }

    public static void m(TextInputLayout layout, ViewStructure structure, int flags) {
        layout.onProvideAutofillStructure(structure, flags);
    }

    /**
     * This takes the same parameters as the overload above, so it needs a distinct name.
     */
    public static void m$1(TextInputLayout layout, ViewStructure structure, int flags) {
        layout.onProvideAutofillVirtualStructure(structure, flags);
    }
}
