/*
 * Lists the views WOACTIVITY, WOCHANGE and WORELEASE in the inherited changeViews field during
 * init; the class does not override process, so this list is all it adds to the inherited steps.
 */
package psdi.calibration.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V600_76 extends AutoUpgradeTemplate implements UpgConstants
{
	public V600_76(Connection con) throws Exception
	{
		super(con);
	}
	public V600_76(Connection con, PrintStream log) throws Exception
	{
		super(con, log);
	}
	public V600_76(Connection con, HashMap props, PrintStream log)
			throws Exception
	{
		super(con, props, log);
	}
	public void init() throws Exception
	{
		scriptFileName = "V600_76";
		changeViews = new String[]
            {
                "WOACTIVITY", "WOCHANGE", "WORELEASE"
            };
	}
}
