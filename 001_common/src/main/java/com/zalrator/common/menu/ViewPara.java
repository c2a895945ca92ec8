package com.zalrator.common.menu;

/**
 * Names of the layout and view ids that MenuView inflates and looks up.
 */
public class ViewPara {
	public String layoutName;
	public String idTitle;
	public String idLine;
	public String idList;
}
