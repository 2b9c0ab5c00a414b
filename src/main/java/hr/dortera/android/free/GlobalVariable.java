/*
 * Holds app-wide static settings for the splash duration in milliseconds (default 2000) and an
 * interstitial countdown (starting at 0), with getters and setters.
 */
package hr.dortera.android.free;

public class GlobalVariable {
	private static int SPLASH_DISPLAY_LENGTH = 2000, SHOWINTERSTITIALS = 0;
	
	public static int getSPLASH_DISPLAY_LENGTH(){
		return SPLASH_DISPLAY_LENGTH;
	}
	
	public static void setSPLASH_DISPLAY_LENGTH(int time){
		SPLASH_DISPLAY_LENGTH = time;
	}
	
	public static int getSHOWINTERSTITIALS(){
		return SHOWINTERSTITIALS;
	}
	
	public static void setSHOWINTERSTITIALS(int times){
		SHOWINTERSTITIALS = times;
	}
	
	/**
	 * Counts down one per call and reloads defaultValue once it reaches zero or below: with
	 * default 3, the values go 0→3→2→1→0→3.
	 */
	public static void decressSHOWINTERSTITIALS(int defaultValue){
		if(SHOWINTERSTITIALS<=0)
			setSHOWINTERSTITIALS(defaultValue);
		else
			--SHOWINTERSTITIALS;
	}
	
}
