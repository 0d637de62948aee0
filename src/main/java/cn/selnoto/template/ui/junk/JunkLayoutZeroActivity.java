/*
 * Displays one fixed layout when created; it keeps no state and handles no input or results.
 */
package cn.selnoto.template.ui.junk;

import android.app.Activity;
import android.os.Bundle;

import vip.qufenqian.healthstepbao.R;

public class JunkLayoutZeroActivity extends Activity {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Skipping the superclass call makes Android throw SuperNotCalledException.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.junk_cn_selnoto_template_ui_zheiqg6_activity_humita0);
	}
}
