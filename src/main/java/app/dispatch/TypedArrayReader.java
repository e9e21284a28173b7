/*
 * Reads typed attribute values only when the XML element itself declares the attribute in the
 * Android namespace, and returns the caller's default otherwise; it also fetches attributes with
 * or without a theme. readColorOrResource uses the named complex-color lookup for an undeclared
 * attribute or a raw color, inflates a referenced color resource otherwise, and falls back to that
 * lookup when inflation gives nothing.
 */
package app.dispatch;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.res.ComplexColorCompat;
import androidx.core.content.res.TypedArrayUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads values from a TypedArray only when the XML element declares the
 * attribute in the Android namespace.
 */
public final class TypedArrayReader {

    /**
     * The index must be the attribute's position in the array passed to obtainAttributes; the name
     * check only confirms the element declared it.
     */
    public static int getIntAttr(TypedArray a, XmlPullParser parser, String name, int index, int defaultValue) {
        if (!hasAttribute(parser, name)) return defaultValue;
        return a.getInt(index, defaultValue);
    }

    public static float getFloatAttr(TypedArray a, XmlPullParser parser, String name, int index, float defaultValue) {
        if (!hasAttribute(parser, name)) return defaultValue;
        return a.getFloat(index, defaultValue);
    }

    public static String getStringAttr(TypedArray a, XmlResourceParser parser, String name, int index) {
        // An absent attribute yields null rather than a default.
        if (!hasAttribute(parser, name)) return null;
        return a.getString(index);
    }

    public static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attrs, int[] attrResIds) {
        // Without a theme, theme references and styles are not resolved; with one, no default
        // style attribute or style resource is applied, since both are 0.
        return theme == null
            ? resources.obtainAttributes(attrs, attrResIds)
            : theme.obtainStyledAttributes(attrs, attrResIds, 0, 0);
    }

    public static ComplexColorCompat readColorOrResource(TypedArray a, XmlPullParser parser, Resources.Theme theme, String name, int index) {
        // An attribute not declared in the Android namespace is left to the library lookup with
        // default 0.
        if (!hasAttribute(parser, name)) {
            return TypedArrayUtils.getNamedComplexColor(a, parser, theme, name, index, 0);
        }
        final TypedValue value = new TypedValue();
        a.getValue(index, value);
        // Color literals, whose type falls in the color-int range, are also left to the library
        // lookup.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return TypedArrayUtils.getNamedComplexColor(a, parser, theme, name, index, 0);
        }
        final Resources resources = a.getResources();
        // Gives 0 when the value is not a resource reference.
        final int resId = a.getResourceId(index, 0);
        ComplexColorCompat color;
        try {
            color = ComplexColorCompat.inflate(resources, resId, theme);
        } catch (Exception ignored) {
            color = null;
        }
        if (color != null) {
            return color;
        }
        return TypedArrayUtils.getNamedComplexColor(a, parser, theme, name, index, 0);
    }

    public static boolean hasAttribute(XmlPullParser parser, String name) {
        // Only the Android namespace is checked, so an attribute of the same name in another
        // namespace counts as absent.
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }
}
