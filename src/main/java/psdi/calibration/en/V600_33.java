/*
 * Copies the ASSET application's signature options, group authorizations and non-module menu
 * entries to PLUSCASSET, then adds a VIEWSTHIST option, its group authorizations and one menu
 * entry. The dbIn value picks the path. For 1 and 3, INSERT ... SELECT statements take new ids
 * from database sequences, each path in its own sequence syntax. For 2, rows are read in Java and
 * turned into literal INSERT statements, with ids counted up from each table's current maximum,
 * and the maxsequence table is then updated to match. All statements are gathered in one list and
 * run by executeSql at the end of process; any other dbIn value adds no statements.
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

/**
 * This class is used to copy application entries for the PLUSCASSET 
 * application from the existing ASSET application's entries.
 */
public class V600_33 extends AutoUpgradeTemplate implements UpgConstants
{
	private static final String SOURCE_APP_NAME = "ASSET";
	/**
	 * Written as a quoted literal into the app or moduleapp column of every row built in the dbIn
	 * 2 path.
	 */
	private static final String TARGET_APP_NAME = "PLUSCASSET";

	/**
	 * Last id handed out per table in the dbIn 2 path: loaded from column maxima by getSequences,
	 * raised by each builder's row count and by insertViewSHist, then written to maxsequence by
	 * setSequences, so that order of calls must hold.
	 */
	private int sigoptionid = 0, applicationauthid = 0, maxmenuid = 0;

	public V600_33(Connection con, HashMap props, PrintStream logstream) throws Exception
	{
		super(con, props, logstream);
	}

	/*
	 * Constructor
	 */
	public V600_33(Connection con, PrintStream logstream) throws Exception
	{
        super(con, logstream);
	}

	/*
	 * Constructor
	 */
	public V600_33(Connection con) throws Exception
	{
        super(con);
	}

	protected void init() throws Exception
	{
		// Only sets the inherited scriptFileName field; process holds all of the upgrade work.
		scriptFileName = "V600_33";
	}
	
	protected void process() throws Exception
	{
		ArrayList sqls = new ArrayList();
		
		try
		{
			// This path computes ids itself instead of using database sequences, so every builder
			// below depends on the fields being loaded first.
			if (dbIn == 2)
			{
				// Get the latest id's from the database
				getSequences();
				// Each builder numbers its rows from the field plus 1 and returns its row count,
				// which is added back so the next range starts after it. Example: a max
				// sigoptionid of 500 and 3 ASSET options give ids 501 to 503, and the field
				// becomes 503.
				sigoptionid += insertSigoptionFromCore(sqls);
				applicationauthid += insertApplicationauthFromCore(sqls);
				maxmenuid += insertMaxmenuFromCore(sqls);
				// Queued between the copied rows and the VIEWSTHIST rows, so the copy is committed
				// first when the list runs.
				sqls.add("commit");
				// Adds its own counts to the three fields, so its result is not summed here.
				insertViewSHist(sqls);
				// Runs at once on the connection rather than being queued, so maxsequence is moved
				// past every id used above before any queued insert executes.
				setSequences();
				sqls.add("commit");
			}
			else if (dbIn == 1)
			{
				// Copies every ASSET signature option under PLUSCASSET, drawing each new id from
				// sigoptionseq in the seq.nextval form.
				sqls.add("insert into sigoption (app, optionname, description, esigenabled, visible, alsogrants, alsorevokes, "+
						 "prerequisite, sigoptionid, langcode, hasld) (select 'PLUSCASSET', optionname, description, esigenabled, " + 
						 "visible, alsogrants, alsorevokes, prerequisite, sigoptionseq.nextval, langcode, hasld from sigoption where app = 'ASSET')");
				sqls.add("insert into applicationauth (groupname, app, optionname, applicationauthid) (select groupname, 'PLUSCASSET', "+
						 "optionname, applicationauthseq.nextval from applicationauth where app = 'ASSET')");
				// MODULE rows are left out, so only the application's own menu entries are copied.
				sqls.add("insert into maxmenu (menutype, moduleapp, position, subposition, elementtype, keyvalue, headerdescription, url, " +
						 "visible, image, accesskey, tabdisplay, maxmenuid) (select menutype, 'PLUSCASSET', position, subposition, elementtype," +
						 " keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay, maxmenuseq.nextval from maxmenu where moduleapp = 'ASSET' " +
						 "and menutype !='MODULE')");
				sqls.add("commit");

				sqls.add("insert into sigoption (app, optionname, description,esigenabled,visible,sigoptionid,hasld,langcode) Values ('PLUSCASSET','VIEWSTHIST','View Asset Status History','0','1',sigoptionseq.nextval,0,'EN')");
		            // Reads the PLUSCASSET READ grants inserted by the statement above, so it must
		            // stay after that statement in the list.
		            sqls.add("insert into applicationauth (app, optionname, groupname,applicationauthid) select 'PLUSCASSET','VIEWSTHIST',groupname, applicationauthseq.nextval from maxgroup where exists (select * from applicationauth where applicationauth.groupname = maxgroup.groupname and applicationauth.optionname = 'READ' and applicationauth.app = 'PLUSCASSET')");
		            // Places the option at position 103, subposition 0 of the PLUSCASSET
		            // application menu.
		            sqls.add("insert into maxmenu (menutype, moduleapp, position, subposition,elementtype, keyvalue, headerdescription, visible, image, accesskey, tabdisplay,maxmenuid) Values ('APPMENU','PLUSCASSET',103,0,'OPTION','VIEWSTHIST','','1',NULL,NULL,'MAIN',maxmenuseq.nextval)");
		           sqls.add("commit");  
			}
			else if (dbIn == 3)
			{
				// Same copy as the dbIn 1 path but in the nextval for seq form; below, esigenabled
				// and visible are written as numbers instead of quoted strings.
				sqls.add("insert into sigoption (app, optionname, description, esigenabled, visible, alsogrants, alsorevokes, "+
						 "prerequisite, sigoptionid, langcode, hasld) (select 'PLUSCASSET', optionname, description, esigenabled, " + 
						 "visible, alsogrants, alsorevokes, prerequisite, nextval for sigoptionseq, langcode, hasld from sigoption where app = 'ASSET')");
				sqls.add("insert into applicationauth (groupname, app, optionname, applicationauthid) (select groupname, 'PLUSCASSET', "+
						 "optionname, nextval for applicationauthseq from applicationauth where app = 'ASSET')");
				sqls.add("insert into maxmenu (menutype, moduleapp, position, subposition, elementtype, keyvalue, headerdescription, url, " +
						 "visible, image, accesskey, tabdisplay, maxmenuid) (select menutype, 'PLUSCASSET', position, subposition, elementtype," +
						 " keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay, nextval for maxmenuseq from maxmenu where moduleapp = 'ASSET' " +
						 "and menutype !='MODULE')");
				sqls.add("commit");

				sqls.add("insert into sigoption (app, optionname, description,esigenabled,visible,sigoptionid,hasld,langcode) Values ('PLUSCASSET','VIEWSTHIST','View Asset Status History',0,1, nextval for sigoptionseq,0,'EN')");
		        sqls.add("insert into applicationauth (app, optionname, groupname,applicationauthid) select 'PLUSCASSET','VIEWSTHIST',groupname, nextval for applicationauthseq from maxgroup where exists (select * from applicationauth where applicationauth.groupname = maxgroup.groupname and applicationauth.optionname = 'READ' and applicationauth.app = 'PLUSCASSET')");
		        sqls.add("insert into maxmenu (menutype, moduleapp, position, subposition,elementtype, keyvalue, headerdescription, visible, image, accesskey, tabdisplay,maxmenuid) Values ('APPMENU','PLUSCASSET',103,0,'OPTION','VIEWSTHIST','',1,NULL,NULL,'MAIN', nextval for maxmenuseq)");
		        sqls.add("commit");  
			}

			// Now run all of the SQL statements against the database
			executeSql(sqls);

		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Reads every ASSET signature option and queues one literal insert per row, with ids from
	 * sigoptionid+1 to sigoptionid+count. It leaves sigoptionid unchanged, so the caller must add
	 * the returned count; with no ASSET rows it queues nothing and returns 0.
	 */
	private int insertSigoptionFromCore(ArrayList sqls) throws SQLException
	{
		int i = 0;

		Statement stmt = null;
		try
		{
			stmt = this.con.createStatement();
			
			// Grab all of the ASSET signature options
			ResultSet result = stmt
					.executeQuery("select optionname, description, esigenabled, visible, alsogrants, alsorevokes, prerequisite,"
							+ "langcode, hasld from sigoption where app = 'ASSET'");
			
			// Process the return record set
			while (result.next())
			{
				++i;

				String optionname = getStringForUpdate(result, "optionname");
				String description = getStringForUpdate(result, "description");
				String esigenabled = getStringForUpdate(result, "esigenabled");
				String visible = getStringForUpdate(result, "visible");
				String alsogrants = getStringForUpdate(result, "alsogrants");
				String alsorevokes = getStringForUpdate(result, "alsorevokes");
				String prerequisite = getStringForUpdate(result, "prerequisite");
				String langcode = getStringForUpdate(result, "langcode");
				String hasld = getStringForUpdate(result, "hasld");
				
				// Each value is already quoted or the keyword NULL from getStringForUpdate, so it
				// is appended as is.
				StringBuffer sql = new StringBuffer(
						"insert into sigoption (app, optionname, description, esigenabled, visible, alsogrants, alsorevokes, prerequisite, sigoptionid, langcode, hasld) values (");
		
				sql.append("'").append(TARGET_APP_NAME).append("'").append(",");
				sql.append(optionname).append(",");
				sql.append(description).append(",");
				sql.append(esigenabled).append(",");
				sql.append(visible).append(",");
				sql.append(alsogrants).append(",");
				sql.append(alsorevokes).append(",");
				sql.append(prerequisite).append(",");
				sql.append(sigoptionid + i).append(",");
				sql.append(langcode).append(",");
				sql.append(hasld).append(")");
				
				sqls.add(sql.toString());
				
			}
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

		return i;
	}

	/**
	 * Same pattern as insertSigoptionFromCore for group authorizations: ids run from
	 * applicationauthid+1 and the row count is returned for the caller to add.
	 */
	private int insertApplicationauthFromCore(ArrayList sqls) throws SQLException
	{
		int i = 0;

		Statement stmt = null;
		try
		{
			stmt = this.con.createStatement();

			// Grab all of the ASSET application authorizations
			ResultSet result = stmt.executeQuery("select groupname, optionname from applicationauth where app = 'ASSET'");
			
			// Process the return record set
			while (result.next())
			{
				++i;
				
				String groupname = getStringForUpdate(result, "groupname");
				String optionname = getStringForUpdate(result, "optionname");
				
				StringBuffer sql = new StringBuffer(
						"insert into applicationauth (groupname, app, optionname, applicationauthid) values (");

				sql.append(groupname).append(",");
				sql.append("'").append(TARGET_APP_NAME).append("',");
				sql.append(optionname).append(",");
				sql.append(applicationauthid + i).append(")");
				
				sqls.add(sql.toString());
				
			}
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

		return i;
	}

	/**
	 * Same pattern for menu rows, skipping MODULE entries as the other paths do; ids run from
	 * maxmenuid+1.
	 */
	private int insertMaxmenuFromCore(ArrayList sqls) throws SQLException
	{
		int i = 0;

		Statement stmt = null;
		try
		{
			stmt = this.con.createStatement();

			// Grab all of the ASSET menu entries except the module entries
			ResultSet result = stmt.executeQuery("select menutype, position, subposition, elementtype, keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay from maxmenu "
					+ "where moduleapp='ASSET' and menutype !='MODULE'");
			
			// Process the return record set
			while (result.next())
			{
				++i;

				String menutype = getStringForUpdate(result, "menutype");
				// Numeric columns such as position also come back as quoted strings, for example
				// '103', so the insert relies on the database converting them.
				String position = getStringForUpdate(result, "position");
				String subposition = getStringForUpdate(result, "subposition");
				String elementtype = getStringForUpdate(result, "elementtype");
				String keyvalue = getStringForUpdate(result, "keyvalue");
				String headerdescription = getStringForUpdate(result, "headerdescription");
				String url = getStringForUpdate(result, "url");
				String visible = getStringForUpdate(result, "visible");
				String image = getStringForUpdate(result, "image");
				String accesskey = getStringForUpdate(result, "accesskey");
				String tabdisplay = getStringForUpdate(result, "tabdisplay");
				
				StringBuffer sql = new StringBuffer(
						"insert into maxmenu (menutype, moduleapp, position, subposition, elementtype, keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay, maxmenuid) values (");
					
				sql.append(menutype).append(",");
				sql.append("'").append(TARGET_APP_NAME).append("'").append(",");
				sql.append(position).append(",");
				sql.append(subposition).append(",");
				sql.append(elementtype).append(",");
				sql.append(keyvalue).append(",");
				sql.append(headerdescription).append(",");
				sql.append(url).append(",");
				sql.append(visible).append(",");
				sql.append(image).append(",");
				sql.append(accesskey).append(",");
				sql.append(tabdisplay).append(",");
				sql.append(maxmenuid + i).append(")");
				
				sqls.add(sql.toString());
				
			}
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

		return i;
	}

	/**
	 * Queues the VIEWSTHIST rows for the dbIn 2 path: one sigoption row, one applicationauth row
	 * per group with READ on ASSET, and one maxmenu row, each id one past the current field.
	 * Unlike the other builders, it adds its own counts to the fields at the end.
	 */
	private void insertViewSHist(ArrayList sqls) throws SQLException{
			ArrayList viewsql = new ArrayList();
		    int sigid=0,appid=0,menuid=0;
			Statement stmt = null;
			try
			{
				sigid++;
				// Gets id sigoptionid+1, which already lies past the copied ASSET options.
				viewsql.add(new StringBuffer().append("insert into sigoption (app, optionname, description,esigenabled,visible,sigoptionid,hasld,langcode) Values ('PLUSCASSET','VIEWSTHIST','View Asset Status History','0','1',").append(sigoptionid+sigid).append(",0,'EN'").append(")").toString());

				stmt=con.createStatement();
		        // Reads the ASSET READ grants because the PLUSCASSET copies are only queued and
		        // not yet in the table; the queued copy gives those same groups READ on
		        // PLUSCASSET.
		        ResultSet rslt = stmt.executeQuery("select groupname from maxgroup where exists (select * from applicationauth where applicationauth.groupname = maxgroup.groupname and applicationauth.optionname = 'READ' and applicationauth.app = 'ASSET')");
		                    
		        while(rslt.next()){
			           appid++;
		               StringBuffer appinsertauth = new StringBuffer();
			           String groupname =rslt.getString(1);
			           if (groupname != null)
			           {
			               // Quotes are doubled by hand because getString is used here instead of
			               // getStringForUpdate.
			               groupname = groupname.replace("'", "''");
			           }
			                
			            appinsertauth.append("insert into applicationauth (app, optionname, groupname,applicationauthid) values (");
			            appinsertauth.append("'PLUSCASSET','VIEWSTHIST','").append(groupname).append("',").append(applicationauthid+appid).append(")");
			            viewsql.add(appinsertauth.toString());
		         }
			
				menuid++;
				viewsql.add(new StringBuffer().append("insert into maxmenu (menutype, moduleapp, position, subposition,elementtype, keyvalue, headerdescription, visible, image, accesskey, tabdisplay,maxmenuid) Values ('APPMENU','PLUSCASSET',103,0,'OPTION','VIEWSTHIST','','1',NULL,NULL,'MAIN',").append(maxmenuid+menuid).append(")").toString());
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
		// Reached only if the query succeeded; on an exception the fields and sqls are left
		// untouched, because the statements were built in the separate viewsql list.
		sigoptionid+=sigid;
		applicationauthid+=appid;
		maxmenuid+=menuid;
		sqls.addAll(viewsql);
	}
	/**
	 * Shorthand that writes SQL NULL as the unquoted keyword NULL.
	 */
	private String getStringForUpdate(ResultSet result, String fieldName) throws SQLException
	{
		return getStringForUpdate(result, fieldName, false);
	}
	
	/**
	 * Turns a column value into SQL literal text: a non-null value is wrapped in single quotes
	 * with embedded quotes doubled, so it's becomes 'it''s'; null becomes '' when
	 * addEmptyStringIfNull is true, otherwise NULL.
	 */
	private String getStringForUpdate(ResultSet result, String fieldName, boolean addEmptyStringIfNull) throws SQLException
	{
		String s = result.getString(fieldName);
		if (null != s)
		{
			// Double embedded quotes so the value stays a single SQL literal
			return new StringBuffer("'").append(s.replace("'", "''")).append("'").toString();
		}
		if (addEmptyStringIfNull)
		{
			return "''";
		}
		else
		{
			return "NULL";
		}
	}
	
	/**
	 * Loads the largest existing id of each table into the fields. MAX over an empty table returns
	 * one row holding SQL NULL, which getInt reads as 0, so numbering then starts at 1.
	 */
	private void getSequences() throws SQLException
	{
		Statement statement = null;
		
		try
		{
			statement = this.con.createStatement();
			
			// Get the latest SIGOPTION ID
			ResultSet result = statement.executeQuery("select max(sigoptionid) from sigoption");

			while (result.next())
			{
				sigoptionid = result.getInt(1);
			}

			statement.clearWarnings();
			
			// Get the latest APPLICATIONAUTH ID
			result = statement.executeQuery("select max(applicationauthid) from applicationauth");
			
			while (result.next())
			{
				applicationauthid = result.getInt(1);
			}

			statement.clearWarnings();
			
			// Get the latest MAXMENU ID
			result = statement.executeQuery("select max(maxmenuid) from maxmenu");
			
			while (result.next())
			{
				maxmenuid = result.getInt(1);
			}

			statement.clearWarnings();
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			if (statement != null)
			{
				statement.close();
			}
		}
	}

	/**
	 * Sets maxreserved for each id column to the last id used plus 1; for example, a final
	 * sigoptionid of 504 gives 505. It must run after all the builders so that the fields hold
	 * their final values.
	 */
	private void setSequences() throws SQLException
	{
		Statement statement = null;
		
		try
		{
			statement = this.con.createStatement();
			
			// Reserve past the latest SIGOPTION ID
			statement.executeUpdate(new StringBuffer("update maxsequence set maxreserved=").append(sigoptionid + 1).append(" where tbname='SIGOPTION' and name='SIGOPTIONID'").toString());

			// Reserve past the latest APPLICATIONAUTH ID
			statement.executeUpdate(new StringBuffer("update maxsequence set maxreserved=").append(applicationauthid + 1).append(" where tbname='APPLICATIONAUTH' and name='APPLICATIONAUTHID'").toString());

			// Reserve past the latest MAXMENU ID
			statement.executeUpdate(new StringBuffer("update maxsequence set maxreserved=").append(maxmenuid + 1).append(" where tbname='MAXMENU' and name='MAXMENUID'").toString());
			
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
			if (statement != null)
			{
				statement.close();
			}
		}
	}
}
