package com.engine;

/**
 * What the native engine receives through nativeSendEvent: a touch (action, pointer, x, y) or an
 * accelerometer reading (x, y, z). Native code reads the public fields.
 */
public class EngineEvent {
	/**
	 * Native code reads these type numbers, so their values must match the engine side.
	 */
	public static final int TYPE_TOUCH = 0;
	public static final int TYPE_ACCELEROMETER = 1;

	public int type;
	public int action;
	public int pointer;
	public float x;
	public float y;
	public float z;

	/**
	 * Fields not set stay 0: z for a touch, and action and pointer for a reading.
	 */
	public static EngineEvent touch(int action, int pointer, float x, float y) {
		EngineEvent ev = new EngineEvent();
		ev.type = TYPE_TOUCH;
		ev.action = action;
		ev.pointer = pointer;
		ev.x = x;
		ev.y = y;
		return ev;
	}

	public static EngineEvent accelerometer(float x, float y, float z) {
		EngineEvent ev = new EngineEvent();
		ev.type = TYPE_ACCELEROMETER;
		ev.x = x;
		ev.y = y;
		ev.z = z;
		return ev;
	}
}
