package com.peltero.submit;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One node in a tree of field names. The root's name is a class in com.peltero.datamodel.
 * Each child's full name is its parent's full name, a dot, and its own field name. Class, getter
 * and setter are found by reflection on first use and cached. objects holds the instances created
 * for this node, keyed by ref.
 */
class Sname {
    
    private static final String GETTER_PREFIX = "get";
    private static final String SETTER_PREFIX = "set";
    private static final String ADDER_PREFIX  = "add";
    private static final String IS_PREFIX     = "is";
    private static final String LIST_SUFFIX   = "List";
    
    // For all instances, fullName becomes the "key" for maps where the elements
    // are Snames.  So, don't ever mess up the original!
    private final String fullName;  // A full name
    private final String fieldName; // Just the piece of name for
                                    // the given Sname subclass
    private final Sname root;       // The root of the Sname tree that holds this node
    private final Sname parent;     // null for a root
    private final int   depth;      // zero-based depth within the Sname tree.
    private final Map   children;   // keys are fields names: non-prefixed and list-suffixed
    private final Map   objects;    // keys are PKSyncObject ids
    private PKSyncObject currentObject;
    
    Class               klass;        // determined lazily
    Method              setterMethod; // There is a setter, unless I am the root.
    Method              getterMethod; // There is a getter, unless I am the root.
    
    String getFieldName() { return this.fieldName; }
    String getFullName()  { return this.fullName;  }
    int    getDepth()     { return this.depth;     }
    Sname  getRoot()      { return this.root;      }
    Sname  getParent()    { return this.parent;    }

    boolean isRoot()      { return (this == getRoot());             }
    boolean isList()      { return fieldName.endsWith(LIST_SUFFIX); }
    boolean isLeaf()      { return children.size() == 0; }
    
    /**
     * Pass root and parent both null for a root, or both non-null for any other node; a mixed pair
     * throws. A non-root registers itself with its parent here, so a duplicate field name under
     * the same parent makes the constructor throw.
     */
    Sname (String fieldName, Sname root, Sname parent) {
        this.fieldName = fieldName;
        this.parent    = parent;
        this.children  = new HashMap();
        this.objects   = new HashMap();
        this.currentObject = null;

        if (root == null) {
            if (parent != null) { // can't be true
                throw new IllegalArgumentException(
                    "Creating sname: root node cannot have parent for: "
                        + fieldName
                        + " parent: "
                        + parent.getFullName());
            }
        }
        else {
            if (parent == null) { // can't be true
                throw new IllegalArgumentException(
                    "Creating sname: non-root node must have a parent for: "
                        + fieldName
                        + " root: "
                        + root.getFullName());
            }
        }

        if (parent == null) { // root
            this.root        = this;
            this.fullName    = fieldName;
            this.depth       = 0;
        }
        
        else { // not the root
            this.root        = root;
            // For example, field "C" under parent "A.B" gets full name "A.B.C" and depth 2.
            this.fullName    = parent.getFullName() + "." + fieldName;
            this.depth       = parent.getDepth() + 1;
            
            // fullName and depth must already be set at this point, because the parent uses this
            // node's name while adding it.
            parent.addChild(this);
        }
    }

    public String toString() {
        String   ret = "  ";
        
        // Indent is two spaces plus two per level, so a depth-2 node gets six spaces.
        for (int dd = depth; dd > 0; dd--)
            ret += "  ";
        ret += getFieldName() + "(" + adderMethodName() + ")" + "\n";
            
        for (final Iterator cc = children.keySet().iterator(); cc.hasNext(); ) 
            ret += ((Sname) children.get((String)cc.next())).toString();
        
        return ret;
    }
    
    // You have to add this way
    void addChild(final Sname childSname) { 
        if (children.containsKey(childSname.getFieldName())) {
            throw new IllegalArgumentException(
                childSname.getFieldName() + 
                " already a child of " + this.getFullName());
        }
        else {
            this.children.put(childSname.getFieldName(), childSname);
        }
    }
    
    Sname getChild(final String fieldName) {
        return (Sname) children.get(fieldName);
    }

    // Find the ancestor at the given depth.
    // Turns out this simple thing is what is needed to find the common parent.
    // It returns null if depth is negative.
    // If you pass in a depth greater than the depth of the current object,
    // then you are off in the weeds.  Throw a
    // PelteRoCriticalException.
    Sname parentAtDepth(final int depth) throws PelteRoCriticalException {
        if (depth < 0) return null;
        if (depth > this.depth) throw new PelteRoCriticalException(
            getFullName() + 
            " too shallow to find parent at depth: " + 
            depth);
        Sname ret = this;
        
        // Takes exactly this.depth - depth steps up. The bounds checks above keep getParent() from
        // returning null here.
        while (ret.getDepth() > depth)
            ret = ret.getParent();
            
        return ret;
    }

    /**
     * returns null if self and thatSname have no common parent.  Otherwise,
     * returns the Sname of the most-specific common parent.
     */
    Sname getCommonParent(Sname thatSname) throws PelteRoException {
        // If thatSname is null, then an NPE will be thrown.
        
        // If one is identical, then that node is the closest common parent.
        if (this == thatSname) return this;
        
        int    depth;
        Sname thisSname;
        
        thisSname = this;
        // Start at the shallower of the two depths. For depths 3 and 1, the ancestors at depth 1
        // are compared first, then those at depth 0.
        depth     = (thisSname.getDepth() < thatSname.getDepth()) 
                  ?  thisSname.getDepth() : thatSname.getDepth();

        while (true) {
            thisSname = thisSname.parentAtDepth(depth);
            thatSname = thatSname.parentAtDepth(depth);
            
            // Identity comparison works because the forest keeps one Sname per full name.
            if (thisSname == thatSname) return thisSname; // found it
            
            // See if they have a common parent at the next
            // lower depth.  This can't throw since depth is
            // guaranteed to be less than the depth of this
            // and thatSname.
            depth--;
            
            // Past depth 0 the two roots still differ, so the nodes are in different trees.
            if (depth < 0) break;
        }
        
        return null;
    }
    
    /**
     * Called on a PKSyncObject Sname to retrieve a Java object representation.
     * Throws PelteRoCriticalException if it is called on a leaf Sname.
     * @param session
     * @param ref The reference of the requested object.
     * @param create
     * @return the ObjectInfo for the requested object
     * @throws PelteRoException
     */
    ObjectInfo getObjectForKey(
        final Session    session,
        final Long       ref,
        final boolean    create)
        throws PelteRoException {
        
        // You should be calling this on a thing that can have non-leaf sname children
        if (isLeaf()) throw new PelteRoCriticalException(
            "Requesting object with ref: " + ref + " at leaf: " + getFullName());
            
        // A null ref throws NullPointerException here. Ref 0 is refused before any lookup or
        // creation.
        if (ref.longValue() == 0)
            throw new PelteRoException(
                        "Requesting "
                            + getKlass()
                            + "object with ref 0 at: "
                            + getFullName());

        ObjectInfo ret = new ObjectInfo();
        final Object retObject = this.objects.get(ref);
        
        if (retObject != null) {
            ret.theObject = retObject;
        }
        
        else {
            if (!create) {
                throw new PelteRoException(
                    "Object missing: " + this.getFullName() + "(" + ref + ")");
            }
            // Only newly created objects carry parent information. A cached hit leaves
            // parentObject and parentMethod null, so linking it later does nothing.
            ret = createObjectForKey(session, ref);
        }
        
        // Every lookup moves the current object, and child nodes later use it as their parent
        // object.
        currentObject = (PKSyncObject)ret.theObject;
        return ret;
    }

    // Create the object and store it along with the object-appropriate
    // thing to setId() (and setSyncUserId())
    private ObjectInfo createObjectForKey(
        final Session session, final Long ref)
        throws PelteRoException {
        
        final SemanticStack stack      = session.getLog().getStack();
        SemanticStack       ssPtr      = null;

        try {
            final Class k = getKlass();
            // Needs an accessible no-argument constructor. Any failure is wrapped below with the
            // ref in the message.
            final Object o = k.newInstance();

            ssPtr = stack.start(new StringBuffer().
                append("Created ").append(k.getName()).
                append("(").append(ref).append(")").toString());

            if (o instanceof PKSyncObject) {
                ((PKSyncObject)o).setObjectId   (ref);
                ((PKSyncObject)o).setSyncUserId (session.getUser().getId());
            }
            // Stored before parent lookup, so a later request with the same ref returns this same
            // instance.
            objects.put(ref, o);

            Object parentObject = null;
            
            // The parent's current object is whatever was last resolved for the parent node. The
            // parent must therefore be resolved before this node, or the link is skipped.
            if (getParent() != null)  // parent can be null if this is a root
                parentObject = getParent().getCurrentObject();
            
            ObjectInfo ret     = new ObjectInfo();
            ret.theObject      = o;
            ret.parentObject   = parentObject;
            ret.parentMethod   = getSetterMethod();
            
            return ret;
        }
        
        catch (Exception e) {
            String errMsg = "Problem creating object for key: " + ref;
            
            throw new PelteRoException(errMsg, e);
        }
        
        finally {
            // Only closes the stack entry if start() succeeded.
            if (ssPtr != null) ssPtr.end();
        }
    }
    

    
    void clearObjectHints() {
        // Drops every cached instance but leaves currentObject as it is.
        this.objects.clear();
    }
    
    PKSyncObject getCurrentObject() {
        return currentObject;
    }
    
    void clearCurrentObject() {
        currentObject = null;
    }
    
    Class getKlass() throws PelteRoException {
        // The following check is ultra-cheap.  Keep it this way: it's
        // called every time an object is created!
        if (klass == null) figureOutKlass();
        
        return klass;
    }
    
    private void figureOutKlass() throws PelteRoException {
        // A root has no parent to ask, so its class comes from its field name alone.
        if (isRoot()) {
            // convention!  All PK root objects are in "com.peltero.datamodel."
            String  className = "com.peltero.datamodel." + getFieldName();
            
            try {
                klass = Class.forName(className);
            }
            catch (Exception e) {
                throw new PelteRoException(
                    "Failed to determine class of root object with sname: " + 
                    getFullName());
            }
        }
        
        else {
            try {
                // Snameforest is required to populate the sname (and thus its parent)
                // systematically, so a parent Sname's klass will already be
                // set.  So, we can count on getParent().getKlass() to be non-null
                // else something's hosed!
                Class   parentKlass    = getParent().getKlass();
                // getMethod finds only public methods, including inherited ones.
                String  methodName     = GETTER_PREFIX + getFieldName();
                Class[] argTypes       = {};
                Method  getterMethod   = parentKlass.getMethod(methodName, argTypes);
                Class   returnKlass    = getterMethod.getReturnType();
                
                // For a list field the getter's return type name must end in "List". The element
                // class is that name without the suffix, so a return type "a.BList" gives class
                // "a.B".
                if (isList()) {
                    String  returnKlassName = returnKlass.getName();
                    
                    if (!returnKlassName.endsWith(LIST_SUFFIX)) {
                        String errMsg = "List class doesn't end in List: " + 
                                        returnKlassName + " for " + getFullName();
                    
                        throw new PelteRoException(errMsg);
                    }       
                    returnKlassName = stripListFromEnd(returnKlassName);
                    returnKlass     = Class.forName(returnKlassName);
                }
    
                klass = returnKlass;
            }
            catch (PelteRoException e) {
                throw e;
            }
            catch (Exception e) {
                String errMsg = "Cannot determine class for " + getFullName();
                
                throw new PelteRoException(errMsg, e);
            }
        }
    }
    
    // This will strip the 4 chars "List" from the end of the string, not
    // just the characterset {"L", "i", "s", "t"}.
    static String stripListFromEnd(final String name) {
        // A name shorter than four characters throws StringIndexOutOfBoundsException. Callers
        // check the suffix first.
        return name.substring(0, name.length() - LIST_SUFFIX.length());
    }
    
    Method getGetterMethod() throws PelteRoException {
        // A root has no getter. Otherwise the method is looked up once and cached.
        if (isRoot()) return null;
        if (getterMethod == null) figureOutGetterMethod();
        
        return getterMethod;
    }
    
    Method getSetterMethod() throws PelteRoException {
        if (isRoot()) return null;
        if (setterMethod == null) figureOutSetterMethod();
        
        return setterMethod;
    }
    
    public String getterMethodName() {
        if (isRoot()) return "";
        
        String methodName = GETTER_PREFIX + getFieldName();
        
        return methodName;
    }
    
    public String adderMethodName() {
        if (isRoot()) return "";
        
        // A field "BList" gives "addB", and a field "B" gives "setB".
        return isList() 
               ? ADDER_PREFIX + stripListFromEnd(getFieldName())
               : SETTER_PREFIX + getFieldName();
    }
    
    private void figureOutGetterMethod() throws PelteRoException {
        try {
            // Resolving the parent's class first may recursively resolve every ancestor up to the
            // root.
            Class  parentKlass  = getParent().getKlass();
            String methodName   =  getterMethodName();
                
            // All getters have no parameters.
            getterMethod = parentKlass.getMethod(methodName, null);
        }
        catch (NoSuchMethodException e) {
            String errMsg = "Failed to find method, " + getterMethodName() + 
                            ", for " + getFullName() + " in parent class " + 
                            getParent().getKlass();
                            
            throw new PelteRoException(errMsg, e);
        }
    }

    private void figureOutSetterMethod() throws PelteRoException {
        try {
            Class  parentKlass = getParent().getKlass();
            String methodName  = adderMethodName();
            Class[] argTypes   = new Class[1];
            // For a list this is the element class, so the adder must take exactly that type.
            // getMethod matches parameter types exactly.
            argTypes[0]        = getKlass();
                
            setterMethod = parentKlass.getMethod(methodName, argTypes);
        }
        catch (NoSuchMethodException e) {
            String errMsg = "Failed to find method, " + adderMethodName() +
                            ", for " + getFullName() + " with arg of type " + 
                            getKlass() + " in parent class " + getParent().getKlass();
                            
            throw new PelteRoException(errMsg, e);
        }
    }
    
    
    // This is true iff this is a pointer to the parent.  It does this by
    // checking whether my field name is my grandparent's field name
    // followed by "Id".  A field name at a lower level could collide with
    // such a name without actually being a parent pointer.
    boolean isParentPtr() {
        // If you have no grandparent, then you cannot be a pointer to a parent
        if (getDepth() < 2) return false;
        
        // For example, "A.BList.AId" is a parent pointer because "AId" is the root's name plus
        // "Id".
        return getFieldName().equals(getParent().getParent().getFieldName() + "Id");
    }
    
    // If only one object, return that object, else throw.
    Object getSoleObject() throws PelteRoException {
        // Zero objects throws just like two or more.
        if (objects.size() != 1) {
            String errMsg = "Generated " + objects.size() + " objects " +
                            "instead of the desired 1 for " + 
                            getFullName();
                                
            throw new PelteRoException(errMsg);
        }
        
        // HashMap order does not matter when there is exactly one value.
        return objects.values().toArray()[0];
    }
    
    /**
     * For a non-list node, reads the existing member from the parent's current object instead of
     * creating one. It requires that this node has no current object yet and that the parent has
     * one.
     */
    Object findCurrentObjectInParent() throws PelteRoException {
        if (currentObject != null) {
            throw new PelteRoException(
                "Current object already assigned for " + getFullName());
        }
        
        if (isList()) {
            throw new PelteRoException(
                "Cannot find current object for a list: " + getFullName());
        }
        
        // Should never be a root!
        if (parent.currentObject == null) {
            throw new PelteRoException(
                "Parent object is null, cannot find " + getFullName());
        }
        
        Object ret = null;
        
        try {
            // A null argument array invokes the no-parameter getter.
            ret = getGetterMethod().invoke(parent.currentObject, null);
        }
        
        catch (PelteRoException e) {
            throw e;
        }
        
        catch (Exception e) {
            throw new PelteRoException("Cannot get member", e);
        }
        
        // Guard against parent/child expectations..
        if (!getKlass().isInstance(ret)) {
            // A null getter result also fails isInstance and ends up here.
            String errMsg = "Retrieved object of type: " +
                            (ret == null ? "null" : ret.getClass().toString()) + 
                            " but expected object of type: " + getKlass().toString() +
                            " while invoking " + getGetterMethod().toString() +
                            " in sname " + toString();
            
            throw new PelteRoException(errMsg);
        }
        
        ((PKSyncObject)ret).getId();
        
        currentObject = (PKSyncObject)ret;
        return currentObject;
    }

    // Auxiliary class for the return from getObjectForKey
    static class ObjectInfo implements Comparable {
        Object theObject;
        Object parentObject;
        Method parentMethod;

        int depth;
        
        public int compareTo(Object o) {
            int rhsDepth = ((ObjectInfo)o).depth;
            
            if      (depth < rhsDepth) return -1;
            else if (depth == rhsDepth) return 0;
            else    return 1;
        }
            
        void establishParentChildRelationship(final Log log) throws PelteRoException {
            // Roots have no setter, and cached lookups carry no parent, so both cases skip
            // linking.
            if (parentMethod == null || parentObject == null) return;
            
            Object args[] = new Object[1];

            args[0] = theObject;

            try{
                // Calls the parent's setter or adder with the child as its only argument.
                parentMethod.invoke(parentObject, args);
                
                if (log != null) {
                    String logMsg = 
                        "Established parent/child relationship between "
                        + parentObject.getClass()
                        + "("
                        + (((PKSyncObject) parentObject).getIdNoException())
                        + ") and "
                        + theObject.getClass()
                        + "("
                        + (((PKSyncObject) theObject).getIdNoException())
                        + ") with "
                        + parentMethod.toString();
                        
                    log.debugln(Log.SUBMIT, 10, logMsg);
                }
            }
            catch (IllegalArgumentException e) {
                // invoke throws IllegalArgumentException on an argument type mismatch, so the
                // message records both types and the method.
                String errMsg = 
                    (args[0] == null) ? "args[0]: (null)" : "args[0] has class: " + args[0].getClass();
                
                errMsg += "\n";
                errMsg += "method: " + parentMethod.toString() + "\n";
                errMsg += (parentObject == null)
                        ? "null parent"
                        : "parent type: " + parentObject.getClass().getName();
                
                throw new PelteRoException(errMsg, e);
            }
            catch (Exception e) {
                // Everything else is wrapped, including failures thrown inside the invoked method.
                if (e instanceof PelteRoException)
                    throw (PelteRoException)e;
                
                throw new PelteRoException(e);
            }
        }
    }
}
