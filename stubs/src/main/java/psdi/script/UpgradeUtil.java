package psdi.script;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Stand-in for the host upgrade tool's database helper, which can't be had here. It holds only
 * the members the calibration scripts call. Text search is stood in for by a plain index on the
 * column and a comment on the table.
 */
public class UpgradeUtil
{
    /** 1 Oracle, 2 SQL Server, 3 DB2: the same value as the script's own dbIn. */
    public int dbIn;

    protected Connection con;

    public UpgradeUtil(Connection con, int dbIn)
    {
        this.con = con;
        this.dbIn = dbIn;
    }

    /**
     * @return the name of an index on the table whose columns are exactly these, in this order, or
     *         null where there is none
     */
    public String nativeIndexExistsForColumns(String table, Object[] columns) throws Exception
    {
        // index name to its columns; the metadata lists them in column order
        HashMap indexes = new LinkedHashMap();
        ResultSet rs = con.getMetaData().getIndexInfo(null, null, table.toUpperCase(), false, false);
        try
        {
            while (rs.next())
            {
                String name = rs.getString("INDEX_NAME");
                if (name == null)
                {
                    continue;
                }
                if (!indexes.containsKey(name))
                {
                    indexes.put(name, new ArrayList());
                }
                ArrayList indexColumns = (ArrayList) indexes.get(name);
                indexColumns.add(rs.getString("COLUMN_NAME").toUpperCase());
            }
        }
        finally
        {
            rs.close();
        }

        ArrayList wanted = new ArrayList();
        for (int i = 0; i < columns.length; i++)
        {
            wanted.add(columns[i].toString().toUpperCase());
        }
        for (Object name : indexes.keySet())
        {
            if (indexes.get(name).equals(wanted))
            {
                return (String) name;
            }
        }
        return null;
    }

    /**
     * @return the statement that enables text search: an index TABLE_COLUMN_TXT on a column, or for
     *         a whole table (dbColName null) a comment on it
     */
    public String enableRichTextSearch(String tableName, String dbColName, String createsql, HashMap attributes,
            boolean includingChildren, int idleTime, boolean optimize)
    {
        if (dbColName == null)
        {
            return "comment on table " + tableName + " is 'text search enabled'";
        }
        return "create index " + tableName + "_" + dbColName + "_TXT on " + tableName + " (" + dbColName + ")";
    }

    /**
     * @return the statement that marks the table's text search active
     */
    public String activateRichTextSearch(ArrayList params, String tableName, boolean activate)
    {
        return "comment on table " + tableName + " is 'text search active'";
    }
}
