/*
 * Adds calibration support during an upgrade: init fills the inherited column tables and menu
 * rows, and process writes per-organization configuration rows. process first gets ids; when dbIn
 * is 2 it reads the current maximum ids from worktype, maxvars and autokey and counts up from
 * them. Then, for each organization, it queues one CAL work type, six calibration maxvars settings
 * and two autokey rows, using sequence syntax that matches dbIn. When dbIn is 2 it also moves the
 * reserved values in maxsequence past the last id it used. Finally it appends a commit and runs
 * the whole list in one executeSql call.
 */
package psdi.calibration.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

/**
 * <b>Upgrade Script for: V600_04</b>
 * <p>
 * Subclasses AutoUpgradeTemplate, which supplies the methods for transforming schema and
 * performing logging functions.
 */
public class V600_04 extends AutoUpgradeTemplate implements UpgConstants
{
    
    /**
     * @param con
     */
    public V600_04(Connection con) throws Exception
    {
        // The constructors only pass their arguments to the superclass; the work of this script is
        // in init and process.
        super(con);
    }

    /**
     * @param con
     * @param logStream
     */
    public V600_04(Connection con, PrintStream logStream) throws Exception
    {
        super(con, logStream);
    }

    /**
     * @param con
     * @param props
     * @param logStream
     */
    public V600_04(Connection con, HashMap props, PrintStream logStream) throws Exception
    {
        super(con, props, logStream);
    }


    /*
     * Used by the AutoUpgradeTemplate to configure the upgrade.
     */
    public void init() throws Exception
    {
        // The scriptFileName must match the name of this class 
        scriptFileName = "V600_04";

        // *** TABLE MODIFICATIONS ***
        newPColumns = new String[][] { 
        { "ITEM", "PLUSCISINHOUSECAL" }, 
        { "ITEM", "PLUSCISMTE" }, 
        { "ITEM", "PLUSCISMTECLASS" }, 
        { "WPEDITSETTING", "PLUSCEDITAFAL" },
        { "WPEDITSETTING", "PLUSCEDITDS" },
        { "WPEDITSETTING", "PLUSCEDITPOINT" },
        { "TOOLTRANS", "PLUSCCOMMENT" },
        { "TOOLTRANS", "PLUSCTECHNICIAN" },
        { "TOOLTRANS", "LANGCODE" },                
        { "TOOLTRANS", "HASLD" },
        { "WORKORDER", "PLUSCNEXTDATE" },
        { "WORKORDER", "PLUSCFREQUENCY" },
        { "WORKORDER", "PLUSCFREQUNIT" },
        
        { "ASSET", "PLUSCDUEDATE" },
        { "ASSET", "PLUSCCLASS" },
        { "ASSET", "PLUSCISCONTAM" },
        { "ASSET", "PLUSCISCONDESC" },
          { "ASSET", "PLUSCISMTE" },
          { "ASSET", "PLUSCISINHOUSECAL" },                                   
          { "ASSET", "PLUSCISMTECLASS" },                                  
        { "ASSET", "PLUSCSUMREAD" },
        { "ASSET", "PLUSCSUMSPAN" },
        { "ASSET", "PLUSCSUMURV" },
        { "ASSET", "PLUSCSUMEU" },
        { "ASSET", "PLUSCLOOPNUM" },
        { "ASSET", "PLUSCMODELNUM" },
        { "ASSET", "PLUSCOPRGEFROM" },
        { "ASSET", "PLUSCOPRGETO" },
        { "ASSET", "PLUSCSUMDIR" },       
        { "ASSET", "PLUSCASSETDEPT" },
        { "ASSET", "PLUSCOPRGEEU" },
        { "TOOLTRANS", "PLUSCDUEDATE" },
        { "TOOLTRANS", "PLUSCTOOLUSEDATE" },
        { "ASSET", "PLUSCMODELNUM","INVENTORY", "MODELNUM" },           
        };
  
        // Each row is a table and column pair, the same shape as the two-element rows of
        // newPColumns.
        sameasNPcolumns = new String[][]{         
        { "MAXVARINPUT", "PLUSCACTIVEVAL" },
        { "MAXVARINPUT", "PLUSCPASTDUEVAL" },
        { "MAXVARINPUT", "PLUSCTOLWARN" },
        { "MAXVARINPUT", "PLUSCAUTOSTATUS" },                 
        { "MAXVARINPUT", "PLUSCQUALTECH" },                  
        { "TOOLTRANS", "PLUSCCOMMENT_LONGDESCRIPTION" },
        { "ASCHANGESTATUS", "PLUSCMEMO" },        
        { "JOBPLAN", "USEMBODATA" },
        { "WORKORDER", "USEMBODATA" },  
        { "ASSET", "PLUSCMEMO" },
        { "ASSET", "FROMDATE2" },
        { "ASSET", "TODATE2" },
        { "ASSET", "PLUSCISCONDESC_LONGDESCRIPTION" },
        { "ASSETCUST", "PLUSCISCONDESC_LONGDESCRIPTION" },                  
        };                     

        // Each position comes from menuGetNextPosition for that module, called with the
        // module-specific number as its third argument; both PLANS apps are given 1930.
        menuAddRow ("MODULE","PLANS","APP","PLUSDSPLAN",menuGetNextPosition("MODULE","PLANS","1930"),"0",null);  
        menuAddRow ("MODULE","PLANS","APP","PLUSCJP",menuGetNextPosition("MODULE","PLANS","1930"),"0",null);
        // Both INVENTOR apps are given 1770 for their position lookup, in the same way as the
        // PLANS pair above.
        menuAddRow ("MODULE","INVENTOR","APP","PLUSCTOOL",menuGetNextPosition("MODULE","INVENTOR","1770"),"0",null);
        menuAddRow ("MODULE","INVENTOR","APP","PLUSCTLINV",menuGetNextPosition("MODULE","INVENTOR","1770"),"0",null);
        // Add new menu items
        menuAddRow ("MODULE","WO","APP","PLUSCWT",menuGetNextPosition("MODULE","WO","3945"),"0",null);
        menuAddRow ("MODULE","ASSET","APP","PLUSCASSET",menuGetNextPosition("MODULE","ASSET","370"),"0",null);
        menuAddRow ("MODULE","SETUP","APP","PLUSCMSITE",menuGetNextPosition("MODULE","SETUP","110"),"0",null);
    }
    
    /*
     * Adds the calibration work type, maxvars and autokey rows for each organization.
     */
    protected void process() throws Exception
    {
        // Declared outside the try so the finally block can close it whether the queries succeed
        // or throw.
        Statement stmt = null;

        // Collects every statement for all organizations, so nothing is written until the
        // organization scan has finished and executeSql runs once.
        ArrayList sqlList = new ArrayList();

        try
        {
            // These counters stay 0 unless dbIn is 2, and only the dbIn 2 branches read them.
            int maxid = 0;
            int maxvarid = 0;
            int autoKey = 0;

            // SQL Server: ids are assigned here instead of by sequences
            if (dbIn == 2)
            {
                Statement idStmt = null;
                try
                {
                    String query = null;
                    ResultSet rs = null;
                    idStmt = con.createStatement();
                    query = "select max(worktypeid) from worktype";
                    rs = idStmt.executeQuery(query);
                    // On an empty table max() returns SQL NULL, and getInt reads NULL as 0, so the
                    // first id handed out is 1.
                    if (rs.next())
                        maxid = rs.getInt(1);
                    rs.close();

                    query = "select max(maxvarsid) from maxvars";
                    rs = idStmt.executeQuery(query);
                    if (rs.next())
                        maxvarid = rs.getInt(1);
                    rs.close();
                    // The third query runs on a newly created statement, and its ResultSet is not
                    // closed on its own.
                    idStmt.close();
                    idStmt = con.createStatement();
                    query = "select max(autokeyid) from autokey";
                    rs = idStmt.executeQuery(query);
                    if (rs.next())
                        autoKey = rs.getInt(1);                        
                }
                catch (Exception e)
                {
                    // Without the current max ids the inserted ids could collide with existing
                    // rows, so the upgrade stops here.
                    throw e;
                }
                finally
                {
                    // Closing the statement also closes the autokey ResultSet left open above. It
                    // runs on both the success path and the rethrow path.
                    if (idStmt != null)
                        idStmt.close();
                }
            }

            stmt = con.createStatement();
            String organization =  "select organization.orgid from organization";

            // Each organization row yields one batch of inserts. With no organizations, no inserts
            // are queued.
            ResultSet orgrs = stmt.executeQuery(organization);

            String orgid = null;
            // The calibration maxvars settings, as name and value, that the sequence branches add
            String[] maxvars = { "'PLUSCWORKTYPECAL', 'CAL'", "'PLUSCQUALTECH', 0", "'PLUSCACTIVEVAL', 0",
                    "'PLUSCAUTOSTATUS', 1", "'PLUSCPASTDUEVAL', 0", "'PLUSCTOLWARN', 1" };
            
            // insert worktype, maxvars and autokey values for each orgid
            while (orgrs.next())
            {
                orgid = orgrs.getString(1);
                // The org id becomes a quoted, upper-cased SQL literal that is spliced straight
                // into each statement. For example, abc becomes 'ABC'. A null orgid column would
                // throw here.
                orgid = "'" + orgid.toUpperCase() + "'";
                // This branch lets the database assign ids with Oracle-style seq.nextval
                // expressions.
                if (dbIn == 1)
                {
                    // One CAL work type with class WORKORDER and type NONE is inserted for each
                    // organization.
                    sqlList.add("insert into worktype ( worktype, wtypedesc, promptfail, promptdown, orgid,woclass,worktypeid,type ) "
                            + "values ('CAL'," + "'Calibration',0,0,"
                            + orgid + ",'WORKORDER'"
                            + ", worktypeseq.nextval"
                            + " , 'NONE'" + " )");
                    // Each maxvars entry is already a name, value pair of SQL literals, so it is
                    // placed directly at the start of the VALUES list.
                    for (int i = 0; i < maxvars.length; i++)
                        sqlList.add("insert into maxvars ( varname, varvalue, orgid, siteid, maxvarsid ) values ("
                                + maxvars[i] + ", " + orgid + ", null, maxvarsseq.nextval)");

                    // Both autokey rows start at seed 1000, have no site, set or prefix, and use
                    // langcode EN.
                    sqlList.add("insert into autokey " +
                            "(prefix,  seed, orgid, siteid, autokeyname, " +
                            "setid, langcode, autokeyid )" + " values " + " (null,  1000, " + orgid + "," +
                            "null, " + "'PLUSCDSASSETSLINKDSASSETSLINKID', " +
                            "null, " + "'EN', " + "autokeyseq.nextval" + ")");

                    sqlList.add("insert into AUTOKEY " +
                            "(prefix,  seed, orgid, siteid, autokeyname, " +
                            "setid, langcode, autokeyid )" + " values " + " (null,  1000, " + orgid + "," +
                            "null, " + "'PLUSCDSINSTRINSTRSEQ', " +
                            "null, " + "'EN', " + "autokeyseq.nextval" + ")");
                }
                else if (dbIn == 2)
                {
                    // Each organization takes the next worktype id. For example, if the existing
                    // max is 41, two orgs get 42 and 43.
                    // SQL Server accepts a SELECT without FROM, so this inserts exactly one row of
                    // literals.
                    sqlList.add("insert into worktype ( worktype, wtypedesc, promptfail, promptdown, orgid,woclass,worktypeid,type )" 
                             + " select 'CAL',"+"'Calibration',0,0,"
                             + orgid + ",'WORKORDER',"
                             + (++maxid) + ",'NONE' ");

                    // This branch writes out the same six settings, in the same order as the
                    // maxvars array. Each takes the next counter value. With an existing max of
                    // 100, the first organization uses 101 to 106 and the second 107 to 112.
                    sqlList.add("insert into maxvars ( varname, varvalue, orgid, siteid, maxvarsid )" +
                    		"values ('PLUSCWORKTYPECAL', 'CAL', " + orgid + ", null," + (++maxvarid) + ")" );
                    
                    sqlList.add("insert into maxvars ( varname, varvalue, orgid, siteid, maxvarsid )" +
                    		"values ('PLUSCQUALTECH', 0, " + orgid + ", null," + (++maxvarid) + ")" );
                                        
                    sqlList.add("insert into maxvars ( varname, varvalue, orgid, siteid, maxvarsid )" +
                    		"values ('PLUSCACTIVEVAL', 0, " + orgid + ", null," + (++maxvarid) + ")" );
                    
                    sqlList.add("insert into maxvars ( varname, varvalue, orgid, siteid, maxvarsid )" +
                    		"values ('PLUSCAUTOSTATUS', 1, " + orgid + ", null," + (++maxvarid) + ")" );

                    sqlList.add("insert into maxvars ( varname, varvalue, orgid, siteid, maxvarsid )" +
                    		"values ('PLUSCPASTDUEVAL', 0, " + orgid + ", null," + (++maxvarid) + ")" );
                                        
                    sqlList.add("insert into maxvars ( varname, varvalue, orgid, siteid, maxvarsid )" +
                                    "values ('PLUSCTOLWARN', 1, " + orgid + ", null," + (++maxvarid) + ")" );                                        
                    
                    
                            // Two autokey ids are used per organization. For example, from an
                            // existing max of 10, one organization uses 11 and 12.
                            sqlList.add("insert into autokey " +
                            "(prefix,  seed, orgid, siteid, autokeyname, " +
                            "setid, langcode, autokeyid )" + " values " + " (null,  1000, " + orgid + "," +
                            "null, " + "'PLUSCDSASSETSLINKDSASSETSLINKID', " +
                            "null, " + "'EN', " + (++autoKey) + ")");
                    
                            sqlList.add("insert into autokey " +
                            "(prefix,  seed, orgid, siteid, autokeyname, " +
                            "setid, langcode, autokeyid )" + " values " + " (null,  1000, " + orgid + "," +
                            "null, " + "'PLUSCDSINSTRINSTRSEQ', " +
                            "null, " + "'EN', " + (++autoKey) + ")");
                    
                }
                else if (dbIn == 3)
                {
                    // This branch uses the NEXTVAL FOR sequence form, as in DB2 SQL. Otherwise the
                    // rows match the dbIn 1 branch.
                    sqlList.add("insert into worktype ( worktype, wtypedesc, promptfail, promptdown, orgid,woclass,worktypeid,type ) "
                            + "values ('CAL'," + "'Calibration',0,0,"
                            + orgid + ",'WORKORDER'"
                            + ", nextval for worktypeseq"
                            + " , 'NONE'" + " )");
                    // These are the same six settings as in the dbIn 1 loop, with the id taken
                    // from maxvarsseq in this syntax.
                    for (int i = 0; i < maxvars.length; i++)
                        sqlList.add("insert into maxvars ( varname, varvalue, orgid, siteid, maxvarsid ) values ("
                                + maxvars[i] + ", " + orgid + ", null, nextval for maxvarsseq)");

                    sqlList.add("insert into autokey " +
                            "(prefix,  seed, orgid, siteid, autokeyname, " +
                            "setid, langcode, autokeyid )" + " values " + " (null,  1000, " + orgid + "," +
                            "null, " + "'PLUSCDSASSETSLINKDSASSETSLINKID', " +
                            "null, " + "'EN', " + "nextval for autokeyseq" + ")");

                    sqlList.add("insert into AUTOKEY " +
                            "(prefix,  seed, orgid, siteid, autokeyname, " +
                            "setid, langcode, autokeyid )" + " values " + " (null,  1000, " + orgid + "," +
                            "null, " + "'PLUSCDSINSTRINSTRSEQ', " +
                            "null, " + "'EN', " + "nextval for autokeyseq" + ")");
                }
            }
            
            if (dbIn == 2)
            {
                // The pre-increment makes each reserved value one past the last id inserted. If
                // the last work type id was 43, WORKTYPESEQ gets 44. With no organizations, the
                // value is simply the table max plus one.
                sqlList.add("update maxsequence set maxreserved = " + (++maxid) + " where sequencename = 'WORKTYPESEQ'");
                sqlList.add("update maxsequence set maxreserved = " + (++maxvarid) + " where sequencename = 'MAXVARSSEQ'");
                sqlList.add("update maxsequence set maxreserved = " + (++autoKey) + " where sequencename = 'AUTOKEYSEQ'");
            }
            // The commit is queued as the last statement, so it runs after all inserts and
            // sequence updates in the same executeSql call.
            sqlList.add("commit");
            // If dbIn matches none of the three branches, the list holds only the commit.
            executeSql(sqlList);
        }

        catch (Exception ex)
        {
            // The exception is rethrown unchanged. The finally block still closes the organization
            // statement first.
            throw ex;
        }
        finally
        { // clean up database objects
            // Closing this statement also closes orgrs, which is not closed separately.
            if (stmt != null)
                stmt.close();
            
        }
    }
}
