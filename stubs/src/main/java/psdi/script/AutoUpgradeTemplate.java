package psdi.script;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Stand-in for the host upgrade tool's base class of upgrade scripts, which can't be had here.
 * A script sets its configuration in init() and does its own work in process(); runScript() then
 * applies the configured schema changes, taking each attribute's type from the maxattributecfg
 * metadata that the host keeps in the database.
 */
public abstract class AutoUpgradeTemplate
{
    protected Connection con;

    protected HashMap props;

    protected PrintStream logStream;

    /** 1 Oracle, 2 SQL Server, 3 DB2, read from the connection's URL. */
    protected int dbIn;

    protected String scriptFileName;

    protected UpgradeUtil util;

    /** {table, column} adds the column; {table, column, table2, column2} takes table2.column2's definition. */
    protected String[][] newPColumns;

    /** {object, attribute}: non-persistent attributes that take the type of their same-as attribute. */
    protected String[][] sameasNPcolumns;

    /** Views to be created again from their maxview select. */
    protected String[] changeViews;

    /** {{table}, {n}, {columns...}}: the unique index TABLE_NDXn on those columns. */
    protected String[][][] newUniqueIndexArray;

    /**
     * @param con
     */
    public AutoUpgradeTemplate(Connection con) throws Exception
    {
        this(con, System.out);
    }

    /**
     * @param con
     * @param logStream
     */
    public AutoUpgradeTemplate(Connection con, PrintStream logStream) throws Exception
    {
        this(con, new HashMap(), logStream);
    }

    /**
     * @param con
     * @param props
     * @param logStream
     */
    public AutoUpgradeTemplate(Connection con, HashMap props, PrintStream logStream) throws Exception
    {
        this.con = con;
        this.props = props;
        this.logStream = logStream;

        String url = con.getMetaData().getURL().toLowerCase();
        if (url.startsWith("jdbc:oracle:") || url.contains("sql.syntax_ora=true"))
        {
            dbIn = 1;
        }
        else if (url.startsWith("jdbc:sqlserver:") || url.contains("sql.syntax_mss=true"))
        {
            dbIn = 2;
        }
        else if (url.startsWith("jdbc:db2:") || url.contains("sql.syntax_db2=true"))
        {
            dbIn = 3;
        }
        util = new UpgradeUtil(con, dbIn);
    }

    /**
     * Sets the script's name and configuration.
     */
    protected abstract void init() throws Exception;

    /**
     * The script's own work. The base class adds nothing.
     */
    protected void process() throws Exception
    {
    }

    /**
     * Runs the script: init(), process(), then the configured changes, in the order of the fields.
     */
    public void runScript() throws Exception
    {
        init();
        logStream.println("Upgrade script " + scriptFileName);
        process();

        if (newPColumns != null)
        {
            for (int i = 0; i < newPColumns.length; i++)
            {
                String[] col = newPColumns[i];
                if (col.length == 4)
                {
                    copyDefinition(col[0], col[1], col[2], col[3]);
                }
                // A column named a second time is altered to its definition
                if (con.getMetaData().getColumns(null, null, col[0].toUpperCase(), col[1].toUpperCase()).next())
                {
                    nativeAlterColumnSub(col[0], col[1]);
                }
                else
                {
                    executeSql("alter table " + col[0] + " add " + col[1] + " " + definition(col[0], col[1])[0]);
                }
            }
        }

        if (sameasNPcolumns != null)
        {
            for (int i = 0; i < sameasNPcolumns.length; i++)
            {
                String[] col = sameasNPcolumns[i];
                Object[] sameas = queryRow("select sameasobject, sameasattribute from maxattributecfg where objectname = ? and attributename = ?", col);
                copyDefinition(col[0], col[1], (String) sameas[0], (String) sameas[1]);
            }
        }

        if (newUniqueIndexArray != null)
        {
            for (int i = 0; i < newUniqueIndexArray.length; i++)
            {
                String table = newUniqueIndexArray[i][0][0];
                String name = table + "_NDX" + newUniqueIndexArray[i][1][0];
                String[] columns = newUniqueIndexArray[i][2];
                executeSql("create unique index " + name + " on " + table + " (" + String.join(", ", columns) + ")");
                executeSql("insert into maxsysindexes (name, tbname) values (?, ?)", new Object[] { name, table });
                for (int j = 0; j < columns.length; j++)
                {
                    executeSql("insert into maxsyskeys (ixname, colname, colseq) values (?, ?, ?)", new Object[] { name, columns[j], Integer.valueOf(j + 1) });
                }
            }
        }

        if (changeViews != null)
        {
            for (int i = 0; i < changeViews.length; i++)
            {
                Object[] view = queryRow("select viewselect from maxview where viewname = ?", new Object[] { changeViews[i] });
                executeSql("drop view " + changeViews[i]);
                executeSql("create view " + changeViews[i] + " as " + view[0]);
            }
        }
    }

    /**
     * Logs and runs one statement; commit and commit transaction commit the connection.
     */
    protected void executeSql(String sql) throws SQLException
    {
        logStream.println(sql);
        String trimmed = sql.trim();
        if (trimmed.equalsIgnoreCase("commit") || trimmed.equalsIgnoreCase("commit transaction"))
        {
            con.commit();
            return;
        }
        Statement stmt = con.createStatement();
        try
        {
            stmt.execute(sql);
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Runs the statements in order; the first that fails stops the rest.
     */
    protected void executeSql(ArrayList sqlList) throws SQLException
    {
        for (int i = 0; i < sqlList.size(); i++)
        {
            executeSql((String) sqlList.get(i));
        }
    }

    /**
     * Alters the column to its definition: its type, and not null when it is required.
     */
    protected void nativeAlterColumnSub(String table, String column) throws Exception
    {
        String[] def = definition(table, column);
        executeSql("alter table " + table + " alter column " + column + " " + def[0]);
        if ("1".equals(def[1]))
        {
            executeSql("alter table " + table + " alter column " + column + " set not null");
        }
    }

    /**
     * @return the default when no row of that menu stands at or above it, else one past the highest
     */
    protected String menuGetNextPosition(String menutype, String moduleapp, String defaultPosition) throws SQLException
    {
        Object[] max = queryRow("select max(position) from maxmenu where menutype = ? and moduleapp = ? and position >= ?",
                new Object[] { menutype, moduleapp, Integer.valueOf(defaultPosition) });
        return max[0] == null ? defaultPosition : String.valueOf(((Number) max[0]).intValue() + 1);
    }

    /**
     * Inserts the menu row at once, visible, keyed one past the highest maxmenuid.
     */
    protected void menuAddRow(String menutype, String moduleapp, String elementtype, String keyvalue, String position,
            String subposition, String image) throws SQLException
    {
        Object[] id = queryRow("select coalesce(max(maxmenuid), 0) + 1 from maxmenu", new Object[0]);
        executeSql("insert into maxmenu (menutype, moduleapp, elementtype, keyvalue, position, subposition, image, visible, maxmenuid) "
                + "values (?, ?, ?, ?, ?, ?, ?, 1, ?)",
                new Object[] { menutype, moduleapp, elementtype, keyvalue, Integer.valueOf(position), Integer.valueOf(subposition), image, id[0] });
    }

    /**
     * Gives object.attribute the maxtype, length and scale of fromObject.fromAttribute.
     */
    private void copyDefinition(String object, String attribute, String fromObject, String fromAttribute) throws SQLException
    {
        executeSql("update maxattributecfg set (maxtype, length, scale) = (select maxtype, length, scale from maxattributecfg "
                + "where objectname = ? and attributename = ?) where objectname = ? and attributename = ?",
                new Object[] { fromObject, fromAttribute, object, attribute });
    }

    /**
     * @return { SQL type, required } of the attribute's maxattributecfg row
     */
    private String[] definition(String object, String attribute) throws SQLException
    {
        Object[] row = queryRow("select maxtype, length, scale, required from maxattributecfg where objectname = ? and attributename = ?",
                new Object[] { object, attribute });
        String maxtype = (String) row[0];
        String type;
        if (maxtype.equals("ALN") || maxtype.equals("UPPER"))
        {
            type = "varchar(" + row[1] + ")";
        }
        else if (maxtype.equals("YORN"))
        {
            type = "smallint";
        }
        else if (maxtype.equals("INTEGER"))
        {
            type = "integer";
        }
        else if (maxtype.equals("DECIMAL"))
        {
            type = "decimal(" + row[1] + ", " + row[2] + ")";
        }
        else if (maxtype.equals("DATE"))
        {
            type = "date";
        }
        else if (maxtype.equals("DATETIME"))
        {
            type = "timestamp";
        }
        else
        {
            throw new SQLException("No SQL type for maxtype " + maxtype + " of " + object + "." + attribute);
        }
        return new String[] { type, String.valueOf(row[3]) };
    }

    /**
     * Logs and runs one statement with its values as parameters.
     */
    private void executeSql(String sql, Object[] params) throws SQLException
    {
        logStream.println(sql + " " + Arrays.asList(params));
        PreparedStatement ps = prepare(sql, params);
        try
        {
            ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }

    /**
     * @return the first row of the query; a query that finds none fails
     */
    private Object[] queryRow(String sql, Object[] params) throws SQLException
    {
        PreparedStatement ps = prepare(sql, params);
        try
        {
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
            {
                throw new SQLException("No row for " + sql + " " + Arrays.asList(params));
            }
            Object[] row = new Object[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++)
            {
                row[i] = rs.getObject(i + 1);
            }
            return row;
        }
        finally
        {
            ps.close();
        }
    }

    private PreparedStatement prepare(String sql, Object[] params) throws SQLException
    {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
        {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
