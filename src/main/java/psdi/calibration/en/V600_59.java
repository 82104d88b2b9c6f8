/*
 * Turns on rich text search for several PLUSC tables and some of their text columns, after the
 * inherited upgrade steps. process skips everything when dbIn is 3. It calls
 * enableTableRichTextSearch for eight tables only when util.dbIn is 2, then calls
 * enableTableColRichTextSearch for nine table and column pairs. Both helpers build their
 * statements through util.enableRichTextSearch and run them with executeSql.
 */
package psdi.calibration.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V600_59 extends AutoUpgradeTemplate implements UpgConstants
{
	public void enableTableColRichTextSearch(String tableName, String dbColName, int idleTime) throws Exception {
		// Looks for an existing native index on exactly this one column, and drops it before the
		// rich text index statement is built.
		String indexName = util.nativeIndexExistsForColumns(tableName, new String[]{dbColName});
		if (indexName != null) {
			String dropsql = null;

			// The drop syntax depends on util.dbIn: 1 uses the bare index name, and 2 qualifies
			// the index with its table, with both names lowercased.
			if (util.dbIn == 1) {
				dropsql = new StringBuffer().append("drop index ").append(indexName).toString();
			} else if (util.dbIn == 2) {
				dropsql = new StringBuffer().append("drop index ").append(tableName.toLowerCase()).append(".").append(indexName.toLowerCase()).toString();
			}

			executeSql(dropsql);
		}

		String createsql = null;
		HashMap attributes = null;
		boolean includingChildren = true;
		boolean optimize = true;

		if (util.dbIn == 2) {
			// On this path, "commit" and then "commit transaction" are issued before the index is
			// created. The new index is then activated with an empty parameter list, and a final
			// commit follows.
			this.executeSql("commit");
			this.executeSql("commit transaction");
			createsql = util.enableRichTextSearch(tableName, dbColName, createsql, attributes, includingChildren, idleTime, optimize);
			executeSql(createsql);
			ArrayList params = new ArrayList();
			executeSql(util.activateRichTextSearch(params, tableName, true));
			this.executeSql("commit");
		} else {
			// On the other path, only the create statement is run, with no commits and no
			// activation step.
			createsql = util.enableRichTextSearch(tableName, dbColName, createsql, attributes, includingChildren, idleTime, optimize);
			executeSql(createsql);
		}
	}

	/**
	 * Table-level form: passes a null column name and an idle time of 0, and always wraps the
	 * create statement in the same commits. It never checks util.dbIn itself; process calls it
	 * only when util.dbIn is 2.
	 */
	public void enableTableRichTextSearch(String tableName) throws Exception {
		String createsql = null;
		HashMap attributes = null;
		boolean includingChildren = true;
		boolean optimize = true;
		String dbColName = null;
		int idleTime = 0;

		this.executeSql("commit");
		this.executeSql("commit transaction");
		createsql = util.enableRichTextSearch(tableName, dbColName, createsql, attributes, includingChildren, idleTime, optimize);
		executeSql(createsql);
		this.executeSql("commit");
	}

	public V600_59(Connection con) throws Exception {

		super(con);
	}

	public V600_59(Connection con, PrintStream log) throws Exception {

		super(con, log);
	}

	public V600_59(Connection con, HashMap props, PrintStream log) throws Exception {

		super(con, props, log);
	}

	protected void init() throws Exception {

		scriptFileName = "V600_59";
	}

	protected void process() throws Exception {

		// The inherited upgrade steps run before any rich text change.
		super.process();
		
		if (dbIn != 3) {
			/** Table-level changes for Rich text search */
			if (util.dbIn == 2) {
				enableTableRichTextSearch("PLUSCASSETSTATUS");
				enableTableRichTextSearch("PLUSCDSINSTR");
				enableTableRichTextSearch("PLUSCSPOTCHECK");
				enableTableRichTextSearch("PLUSCWODS");
				enableTableRichTextSearch("PLUSCWODSINSTR");
				enableTableRichTextSearch("PLUSDSPLAN");
				enableTableRichTextSearch("PLUSCDSASSETLINK");
				enableTableRichTextSearch("PLUSCDSPOINT");
			}
			
			/** Column-level changes for Rich text search */
			enableTableColRichTextSearch("PLUSCDSINSTR", "DESCRIPTION", 3);
			enableTableColRichTextSearch("PLUSCSPOTCHECK", "DESCRIPTION", 2);
			enableTableColRichTextSearch("PLUSCWODS", "DESCRIPTION", 2);
			enableTableColRichTextSearch("PLUSCWODSINSTR", "DESCRIPTION", 2);
			enableTableColRichTextSearch("PLUSDSPLAN", "DESCRIPTION", 3);
			enableTableColRichTextSearch("PLUSCASSETSTATUS", "MEMO", 2);
			enableTableColRichTextSearch("PLUSCDSASSETLINK", "ASSETDESCRIPTION", 2);
			enableTableColRichTextSearch("PLUSCDSPOINT", "POINTDESCRIPTION", 3);
			enableTableColRichTextSearch("PLUSDSPLAN", "REVCOMMENTS", 4);
		}
	}
}
