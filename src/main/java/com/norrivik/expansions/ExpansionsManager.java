/*
 * Keeps a lazily created singleton list of engine expansions. Their class names come from the
 * R.array.expansions resource and they are built by reflection. Activity lifecycle changes and
 * activity results are broadcast to each expansion in list order. getExpansion finds one by type.
 * free drops the singleton, so the next getInstance loads every expansion again.
 */
package com.norrivik.expansions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norrivik.engine.Log;
import com.norrivik.engine.R;

import java.util.LinkedList;
import java.util.List;

public class ExpansionsManager {

	static ExpansionsManager instance;

	public static ExpansionsManager getInstance(Context context) {

		// The first caller's context is the one used to load the expansions. Contexts passed on
		// later calls are ignored.
		if (instance == null) {
			instance = new ExpansionsManager(context);
		}

		return instance;
	}

	private List<IEngineExpansion> expansions = new LinkedList<IEngineExpansion>();

	protected ExpansionsManager(Context context) {
		final String[] expansions_classnames = context.getResources().getStringArray(R.array.expansions);

		for (String classname : expansions_classnames) {
			Log.d("java", "load expansion " + classname);

			Object obj = null;
			try {
				// Needs a public no-argument constructor. The three reflection failures are logged
				// and that name is skipped.
				obj = Class.forName(classname).newInstance();
			} catch (IllegalAccessException e) {
				Log.e("java", "IllegalAccessException: " + e.getMessage());
			} catch (InstantiationException e) {
				Log.e("java", "InstantiationException: " + e.getMessage());
			} catch (ClassNotFoundException e) {
				Log.e("java", "ClassNotFoundException: " + e.getMessage());
			}

			// Loaded objects that do not implement IEngineExpansion are dropped without a log
			// entry.
			if (obj instanceof IEngineExpansion)
				addExpansion((IEngineExpansion) obj);
		}
	}

	public boolean addExpansion(IEngineExpansion addition) {
		synchronized (expansions) {
			// LinkedList.add always returns true, so the same expansion can be added twice, and
			// each add calls onAddExpansion.
			if (expansions.add(addition)) {
				addition.onAddExpansion();
				return true;
			}
			return false;
		}
	}

	public boolean removeExpansion(IEngineExpansion expansion) {
		synchronized (expansions) {
			// Removes only the first equal entry. onRemoveExpansion runs only if one was found.
			if (expansions.remove(expansion)) {
				expansion.onRemoveExpansion();
				return true;
			}
			return false;		
		}
	}

	public void fireActivityStateChange(ActivityState what, Context context, Handler handler) {

		// Order is the resource array's order, followed by expansions added later.
		for (IEngineExpansion addition : expansions) {
			addition.onActivitySateChange(what, context, handler);
		}

	}

	public void clear() {
		synchronized (expansions) {
			// Entries are dropped without calling onRemoveExpansion.
			expansions.clear();
		}
	}

	public void free() {
		clear();
		instance = null;
	}

	public IEngineExpansion getExpansion(Class clazz) {
		for (IEngineExpansion expansion : expansions) {
			// isInstance also matches subclasses and implementers, so the first match in list
			// order wins. Returns null when there is none.
			if (clazz.isInstance(expansion)) {
				return expansion;
			}
		}
		return null;
	}

	public void fireActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
		for (IEngineExpansion ext : expansions) {
			ext.onActivityResult(context, requestCode, resultCode, data);
		}
	}

}
