/*
 * Configures both Hibernate databases once per class load. Creating the static config instance
 * feeds the connection URL, user and password into JbrDatabase from the main configuration, and
 * into Wl2Database from the WellogicBackend settings. Reading MonacoConfig.config triggers this. A
 * HibernateException becomes an ExceptionInInitializerError, so the class fails to initialise.
 */
package com.peltero.monaco;

import com.peltero.monaco.jbr.JbrDatabase;
import com.peltero.monaco.wl2.Wl2Database;
import com.peltero.utils.Configuration;
import com.peltero.wellogic.WellogicBackend;

import java.util.Properties;

import net.sf.hibernate.HibernateException;

class MonacoConfig
{
    static MonacoConfig config = new MonacoConfig();

    private MonacoConfig()
    {
        try {
            /* configure Jbr database */
            Properties props = new Properties();
            props.put("hibernate.connection.url", Configuration.DataSource.getValue());
            props.put("hibernate.connection.username", Configuration.DatabaseSchema.getValue());
            props.put("hibernate.connection.password", Configuration.DatabasePassword.getValue());
            JbrDatabase.configure(props);

            /* configure WL2 database */
            props = new Properties();
            props.put("hibernate.connection.url", WellogicBackend.WellogicDatabaseDataSource.getValue());
            props.put("hibernate.connection.username", WellogicBackend.WellogicDatabaseSchema.getValue());
            props.put("hibernate.connection.password", WellogicBackend.WellogicDatabasePassword.getValue());
            Wl2Database.configure(props);
        }
        catch (HibernateException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }
}
