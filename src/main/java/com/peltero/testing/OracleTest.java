/*
 * Runs two standalone JDBC checks that pass an integer collection to stored procedures. Each check
 * connects with the Oracle thin driver, builds an ARRAY of the database type PK_ID_ARRAY from
 * {300, 400, 500, 600}, and calls a procedure. xmain only passes the array in. main also registers
 * a second parameter as an OUT array of the same type and prints that array's SQL type name, base
 * type code and length. Any failure is printed as a stack trace.
 */
package com.peltero.testing;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.driver.OracleDriver;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class OracleTest {

	public static void xmain(String[] args) {
		Connection conn = null;
		CallableStatement stmt = null;

		try {
			DriverManager.registerDriver(new OracleDriver());
			conn = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1521:virtmed1", "dbuser", "PASSWORD");
			conn.setAutoCommit(false);

			stmt = conn.prepareCall("{call pkmc.print_array(?)}");
			
			int elements[] = {300, 400, 500, 600};
			
			// The descriptor looks up the named collection type in the database, and the ARRAY
			// constructor needs it to map the Java int array onto that type.
			ArrayDescriptor desc = ArrayDescriptor.createDescriptor("PK_ID_ARRAY", conn);
			
			ARRAY array = new ARRAY(desc, conn, elements);
			
			stmt.setArray(1, array);
			stmt.execute();
			stmt.close();
			conn.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void main(String[] args) {
		Connection conn = null;
		OracleCallableStatement stmt = null;

		try {
			DriverManager.registerDriver(new OracleDriver());
			conn = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1521:virtmed1", "dbuser", "PASSWORD");
			conn.setAutoCommit(false);

			stmt = (OracleCallableStatement) conn.prepareCall("{call pkmc.ret_array(?, ?)}");
			
			int elements[] = {300, 400, 500, 600};
			
			ArrayDescriptor desc = ArrayDescriptor.createDescriptor("PK_ID_ARRAY", conn);
			
			ARRAY array = new ARRAY(desc, conn, elements);

			stmt.setARRAY(1, array);
			// The OUT parameter is registered with the collection's type name so the driver can
			// build the returned ARRAY that getARRAY(2) reads after execute.
			stmt.registerOutParameter(2, Types.ARRAY, "PK_ID_ARRAY");
			stmt.execute();
			
			array = stmt.getARRAY(2);

			System.out.println("Array is of type " + array.getSQLTypeName());
			// getBaseType gives the java.sql.Types code of the elements, not a type name.
			System.out.println("Array element is of type code " + array.getBaseType());
			System.out.println("Array is of length " + array.length());
			
			stmt.close();
			conn.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
