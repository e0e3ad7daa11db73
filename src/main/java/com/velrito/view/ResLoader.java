/*
 * Resolves a resource id by name and type within the app's own package, then reads it as a string,
 * a drawable or a color. An unknown name resolves to id 0.
 */
package com.velrito.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名字读取资源
 */
public class ResLoader {

	private static int getId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getString(getId(context, name, "string"));
	}

	public static Drawable getDrawable(Context context, String name) {
		return context.getResources().getDrawable(getId(context, name, "drawable"));
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(getId(context, name, "color"));
	}

}
