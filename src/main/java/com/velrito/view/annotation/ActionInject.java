package com.velrito.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件事件注入
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD }) 
public @interface ActionInject {

}
