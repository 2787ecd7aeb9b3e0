/*
 * Keeps a short static back stack of NavEntry items. A back press either returns to the top entry
 * or finishes in the way the activity's backMode chooses. push feeds the stack, navigateBackOrHome
 * consumes it, and hasPending asks the same question without popping.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.ItemList;

public final class NavHelper {
	private static ItemList navStack = new ItemList();

	public static void clearStack() {
		navStack.clear();
	}
	
	public static void navigateBack(Activity activity) {
		navigateBackOrHome(activity, false);
	}
	
	/**
	 * The stack never holds more than two entries, and the old top survives only if its kind
	 * differs from navModeReset. Example: [A kind 1] then push(B,2,1) leaves [B]; push(C,3,1) then
	 * leaves [B, C].
	 */
	public static void push(Intent intent, int navMode, int navModeReset) {
		NavEntry entry = new NavEntry(intent, navMode);
		if (navStack.size == 0) {
			navStack.add(entry);
		} else {
			NavEntry top = (NavEntry) navStack.tail;
			navStack.clear();
			
			if (top.kind != navModeReset)
				navStack.add(top);
			navStack.add(entry);
		}
	}
	
	public static boolean navigateBackOrHome(Activity activity, boolean checkOnly) {
		NavEntry entry;
		if (navStack.size == 0) {
			entry = null;
		} else {
			entry = (NavEntry) navStack.tail;
			// The tail is removed before it is tested, including when checkOnly is true.
			navStack.remove(entry);
		}
		
		if (entry != null && (entry.intent != null || entry.kind == 4 || entry.kind == 5)) {
			FileUtils.runWithPermission(activity, new NavigateTask(activity, entry), true);
			return true;
		} else {
			if (checkOnly)
				return false;
			
			// backMode 4 goes to HomeActivity and 3 to its notebook view. Any other mode, and any
			// back from HomeActivity itself, just finishes.
			if (AppSettings.forActivity(activity).backMode == 4 && !(activity instanceof HomeActivity)) {
				FileUtils.runWithPermission(activity, new FinishToHome(activity), true);
			} else if (AppSettings.forActivity(activity).backMode == 3 && !(activity instanceof HomeActivity)) {
				FileUtils.runWithPermission(activity, new FinishToNotebook(activity), true);
			} else {
				FileUtils.runWithPermission(activity, new FinishSimple(activity), true);
			}
			return true;
		}
	}
	
	public static boolean hasPending(Activity activity) {
		NavEntry entry;
		if (navStack.size == 0) {
			entry = null;
		} else {
			entry = (NavEntry) navStack.tail;
		}
		
		return (entry != null && (entry.intent !=null || entry.kind == 4 || entry.kind == 5)) ||
			   (AppSettings.forActivity(activity).backMode == 4 && !(activity instanceof HomeActivity)) ||
			   (AppSettings.forActivity(activity).backMode == 3 && !(activity instanceof HomeActivity));
	}
}
