/*
 * Enumerates String, Drawable and Color as the resource kinds handled.
 */
package com.velrito.view;

/**
 * 资源注入的资源类型
 */
public enum ResType {
	String, Drawable, Color
}
