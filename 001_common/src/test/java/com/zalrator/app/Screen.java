package com.zalrator.app;

import com.zalrator.common.menu.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** A screen of an app that uses the library, outside its package, as each extends BaseActivity. */
public class Screen extends BaseActivity {
	public final List<String> slips = new ArrayList<String>();

	@Override
	public void leftSlip() {
		slips.add("left");
	}

	@Override
	public void rightSlip() {
		slips.add("right");
	}

	@Override
	public void upSlip() {
		slips.add("up");
	}

	@Override
	public void downSlip() {
		slips.add("down");
	}
}
