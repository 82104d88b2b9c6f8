/*
 * Copies every security option, group grant and non-MODULE menu entry of the TOOL application to
 * PLUSCTOOL, and adds one separator entry to the PLUSCTOOL app menu. process picks a path by dbIn.
 * For 1 and 3, each copy is a single insert-select whose keys come from database sequences, in two
 * different sequence syntaxes. For 2, rows are read in Java and keys are counted up from the
 * current maximum of each key column, the inserts are built as literal SQL, and maxsequence is
 * raised past the last key used. The collected statements end with a commit and run together
 * through executeSql.
 */
package psdi.calibration.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V600_37 extends AutoUpgradeTemplate implements UpgConstants 
{
	private static final String SOURCE_APP_NAME = "TOOL";
	private static final String TARGET_APP_NAME = "PLUSCTOOL";
	/**
	 * These three fields start at 0 and are used only on the dbIn 2 path, where each holds the
	 * highest key known so far for its table: getSequences sets them, and then the insert methods'
	 * row counts and createEntry advance them.
	 */
	private int sigoptionid = 0;
	private int applicationauthid = 0;
	private int maxmenuid = 0;
	
	/**
	 * @param con
	 * @param props
	 * @param log
	 * @throws Exception
	 */
	public V600_37(Connection con, HashMap props, PrintStream log) throws Exception
	{
		super(con, props, log);
	}
	
	/**
	 * @param con
	 * @param log
	 * @throws Exception
	 */
	public V600_37(Connection con, PrintStream log) throws Exception
	{
		super(con, log);
	}
	/**
	 * @param con
	 * @throws Exception
	 */
	public V600_37(Connection con) throws Exception
	{
		super(con);
	}
	
	/* (non-Javadoc)
	 * @see psdi.script.AutoUpgradeTemplate#init()
	 */
	protected void init() throws Exception 
	{
		scriptFileName = "V600_37";
		
	}

	/* (non-Javadoc)
	 * @see psdi.script.AutoUpgradeTemplate#process()
	 */
	protected void process() throws Exception 
	{
		ArrayList sqlArray = new ArrayList();
		try 
		{
			// Order matters here: getSequences must run first so the keys continue from the table
			// maxima, and setSequences must run last so it sees every key handed out.
			if (dbIn == 2) 
			{
				//1. get max values for primary keys from base core tables
				getSequences();
				//2. insert values in application core tables in base core
				sigoptionid += insertSigoptionFromCore(sqlArray);
				// Each insert method returns how many rows it queued but leaves the field alone,
				// so the field is advanced here to the last key that method used.
				applicationauthid += insertApplicationauthFromCore(sqlArray);
				// createEntry must come after this line, because it takes the key following the
				// copied menu rows.
				maxmenuid += insertMaxmenuFromCore(sqlArray);
				//3. insert values in custom core tables
                String[] colValues = { "'APPMENU'", "'PLUSCTOOL'", "90", "0", "'SEP'", "'PLUSCAM90'",
                "NULL", "NULL", "1", "NULL", "NULL", "'ALL'" };
				// The twelve values are already SQL literals (quoted text, bare numbers or NULL)
				// in the column order of the maxmenu insert and are appended unchanged;
				// createEntry adds the key as the thirteenth value.
				createEntry(sqlArray, "maxmenu", colValues);
				//4. set sequence values
				setSequences();
				//commit
				sqlArray.add("commit");
			}
			else if (dbIn == 1) 
			{
				 // Uses the seq.nextval form to draw keys, copies menu rows except those of type
				 // MODULE, and writes the numeric values of the custom menu entry as quoted
				 // strings.
				 String
                 sigoptionSql = "insert into sigoption (app, optionname, description, esigenabled, visible, alsogrants, alsorevokes, prerequisite, sigoptionid, langcode, hasld) (select 'PLUSCTOOL', optionname, description, esigenabled, visible, alsogrants, alsorevokes, prerequisite, sigoptionseq.nextval, langcode, hasld from sigoption where app = 'TOOL')";
            sqlArray.add(sigoptionSql);

            String appauthSql = "insert into applicationauth (groupname, app, optionname, applicationauthid) (select groupname, 'PLUSCTOOL', optionname, applicationauthseq.nextval from applicationauth where app = 'TOOL')";
            sqlArray.add(appauthSql);

            String maxMenuSql = "insert into maxmenu (menutype, moduleapp, position, subposition, elementtype, keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay, maxmenuid) (select menutype, 'PLUSCTOOL', position, subposition, elementtype, keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay, maxmenuseq.nextval from maxmenu where moduleapp = 'TOOL' and menutype !='MODULE')";
            sqlArray.add(maxMenuSql);
				
            String maxMenuCustomSql = "insert into maxmenu(menutype,moduleapp,position,subposition,elementtype,keyvalue,headerdescription,url,visible,image,accesskey,tabdisplay,maxmenuid) values ('APPMENU','PLUSCTOOL','90','0','SEP','PLUSCAM90',NULL,NULL,'1',NULL,NULL,'ALL',maxmenuseq.nextval)";
            sqlArray.add(maxMenuCustomSql);
				
            sqlArray.add("commit");
				
			}
			else if (dbIn == 3) 
			{
				 // Same four statements as the path above, but keys come from the "nextval for
				 // seq" form and the custom entry's numbers are written unquoted.
				 String
                 sigoptionSql = "insert into sigoption (app, optionname, description, esigenabled, visible, alsogrants, alsorevokes, prerequisite, sigoptionid, langcode, hasld) (select 'PLUSCTOOL', optionname, description, esigenabled, visible, alsogrants, alsorevokes, prerequisite, nextval for sigoptionseq, langcode, hasld from sigoption where app = 'TOOL')";
            sqlArray.add(sigoptionSql);

            String appauthSql = "insert into applicationauth (groupname, app, optionname, applicationauthid) (select groupname, 'PLUSCTOOL', optionname, nextval for applicationauthseq from applicationauth where app = 'TOOL')";
            sqlArray.add(appauthSql);

            String maxMenuSql = "insert into maxmenu (menutype, moduleapp, position, subposition, elementtype, keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay, maxmenuid) (select menutype, 'PLUSCTOOL', position, subposition, elementtype, keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay, nextval for maxmenuseq from maxmenu where moduleapp = 'TOOL' and menutype !='MODULE')";
            sqlArray.add(maxMenuSql);
				
            String maxMenuCustomSql = "insert into maxmenu(menutype,moduleapp,position,subposition,elementtype,keyvalue,headerdescription,url,visible,image,accesskey,tabdisplay,maxmenuid) values ('APPMENU','PLUSCTOOL',90,0,'SEP','PLUSCAM90',NULL,NULL,1,NULL,NULL,'ALL',nextval for maxmenuseq)";
            sqlArray.add(maxMenuCustomSql);
			
            sqlArray.add("commit");
			
			}
			// Runs everything queued above in list order; if dbIn is none of 1, 2 or 3, the list
			// passed is empty.
			executeSql(sqlArray);
		} 
		catch (Exception e) 
		{
			throw e;
		} 

	}
	
	/**
	 * @param tableName
	 * @param colValues
	 */
	private void createEntry(ArrayList sqlArray, String tableName, String[] colValues)
	{
		//maxmenu createEntry
		if ("maxmenu".equalsIgnoreCase(tableName))
		{
			// Only the maxmenu table is handled; any other table name adds no statement and leaves
			// maxmenuid unchanged.
			StringBuffer sql = new StringBuffer();
			sql.append("insert into maxmenu (menutype,moduleapp,position,subposition,elementtype,keyvalue,"+
					"headerdescription,url,visible,image,accesskey,tabdisplay,maxmenuid) values (");
			for (int i = 0; i < colValues.length; i++)
			{
				sql.append(colValues[i]).append(",");
			}
			// Example: if the table maximum was 500 and four TOOL rows were copied, maxmenuid is
			// 504 here, so this entry gets key 505.
			sql.append(maxmenuid + 1);
			sql.append(")");

			sqlArray.add(sql.toString());
			// Keeping the field equal to the key just used lets setSequences reserve the next
			// value, 506 in the example.
			maxmenuid++;
		}
	}

	/**
	 * @throws SQLException
	 */
	private int insertSigoptionFromCore(ArrayList sqlArray) throws SQLException 
	{
		// Reads every sigoption row of the source app and queues one literal insert per row, with
		// each value re-quoted by getStringForUpdate and the app column replaced by the target
		// name.
		Statement stmt = null;
		try
		{
			stmt = con.createStatement();
			String sql = "select optionname, description, esigenabled, visible, alsogrants, alsorevokes, "+
						 "prerequisite,langcode, hasld from sigoption where app = '"+SOURCE_APP_NAME+"'";
			ResultSet rs = stmt.executeQuery(sql);
			int count = 0;
			while (rs.next()) 
			{
				count++;
				String optionname = getStringForUpdate(rs, "optionname");
		        String description = getStringForUpdate(rs, "description");
		        String esigenabled = getStringForUpdate(rs, "esigenabled");
		        String visible = getStringForUpdate(rs, "visible");
		        String alsogrants = getStringForUpdate(rs, "alsogrants");
		        String alsorevokes = getStringForUpdate(rs, "alsorevokes");
		        String prerequisite = getStringForUpdate(rs, "prerequisite");
		        String langcode = getStringForUpdate(rs, "langcode");
		        String hasld = getStringForUpdate(rs, "hasld");
		        
		        StringBuffer insertsql = new StringBuffer("insert into sigoption (app, optionname, description," +
		        										  " esigenabled, visible, alsogrants, alsorevokes, " +
		        										  "prerequisite, sigoptionid, langcode, hasld) values (");
		        insertsql.append("'").append(TARGET_APP_NAME).append("'").append(",");
		        insertsql.append(optionname).append(",");
		        insertsql.append(description).append(",");
		        insertsql.append(esigenabled).append(",");
		        insertsql.append(visible).append(",");
		        insertsql.append(alsogrants).append(",");
		        insertsql.append(alsorevokes).append(",");
		        insertsql.append(prerequisite).append(",");
		        // The count was already incremented for this row, so keys run from sigoptionid+1
		        // upward: with a maximum of 100 and three rows, the keys are 101, 102 and 103, and
		        // 3 is returned.
		        insertsql.append(sigoptionid + count).append(",");
		        insertsql.append(langcode).append(",");
		        insertsql.append(hasld).append(")");
		        
		        sqlArray.add(insertsql.toString());
			}
			return count;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			if (stmt != null)
			{
				// Closing the Statement also closes the ResultSet it produced, which is why rs is
				// never closed on its own.
				stmt.close();
			}
		}
		
	}

	/**
	 * @throws SQLException
	 */
	private int insertApplicationauthFromCore(ArrayList sqlArray) throws SQLException 
	{
		// Same pattern as the sigoption copy: one literal insert per source grant, keyed
		// applicationauthid + count, returning the number of rows so the caller can move the field
		// past them.
		Statement stmt = null;
		try
		{
			stmt = con.createStatement();
			String sql = "select groupname, optionname from applicationauth where app = '"+SOURCE_APP_NAME+"'";
			ResultSet rs = stmt.executeQuery(sql);
			int count = 0;
			while (rs.next()) 
			{
				count++;
				String groupname = getStringForUpdate(rs, "groupname");
		        String optionname = getStringForUpdate(rs, "optionname");
		        
		        StringBuffer insertsql = new StringBuffer("insert into applicationauth (groupname, app, optionname, applicationauthid) values (");
		        insertsql.append(groupname).append(",");
		        insertsql.append("'").append(TARGET_APP_NAME).append("',");
		        insertsql.append(optionname).append(",");
		        insertsql.append(applicationauthid + count).append(")");
		        
		        sqlArray.add(insertsql.toString());
			}
			return count;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
		}
	}

	/**
	 * @throws SQLException
	 */
	private int insertMaxmenuFromCore(ArrayList sqlArray) throws SQLException 
	{
		// Rows of menutype MODULE are left out. Numeric columns such as position also pass through
		// getStringForUpdate, so they are written as quoted literals, for example '90'.
		Statement stmt = null;
		try
		{
			stmt = con.createStatement();
			String sql = "select menutype, position, subposition, elementtype, keyvalue, "+
						 "headerdescription, url, visible, image, accesskey, tabdisplay from maxmenu "+
						 "where moduleapp='"+SOURCE_APP_NAME+"' and menutype !='MODULE'";
			ResultSet rs = stmt.executeQuery(sql);
			int count = 0;
			while (rs.next()) 
			{
				count++;
				String menutype = getStringForUpdate(rs, "menutype");
		        String position = getStringForUpdate(rs, "position");
		        String subposition = getStringForUpdate(rs, "subposition");
		        String elementtype = getStringForUpdate(rs, "elementtype");
		        String keyvalue = getStringForUpdate(rs, "keyvalue");
		        String headerdescription = getStringForUpdate(rs, "headerdescription");
		        String url = getStringForUpdate(rs, "url");
		        String visible = getStringForUpdate(rs, "visible");
		        String image = getStringForUpdate(rs, "image");
		        String accesskey = getStringForUpdate(rs, "accesskey");
		        String tabdisplay = getStringForUpdate(rs, "tabdisplay");
		        
		        StringBuffer insertsql = new StringBuffer("insert into maxmenu (menutype, moduleapp, position," +
		        										  " subposition, elementtype, keyvalue, headerdescription, " +
		        										  "url, visible, image, accesskey, tabdisplay, maxmenuid) values (");
		        insertsql.append(menutype).append(",");
		        insertsql.append("'").append(TARGET_APP_NAME).append("'").append(",");
		        insertsql.append(position).append(",");
		        insertsql.append(subposition).append(",");
		        insertsql.append(elementtype).append(",");
		        insertsql.append(keyvalue).append(",");
		        insertsql.append(headerdescription).append(",");
		        insertsql.append(url).append(",");
		        insertsql.append(visible).append(",");
		        insertsql.append(image).append(",");
		        insertsql.append(accesskey).append(",");
		        insertsql.append(tabdisplay).append(",");
		        // Keys run from maxmenuid+1 to maxmenuid+count, so createEntry's key, taken after
		        // the caller adds count, follows on without a gap.
		        insertsql.append(maxmenuid + count).append(")");
		        		        
		        sqlArray.add(insertsql.toString());
			}
			return count;
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
		}
	}

	/**
	 * @param rs
	 * @param columnLabel
	 * @return
	 * @throws SQLException
	 */
	private String getStringForUpdate(ResultSet rs, String columnLabel) throws SQLException 
	{
		// Passes false, so a null column is written as the keyword NULL rather than an empty
		// string.
		return getStringForUpdate(rs, columnLabel, false);
	}
	/**
	 * @param rs
	 * @param columnLabel
	 * @param empty
	 * @return
	 * @throws SQLException
	 */
	private String getStringForUpdate(ResultSet rs, String columnLabel, boolean empty) throws SQLException 
	{
		// The result is always a ready SQL literal. For example, the text O'Brien becomes
		// 'O''Brien', with the quote doubled and the whole value wrapped in single quotes.
		String ret = rs.getString(columnLabel);
		if (null != ret) 
		{
			// embedded quotes are doubled so the value stays a single SQL literal
			ret = new StringBuffer().append("'").append(ret.replace("'", "''")).append("'").toString();
		} 
		else 
		{
			// When the column is null, the flag chooses between an empty quoted string and an
			// unquoted NULL.
			if (empty) 
			{
				ret = "''";
			} 
			else 
			{
				ret = "NULL";
			}
		}
		return ret;
	}

	/**
	 * @throws SQLException
	 */
	private void getSequences() throws SQLException 
	{
		// Reads the current maximum key of sigoption, applicationauth and maxmenu into the fields;
		// one Statement is reused, and running each new query closes the previous ResultSet.
		Statement stmt = null;
		try 
		{
			stmt = con.createStatement();
			String sql = "select max(sigoptionid) from sigoption";
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) 
			{
				// The aggregate returns one row; on an empty table max() is SQL NULL, which getInt
				// turns into 0, so keys then start at 1.
				sigoptionid = rs.getInt(1);
			}
			stmt.clearWarnings();
			
			sql = "select max(applicationauthid) from applicationauth";
			rs = stmt.executeQuery(sql);
			while (rs.next()) 
			{
				applicationauthid = rs.getInt(1);
			}
			stmt.clearWarnings();
			
			sql = "select max(maxmenuid) from maxmenu";
			rs = stmt.executeQuery(sql);
			while (rs.next()) 
			{
				maxmenuid = rs.getInt(1);
			}
			stmt.clearWarnings();
		
		} 
		catch (SQLException e) 
		{
			throw e;
		} 
		finally 
		{
			if (stmt != null) 
			{
				stmt.close();
			}
		}
	}
	
	/**
	 * @throws SQLException
	 */
	private void setSequences() throws SQLException 
	{
		// These updates run at once on their own Statement, while the inserts built in process are
		// only queued and run later by executeSql, so maxsequence changes before the copied rows
		// exist.
		Statement stmt = null;
		
		try 
		{
			stmt = con.createStatement();
			// Sets maxreserved to one past the last key used: with the sigoption example ending at
			// 103, it is set to 104.
			String sql = "update maxsequence set maxreserved=" + (sigoptionid + 1) +
						 " where tbname='SIGOPTION' and name='SIGOPTIONID'";
			stmt.executeUpdate(sql);
			
			sql = "update maxsequence set maxreserved=" + (applicationauthid + 1) +
						 " where tbname='APPLICATIONAUTH' and name='APPLICATIONAUTHID'";
			stmt.executeUpdate(sql);
			
			sql = "update maxsequence set maxreserved=" + (maxmenuid + 1) +
						 " where tbname='MAXMENU' and name='MAXMENUID'";
			stmt.executeUpdate(sql);
				
		}
		catch (SQLException e) 
		{
			throw e;
		} 
		finally 
		{
			if (stmt != null) 
			{
				stmt.close();
			}
		}
	}
}
