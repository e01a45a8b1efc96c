/*
 * Initializes the runtime from the command-line arguments, runs the inherited LoadConfig.load with
 * argument 1, then logs that no rows were modified.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;

/**
 * DiffConfig
 */
public class DiffConfig extends LoadConfig {

    public static void main(String[] args) throws Exception {
        
        Mobilizer.getInstance().initialize(args, 0L);
        
        LoadConfig.load(1);

        Log.systemDebugln("No rows modified (DiffConfig)");
    }
}
