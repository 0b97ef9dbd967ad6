package com.engine;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view the native engine draws into. Every call into the engine runs on the GL thread.
 */
public class EngineGLView2 extends GLSurfaceView {
	// 1 asks for a stencil buffer, which the engine's shadows need; set before the view is made
	public static int NEED_SHADOW = 0;

	private final EngineActive activity;

	public EngineGLView2(EngineActive activity) {
		super(activity);
		this.activity = activity;
		setEGLContextClientVersion(2);
		// 8 bits each for red, green, blue and alpha, with a 16-bit depth buffer. Stencil is 8
		// bits only when NEED_SHADOW is 1, otherwise 0. The flag is read only here, so changing it
		// after construction has no effect.
		setEGLConfigChooser(8, 8, 8, 8, 16, NEED_SHADOW == 1 ? 8 : 0);
		setRenderer(new EngineRenderer());
	}

	private class EngineRenderer implements GLSurfaceView.Renderer {
		private boolean initialized = false;

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// The first size goes to nativeInitGL and later ones to nativeResize. For example,
			// 800x480 then 480x800 gives initGL then resize.
			if (!initialized) {
				initialized = true;
				activity.nativeInitGL(width, height);
			} else {
				activity.nativeResize(width, height);
			}
		}

		public void onDrawFrame(GL10 gl) {
			activity.nativeDrawIteration();
		}
	}

	@Override
	public void onPause() {
		// Queued before the GL thread is paused.
		queueEvent(new Runnable() {
			public void run() {
				activity.nativeOnPause();
			}
		});
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queued after super.onResume, once the GL thread is running again.
		queueEvent(new Runnable() {
			public void run() {
				activity.nativeOnResume();
			}
		});
	}

	/**
	 * Hands the pointer that changed (every pointer on a move) to the engine.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); i++) {
			// On a move every pointer is sent. Otherwise only the pointer at getActionIndex is
			// sent, with its id rather than its index.
			if (action == MotionEvent.ACTION_MOVE || i == event.getActionIndex()) {
				sendEvent(EngineEvent.touch(action, event.getPointerId(i), event.getX(i), event.getY(i)));
			}
		}
		return true;
	}

	public void sendAccelerometer(EngineEvent ev) {
		sendEvent(ev);
	}

	private void sendEvent(final EngineEvent ev) {
		// The event is built on the UI thread and read on the GL thread; nothing changes it after
		// this point.
		queueEvent(new Runnable() {
			public void run() {
				activity.nativeSendEvent(ev);
			}
		});
	}
}
