/*
 * Field annotation kept at runtime, so reflection can read the resource id and its ResType from
 * the field.
 */
package com.velrito.view.annotation;

import com.velrito.view.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资源注入
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD })
public @interface ResInject {
	
	int id();
	
	ResType type();
	
}
