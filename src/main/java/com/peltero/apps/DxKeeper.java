/*
 * Registers the diagnosis module's preferences, then checks its required configuration settings.
 * It also builds a tree over diagnosis nomenclature entries, where each code's parent is the code
 * with its last dot-separated segment removed; the tree is built once and cached in the single
 * shared instance. listsToUpdate extends the lists returned by MPI with the problem and
 * nomenclature lists. Callers reach all of this through getInstance, since the constructor is
 * private.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.Icd9Node;
import com.peltero.datamodel.Icd9NodeList;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.ProblemList;
import com.peltero.utils.Configuration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DxKeeper extends Application {
        
    // MODULE IDENTIFICATION INFORMATION.
    public static final long MODULE_ID = 1886078072L;
        
    public static final String PREF_AllowFreeTextDiagnoses = "DxKeeperAllowFreeTextDX";
    public static final String PREF_DiagnosesSpecificity = "DiagnosesSpecificity";
    public static final String PREF_DefaultPublic = "DefaultPublic";
    public static final String PREF_DoNotAllowPrivatenessToBeChanged = "AllowPrivatenessToBeChanged";
    public static final String PREF_NotifyUserOfDanglingPLErr = "NotifyUserOfDanglingPLErr";

    public static final String PREF_HHFields = "HHFields";
    /**
     * Computed once when the class loads and reused as the id of the HHFields preference
     * registered in initialize.
     */
    public static final long HHFIELDSID = hhenc("Dxdc");

    /**
     * Created eagerly during class initialization, so getInstance never returns null and every
     * caller shares one cached specificity tree.
     */
    private static DxKeeper instance = new DxKeeper();

    // Specificity tree, computed on first request and reused afterwards.
    private Icd9NodeList cachedIcd9NodeList = null;

    private DxKeeper() { super( MODULE_ID ); }
    
    public static DxKeeper getInstance()  {
	return instance;
    }

    /**
     * Preferences are registered before the settings check, so a PelteRoException from the
     * check leaves them already registered.
     */
    public void initialize()
	throws PelteRoException {

	/*
	
	<BEGIN> PREFERENCES
	 
	*/

	registerPreference
	    (new PmBoolean( Owner.TYPE_INSTITUTION, PREF_DiagnosesSpecificity,
			    hhenc("Dxss") )
	     .setDefault( true )
	     .addFlag( 33 ) );
		    
	registerPreference
	    (new PmBoolean( Owner.TYPE_PERSONNEL, PREF_AllowFreeTextDiagnoses,
			    hhenc("DxfD") )
	     .setDefault( false )
	     .addFlag( 33 ) );

	registerPreference
	    (new PmBoolean( Owner.TYPE_INSTITUTION, PREF_DefaultPublic, 
			    hhenc("Dxdp") )
	     .setDefault( true )
	     .addFlag( 33 ) );
	
	registerPreference
	    (new PmBoolean( Owner.TYPE_INSTITUTION, PREF_DoNotAllowPrivatenessToBeChanged,
			    hhenc("Dxac") )
	     .setDefault( false )
	     .addFlag( 33 ) );

	registerPreference
	    (new PmBoolean( Owner.TYPE_INSTITUTION, PREF_NotifyUserOfDanglingPLErr,
			    hhenc("DxDE") )
	     .setDefault( false )
	     .addFlag( 33 ) );

	registerPreference(
	    new PmRdvList( Owner.TYPE_INSTITUTION, PREF_HHFields, HHFIELDSID ).
	    setDefault("","").
	    addFlag( 32 ) );
	
	/*
	
	<END> PREFERENCES
	 
	*/

        Configuration.AppDxKeeper.checkRequiredSettings();

    } // end of initialize()

    /**
     * Looks the node up by nomenclature id and creates and stores it only on a miss. A parent
     * reached from several children therefore stays one node that collects all of them. Long keys
     * compare by value, so separate boxings of the same id hit the same entry.
     */
    private Icd9Node obtainNode( HashMap hash, DiagnosisNomenclature nomen )
	throws PelteRoException {
        Long key = new Long( nomen.getId() );
        Icd9Node node = (Icd9Node) hash.get( key );
        if (node == null) {
            node = new Icd9Node( nomen.getId() );
            hash.put( key, node );
        }
        return node;
    }
    
    /**
     * After the first successful call, the argument is ignored and the tree built from the first
     * list is returned. Synchronization makes concurrent first calls build it once. If the build
     * throws, the cache stays null and the next call tries again.
     */
    public synchronized Icd9NodeList computeSpecificityTree(
	DiagnosisNomenclatureList nomen_list )
	throws PelteRoException {
	if( cachedIcd9NodeList == null ) {
	    cachedIcd9NodeList = computeSpecificityTreeAux( nomen_list );
	}
	return cachedIcd9NodeList;
    }

    private Icd9NodeList computeSpecificityTreeAux( 
	DiagnosisNomenclatureList nomen_list )
	throws PelteRoException {
        // Example: entries "250", "250.0" and "250.01" give three nodes: 250 holds 250.0, and
        // 250.0 holds 250.01.
        HashMap node_map = new HashMap();                 // id (Long) -> Icd9Node objects
        Map code_map = nomen_list.createCodeMap();       // code -> DiagnosisNomenclature objects
        Iterator iter = nomen_list.iterator();
        while (iter.hasNext()) {
            DiagnosisNomenclature nomen = (DiagnosisNomenclature) iter.next();
            String parent_code = extractParentCode(nomen.getCode());
            if (parent_code != null) {
                DiagnosisNomenclature parent_nomen =
                    (DiagnosisNomenclature) code_map.get(parent_code);
                // Nodes are only created for linked pairs. An entry whose parent code is absent
                // from the list, and that is nobody's parent, never appears in the result.
                if (parent_nomen != null) {

                    // add the dependency
                    Icd9Node parent_node = obtainNode(node_map,parent_nomen);
                    Icd9Node node        = obtainNode(node_map,nomen);
                    // Both links are set on the same node objects held in node_map, so the
                    // returned list shares them.
                    parent_node.addMoreSpecific( node );
                        
                    // parent_id ref resolution
                    node.setParentId( parent_node.getId() );
                
                }
            }
        }

        Icd9NodeList node_list = new Icd9NodeList();
        // Values come out in HashMap order, which is unspecified, so the list order is not tied to
        // the input order.
        node_list.addAll( node_map.values() );
        return node_list;
    }
    
    /**
     * Returns null for a null code, a code with no dot, or a dot only at index 0 (".5"). Otherwise
     * it returns everything before the last dot: "250.01" gives "250.0", and "250." gives "250".
     */
    private String extractParentCode(String code) {
        String parent_code = null;
        if (code != null) {
            
            int last_dot = code.lastIndexOf('.');
            if (last_dot > 0) {
                parent_code = code.substring(0, last_dot);
            }

        }
        return parent_code;
    }

    /**
     * Starts from MPI's lists and adds the three diagnosis-related lists after them.
     */
    public PKLists listsToUpdate() {
        PKLists pklists = MPI.getInstance().listsToUpdate();
        pklists.insertList( new ProblemList() );
        pklists.insertList( new NomenclatureCategoryList() );
        pklists.insertList( new DiagnosisNomenclatureList() );
        return pklists;
    }

}
