package Cav.ML.Utility;

/**
 * Created by main before each database step; it holds nothing that main reads.
 */
public class Utils {

	public Utils() {
	}
}
