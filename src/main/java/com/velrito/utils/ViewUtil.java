/*
 * Fills annotated fields of an Activity or any other object by reflection. It first sets an
 * optional layout, then finds views under a root and wires click handlers by method name, then
 * builds action objects from a Context. A resource id comes from the annotation's number or, when
 * that is 0, from a name looked up at runtime. Every reflective failure surfaces as a
 * RuntimeException carrying the field or method name.
 */
package com.velrito.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

/**
 * 注解注入：布局、控件、点击事件和Action
 */
public class ViewUtil {

	/**
	 * 设置@ContentViewInject的布局，再注入控件、事件和Action
	 */
	public static void inject(Activity activity) {
		ContentViewInject content = activity.getClass().getAnnotation(ContentViewInject.class);
		if (content != null) {
			int id = content.value();
			// 0 means no number was given, so the layout is looked up by name and defType instead.
			if (id == 0) {
				id = getId(activity, content.name(), content.defType());
			}
			activity.setContentView(id);
		}
		// Runs after setContentView, so the decor view already holds the layout the fields are
		// searched in.
		inject(activity, activity.getWindow().getDecorView(), activity);
	}

	/**
	 * 在view中注入target的控件、事件和Action；找不到的控件保持原样
	 */
	public static void inject(final Object target, View view, Context context) {
		// Walks the superclasses up to Object, so fields declared on base classes are injected
		// too.
		for (Class<?> cl = target.getClass(); cl != null && cl != Object.class; cl = cl.getSuperclass()) {
			for (Field field : cl.getDeclaredFields()) {
				try {
					if (field.isAnnotationPresent(ViewInject.class)) {
						injectView(target, field, view, context);
					} else if (field.isAnnotationPresent(ActionInject.class)) {
						field.setAccessible(true);
						// The field's type needs a public constructor taking a Context. When the
						// target is an Observer, the new action is cast to Observable and the
						// target subscribes to it.
						Object action = field.getType().getConstructor(Context.class).newInstance(context);
						if (target instanceof Observer) {
							((Observable) action).addObserver((Observer) target);
						}
						field.set(target, action);
					}
				} catch (Exception e) {
					// Wraps any failure with the field's name, which also stops injection of the
					// remaining fields.
					throw new RuntimeException("inject " + field.getName(), e);
				}
			}
		}
	}

	private static void injectView(final Object target, Field field, View root, Context context)
			throws IllegalAccessException {
		ViewInject inject = field.getAnnotation(ViewInject.class);
		int id = inject.value();
		if (id == 0) {
			// With neither a number nor a name, the field's own name is the resource name that
			// gets looked up.
			String name = inject.name().length() > 0 ? inject.name() : field.getName();
			id = getId(context, name, inject.defType());
		}
		if (inject.parentId() != 0) {
			View parent = root.findViewById(inject.parentId());
			// A parentId that is not found falls back to searching the whole root rather than
			// failing.
			root = parent == null ? root : parent;
		}
		// An id still 0, or a view not found, leaves the field untouched and attaches no listener.
		View view = id == 0 ? null : root.findViewById(id);
		if (view == null) {
			return;
		}
		field.setAccessible(true);
		field.set(target, view);
		if (inject.onClick().length() > 0) {
			// The handler is resolved here, once, so a missing public method fails during
			// injection rather than on the first click.
			final Method method = findMethod(target, inject.onClick(), View.class);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invoke(method, target, v);
				}
			});
		}
		if (inject.itemClick().length() > 0) {
			// The view is cast to AdapterView below, so itemClick on any other view type throws
			// ClassCastException.
			final Method method = findMethod(target, inject.itemClick(), AdapterView.class,
					View.class, int.class, long.class);
			((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					invoke(method, target, parent, v, position, id);
				}
			});
		}
	}

	private static int getId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	private static Method findMethod(Object target, String name, Class<?>... types) {
		try {
			// getMethod finds only public methods, inherited ones included, of the target's
			// runtime class.
			return target.getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("no public method " + name, e);
		}
	}

	private static void invoke(Method method, Object target, Object... args) {
		try {
			// Exceptions thrown inside the handler arrive wrapped and are rethrown as a
			// RuntimeException named after the method.
			method.invoke(target, args);
		} catch (Exception e) {
			throw new RuntimeException(method.getName(), e);
		}
	}

}
