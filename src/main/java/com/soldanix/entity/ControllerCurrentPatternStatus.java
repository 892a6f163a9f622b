/*
 * Serializable snapshot of a controller's current pattern state: selected mode and pager indices,
 * progress, speed, a switch flag, a status string and one lightness value per channel.
 */
package com.soldanix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ControllerCurrentPatternStatus implements Serializable {

	private static final long serialVersionUID = -7989565808473899567L;
	public int selectedModeItemIndex;
	
	public int selectedLoopViewPagerIndex;
	
	public int selectedCustomViewPagerIndex;
	public int patternProgress;
	public List<Integer> channelLightnesses = new ArrayList<Integer>();
	public int speed;
	public boolean swichtStatus;
	public String ScenePatternAndTimerRunningStatus;
}
