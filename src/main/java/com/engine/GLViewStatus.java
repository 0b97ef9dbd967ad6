package com.engine;

/**
 * Filled by the native engine through nativeGetStatus.
 */
public class GLViewStatus {
	/**
	 * Public fields, so native code can set them directly.
	 */
	public int width;
	public int height;
}
