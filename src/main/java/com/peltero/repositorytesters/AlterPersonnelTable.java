/*
 * Adds a numeric PATACCESSLEVEL column to the pkpersonnel table and sets it to 3, inside one
 * Transaction opened after Mobilizer is initialized from the command-line arguments.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Mobilizer;
import com.peltero.repository.Transaction;

import java.sql.Statement;

public class AlterPersonnelTable {
	public static void main(String[] args) {
		Transaction trans = null;
		try {
			Mobilizer.getInstance().initialize(args);

			trans = new Transaction();
			trans.start();

			Statement stmt = trans.getStatement();

			String sql =
					  "alter table pkpersonnel add PATACCESSLEVEL   NUMBER (38)";

			// With no where clause, every existing row gets level 3.
			String updateSql = "update pkpersonnel set PATACCESSLEVEL = 3 ";

			stmt.execute(sql);

            stmt.execute(updateSql);

            trans.end();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (trans != null) {
				trans.abort();
			}
		}
	}
}
