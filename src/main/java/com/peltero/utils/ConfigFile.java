package com.peltero.utils;

import com.peltero.central.Const;

import java.io.File;

/** This creates a new file for the Configuration path.
 * 
 */
public class ConfigFile extends File {
	/** Creates a new file under the configuration path, named by the configFileName that is passed in.
	 * 
	 * @param configFileName string containing name of desired config file
	 */
  public ConfigFile(String configFileName) {
    // Reads Const.path when the object is built. ArgParser already adds "/", so the doubled
    // separator is collapsed by File's path normalisation.
    super(Const.path + "/" + configFileName);
  }
}
