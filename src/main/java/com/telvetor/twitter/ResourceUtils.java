package com.telvetor.twitter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Looks the library's resources and views up by name in the app's package, so the library needs no
 * R class of its own.
 */
public class ResourceUtils {

	public static int getResourceId(Context context, String name, String type) {
		// getIdentifier returns 0 when the app has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static View getViewElement(View view, Context context, String name) {
		return view.findViewById(getResourceId(context, name, "id"));
	}

	public static String getStringResource(Context context, String name) {
		// An unknown name gives id 0, for which getString throws Resources.NotFoundException.
		return context.getString(getResourceId(context, name, "string"));
	}

	public static Drawable getDrawableResource(Context context, String name) {
		return context.getResources().getDrawable(getResourceId(context, name, "drawable"));
	}
}
