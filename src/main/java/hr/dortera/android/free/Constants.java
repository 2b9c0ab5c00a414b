package hr.dortera.android.free;

/**
 * 
 * Project constants, to be used across all classes for shared values
 * 
 */

public class Constants {

	// TenjinSDK API key
	public static final String TENJIN_API_KEY = "YOUR_TENJIN_API_KEY";

}
