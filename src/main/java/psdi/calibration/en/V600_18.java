package psdi.calibration.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

/**
 * <b>Upgrade Script for: V600_18</b>
 * <p>
 * Subclasses AutoUpgradeTemplate, which supplies the methods for transforming schema and
 * performing logging functions.
 */
public class V600_18 extends AutoUpgradeTemplate implements UpgConstants
{

    /**
     * 
     * @param con
     */
    public V600_18(Connection con) throws Exception
    {
        super(con);
    }

    /**
     * 
     * @param con
     * @param logStream
     */
    public V600_18(Connection con, PrintStream logStream) throws Exception
    {
        super(con, logStream);
    }

    /**
     * 
     * @param con
     * @param props
     * @param logStream
     */
    public V600_18(Connection con, HashMap props, PrintStream logStream) throws Exception
    {
        super(con, props, logStream);
    }


    /*
     * This script is used by the AutoUpgradeTemplate to 
     * configure the upgrade.
     */
    public void init() throws Exception
    {
        // The scriptFileName must match the name of this class 
        scriptFileName = "V600_18";

        changeViews = new String[] {
                "WOACTIVITY",
                "WOCHANGE",
                "WORELEASE",
                "SERVICEITEMS",
                "TOOLITEM",
                "TOOLINV",
                "ASSETCUST"                                     
             };

        try
        {
            // SQL Server: add ASSET.PLUSCISCONDESC to the full-text index
            if (dbIn == 2)
            {
                // These commits close any open transaction before the full-text procedure runs.
                executeSql("commit");
                executeSql("commit transaction");                    
                // The final argument 0 is the language passed to sp_fulltext_column for this
                // column.
                executeSql("sp_fulltext_column 'asset','plusciscondesc','add',0");
                executeSql("commit");
            }
        }
        catch (Exception e)
        {
           // A failure is only printed. init() still completes, and the changeViews list set above
           // stays in effect.
           e.printStackTrace();
        }
    }
}
