/*
 * Static helpers for the rich-text code: density-based unit conversion, re-encoding a URL's query,
 * detecting text direction, and turning Gson-parsed style descriptors into spans on a
 * SpannableString. Display density, the font-adjusted density and the leading margin are each
 * computed once on first use and kept in static fields. Later changes to display density or font
 * scale are therefore not picked up for the rest of the process. populateAdditionalStyles relies
 * on gson2Int for every numeric field, and on getLeadingMarging and convertSpToPx for sizes.
 */
package com.privatro.weact.othershelper.richtext.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.privatro.weact.WEAContext;
import com.privatro.weact.othershelper.richtext.spans.AbsoluteSizeSpan;
import com.privatro.weact.othershelper.richtext.spans.AlignmentSpan;
import com.privatro.weact.othershelper.richtext.spans.BackgroundColorSpan;
import com.privatro.weact.othershelper.richtext.spans.BoldSpan;
import com.privatro.weact.othershelper.richtext.spans.BulletSpan;
import com.privatro.weact.othershelper.richtext.spans.ForegroundColorSpan;
import com.privatro.weact.othershelper.richtext.spans.IndentationSpan;
import com.privatro.weact.othershelper.richtext.toolbar.IOUtils;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class RTHelper {
    /**
     * Float.MAX_VALUE marks a density as not yet computed; both values are filled lazily while
     * holding the class lock.
     */
    private static float sDensity = Float.MAX_VALUE, sDensity4Fonts = Float.MAX_VALUE;
    private static final int LEADING_MARGIN = 28;
    /**
     * -1 marks the margin as not yet computed; getLeadingMarging fills it on its first call.
     */
    private static int sLeadingMarging = -1;

    public static void closeQuietly(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }

    public static float getDisplayDensity() {
        synchronized (RTHelper.class) {
            if (sDensity == Float.MAX_VALUE) {
                sDensity = getDisplayMetrics().density;
            }
            return sDensity;
        }
    }

    /**
     * Multiplies by density times font scale and rounds. For example, density 2.0 and font scale
     * 1.15 give 2.3, so 14 sp becomes round(32.2) = 32 px.
     */
    public static int convertSpToPx(int sp) {
        int px = Math.round(sp * getDisplayDensity4Fonts());
        return px;
    }

    /**
     * Rounds on its own, so a round trip can drift. With the 2.3 factor, 32 px gives round(13.91)
     * = 14 sp, but 33 px gives 14 as well.
     */
    public static int convertPxToSp(int px) {
        int sp = Math.round(px / getDisplayDensity4Fonts());
        return sp;
    }

    private static DisplayMetrics getDisplayMetrics() {
        // Requires WEAContext to already hold a context, and reads metrics of the default display
        // through the application context.
        WindowManager wm = (WindowManager) WEAContext.getInstance().getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    private static float getDisplayDensity4Fonts() {
        synchronized (RTHelper.class) {
            if (sDensity4Fonts == Float.MAX_VALUE) {
                // Unlike getDisplayDensity, this value includes the user's font scale, so text
                // sizes follow the accessibility font setting while margins do not.
                sDensity4Fonts = getDisplayMetrics().density * getFontScale();
            }
            return sDensity4Fonts;
        }
    }

    private static float getFontScale() {
        Configuration config = WEAContext.getInstance().getContext().getApplicationContext().getResources().getConfiguration();
        return config.fontScale;
    }

    public static int getLeadingMarging() {
        // Scales the fixed 28 by density alone, ignoring font scale. For example, density 3.0
        // gives round(84.0) = 84 px.
        if (sLeadingMarging == -1) {
            float density = getDisplayDensity();
            sLeadingMarging = Math.round(LEADING_MARGIN * density);
        }

        return sLeadingMarging;
    }

    /**
     * Keys and values are decoded and re-encoded, with a space becoming '+'. Values of a repeated
     * key are grouped under its first position, so "a=1&b=2&a=3" becomes "a=1&a=3&b=2". If decoding
     * or encoding fails, the parsed URI is returned as is.
     */
    public static String encodeUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        String url;
        try {
            Map<String, List<String>> params = splitQuery(uri);
            final StringBuilder sb = new StringBuilder();
            for (String key : params.keySet()) {
                for (String value : params.get(key)) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
                }
            }
            // sb is never null here. With no parameters, the question mark is left out entirely.
            String query = (sb != null && sb.length() > 0) ? "?" + sb : "";
            // The URI is rebuilt with a null query so the re-encoded query string can be appended
            // as text. The multi-argument URI constructor quotes characters that are illegal in
            // the path and fragment.
            URI u = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment());
            url = u + query;
        } catch (UnsupportedEncodingException | URISyntaxException | IllegalArgumentException e) {
            url = uri.toString();
        }

        return url;
    }

    /**
     * URLDecoder turns '+' into a space and decodes percent escapes. If UTF-8 is reported
     * unsupported, the input comes back unchanged. A malformed percent escape makes URLDecoder
     * throw IllegalArgumentException, which reaches the caller.
     */
    public static String decodeQuery(String query) {
        try {
            query = URLDecoder.decode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return query;
    }

    private static Map<String, List<String>> splitQuery(Uri uri) throws UnsupportedEncodingException {
        final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
        final String query = uri.getQuery();
        if (query != null) {
            final String[] pairs = query.split("&");
            for (String pair : pairs) {
                final int idx = pair.indexOf("=");
                // Without '=' after the first character, the whole pair becomes the key undecoded.
                // For example, "flag" yields key "flag" with value "", and "=x" (idx 0) yields key
                // "=x" with value "".
                final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
                if (!query_pairs.containsKey(key)) {
                    query_pairs.put(key, new LinkedList<String>());
                }
                // A pair ending in '=' also gets an empty value. For example, "a=" yields key "a"
                // with value "".
                final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : "";
                query_pairs.get(key).add(value);
            }
        }
        return query_pairs;
    }

    /**
     * With null or empty text, the direction comes from the default locale instead of from the
     * characters. Any index outside the text throws and is swallowed below, leaving the result
     * false.
     */
    public static boolean isRTL(final CharSequence title, final int start, final int end) {
        boolean isRTL = false;
        if (title == null || title.length() == 0) {
            final Locale locale = Locale.getDefault();
            isRTL = isRTL(locale);
        } else {
            try {
                int startIndex = start;
                int endIndex = end;
                // in case start == end we need at least one character for the bidi check
                if (start == end) {
                    // For a cursor at 5 this checks only the character before it (4 to 5). For a
                    // cursor at 0, startIndex stays 0, so the range becomes 0 to 1 and checks the
                    // first character.
                    startIndex = Math.max(0, start - 1);
                    if (startIndex == end) {
                        endIndex = Math.min(title.length(), end + 1);
                    }
                }
                // Bidi takes the base direction from the first strong character, falling back to
                // left-to-right. Text made only of digits or punctuation therefore counts as LTR.
                final Bidi bidi = new Bidi(title.subSequence(startIndex, endIndex).toString(), Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
                isRTL = !bidi.baseIsLeftToRight();

            /* eat the index exception */
            } catch (IndexOutOfBoundsException e) {
            }
        }

        return isRTL;
    }

    private static boolean isRTL(final Locale locale) {
        // Only the first character of the locale's display name, in the default locale's language,
        // is examined.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    public static String toUtf8(String text) {
        String utf8 = null;
        try {
            // Encodes and decodes with the same charset, so the text normally comes back
            // unchanged. Null is returned only if UTF-8 is reported unsupported.
            utf8 = new String(text.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("Helper", "toUtf8: exception:" + e.getMessage());
        }

        return utf8;
    }

    /**
     * The bean is a Gson-parsed map whose "spanBeans" entry is a list of maps with style, start,
     * end, color, bgcolor and size. Gson delivers every number as Double, so each one passes
     * through gson2Int.
     */
    public static void populateAdditionalStyles(LinkedTreeMap<String, Object> bean, SpannableString spannable) {
        if (bean.containsKey("spanBeans")) {
            ArrayList<LinkedTreeMap<String, Object>> spans = (ArrayList<LinkedTreeMap<String, Object>>) bean.get("spanBeans");
            if (spans == null || spans.isEmpty()) {
                return;
            }
            int length = spannable.length();
            LinkedTreeMap<String, Object> span = null;
            for (int i = 0; i < spans.size(); i ++) {
                span = spans.get(i);
                if (span == null || span.isEmpty()) {
                    continue;
                }
                // style, start, end and, below, size must all be present as numbers for every
                // span. gson2Int unboxes them as Double, so a missing key throws
                // NullPointerException and a non-number throws ClassCastException.
                int style = gson2Int(span.get("style"));
                int start = gson2Int(span.get("start"));
                int end = gson2Int(span.get("end"));
                // "000000" works as the "no color" marker and leaves the color int at 0, which has
                // zero alpha and is fully transparent. By contrast "#000000" does not equal the
                // marker: it is stripped and parsed to opaque black 0xFF000000. "#ff0000" becomes
                // 0xFFFF0000.
                String colorStr = "000000";
                String bgColotStr = "000000";
                if (span.get("color") != null) {
                    colorStr = span.get("color").toString();
                }
                if (span.get("bgcolor") != null) {
                    bgColotStr = span.get("bgcolor").toString();
                }
                int color = 0x000000;
                int bgColor = 0x000000;
                if (colorStr != null && !colorStr.equals("000000")) {
                    if (colorStr.indexOf('#') == 0) {
                        colorStr = colorStr.substring(1);
                    }
                    // Only six hex digits are accepted. A three- or eight-digit value leaves the
                    // color at 0.
                    if (colorStr.length() == 6) {
                        color = Color.parseColor("#" + colorStr);
                    }
                }

                if (bgColotStr != null && !bgColotStr.equals("000000")) {
                    if (bgColotStr.indexOf('#') == 0) {
                        bgColotStr = bgColotStr.substring(1);
                    }
                    if (bgColotStr.length() == 6) {
                        bgColor = Color.parseColor("#" + bgColotStr);
                    }
                }

                int size = gson2Int(span.get("size"));
                // Only end is compared with the text length. start is passed to setSpan unchecked.
                if (end > length) {
                    Log.e("RTHelper", "populateAdditionalStyles: style:" + style + " invalid start: " + start + " or end: " + end);
                    continue;
                }
                // Style values without a case are ignored silently. Every span uses
                // SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge of a span does not pick
                // up its style.
                switch (style) {
                    case 81: // bullet
                        int indent = RTHelper.getLeadingMarging();
                        // The margin is in pixels, taken from the cached density-scaled leading
                        // margin shared with the indentation case.
                        BulletSpan bulletSpan = new BulletSpan(indent, false, true, true);
                        spannable.setSpan(bulletSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case 70: // indent
                        int leadingmargin = RTHelper.getLeadingMarging();
                        IndentationSpan indentationSpan = new IndentationSpan(leadingmargin, false, true, true);
                        spannable.setSpan(indentationSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case 65: // bold
                        BoldSpan boldSpan = new BoldSpan();
                        spannable.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;

                    case 66: // underline
                        UnderlineSpan underlineSpan = new UnderlineSpan();
                        spannable.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;

                    case 68: // foreground color
                        ForegroundColorSpan fRcolorSpan = new ForegroundColorSpan(color);
                        spannable.setSpan(fRcolorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;

                    case 69: // background color
                        BackgroundColorSpan bRcolorSpan = new BackgroundColorSpan(bgColor);
                        spannable.setSpan(bRcolorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;

                    case 67: // font size
                        // size is read in sp and converted to pixels with the font-adjusted
                        // density, so it follows the user's font scale.
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(RTHelper.convertSpToPx(size));
                        spannable.setSpan(absoluteSizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;

                    case 72: // align left
                        spannable.setSpan(new AlignmentSpan(Layout.Alignment.ALIGN_NORMAL, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;

                    case 73: // align center
                        spannable.setSpan(new AlignmentSpan(Layout.Alignment.ALIGN_CENTER, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;

                    case 80: // align right
                        spannable.setSpan(new AlignmentSpan(Layout.Alignment.ALIGN_OPPOSITE, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
            }
        }
    }

    /**
     * Math.round rounds half up on the Double. For example, 3.6 gives 4, 2.5 gives 3 and -2.5
     * gives -2.
     */
    public static int gson2Int(Object value) {
        double temp = (Double) value;
        return (int) Math.round(temp);
    }
}
