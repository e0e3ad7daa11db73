package com.velrito.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件资源注入
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD }) 
public @interface ViewInject {

	
	//控件ID
	int value() default 0;
	
	//当没有ID资源的时候，可以使用字符串找到资源ID
	String name() default "";
	
	//资源类型
	String defType() default "id";
	
	//父控件ID，找到父控件进行查找
	int parentId() default 0; 
	
	// view.setOnClickListener invoke via annotation.
	String onClick() default "";

	// view.setOnLongClickListener invoke via annotation.
	String longClick() default "";

	// AdapterView.onItemClickListener invoke via annotation.
	String itemClick() default ""; 

	// OnAdapterView.onItemLongClickListener invoke via annotation
	String itemLongClick() default ""; 

}
