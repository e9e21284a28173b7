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
     * The attribute is looked up by name in the Android namespace; if absent the default is
     * returned without reading the array.
     */
    public static int getIntAttr(TypedArray a, XmlPullParser p, String p1, int p2, int p3) {
        if (!hasAttribute(p, p1)) return p3;
        return a.getInt(p2, p3);
    }

    public static float getFloatAttr(TypedArray a, XmlPullParser p, String p1, int p2, float p3) {
        if (!hasAttribute(p, p1)) return p3;
        return a.getFloat(p2, p3);
    }

    public static String getStringAttr(TypedArray a, XmlResourceParser p, String p1, int p2) {
        if (!hasAttribute(p, p1)) return null;
        return a.getString(p2);
    }

    public static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attrs, int[] attrResIds) {
        // With no theme, plain resource attributes are read and theme references stay unresolved.
        return theme == null
            ? resources.obtainAttributes(attrs, attrResIds)
            : theme.obtainStyledAttributes(attrs, attrResIds, 0, 0);
    }

    public static ComplexColorCompat readColorOrResource(TypedArray a, XmlPullParser p, Resources.Theme theme, String p1, int p2) {
        if (!hasAttribute(p, p1)) {
            return TypedArrayUtils.getNamedComplexColor(a, p, theme, p1, p2, 0);
        }
        final TypedValue typed = new TypedValue();
        a.getValue(p2, typed);
        // Types 28..31 are plain color values.
        if (typed.type >= 28 && typed.type <= 31) {
            return TypedArrayUtils.getNamedComplexColor(a, p, theme, p1, p2, 0);
        }
        final Resources resources = a.getResources();
        final int resId = a.getResourceId(p2, 0);
        ComplexColorCompat tmp;
        // Any failure while loading the color resource falls back to an empty color with value 0,
        // like a missing attribute.
        try {
            tmp = ComplexColorCompat.inflate(resources, resId, theme);
        } catch (Exception ignored) {
            tmp = null;
        }
        if (tmp != null) {
            return tmp;
        }
        return TypedArrayUtils.getNamedComplexColor(a, p, theme, p1, p2, 0);
    }

    public static boolean hasAttribute(XmlPullParser p, String p1) {
        return p.getAttributeValue("http://schemas.android.com/apk/res/android", p1) != null;
    }
}
