/*
 * Alters PLUSCASSETSTATUS.CHANGEBY and PLUSCDSINSTR.ASSETFUNCTION after the inherited upgrade
 * steps. For dbIn 2, the unique index on DSPLANNUM, REVISIONNUM and ASSETFUNCTION is dropped along
 * with its maxsysindexes and maxsyskeys rows. Null ASSETFUNCTION values are then set to 1, and the
 * index is listed in newUniqueIndexArray. When dbIn is 3, the two column alterations are skipped
 * but the null update still runs.
 */
package psdi.calibration.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V600_65 extends AutoUpgradeTemplate implements UpgConstants {

    public V600_65(Connection con) throws Exception {

        super(con);

    }

    public V600_65(Connection con, PrintStream log) throws Exception {

        super(con, log);

    }

    public V600_65(Connection con, HashMap props, PrintStream log) throws Exception {

        super(con, props, log);

    }

    public void init() throws Exception {

        scriptFileName = "V600_65";

    }

    protected void process() throws Exception {

        super.process();
        modifyColumns();
    }

    private void modifyColumns() throws Exception {
        if (dbIn != 3)
        {
            nativeAlterColumnSub("PLUSCASSETSTATUS", "CHANGEBY");
        }

        String table = "PLUSCDSINSTR";
        String column = "ASSETFUNCTION";
        int value = 1;

        if (dbIn == 2) {
            // drop the existing unique index on these columns together with its metadata rows
            String uniqueIdxName = util.nativeIndexExistsForColumns(table, new Object[]
            { "DSPLANNUM", "REVISIONNUM", "ASSETFUNCTION" });

            if (uniqueIdxName != null) {
                // The name is uppercased to match the metadata rows, while the drop below uses it
                // as returned, qualified by the lowercased table name.
                executeSql("delete from maxsysindexes where name = '" + uniqueIdxName.toUpperCase() + "'");
                executeSql("delete from maxsyskeys where ixname = '" + uniqueIdxName.toUpperCase() + "'");
                executeSql("drop index " + table.toLowerCase() + "." + uniqueIdxName);
            }
        }

        // fill null values before the column is altered
        executeSql("update " + table.toLowerCase() + " set " + column.toLowerCase() + " = " + value + " where " + column.toLowerCase() + " is null ");
        // For example, a row with a null ASSETFUNCTION holds 1 by the time the column is altered
        // here.
        if (dbIn != 3)
        {
            nativeAlterColumnSub(table, column);
        }

        // recreate the unique index
        if (dbIn == 2) {
            // Nothing in this method creates the index directly; it is described only through this
            // field, as one entry holding the table, a second value and the index columns.
            newUniqueIndexArray = new String[][][]
                    {
                        {
                                // The first array contains table names.
                            { "PLUSCDSINSTR" },
                            { "2" },
                                // The third lists the index columns.
                            { "DSPLANNUM", "REVISIONNUM", "ASSETFUNCTION" } } };
        }
    }
}
