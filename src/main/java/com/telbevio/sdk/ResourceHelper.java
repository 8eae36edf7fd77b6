package com.telbevio.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's resources are looked up by name in the host app's package, so the SDK carries no R of
 * its own. Fonts named at start-up are copied out of the assets into files.
 */
public final class ResourceHelper {

    /**
     * Only static helpers, so there is nothing to instantiate.
     */
    private ResourceHelper() {
    }

    /** Copies assets/fonts/&lt;name&gt;.ttf to a file for each name not copied yet. */
    public static void init(Context context, String[] fonts) {
        // A font whose file already exists is skipped, so changing an asset under the same name
        // does not replace the earlier copy.
        for (String font : fonts) {
            File file = new File(getFontPath(context, font));
            if (file.exists()) {
                continue;
            }
            // The fonts directory under the files directory is missing on first run. A failed
            // mkdirs shows up as an IOException from the FileOutputStream below.
            file.getParentFile().mkdirs();
            try {
                InputStream in = context.getAssets().open("fonts/" + font + ".ttf");
                OutputStream out = new FileOutputStream(file);
                copy(in, out);
                out.close();
                in.close();
            } catch (IOException e) {
                // The partly written file is removed because the exists() check above would
                // otherwise take it as copied on the next init.
                file.delete();
                // Unchecked, so a missing asset stops init, and the fonts after it are not copied.
                throw new IllegalStateException("font " + font + " missing from the assets", e);
            }
        }
    }

    public static String getFontPath(Context context, String font) {
        return new File(context.getFilesDir(), "fonts/" + font + ".ttf").getPath();
    }

    /**
     * Same path as getFontPath.
     */
    public static String getFontFilePath(Context context, String font) {
        return getFontPath(context, font);
    }

    /**
     * Returns 0 when the host's package has no resource of that type and name. Passing 0 on to
     * getString and the like throws Resources.NotFoundException.
     */
    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static int findResourceId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, "id", name);
    }

    /** A container of the platform's, such as "content", the activity's content view. */
    public static int getContainerId(Context context, String name) {
        // Looks in the platform's "android" package, not the host's.
        return context.getResources().getIdentifier(name, "id", "android");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public static int getLayoutResource(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, "color", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, "drawable", name);
    }

    public static int getDimensionPixelSize(Context context, String name) {
        // A missing dimen gives id 0, which throws Resources.NotFoundException here.
        return context.getResources().getDimensionPixelSize(getIdentifier(context, "dimen", name));
    }

    /** The attribute ids of the names, in the order of the names (values/public.xml keeps them ascending). */
    public static int[] getStyleable(Context context, String[] names) {
        // A name with no attribute leaves 0 at its index. The order of the result always matches
        // the order of the names.
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = getIdentifier(context, "attr", names[i]);
        }
        return ids;
    }

    public static int[] getAttributeIds(Context context, String[] names) {
        return getStyleable(context, names);
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, "string", name));
    }

    public static CharSequence getText(Context context, String name) {
        return context.getText(getIdentifier(context, "string", name));
    }

    /** The string named by a key the server sends, or the key itself when the app has no such string. */
    public static String getLabel(Context context, String nameKey) {
        int id = getIdentifier(context, "string", nameKey);
        // Id 0 means the app has no such string, so the raw key is shown instead of throwing.
        return id != 0 ? context.getString(id) : nameKey;
    }

    public static String getEulaHtml(Context context) {
        try {
            // The whole raw "eula" resource is read into memory, then decoded as UTF-8.
            InputStream in = context.getResources().openRawResource(getIdentifier(context, "raw", "eula"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Checked I/O failures come out unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** The activity the context stands for, through any wrappers; null when there is none. */
    public static Activity getActivity(Context context) {
        // Walks down the base contexts. A null context, or a base that is not a ContextWrapper,
        // ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A link to the url, its text the url's context (the url itself when there is none). */
    public static CharSequence buildLink(String urlContext, String url) {
        // A null or empty urlContext falls back to the url. Both are HTML-encoded, so a quote in
        // the url ("a\"b" becomes "a&quot;b") cannot break out of the href.
        String text = TextUtils.isEmpty(urlContext) ? url : urlContext;
        return Html.fromHtml("<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(text) + "</a>");
    }

    /** Asks the question; the listener hears the positive answer, a cancel just closes the dialog. */
    public static void showConfirmation(Activity activity, String title, String message,
            DialogInterface.OnClickListener listener) {
        // The null listener on cancel means that button only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Slides a form down from above its place. */
    public static Animation createShowAnimation() {
        // Y goes from -1 (one full own height above) to 0 in 300 ms, and x stays put.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        return animation;
    }

    /** Slides a form up out of its place. */
    public static Animation createHideAnimation() {
        // Y goes from 0 to -1 (one own height up) in 300 ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(300);
        return animation;
    }

    /**
     * Copies until end of stream. Neither stream is closed here; the caller closes both.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
