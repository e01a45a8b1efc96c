package com.peltero.wellogic;

import java.util.ArrayList;

/**
 * A list of patient status objects.
 *   
 */
public class PatientStatusList extends ArrayList{

}
