/*
 * Runs one batch. It loads config from the directory in args[0], claims the nvdetails rows with
 * status 1 by setting them to 2, and collects each row's request JSON. It then sends each JSON as
 * a PUT to the configured session-details URL and stores the response. Rows are passed between the
 * two steps keyed as incidentid#metadata. Each step opens its own PostgreSQL connection on
 * localhost using dbName, dbUserName and dbPassWord, so the config must be loaded first.
 */
package Fetch;

import Cav.ML.Utility.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class main {

	/**
	 * args[0] is the config directory. A load failure ends the run.
	 */
	public static void main(String[] args) throws Exception {

		try {
			Constatnts.setProperties(args[0], "=");
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		// Rows are claimed before any request is sent; an empty map leads to a connection being
		// opened and closed with no updates.
		HashMap<String, String> datatobeafetch = checkStatus();
		fetchSessiondata(datatobeafetch);
		

	}

	/**
	 * Sends each claimed request JSON and stores the response with status 3. A row whose request
	 * fails goes back to status 1, so the next run sends it again.
	 */
	private static void fetchSessiondata(HashMap<String, String> datatobeafetch) throws ClassNotFoundException, SQLException 
	{
		new Utils();
		
		PreparedStatement ps_update=null;
		Class.forName("org.postgresql.Driver");
		Connection con =  DriverManager.getConnection("jdbc:postgresql://localhost:5432/"+Constatnts.props.get("dbName"), Constatnts.props.get("dbUserName"), Constatnts.props.get("dbPassWord"));
		
		try 
		{
			if(!datatobeafetch.isEmpty())
			for(Map.Entry<String, String> entry : datatobeafetch.entrySet())
			{
				
		        // The value read here is the URL that setProperties rebuilt with protocol, host
		        // and port.
		        String URL = Constatnts.props.get("getrfpSessionDetailsApi");
		        System.out.println("url: --"+URL);
		        
		        String Res= "";
		        // Only the first '#' separates the parts, so key "42#nv#a" gives id "42" and mname
		        // "nv#a".
		        String[] arr = entry.getKey().split("#", 2);
		        String id = arr[0];
		        String mname = arr[1];
				try {
					Res = Cav.ML.Utility.Connection.sendhttpPutrequest(URL, entry.getValue());
				} catch (Exception e)
				{
					e.printStackTrace();
					ps_update = con.prepareStatement("UPDATE nvdetails SET status = 1 where metadata = ? and incidentid = ?;");
					ps_update.setObject(1, mname, Types.OTHER);
					ps_update.setObject(2, id, Types.OTHER);
					ps_update.executeUpdate();
					ps_update.close();
					continue;
				}
				
				String update = "UPDATE nvdetails SET sessiondata = ?, status = 3 where "
						+ " metadata = ? and incidentid = ?;";
				System.out.println(update);
				ps_update = con.prepareStatement(update);
				// Types.OTHER lets the server infer the column type, as with a quoted literal
				ps_update.setObject(1, Res, Types.OTHER);
				ps_update.setObject(2, mname, Types.OTHER);
				ps_update.setObject(3, id, Types.OTHER);
				// A count of 0 means no row matched this metadata and incidentid pair.
				int affectedrow =ps_update.executeUpdate();
				System.out.println(affectedrow);
				ps_update.close();
				
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try {
				if(ps_update != null)
					ps_update.close();
				if(con != null)
					con.close();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}

	private static HashMap<String, String> checkStatus() throws SQLException 
	{
		new Utils();
		HashMap<String, String> datatobeFetch = new HashMap<>();
		
		Connection connect = null;
		ResultSet rs_nv=null;
		PreparedStatement ps = null;
		PreparedStatement ps_update = null;
		
		try 
		{
			
			Class.forName("org.postgresql.Driver");
			connect = DriverManager.getConnection("jdbc:postgresql://localhost:5432/"+Constatnts.props.get("dbName"), Constatnts.props.get("dbUserName"), Constatnts.props.get("dbPassWord"));
			// Status 1 marks pending rows, 2 marks rows claimed by a run, and 3 marks rows whose
			// response has been stored.
			String query =  "select incidentid,metadata,requestjson from nvdetails where status = 1;";
			
			ps = connect.prepareStatement(query);
			rs_nv =  ps.executeQuery();
			// Any failure is printed and ends the loop. Rows already claimed are still returned.
			try 
			{
				while(rs_nv.next())
				{
					String id =rs_nv.getString(1);
					String mname =rs_nv.getString(2);
					// Two rows with the same id and metadata produce the same key, so the later
					// row's JSON replaces the earlier one.
					String key = id+"#"+mname;
					String json = rs_nv.getString(3);

					String Update = "UPDATE nvdetails SET status = 2 where "
							+ "metadata = ? and incidentid = ?; ";
					
					ps_update = connect.prepareStatement(Update);
					// Types.OTHER lets the server infer the column type, as with a quoted literal
					ps_update.setObject(1, mname, Types.OTHER);
					ps_update.setObject(2, id, Types.OTHER);
					System.out.println(Update);

					// Each row is marked 2 as soon as it is read, before any request is sent, so a
					// query run after this point no longer selects it.
					ps_update.executeUpdate();
					ps_update.close();
					datatobeFetch.put(key, json);
				}
			} 
			catch(Exception e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		finally
		{
			// The result set is closed before its statement, and the statement before the
			// connection.
			try {
				if(rs_nv != null)
					rs_nv.close();
				if(ps != null)
					ps.close();
				if(connect != null)
					connect.close();
			}catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return datatobeFetch;
	}


}
