package com.velrito.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * activity状态类的资源注入注解
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE }) 
public @interface ContentViewInject {
	
	//布局资源的ID
	int value() default 0;
	
	//没有设定value时候的名字
	String name() default "";

	//资源类型定义，默认为布局资源
	String defType() default "layout";
	
}
