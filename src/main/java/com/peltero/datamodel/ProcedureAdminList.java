package com.peltero.datamodel;

import com.peltero.utils.PKSimpleList;

/**
* A list of ProcedureAdmin objects.
*/
public class ProcedureAdminList 
    extends PKSimpleList
{
}
