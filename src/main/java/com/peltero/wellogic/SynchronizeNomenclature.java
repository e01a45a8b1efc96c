package com.peltero.wellogic;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PDiagnosisNomenclature;
import com.peltero.utils.Configuration;

import java.util.ArrayList;

/**
 *  This class is a mini-application for synchronizing the Diagnosis
 *  nomenclature in the wellogic client database with that in the back end database.
 */
public class SynchronizeNomenclature
{
    /**
     *   Copies the nomenclature (PDiagnosisNomenclature rows)
     *   from the back end (pk) database on the back end into the wellogic CLIENT
     *   database, on the w_nomenclature table.
     */
    public static void loadPkNomenclatureIntoWellogic() 
        throws PelteRoException
    {

        /* open transaction for wellogic */
        Transaction trans = new Transaction(WellogicBackend.WellogicDatabaseDataSource.getValue(),
                                            WellogicBackend.WellogicDatabaseSchema.getValue(),
                                            WellogicBackend.WellogicDatabasePassword.getValue());

        /* open transaction for pk */
        Transaction pkTrans = new Transaction(); 

        // Privileges are granted before the procedure runs. The procedure executes under the
        // wellogic user and reads the pk table.
        try {
            /* grant select/update privileges on nomenclature. */
            grantPrivileges(trans,pkTrans);

            /* run stored procedure. Note that this operation declares its own
             * nested transactions. */
            try {
                runLoadStoredProcedure(trans,pkTrans);
            } finally {
                /* revoke select/update privileges on nomenclature */
                revokePrivileges(trans,pkTrans);
            }

        } 
        catch(PelteRoException ex)
        {
            throw ex;
        }
    }

    /**
     *   Copies the nomenclature (from the w_nomenclature_alias client table) of
     *   the wellogic client database back into the nomenclature of the back end (pk) database,
     *   where it is stored in the externalID property of the PDiagnosis object.
     */
    public static void syncWellogicNomenclatureToPk() 
        throws PelteRoException
    {
        /* open transaction for wellogic */
        Transaction trans = new Transaction(WellogicBackend.WellogicDatabaseDataSource.getValue(),
                                            WellogicBackend.WellogicDatabaseSchema.getValue(),
                                            WellogicBackend.WellogicDatabasePassword.getValue());
        /* open transaction for pk */
        Transaction pkTrans = new Transaction();

        try {
            /* grant select/update privileges on nomenclature. */
            grantPrivileges(trans,pkTrans);

            /* run stored procedure. Note that this operation declares its own
             * nested transactions. */
            try {
                runSyncStoredProcedure(trans,pkTrans);
            } finally {
                /* revoke select/update privileges on nomenclature */
                revokePrivileges(trans,pkTrans);
            }

        } 
        catch(PelteRoException ex)
        {
            throw ex;
        }
    }

    /**
     *   Grants select & update privileges of the nomenclature table of the pk database
     *   to the user associated with the given wellogic transaction, so that the
     *   stored procedure run in the wellogic context can access the pk table.
     */
    private static void grantPrivileges(Transaction trans, Transaction pkTrans) 
        throws PelteRoException
    {
        // Grant and revoke build the table name from the same definition, so the revoke matches
        // what was granted.
        PDiagnosisNomenclature def = new PDiagnosisNomenclature();

		// The grantee is the wellogic transaction's user, the same user that owns and runs the
		// generated procedure.
		String sql = "GRANT SELECT,UPDATE ON " 
                        + def.getDefinition().getName() 
                        + " to " + trans.getUser();
        System.out.println(sql);

        /* do in pk context */
        pkTrans.start();
        // In Oracle a GRANT commits implicitly, so the privilege is in effect before the wellogic
        // transaction starts.
        pkTrans.execute(sql);
        pkTrans.end();
    }

    /**
     *   Revokes the grants that were given in grantPrivileges.
     */
    private static void revokePrivileges(Transaction trans, Transaction pkTrans) 
        throws PelteRoException
    {
        PDiagnosisNomenclature def = new PDiagnosisNomenclature();

		String sql = "REVOKE SELECT,UPDATE ON " 
                        + def.getDefinition().getName() 
                        + " from " + trans.getUser();
        System.out.println(sql);

        /* do in pk context */
        pkTrans.start();
        pkTrans.execute(sql);
        pkTrans.end();
    }

    /**
     *  Creates a stored procedure that does the nomenclature copy,
     *  then runs the stored procedure.
     */
    private static void runLoadStoredProcedure(Transaction trans, 
                                         Transaction pkTrans) 
        throws PelteRoException
    {
        PDiagnosisNomenclature def = new PDiagnosisNomenclature();

		StringBuffer proc = new StringBuffer();

		// constants - procedure name, column names
		String name        = "loaddiagnosis";  /* choose arbitrary name for stored procedure */
		// These are column names in the pk table and must match it exactly.
		String nom_abbr    = "CODE";
		String nom_desc    = "DESCRIPTION";		
		
		// CREATE OR REPLACE lets the procedure be redefined on every run without a separate drop.
		proc.append("CREATE OR REPLACE PROCEDURE " + name + " IS\n");
		
		proc.append("TYPE curtyp IS REF CURSOR;\n");
		proc.append("nomen_cur curtyp;\n");
        proc.append("look_cur curtyp;\n");

        proc.append("look_code VARCHAR2(100);\n");
		proc.append("code VARCHAR2(100);\n");
		proc.append("descr VARCHAR2(1024);\n");
        proc.append("sql_stmt varchar2(1000);\n");
		proc.append("cur_date date;\n");
		proc.append(" BEGIN\n");		
        proc.append("     SELECT sysdate INTO cur_date FROM dual;\n");

		// Opened as dynamic SQL, so the pk table is looked up when the procedure runs, not when it
		// is created. The schema prefix is the pk transaction's user.
		proc.append("   OPEN nomen_cur FOR\n");
		proc.append("                  'SELECT " + nom_abbr + ", " + nom_desc + "\n");
		proc.append("                   FROM " + pkTrans.getUser() + "." + 
                            def.getDefinition().getName() + "';\n");
		proc.append("   LOOP\n");
		proc.append("       FETCH nomen_cur INTO code, descr;\n");
		proc.append("EXIT WHEN nomen_cur%NOTFOUND;\n");
		proc.append("     OPEN look_cur FOR \n");
		// A code is inserted only if no row with the same nom_abbr and type -2001 exists, so
		// running load again adds only new codes. The -2001 here must match both the insert below
		// and the filter in runSyncStoredProcedure.
		proc.append("                    'SELECT nom_abbr FROM w_nomenclature \n");
        proc.append("                    WHERE nom_abbr = :1 AND nom_typ_cd = -2001'\n");
        proc.append("         USING code;\n");
		proc.append("FETCH look_cur INTO look_code;\n");		
		proc.append("     IF look_cur%NOTFOUND THEN\n");
		proc.append("         INSERT INTO w_nomenclature (data_domain_id,\n");
		proc.append("                                     nom_id, nom_typ_cd, nom_abbr,nom_disp,\n");
		proc.append("                                     nom_desc,sts_cd,crte_pers_id,\n");
		proc.append("                                     updt_pers_id,crte_dttm, updt_dttm, updt_seq_num)\n");
		// The pk code fills nom_id, nom_abbr and nom_disp. Create and update times both use the
		// single sysdate read at the start.
		proc.append("         VALUES      (4, code, -2001, code, code, descr, 1, 'PK', \n");
		proc.append("                      'PK', cur_date, cur_date, 1);\n");
		proc.append("END IF;\n");
		proc.append("END LOOP;\n");
		proc.append("IF look_cur%ISOPEN THEN CLOSE look_cur; END IF;\n");
		proc.append("CLOSE nomen_cur;\n");
		// The procedure commits its own inserts, independently of the surrounding Java
		// transaction.
		proc.append("commit;\n");
		proc.append("END " + name + ";\n");

        /* create procedure on wellogic, then execute it. */
        trans.start();
        trans.execute(proc.toString());
        trans.end();

        trans.start();
        trans.executeStoredProcedure(name);
        trans.end();
    }

    /**
     *  Creates a stored procedure that does the nomenclature sync,
     *  then runs the stored procedure.
     */
	private static void runSyncStoredProcedure(Transaction trans, 
                                               Transaction pkTrans) 
    throws PelteRoException
    {
        PDiagnosisNomenclature def = new PDiagnosisNomenclature();

		StringBuffer proc = new StringBuffer();
		
        // constants - procedure name, column names
		String name        = "syncdiagnosis";
		String nom_abbr    = "CODE";
		String extern_id   = "EXTERNALID";
        		

		// For each type -2001 alias row, sets EXTERNALID to entity_alias on the pk row whose CODE
		// equals nom_abbr. Binds follow USING order: :1 is the alias and :2 is the code. With no
		// ORDER BY, when a code has several aliases the value written last is not fixed. Codes
		// missing from pk update nothing.
		proc.append("CREATE OR REPLACE PROCEDURE " + name + " IS\n");	
		proc.append("    code VARCHAR2(100);\n");
		proc.append("extid NUMBER;\n");
        proc.append("sqlstmt VARCHAR2(1000);\n");
        proc.append("  cursor nomen_cursor is\n");
        proc.append("      select entity_alias, nom_abbr from\n");
        proc.append("      w_nomenclature_alias a, w_nomenclature n\n");
        proc.append("      where n.nom_id = a.nom_id and a.nom_typ_cd=-2001;\n");
        proc.append("BEGIN\n");
        proc.append("  for rec in nomen_cursor loop\n");

        proc.append("      sqlstmt:= 'update " + pkTrans.getUser() + "." + 
                         def.getDefinition().getName() +
            " set " + extern_id + " = :1 where " + nom_abbr + " = :2';\n");
        proc.append("EXECUTE IMMEDIATE sqlstmt using rec.entity_alias,rec.nom_abbr;\n");
        proc.append("end loop;\n");
		proc.append("commit;\n");
		proc.append("END " + name + ";\n");

        /* create procedure on wellogic, then execute it. */
        trans.start();
        trans.execute(proc.toString());
        trans.end();
        System.out.println(proc);
        trans.start();
        trans.executeStoredProcedure(name);
        trans.end();
    }


    /**
     * Arguments before "-action" are all forwarded to Mobilizer, including "load" or "sync". After
     * "-action", the last "load" or "sync" wins and every other argument is still forwarded.
     * Exceptions are only printed.
     */
    public static void main(String[] args) {
        String action = null;
        try {

            ArrayList mArgs = new ArrayList();
            boolean ourArgs = false;
            for (int i=0;i<args.length; i++) {
                if (args[i].equals("-action")) {
                    ourArgs = true;
                }
                else if (ourArgs && (args[i].equals("load") || 
                                     args[i].equals("sync"))) {
                    action = args[i];
                }
                else {
                    System.out.println(args[i]);
                    mArgs.add(args[i]);
                }
            }

            if (action != null) {
                Mobilizer.getInstance().initialize((String[])mArgs.toArray(new String[0]),1L);
                
                // The class is looked up by name once and cached. A configured backend handler
                // that is WellogicBackend or a subclass passes the check.
                if (wellogicBackendClass == null) { wellogicBackendClass=loadClass("com.peltero.wellogic.WellogicBackend"); };
                if ( ! wellogicBackendClass.isAssignableFrom(Configuration.BackendHandler.getValue())) {
                    System.out.println("Skipping syncnomen step -- not a WL backend.");
                    return;
                }
                
                if ("load".equals(action)) { loadPkNomenclatureIntoWellogic(); return; }
                if ("sync".equals(action)) { syncWellogicNomenclatureToPk(); return; }
            }
            
            // Reached only when no action was given, so the message reads "Illegal action: null".
            throw new PelteRoException("Illegal action: "+action);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
        static Class wellogicBackendClass;
    /**
     * Wraps a missing class in NoClassDefFoundError. That is an Error, so the catch (Exception) in
     * main does not catch it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
