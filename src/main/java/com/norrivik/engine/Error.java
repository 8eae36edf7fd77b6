/*
 * Central exception reporter: turns the stack trace into a string, writes it to the system error
 * log under a category, "error" when none is given, and sends it to Flurry as an error event.
 */
package com.norrivik.engine;

import com.flurry.android.FlurryAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class Error {

	protected static final String getStackTrace(final Throwable throwable) {
		final Writer writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		return writer.toString();
	}

	public static void processException(final Exception e) {
		processException( null, e);
	}
	
	/**
	 * Any exception raised while reporting is swallowed, so reporting never throws back to the
	 * caller.
	 */
	public static void processException(final String cat, final Exception e) {
		try {
            String categ = (cat == null) ? "error" : cat;
			final String exceptionText = getStackTrace(e);
			android.util.Log.e(categ, exceptionText);
			FlurryAgent.onError(cat, exceptionText, "EngineActivity");
		} catch (final Exception ex) {
            //sthing bad
		}
	}
}
