package com.peltero.standin;

import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PDiagnosisNomenclature;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Stands in for the PL/SQL of the Wellogic Oracle database, which H2 cannot run. URLs
 * jdbc:wellogic:REST open the H2 database jdbc:h2:REST (made by stubs/standin/wellogic/wellogic.sql).
 * There, the CREATE OR REPLACE PROCEDURE of wellogic.SynchronizeNomenclature's loaddiagnosis and
 * syncdiagnosis is skipped, as wellogic.sql defines both as aliases of the two methods below, which
 * do their work in SQL, and a {call NAME} gets the () H2 wants. The pk table those procedures read
 * and write lives in another H2 database here, reached through the pk store's own Transaction.
 * Registered by repository.DatabaseH2.
 */
public class WellogicDatabase implements InvocationHandler {
    private final Object target;

    WellogicDatabase(Object target) {
        this.target = target;
    }

    public static void register() throws SQLException {
        DriverManager.registerDriver(new org.h2.Driver() {
            public Connection connect(String url, Properties info) throws SQLException {
                return acceptsURL(url) ? (Connection) Proxy.newProxyInstance(WellogicDatabase.class.getClassLoader(), new Class[] {Connection.class},
                    new WellogicDatabase(super.connect("jdbc:h2:" + url.substring(14), info))) : null;
            }

            public boolean acceptsURL(String url) {
                return url != null && url.startsWith("jdbc:wellogic:");
            }
        });
    }

    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        if (target instanceof Statement && m.getName().equals("execute") && a.length == 1
            && ((String) a[0]).matches("(?is)CREATE OR REPLACE PROCEDURE (loaddiagnosis|syncdiagnosis) .*")) return Boolean.FALSE;
        if (m.getName().equals("prepareCall")) a[0] = ((String) a[0]).replaceFirst("^\\{call (\\w+)\\}$", "{call $1()}"); // H2 wants the ()
        try {
            Object r = m.invoke(target, a);
            if (m.getName().equals("createStatement"))
                r = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {m.getReturnType()}, new WellogicDatabase(r));
            return r;
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /** loaddiagnosis: each pk diagnosis code not yet in W_NOMENCLATURE (type -2001) is added. */
    public static void loaddiagnosis(Connection wl) throws Exception {
        Transaction pk = new Transaction();
        pk.start();
        ResultSet rs = pk.getConnection().createStatement().executeQuery("SELECT CODE, DESCRIPTION FROM " + new PDiagnosisNomenclature().getDefinition().getName());
        PreparedStatement ins = wl.prepareStatement("INSERT INTO W_NOMENCLATURE (DATA_DOMAIN_ID, NOM_ID, NOM_TYP_CD, NOM_ABBR,"
            + " NOM_DISP, NOM_DESC, STS_CD, CRTE_PERS_ID, UPDT_PERS_ID, CRTE_DTTM, UPDT_DTTM, UPDT_SEQ_NUM) SELECT 4, ?1, -2001, ?1, ?1, ?2,"
            + " 1, 'PK', 'PK', SYSDATE, SYSDATE, 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM W_NOMENCLATURE WHERE NOM_ABBR = ?1 AND NOM_TYP_CD = -2001)");
        while (rs.next()) {
            ins.setString(1, rs.getString(1));
            ins.setString(2, rs.getString(2));
            ins.execute();
        }
        pk.end();
    }

    /** syncdiagnosis: each type -2001 alias becomes the EXTERNALID of the pk code of its nomenclature. */
    public static void syncdiagnosis(Connection wl) throws Exception {
        Transaction pk = new Transaction();
        pk.start();
        PreparedStatement upd = pk.getConnection().prepareStatement("UPDATE " + new PDiagnosisNomenclature().getDefinition().getName() + " SET EXTERNALID = ? WHERE CODE = ?");
        ResultSet rs = wl.createStatement().executeQuery("SELECT ENTITY_ALIAS, NOM_ABBR FROM W_NOMENCLATURE_ALIAS A, W_NOMENCLATURE N"
            + " WHERE N.NOM_ID = A.NOM_ID AND A.NOM_TYP_CD = -2001");
        while (rs.next()) {
            upd.setString(1, rs.getString(1));
            upd.setString(2, rs.getString(2));
            upd.execute();
        }
        pk.end();
    }
}
