package psdi.script;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Stand-in for the host's database upgrade tool, which can't be had here: it does the tool's part
 * and no more. Arguments: a JDBC URL, then items in order. An item ending in .sql is a file of
 * statements separated by ';', run as they stand; any other item names an upgrade script in
 * psdi.calibration.en, which is created and run.
 */
public class RunUpgrade
{
    public static void main(String[] args) throws Exception
    {
        Connection con = DriverManager.getConnection(args[0]);
        try
        {
            upgrade(con, Arrays.copyOfRange(args, 1, args.length));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(1);
        }
        con.close();
    }

    /**
     * Runs the items in order on the connection, committing after each one. On a failure the
     * uncommitted work is rolled back and the error is thrown.
     */
    public static void upgrade(Connection con, String[] items) throws Exception
    {
        con.setAutoCommit(false);
        try
        {
            runItems(con, items);
        }
        catch (Exception e)
        {
            con.rollback();
            throw e;
        }
    }

    private static void runItems(Connection con, String[] items) throws Exception
    {
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].endsWith(".sql"))
            {
                String[] sqls = new String(Files.readAllBytes(Paths.get(items[i])), StandardCharsets.UTF_8).split(";");
                Statement stmt = con.createStatement();
                try
                {
                    for (int j = 0; j < sqls.length; j++)
                    {
                        if (!sqls[j].trim().isEmpty())
                        {
                            stmt.execute(sqls[j]);
                        }
                    }
                }
                finally
                {
                    stmt.close();
                }
            }
            else
            {
                AutoUpgradeTemplate script = (AutoUpgradeTemplate) Class.forName("psdi.calibration.en." + items[i])
                        .getConstructor(Connection.class, HashMap.class, PrintStream.class)
                        .newInstance(con, new HashMap(), System.out);
                script.runScript();
            }
            con.commit();
        }
    }
}
