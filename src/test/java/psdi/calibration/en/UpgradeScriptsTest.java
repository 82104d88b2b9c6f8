/*
 * Checks the upgrade scripts by building a fresh in-memory HSQLDB database for each check, seeding
 * it from stubs/database.sql through RunUpgrade.upgrade, running named scripts and then comparing
 * rows, column metadata and maxsequence reservations with fixed lists. db() creates and seeds a
 * database, run() applies scripts, rows() flattens a result set into strings and column() reads
 * one column's type and nullability. The mode passed to db() becomes the URL flag
 * sql.syntax_<mode>=true, which AutoUpgradeTemplate's constructor matches to set dbIn. Every test
 * opens its own databases, so the tests need no particular order.
 */
package psdi.calibration.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import psdi.script.RunUpgrade;

/**
 * Runs the upgrade scripts through RunUpgrade on the stand-in database, in HSQLDB's syntax mode
 * for each dbIn: ora 1, mss 2, db2 3.
 */
public class UpgradeScriptsTest
{
    /**
     * Counter that gives each db() call its own in-memory database name, so no test sees another's
     * rows.
     */
    private static int databases = 0;

    /** A new database in that mode, loaded from stubs/database.sql, with the statements run on it. */
    private static Connection db(String mode, String... sqls) throws Exception
    {
        // For example, the first call with "mss" opens jdbc:hsqldb:mem:test1;sql.syntax_mss=true,
        // whose flag sets dbIn to 2 in the scripts.
        Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:test" + (++databases) + ";sql.syntax_" + mode + "=true");
        // upgrade turns auto-commit off, so the extra statements below stay uncommitted until
        // something commits; the failure tests end their list with "commit" so that a later
        // rollback cannot undo their setup.
        RunUpgrade.upgrade(con, new String[] { "stubs/database.sql" });
        for (String sql : sqls)
        {
            con.createStatement().execute(sql);
        }
        return con;
    }

    private static void run(Connection con, String... scripts) throws Exception
    {
        RunUpgrade.upgrade(con, scripts);
    }

    /** Each row's values joined by '|'. */
    private static List<String> rows(Connection con, String sql) throws SQLException
    {
        List<String> rows = new ArrayList<String>();
        ResultSet rs = con.createStatement().executeQuery(sql);
        while (rs.next())
        {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
            {
                // A SQL null is appended as the text "null", as in the expected
                // "SAVE|null|null|null", and the callers order every query because the lists are
                // compared position by position.
                row.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** "TYPE(size) nullable" of a table's or view's column, or null where it has none. */
    private static String column(Connection con, String table, String column) throws SQLException
    {
        // Table and column act as metadata patterns, so callers pass them in upper case, the form
        // in which HSQLDB stores unquoted names; only the first match is read.
        ResultSet rs = con.getMetaData().getColumns(null, null, table, column);
        // NULLABLE is 1 for a nullable column and 0 for not null, so a nullable smallint reads
        // "SMALLINT(16) 1".
        return rs.next() ? rs.getString("TYPE_NAME") + "(" + rs.getInt("COLUMN_SIZE") + ") " + rs.getInt("NULLABLE") : null;
    }

    private static List<String> reserved(Connection con) throws SQLException
    {
        // Covers every maxsequence row, so any table whose reservation changes unexpectedly makes
        // the comparison fail.
        return rows(con, "select tbname, maxreserved from maxsequence order by tbname");
    }

    @Test
    public void v600_33CopiesAssetWithItsOwnIds() throws Exception
    {
        Connection con = db("mss");
        run(con, "V600_33");
        assertEquals(Arrays.asList("READ|6", "SAVE|7", "MOVE|8", "VIEWSTHIST|9"),
                rows(con, "select optionname, sigoptionid from sigoption where app = 'PLUSCASSET' order by sigoptionid"));
        assertEquals(Arrays.asList("MAXADMIN|READ|7", "MAXADMIN|SAVE|8", "PLANNERS|READ|9", "MAXADMIN|VIEWSTHIST|10", "PLANNERS|VIEWSTHIST|11"),
                rows(con, "select groupname, optionname, applicationauthid from applicationauth where app = 'PLUSCASSET' order by 3"));
        assertEquals(Arrays.asList("APPMENU|10|SAVE|7", "APPMENU|20|MOVE|8", "APPMENU|103|VIEWSTHIST|9"),
                rows(con, "select menutype, position, keyvalue, maxmenuid from maxmenu where moduleapp = 'PLUSCASSET' order by 4"));
        // The ids checked above run up to 9 for SIGOPTION, 11 for APPLICATIONAUTH and 9 for
        // MAXMENU, and each reservation is expected one past that: 10, 12 and 10.
        assertEquals(Arrays.asList("APPLICATIONAUTH|12", "AUTOKEY|2", "MAXMENU|10", "MAXVARS|2", "SIGOPTION|10", "WORKTYPE|2"), reserved(con));
    }

    @Test
    public void v600_37CopiesToolWithItsOwnIds() throws Exception
    {
        Connection con = db("mss");
        run(con, "V600_37");
        assertEquals(Arrays.asList("READ|6", "SAVE|7"),
                rows(con, "select optionname, sigoptionid from sigoption where app = 'PLUSCTOOL' order by 2"));
        assertEquals(Arrays.asList("MAXADMIN|READ|7", "TECHS|READ|8", "TECHS|SAVE|9"),
                rows(con, "select groupname, optionname, applicationauthid from applicationauth where app = 'PLUSCTOOL' order by 3"));
        assertEquals(Arrays.asList("APPMENU|10|OPTION|SAVE|7", "TOOLBAR|20|OPTION|SAVE|8", "APPMENU|90|SEP|PLUSCAM90|9"),
                rows(con, "select menutype, position, elementtype, keyvalue, maxmenuid from maxmenu where moduleapp = 'PLUSCTOOL' order by 5"));
        assertEquals(Arrays.asList("APPLICATIONAUTH|10", "AUTOKEY|2", "MAXMENU|10", "MAXVARS|2", "SIGOPTION|8", "WORKTYPE|2"), reserved(con));
    }

    @Test
    public void copiesTakeSequenceIdsOnOracleAndDb2() throws Exception
    {
        for (String mode : new String[] { "ora", "db2" })
        {
            Connection con = db(mode);
            run(con, "V600_33", "V600_37");
            // The ids are expected to be drawn in one run across both scripts: PLUSCASSET's four
            // sigoptions take 100 to 103, so PLUSCTOOL's start at 104.
            assertEquals(mode, Arrays.asList("PLUSCASSET|4|100", "PLUSCTOOL|2|104"),
                    rows(con, "select app, count(*), min(sigoptionid) from sigoption where app like 'PLUSC%' group by app order by app"));
            assertEquals(mode, Arrays.asList("PLUSCASSET|5|100", "PLUSCTOOL|3|105"),
                    rows(con, "select app, count(*), min(applicationauthid) from applicationauth where app like 'PLUSC%' group by app order by app"));
            assertEquals(mode, Arrays.asList("VIEWSTHIST|103|102", "PLUSCAM90|90|105"),
                    rows(con, "select keyvalue, position, maxmenuid from maxmenu where keyvalue in ('VIEWSTHIST', 'PLUSCAM90') order by 3"));
        }
    }

    @Test
    public void copiesKeepQuotesAndNullsAndLeaveModuleRows() throws Exception
    {
        Connection con = db("mss");
        run(con, "V600_33", "V600_37");
        // Each ASSET row is compared with its PLUSCASSET copy, which shows that the copies keep
        // nulls and text values unchanged.
        assertEquals(rows(con, "select optionname, description, esigenabled, alsogrants, alsorevokes, prerequisite from sigoption where app = 'ASSET'"),
                rows(con, "select optionname, description, esigenabled, alsogrants, alsorevokes, prerequisite from sigoption where app = 'PLUSCASSET' and optionname <> 'VIEWSTHIST'"));
        // "Move Asset's Location" checks that an apostrophe in the copied text survives.
        assertEquals(Arrays.asList("MOVE|Move Asset's Location|null|move.gif", "SAVE|null|null|null"),
                rows(con, "select keyvalue, headerdescription, url, image from maxmenu where moduleapp = 'PLUSCASSET' and position < 100 order by 1"));
        // Only the application's own rows are expected to be copied, never the MODULE menu rows.
        assertEquals(Arrays.asList("0"), rows(con, "select count(*) from maxmenu where moduleapp like 'PLUSC%' and menutype = 'MODULE'"));
    }

    @Test
    public void failingScriptStopsAndRollsBack() throws Exception
    {
        Connection con = db("ora", "drop table maxmenu cascade", "commit");
        // If the script does not throw, fail() raises an AssertionError, which the SQLException
        // catch below does not swallow.
        try
        {
            run(con, "V600_33");
            fail("V600_33 ran without maxmenu");
        }
        catch (SQLException e)
        {
            // Zero rows in both tables shows that upgrade rolled back the inserts the script made
            // before it reached the dropped maxmenu.
            assertEquals(Arrays.asList("0|0"), rows(con, "select count(*), (select count(*) from applicationauth where app = 'PLUSCASSET') from sigoption where app = 'PLUSCASSET'"));
        }
    }

    @Test
    public void v600_75AddsMobileColumnAndV600_76ShowsItInViews() throws Exception
    {
        Connection con = db("ora");
        run(con, "V600_75");
        assertEquals("SMALLINT(16) 1", column(con, "WORKORDER", "PLUSCISMOBILE"));
        // Until V600_76 runs, the column is expected on the WORKORDER table but not in the views
        // built over it.
        assertEquals(null, column(con, "WOACTIVITY", "PLUSCISMOBILE"));
        run(con, "V600_76");
        for (String view : new String[] { "WOACTIVITY", "WOCHANGE", "WORELEASE" })
        {
            assertEquals(view, "SMALLINT(16) 1", column(con, view, "PLUSCISMOBILE"));
        }
    }

    @Test
    public void v600_18RemakesViewsWhenFullTextFails() throws Exception
    {
        // The extra column on each base table appears in a view only if the script recreates that
        // view over the table, and the loop below checks each one for NEWCOL.
        Connection con = db("mss", "alter table workorder add newcol integer", "alter table item add newcol integer",
                "alter table inventory add newcol integer", "alter table asset add newcol integer");
        run(con, "V600_18");
        for (String view : new String[] { "WOACTIVITY", "WOCHANGE", "WORELEASE", "SERVICEITEMS", "TOOLITEM", "TOOLINV", "ASSETCUST" })
        {
            assertEquals(view, "INTEGER(32) 1", column(con, view, "NEWCOL"));
        }
    }

    @Test
    public void v600_65AltersColumnsAndRemakesUniqueIndex() throws Exception
    {
        Connection con = db("mss");
        run(con, "V600_65");
        assertEquals(Arrays.asList("0|1", "1|1"), rows(con, "select revisionnum, assetfunction from pluscdsinstr order by 1"));
        assertEquals("INTEGER(32) 0", column(con, "PLUSCDSINSTR", "ASSETFUNCTION"));
        assertEquals("VARCHAR(30) 1", column(con, "PLUSCASSETSTATUS", "CHANGEBY"));
        // The colseq values 1 to 3 follow the order of the configured columns, matching the j + 1
        // numbering in AutoUpgradeTemplate.
        assertEquals(Arrays.asList("PLUSCDSINSTR_NDX2|PLUSCDSINSTR|DSPLANNUM|1", "PLUSCDSINSTR_NDX2|PLUSCDSINSTR|REVISIONNUM|2",
                "PLUSCDSINSTR_NDX2|PLUSCDSINSTR|ASSETFUNCTION|3"),
                rows(con, "select name, tbname, colname, colseq from maxsysindexes join maxsyskeys on ixname = name order by colseq"));
        try
        {
            // This insert is expected to break PLUSCDSINSTR_NDX2, and the empty catch below is the
            // passing path.
            con.createStatement().execute("insert into pluscdsinstr values ('DS100', 0, 1, 'Twin')");
            fail("PLUSCDSINSTR_NDX2 is not unique");
        }
        catch (SQLException e)
        {
        }
    }

    @Test
    public void v600_65OnOracleAltersWithoutIndexAndOnDb2OnlyFillsNulls() throws Exception
    {
        Connection con = db("ora");
        run(con, "V600_65");
        assertEquals("INTEGER(32) 0", column(con, "PLUSCDSINSTR", "ASSETFUNCTION"));
        assertEquals("VARCHAR(30) 1", column(con, "PLUSCASSETSTATUS", "CHANGEBY"));
        // In Oracle mode the columns are expected to change while no index row is recorded.
        assertEquals(Arrays.asList("0"), rows(con, "select count(*) from maxsysindexes"));

        // A second, separate database is opened, because the counter gives this connection a new
        // name.
        con = db("db2");
        run(con, "V600_65");
        assertEquals(Arrays.asList("0"), rows(con, "select count(*) from pluscdsinstr where assetfunction is null"));
        assertEquals("INTEGER(32) 1", column(con, "PLUSCDSINSTR", "ASSETFUNCTION"));
        // In DB2 mode only the nulls are expected to be filled: the column stays nullable and
        // CHANGEBY keeps its length of 18.
        assertEquals("VARCHAR(18) 1", column(con, "PLUSCASSETSTATUS", "CHANGEBY"));
    }

    @Test
    public void v600_04AddsColumnsMenusAndOrganizationRows() throws Exception
    {
        Connection con = db("mss");
        run(con, "V600_04");
        assertEquals("VARCHAR(30) 1", column(con, "ASSET", "PLUSCMODELNUM"));
        assertEquals("DECIMAL(15) 1", column(con, "ASSET", "PLUSCOPRGEFROM"));
        assertEquals("TIMESTAMP(26) 1", column(con, "WORKORDER", "PLUSCNEXTDATE"));
        // PLUSCMEMO is expected in maxattributecfg, checked below, but not as a column of the
        // ASSET table.
        assertEquals(null, column(con, "ASSET", "PLUSCMEMO"));
        // Ordering by "2 desc" puts ASSET's PLUSCMODELNUM before its PLUSCMEMO.
        assertEquals(Arrays.asList("ASCHANGESTATUS|PLUSCMEMO|ALN|50", "ASSET|PLUSCMODELNUM|ALN|30", "ASSET|PLUSCMEMO|ALN|50", "TOOLTRANS|PLUSCCOMMENT_LONGDESCRIPTION|CLOB|32000"),
                rows(con, "select objectname, attributename, maxtype, length from maxattributecfg where attributename in "
                        + "('PLUSCMODELNUM', 'PLUSCMEMO', 'PLUSCCOMMENT_LONGDESCRIPTION') order by 1, 2 desc"));
        assertEquals(Arrays.asList("PLANS|PLUSDSPLAN|1930|7", "PLANS|PLUSCJP|1931|8", "INVENTOR|PLUSCTOOL|1770|9", "INVENTOR|PLUSCTLINV|1771|10",
                "WO|PLUSCWT|3945|11", "ASSET|PLUSCASSET|381|12", "SETUP|PLUSCMSITE|110|13"),
                rows(con, "select moduleapp, keyvalue, position, maxmenuid from maxmenu where menutype = 'MODULE' and visible = 1 and maxmenuid > 6 order by 4"));
        assertEquals(Arrays.asList("EAGLENA|2", "EAGLEUK|3"), rows(con, "select orgid, worktypeid from worktype where worktype = 'CAL' order by 2"));
        // Each of the two organizations gets six variables, with ids 2 to 7 and 8 to 13, so
        // MAXVARS is expected to reserve 14.
        assertEquals(Arrays.asList("EAGLENA|6|2", "EAGLEUK|6|8"),
                rows(con, "select orgid, count(*), min(maxvarsid) from maxvars where orgid is not null group by orgid order by 1"));
        assertEquals(Arrays.asList("4|2|5"), rows(con, "select count(*), min(autokeyid), max(autokeyid) from autokey where autokeyname like 'PLUSC%'"));
        // These follow from the rows above: autokey ids 2 to 5 give 6, maxvars ids up to 13 give
        // 14, and worktype ids 2 and 3 give 4.
        assertEquals(Arrays.asList("AUTOKEY|6", "MAXVARS|14", "WORKTYPE|4"), idsReserved(con));
    }

    @Test
    public void v600_04TakesSequenceIdsOnOracleAndDb2AndHandlesNoOrganization() throws Exception
    {
        for (String mode : new String[] { "ora", "db2" })
        {
            Connection con = db(mode);
            run(con, "V600_04");
            assertEquals(mode, Arrays.asList("EAGLENA|100", "EAGLEUK|101"), rows(con, "select orgid, worktypeid from worktype where worktype = 'CAL' order by 2"));
            assertEquals(mode, Arrays.asList("4|100|103"), rows(con, "select count(*), min(autokeyid), max(autokeyid) from autokey where autokeyname like 'PLUSC%'"));
            assertEquals(mode, Arrays.asList("EAGLENA|6|100|CAL", "EAGLEUK|6|106|CAL"),
                    rows(con, "select orgid, count(*), min(maxvarsid), max(varvalue) from maxvars where orgid is not null group by orgid order by 1"));
            assertEquals(mode, "VARCHAR(30) 1", column(con, "ASSET", "PLUSCMODELNUM"));
        }

        // With no organizations and every reservation raised to 50, each table is expected to keep
        // only its single seeded row and each reservation to read 2.
        Connection con = db("mss", "delete from organization", "update maxsequence set maxreserved = 50");
        run(con, "V600_04");
        assertEquals(Arrays.asList("1|1|1"), rows(con, "select (select count(*) from worktype), (select count(*) from maxvars), count(*) from autokey"));
        assertEquals(Arrays.asList("AUTOKEY|2", "MAXVARS|2", "WORKTYPE|2"), idsReserved(con));
    }

    @Test
    public void v600_04StopsWhenAnIdQueryFailsOnSqlServer() throws Exception
    {
        Connection con = db("mss", "delete from organization", "drop table autokey", "commit");
        try
        {
            run(con, "V600_04");
            fail("V600_04 ran without autokey");
        }
        catch (SQLException e)
        {
            // The reservations are expected to be unchanged after the failure, so no reservation
            // made before the failing query may survive the rollback.
            assertEquals(Arrays.asList("AUTOKEY|2", "MAXVARS|2", "WORKTYPE|2"), idsReserved(con));
        }
    }

    private static List<String> idsReserved(Connection con) throws SQLException
    {
        return rows(con, "select tbname, maxreserved from maxsequence where tbname in ('AUTOKEY', 'MAXVARS', 'WORKTYPE') order by 1");
    }

    /**
     * Lists the index names in the PUBLIC schema; distinct is needed because the view has one row
     * for each indexed column.
     */
    private static List<String> textSearch(Connection con) throws SQLException
    {
        return rows(con, "select distinct index_name from information_schema.system_indexinfo where table_schem = 'PUBLIC' order by 1");
    }

    @Test
    public void v600_59DropsNativeIndexAndAddsTextIndexesOnOracle() throws Exception
    {
        // These two native indexes test the exact-columns match: only PLAN_DESC_IX, on description
        // alone, is expected to be gone afterwards, while PLAN_BOTH_IX is expected to remain.
        Connection con = db("ora", "create index plan_desc_ix on plusdsplan (description)",
                "create index plan_both_ix on plusdsplan (description, revcomments)");
        run(con, "V600_59");
        assertEquals(Arrays.asList("PLAN_BOTH_IX", "PLUSCASSETSTATUS_MEMO_TXT", "PLUSCDSASSETLINK_ASSETDESCRIPTION_TXT", "PLUSCDSINSTR_DESCRIPTION_TXT",
                "PLUSCDSPOINT_POINTDESCRIPTION_TXT", "PLUSCSPOTCHECK_DESCRIPTION_TXT", "PLUSCWODSINSTR_DESCRIPTION_TXT", "PLUSCWODS_DESCRIPTION_TXT",
                "PLUSDSPLAN_DESCRIPTION_TXT", "PLUSDSPLAN_REVCOMMENTS_TXT"), textSearch(con));
    }

    @Test
    public void v600_59EnablesTablesOnSqlServerAndSkipsDb2() throws Exception
    {
        Connection con = db("mss");
        run(con, "V600_59");
        // Nine index names over eight tables, since PLUSDSPLAN gets one index for description and
        // one for revcomments.
        assertEquals(9, textSearch(con).size());
        // Every commented table is expected to read "text search active", the comment that
        // activateRichTextSearch writes last.
        assertEquals(Arrays.asList("8|text search active|text search active"),
                rows(con, "select count(*), min(remarks), max(remarks) from information_schema.system_tables where table_schem = 'PUBLIC' and remarks is not null"));

        con = db("db2");
        run(con, "V600_59");
        // In DB2 mode no text-search index is expected and no table comment.
        assertTrue(textSearch(con).isEmpty());
        assertEquals(Arrays.asList("0"), rows(con, "select count(*) from information_schema.system_tables where table_schem = 'PUBLIC' and remarks is not null"));
    }
}
