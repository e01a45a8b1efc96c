/*
 * Holds per-user picker-editing state and sends tree operations on Hpicker records to an
 * HpickerAccess chosen by kind. Most operations go through getAccessor, which scopes the accessor
 * to the current department view or the current user view. Those views must therefore be set
 * before the calls they should affect. Lists fetched for a level are split into branches and
 * leaves by two static matchers. Leaves can be replaced wholesale, renumbered, or copied
 * recursively from a department's tree. Kind 0 maps to charge nomenclature and kind 1 to diagnosis
 * nomenclature, and nomenclature-typed pickers resolve their reference through that access.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.HpickerAccess;
import com.peltero.accessmodel.NomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKAdminObjectStock;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HpickerService 
    extends GenericService
{
    /**
     * The picker being edited, the root on display and the chosen leaves are only held here for
     * callers; no method in this class reads them beyond their getters.
     */
    private Hpicker currentHpicker = null;
    private Hpicker currentRoot  = null;
    private HpickerList currentLeaves = null;
    /**
     * The user and department views are mutually exclusive: each setter clears the other when
     * given a non-null value, and getAccessor applies whichever one is set.
     */
    private PKPersonnel currentUserView = null;
    private Department currentDeptView = null;
    public static final String SORT_NAME            = "N";
    public static final String SORT_HIDDEN          = "H";
    public static final String SORT_SORTORDER       = "S";
    /**
     * Shared by all instances; maps each SORT_ code to the comparator that getComparators hands
     * out.
     */
    private static final Map comparators = new HashMap();

    static {
        comparators.put( SORT_NAME, Hpicker.COMPARATOR_NAME );
        comparators.put( SORT_HIDDEN, PKAdminObjectStock.COMPARATOR_HIDDEN );
        comparators.put( SORT_SORTORDER, Hpicker.COMPARATOR_SORTORDER ); 
   }

    // Tree text cached per picker kind
    private Map cache =  new HashMap();

    /**
     * Keys are boxed relType values, so a later call with the same relType replaces the stored
     * text; getCurrentTree returns null for a relType never set.
     */
    public void setCurrentTree(int relType, String tree) 
    {
    	cache.put(new Integer( relType ), tree);
    }
    
    public String getCurrentTree( int relType ) 
    {
        return (String) cache.get(new Integer( relType ));
    } 
        
    public HpickerService()
    {
        // New services sort by name; reorderList switches this to SORT_SORTORDER and does not
        // switch it back.
        this.setSortOrder( SORT_NAME );
    }

    protected Map getComparators(){
        return comparators;
    }

    public Hpicker getCurrentHpicker() throws PelteRoException {
        return this.currentHpicker;
    }
    
    public void setCurrentHpicker( Hpicker hp ) throws PelteRoException {
        this.currentHpicker = hp;
    }

    public Hpicker getCurrentRoot() throws PelteRoException {
        return this.currentRoot;
    }
    
    public void setCurrentRoot( Hpicker hp ) throws PelteRoException {
        this.currentRoot = hp;
    }

    public HpickerList getCurrentLeaves() {
        return currentLeaves;
    }

    public void setCurrentLeaves(HpickerList currentLeaves) {
        this.currentLeaves = currentLeaves;
    }

    /**
     * The kind used when an operation has no parent to take it from: getAll, root creation in the
     * createHpickerFrom methods, and setHpickerLeaves with a null parent. It is 0 until set.
     */
    private int currentKind;
    
    public int getCurrentKind() throws PelteRoException {
        return this.currentKind;
    }
    
    public void setCurrentKind( int kind ) throws PelteRoException {
        this.currentKind = kind;
    }
    
    public PKPersonnel getCurrentUserView() {
        return currentUserView;
    }

    public void setCurrentUserView(PKPersonnel currentUserView) {
        this.currentUserView = currentUserView;
        // The inner call passes null, so the other setter clears nothing and the mutual calls stop
        // after one step.
        if (null != currentUserView) this.setCurrentDeptView(null);
    }

    public Department getCurrentDeptView() {
        return currentDeptView;
    }

    public void setCurrentDeptView(Department currentDeptView) {
        this.currentDeptView = currentDeptView;
        if (null != currentDeptView) this.setCurrentUserView(null);
    }

    public static NomenclatureAccess getNomenclatureAccess( Session loginSession, Hpicker hp ) 
        throws PelteRoException
    {
        int kind = hp.getKind();
        return getNomenclatureAccess( loginSession, kind );
    }

    public static NomenclatureAccess getNomenclatureAccess( Session loginSession, int kind ) 
        throws PelteRoException
    {
        // Kind 0 selects the charge nomenclature and kind 1 the diagnosis nomenclature; any other
        // kind throws PelteRoException.
        if ( kind == 0 )
            return Accessors.getInstance().getChargeNomenclatureAccess( loginSession );
        if ( kind == 1 )
            return Accessors.getInstance().getDiagnosisNomenclatureAccess( loginSession );
        throw new PelteRoException( "HpickerService.getNomenclatureAccess: unknown H-Picker type: " + kind );
    }
    
    public HpickerList getAll( Session loginSession, PKPersonnel p )
        throws PelteRoException
    {
        return this.getAccessor( loginSession, this.getCurrentKind() ).getAllHpickersForUser( p );
    }

    public static String getCode( Session loginSession, Hpicker hpicker )
        throws PelteRoException
    {
        return getCode( loginSession, hpicker, "macro" );
    }
    
    /**
     * Pickers that are not nomenclature-typed return macroText unchanged ("macro" from the
     * two-argument overload). Nomenclature pickers return the code of the nomenclature their
     * reference id points to, or null when no nomenclature has that id.
     */
    public static String getCode( Session loginSession, Hpicker hpicker, String macroText )
        throws PelteRoException
    {
        if( !hpicker.isTypeNomenclature() )
        	return macroText;

        NomenclatureAccess nomenAccess = getNomenclatureAccess( loginSession, hpicker );
    	
    	Nomenclature nomen = nomenAccess.findNomenclatureById( hpicker.getReference() );
    	if( nomen == null )
    		return null;
    	return nomen.getCode();
    }
    
    public HpickerList getRootHpickers( Session loginSession ) 
        throws PelteRoException 
    {
        // Roots of kind 0 come before roots of kind 1 in the combined list.
        HpickerList combinedList = new HpickerList();
        combinedList.addAll( getRootHpickers(loginSession, 0) );
        combinedList.addAll( getRootHpickers(loginSession, 1) );
        return combinedList;
    }

    public HpickerList getRootHpickers( Session loginSession, int type ) 
        throws PelteRoException 
    {
        // A null parent asks the accessor for top-level pickers, scoped by the current department
        // or user view.
        return getAccessor( loginSession, type ).getHpickers( null );
    }
    
    /**
     * Any non-zero isBranch counts as a branch, and MATCH_LEAF is its exact complement, so every
     * picker falls into exactly one of the two lists.
     */
    private static PKSyncObjectList.Match MATCH_BRANCH = new PKSyncObjectList.Match() {
        public boolean match(PKSyncObject obj) 
        {
            return ( ( Hpicker )obj ).getIsBranch() != 0;
        }
    };


    private static PKSyncObjectList.Match MATCH_LEAF  = new PKSyncObjectList.Match() {
        public boolean match(PKSyncObject obj) 
        {
            return ( ( Hpicker )obj ).getIsBranch() == 0;
        }
    };

    
    public HpickerList getRootBranches( Session loginSession, int type ) 
        throws PelteRoException
    {
        return (HpickerList)this.getRootHpickers( loginSession, type ).getMatchList( new HpickerList(), MATCH_BRANCH );
    }
    
    public HpickerList getRootLeaves( Session loginSession, int type ) 
        throws PelteRoException
    {
        return (HpickerList)this.getRootHpickers( loginSession, type ).getMatchList( new HpickerList(), MATCH_LEAF );
    }
    
    public HpickerList getChildBranches( Session loginSession, Hpicker parent )
        throws PelteRoException
    {
        HpickerList pickList = this.getChildHpickers( loginSession, parent );
        return (HpickerList)pickList.getMatchList( new HpickerList(), MATCH_BRANCH );
    }
    
    public HpickerList getChildLeaves( Session loginSession, Hpicker parent )
        throws PelteRoException
    {
        HpickerList pickList = this.getChildHpickers( loginSession, parent );
        return (HpickerList)pickList.getMatchList( new HpickerList(), MATCH_LEAF );
    }
    
    public Hpicker createRootHpicker( Session loginSession, int type )
        throws PelteRoException
    {
        return this.getAccessor( loginSession, type ).createHpicker( null );
    }
    
    public Hpicker createHpicker( final Session loginSession, final Hpicker parent )
        throws PelteRoException 
    {
        return getAccessor( loginSession, parent.getKind() ).createHpicker( parent );
    }
    
    public HpickerList filterListByKind( HpickerList list, final int type ) 
        throws PelteRoException 
    {
        // Collects into a fresh HpickerList the pickers whose kind equals type.
        return (HpickerList)list.getMatchList( new HpickerList(), new PKSyncObjectList.Match() {
            public boolean match( PKSyncObject o ) throws PelteRoException {
                return ( ( Hpicker )o ).getKind() == type;
            }
        });
    }
    
    /**
     * Groups pickers by parent id, keyed by Long, keeping each group in list order. For example,
     * pickers a, b, c with parent ids 5, 5, 7 give {5=[a, b], 7=[c]}. Lookups must use Long keys,
     * because an Integer key will not match.
     */
    public Map createParentMap( HpickerList list ) 
        throws PelteRoException 
    {
        Map results = new HashMap();
        for (Iterator i = list.iterator(); i.hasNext();) 
        {
            Hpicker hpicker = ( Hpicker )i.next();
            HpickerList children = ( HpickerList )results.get( new Long( hpicker.getParentId() ) );
            if ( null == children ) {
                children = new HpickerList();
                results.put( new Long( hpicker.getParentId() ), children );
            }
            children.add( hpicker );
        }
        return results;
    }
    
    public void reorderList( Session loginSession, HpickerList list ) 
        throws PelteRoException 
    {
        // Changes this service's sort order as a side effect; it stays SORT_SORTORDER after the
        // call.
        this.setSortOrder( SORT_SORTORDER );
        int count = 1;
        // Numbers the pickers consecutively from 1 in the order sortList returns, whatever their
        // previous values. Three pickers therefore get 1, 2, 3. Only the objects change; nothing
        // is saved here.
        for (Iterator i = this.sortList( list ).iterator(); i.hasNext(); ) {
            Hpicker hp = ( Hpicker )i.next();
            hp.setSortOrder( count++ );
        }
    }
    
    public Hpicker createHpickerFromNomenclature( final Session loginSession, final Hpicker parent, final Nomenclature nomen ) 
        throws PelteRoException 
    {
        Hpicker hp;
        // Without a parent, the new picker becomes a root of the current kind.
        if ( null != parent ) 
             hp = this.createHpicker( loginSession, parent );
        else hp = this.createRootHpicker( loginSession, this.getCurrentKind() );
        // The picker always ends up a leaf that points at the nomenclature by id and carries its
        // description.
        hp.setType( hp.getNomenclatureType() );
        hp.setReference( nomen.getId() );
        hp.setDescription( nomen.getDescription() );
        hp.setIsBranch( 0 ); // "false"
        return hp;
    }

    public Hpicker createHpickerFromChargeMacro( final Session loginSession, final Hpicker parent, final ChargeMacro mac ) 
        throws PelteRoException 
    {
        Hpicker hp;
        if (null != parent) hp = this.createHpicker( loginSession, parent );
        else hp = this.createRootHpicker( loginSession, this.getCurrentKind() );
        // Uses the fixed type 2, the macro's id as reference and its name as description; the
        // picker is always a leaf.
        hp.setType( 2L );
        hp.setReference( mac.getId() );
        hp.setDescription( mac.getName() );
        hp.setIsBranch( 0 ); // "false"
        return hp;
    }
    
    public void deleteBranch( Session loginSession, Hpicker hp ) 
        throws PelteRoException 
    {
        this.deleteHpicker( loginSession, hp, true );
    }

    public void deleteLeaf( Session loginSession, Hpicker hp ) 
        throws PelteRoException 
    {
        this.deleteHpicker( loginSession, hp, false );
    }

    /**
     * deleteBranch passes recurse=true to the accessor and deleteLeaf passes false.
     */
    public void deleteHpicker( Session loginSession, Hpicker hp, boolean recurse ) 
        throws PelteRoException 
    {
        getAccessor( loginSession, hp.getKind() ).removeHpicker( hp, recurse );
    }

    public HpickerList getChildHpickers( Session loginSession, Hpicker parent ) 
        throws PelteRoException 
    {
        return getAccessor( loginSession, parent.getKind() ).getHpickers( parent );
    }
    
    public void saveHpicker( Session loginSession, Hpicker hp, boolean recurse ) 
        throws PelteRoException 
    {
        getAccessor( loginSession, hp.getKind() ).saveHpicker( hp, recurse );
    }
        
    public void saveHpickerList( Session loginSession, HpickerList hl, int type ) 
        throws PelteRoException 
    {
        this.getAccessor( loginSession, type ).saveHpickerList( hl );
    }

    public Hpicker getHpickerById( Session loginSession, int type, Department d, long id ) 
        throws PelteRoException
    {
        return this.getAccessor( loginSession, type ).findHpickerById( d, id );
    }
    
    public Hpicker getHpickerById( Session loginSession, int type, long id ) 
        throws PelteRoException
    {
        return this.getAccessor( loginSession, type ).getHpicker( id );
    }
    
    public HpickerList getList( Session loginSession, Hpicker currLevel ) 
        throws PelteRoException 
    {
        return this.getAccessor( loginSession, currLevel.getKind() ).getHpickers( currLevel );
    }
    
    /**
     * Makes leaves the full set of leaves under parent, or at the root level of the current kind
     * when parent is null. Every given leaf is saved without recursion, old leaves that also
     * appear in the new list are kept, and the rest are deleted. For example, old {A, B} and new
     * {B, C} save B and C and then delete A. Matching relies on Hpicker's equals through contains
     * and remove.
     */
    public void setHpickerLeaves( Session loginSession, Hpicker parent, HpickerList leaves ) 
        throws PelteRoException 
    {
        HpickerList oldLeaves;
        if ( null != parent ) 
             oldLeaves = this.getChildLeaves( loginSession, parent );
        else oldLeaves = this.getRootLeaves( loginSession, this.getCurrentKind() );
        for (Iterator i = leaves.iterator(); i.hasNext();) {
            Hpicker leaf = ( Hpicker )i.next();
            this.saveHpicker( loginSession, leaf, false );
            if ( oldLeaves.contains( leaf ) ) 
                oldLeaves.remove( leaf );
        }
        // Runs after all saves, so only the old leaves absent from the new list remain to delete.
        for (Iterator i = oldLeaves.iterator(); i.hasNext();) {
            this.deleteLeaf( loginSession, ( Hpicker )i.next() );
        }
    }

    /**
     * Compares desc case-insensitively with the siblings at hp's level and skips hp itself by id.
     * Under a parent, only branches are compared. When the parent lookup returns null, every root
     * picker of hp's kind is compared, branch or leaf. desc must be non-null, since its
     * equalsIgnoreCase is called.
     */
    public boolean isDescriptionUnique( Session loginSession, final Hpicker hp, final String desc )
        throws PelteRoException
    {
        Hpicker parent = this.getHpickerById( loginSession, hp.getKind(), hp.getParentId() );
        HpickerList siblings = ( null != parent ) ?  
                this.getChildBranches( loginSession, parent ) : 
                this.getRootHpickers( loginSession, hp.getKind() ); 
        return !siblings.containsMatch( new PKSyncObjectList.Match() {
            public boolean match( PKSyncObject o ) throws PelteRoException
            {
                return ( desc.equalsIgnoreCase( ( ( Hpicker )o ).getDescription() ) &&
                         hp.getId() != o.getId() );
            }
        } );
    }

    /**
     * Orders nomenclatures by whether hpList contains them. With reverse false, unselected ones
     * come first; with reverse true, selected ones come first. Collections.sort is stable, so each
     * group keeps its original order. A lookup that throws makes that pair compare equal.
     */
    public static List sortNomenclatureListSelected( NomenclatureList nomenList, final HpickerList hpList , final boolean reverse) {
         ArrayList al = nomenList.toArrayList();
         Collections.sort( al, new Comparator()
        {
            public int compare( Object o1, Object o2 ) {
                Nomenclature n1 = ( Nomenclature )o1;
                Nomenclature n2 = ( Nomenclature )o2;
                try
                {
                    if (hpList.containsNomenclature( n1 ) && !hpList.containsNomenclature( n2 ) ) 
                        return reverse?-1:1;
                    if (!hpList.containsNomenclature( n1 ) && hpList.containsNomenclature( n2 ) ) 
                        return reverse?1:-1;
                    else return 0;
                }
                catch ( PelteRoException e )
                {
                    return 0;
                }
            }
        });
       return al;
    }

    public static Nomenclature getNomenclatureFromHpicker( Session loginSession, Hpicker currentHpicker )
        throws PelteRoException
    {
        // Returns null for a null picker or one that is not nomenclature-typed; otherwise it
        // returns the lookup result for the reference id.
        if (null != currentHpicker && currentHpicker.isTypeNomenclature() ) {
            long nomenId = currentHpicker.getReference();
            return getNomenclatureAccess( loginSession, currentHpicker )
              .findNomenclatureById( nomenId );
        }
        return null;
    }

    /**
     * Gets the accessor for type from Accessors on every call. A department view is passed as both
     * the one-department view and the owner of top-level pickers. Otherwise a user view is passed
     * the same way. With neither set, the accessor is returned without either.
     */
    private HpickerAccess getAccessor( Session loginSession, int type ) 
        throws PelteRoException 
    {
        HpickerAccess accessor = Accessors.getInstance().getHpickerAccess( loginSession, type );
        if (null != this.currentDeptView) {
            DepartmentList dList = new DepartmentList();
            dList.add( this.currentDeptView );
            accessor.setDepartmentView( dList );
            accessor.setDepartmentOwnerForTopLevel( this.currentDeptView );
        }
        else if (null != this.currentUserView) {
            accessor.setUserView( this.currentUserView );
            accessor.setUserOwnerForTopLevel( this.currentUserView );
        }
        return accessor;
    }

    /**
     * Deep-copies stamp and its subtree under parent, or as a root of stamp's kind when parent is
     * null. Copies are created through this service's scoped accessor, while stamp's children are
     * read through a separate accessor viewing only stampDept. Each copy is added to results after
     * its descendants, so stamp R with child C yields [copy of C, copy of R].
     */
    public void copyHpicker( Session loginSession, Hpicker stamp, Department stampDept, Hpicker parent, HpickerList results ) 
        throws PelteRoException 
    {
        Hpicker copy = (null == parent) ?  this.createRootHpicker( loginSession, stamp.getKind() ) :
                                           this.createHpicker( loginSession, parent );

        copy.setDescription( stamp.getDescription() );
        copy.setIsBranch( stamp.getIsBranch() );
        copy.setReference( stamp.getReference() );
        copy.setType( stamp.getType() );
        // Roots get parent id 0.
        copy.setParentId( null != parent ? parent.getId() : 0 );
                
        HpickerAccess stampAccessor = Accessors.getInstance().getHpickerAccess( loginSession, stamp.getKind() );
        DepartmentList depts = new DepartmentList();
        depts.add( stampDept );
        stampAccessor.setDepartmentView( depts );
        
        HpickerList children = stampAccessor.getHpickers( stamp );
        if ( null != children && !children.isEmpty() ) {
            for ( Iterator i = children.iterator(); i.hasNext(); ) {
                Hpicker child = ( Hpicker )i.next();
                this.copyHpicker( loginSession, child, stampDept, copy, results );
            }
        }
        results.add( copy );
    }
        
}
