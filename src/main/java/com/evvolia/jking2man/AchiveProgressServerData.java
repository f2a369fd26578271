/*
 * Holds five integer counters, each starting at zero, with a package-private no-argument
 * constructor and no methods or logic of its own.
 */
package com.evvolia.jking2man;

public class AchiveProgressServerData {
	public static final String TAG = "AchiveProgressServerData";
	public static final boolean DEBUG_ON		= false;
	
	
	int			achievement_2_50thclear_p		= 0;
	int			achievement_4_100winmulti_p		= 0;
	int			achievement_13_300starcollect_p	= 0;
	int			achievement_14_600starcollect_p	= 0;
	int			achievement_15_1200starcollect_p= 0;
	
	AchiveProgressServerData()
	{
		
	}

}
