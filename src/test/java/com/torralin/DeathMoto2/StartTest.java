package com.torralin.DeathMoto2;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ProgressBar;

import com.engine.EngineGLView2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends GameTest {
	@Test
	public void startShowsGlViewSpinnerAndAuthorizeDialog() {
		Main main = start(Main.class);
		assertNotNull(child(main, EngineGLView2.class));
		assertNotNull(child(main, ProgressBar.class));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("No", ((Button) dlg.findViewById(R.id.enable_no_btn)).getText().toString());
		assertEquals("Accept", ((Button) dlg.findViewById(R.id.enable_accept_btn)).getText().toString());
	}
}
