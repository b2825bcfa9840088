/*
 * Loads delimiter-separated key/value files into the static map that the rest of the program reads
 * through props. setProperties parses a session file and a host-details file into one map, then
 * rewrites the getrfpSessionDetailsApi entry into a full URL from protocol, hostName and
 * tomcatPort. setProps applies the same parsing to a single file. Both swap in the new map through
 * init, so one of them must run before props is read or addProps is called.
 */
package Fetch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class Constatnts {

	/**
	 * Shared map read directly by other classes; init replaces it as a whole instead of merging
	 * into it.
	 */
	public  static HashMap<String, String> props = new HashMap<String, String>();

	public static void init(HashMap<String, String> props) {
		Constatnts.props = props;
	}

	public static HashMap<String, String> getProps() {
		return props;
	}

	/**
	 * Reads one key/value pair per non-blank line; a line without the delimiter gets the value NA.
	 * A later duplicate key overwrites an earlier one.
	 */
	public static HashMap<String, String> setProps(File props, String delimiter) throws IOException 
	{
		HashMap<String, String> map = new HashMap<>();
		BufferedReader br = new BufferedReader(new FileReader(props));

		String line = "";
		while ((line = br.readLine()) != null) {
			if (line.trim().isEmpty())continue;
			// String.split treats the delimiter as a regular expression, and the limit of 2 splits
			// only at the first match, so "a=b=c" gives key "a" and value "b=c".
			String[] s = line.split(delimiter, 2);
			map.put(cleanStr(s[0]).trim(), cleanStr(s.length > 1 ? s[1] : null).trim());
		}
		br.close();


		init(map);
		return map;

	}

	public static HashMap<String, String> setProperties(String configDir, String delimiter) throws IOException 
	{
		
		File props = new File(configDir + File.separatorChar + "SessionConfig" + File.separatorChar + "fetchSession.conf");
		File hostDetails =  new File(configDir + File.separatorChar + "sysConfig" + File.separatorChar + "hostDetails.conf");
		
		HashMap<String, String> map = new HashMap<>();
		BufferedReader br = new BufferedReader(new FileReader(props));

		String line = "";
		while ((line = br.readLine()) != null) {
			if (line.trim().isEmpty())continue;
			String[] s = line.split(delimiter, 2);
			map.put(cleanStr(s[0]).trim(), cleanStr(s.length > 1 ? s[1] : null).trim());
		}
		br.close();
		
		// Host-details lines are read second into the same map, so a key present in both files
		// keeps the host-details value.
		br = new BufferedReader(new FileReader(hostDetails));
		line = "";
		while ((line = br.readLine()) != null) {
			if (line.trim().isEmpty())continue;
			String[] s = line.split(delimiter, 2);
			map.put(cleanStr(s[0]).trim(), cleanStr(s.length > 1 ? s[1] : null).trim());
		}
		br.close();

		String tomcatPort = map.get("tomcatPort");
		String IPAddress = map.get("hostName");
		
		// append the port only when it is numeric
		try {
			Double.parseDouble(tomcatPort);
			IPAddress = IPAddress+":"+tomcatPort;
		} catch(Exception e){

		}
		
		String getrfpSessionDetailsApi = map.get("protocol")+"://"+map.get("getrfpSessionDetailsApi").replace("<IP>", IPAddress);
		
		map.put("getrfpSessionDetailsApi",getrfpSessionDetailsApi);
		
		init(map);
		return map;

	}


	/**
	 * Returns 1 only when the key was absent and has now been stored; an existing value is left
	 * unchanged and 0 is returned.
	 */
	public static int addProps(String Key, String value) 
	{
		int newKeyAdded=0;
		if (!props.containsKey(Key)) {
			
			props.put(Key, value);
			newKeyAdded=1;
		} 
		return newKeyAdded;
	}


	/**
	 * Returns "NA" for null; otherwise trims and removes one leading and one trailing double
	 * quote, so "\"abc\"" becomes "abc".
	 */
	private static String cleanStr(String arg) {
		try {
			if (arg == null) {
				return "NA";
			} else {
				return arg.trim().replaceAll("^\"|\"$", "");

			}
		} catch (Exception e) {
			e.printStackTrace();
			return arg;
		}
	}
}
