/*
 * Displays one fixed layout when created; it keeps no state and handles no input or results.
 */
package cn.selnoto.template.ui.junk;

import android.app.Activity;
import android.os.Bundle;

import vip.qufenqian.healthstepbao.R;

public class JunkLayoutTwoActivity extends Activity {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated again on every creation, including recreation, because
		// savedInstanceState is not read.
		setContentView(R.layout.junk_cn_selnoto_template_ui_zheiqg6_activity_eoiydc2);
	}
}
