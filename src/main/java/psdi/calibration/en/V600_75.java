/*
 * Lists one new column, PLUSCISMOBILE on WORKORDER, in the inherited newPColumns field during
 * init, and does not override process.
 */
package psdi.calibration.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V600_75 extends AutoUpgradeTemplate implements UpgConstants
{
    public V600_75(Connection con) throws Exception
    {
        super(con);

    }

    public V600_75(Connection con, PrintStream log) throws Exception
    {
        super(con, log);

    }

    public V600_75(Connection con, HashMap props, PrintStream log) throws Exception
    {
        super(con, props, log);

    }

    public void init() throws Exception
    {
        scriptFileName = "V600_75";

        // Each inner array pairs a table name with a column name.
        newPColumns = new String[][]
        {
                { "WORKORDER", "PLUSCISMOBILE" } };
    }


}
