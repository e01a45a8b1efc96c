/*
 * Turns each field definition into FieldInstances and attaches them to a SetInstance.
 * generateFieldInstances walks the definitions in order. A format starting with "get" is resolved
 * by reflection through callMethod, and list results are expanded by insertMultiField, which asks
 * each element for its value and label through callMethodMultiField. Every path ends in
 * insertSingleField, which truncates the value, assigns an id from the generator taken from the
 * constructor's session and adds the field to the set instance. The per-call session supplies the
 * user, client type and log.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.control.ClientType;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.utils.ValueFormat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Generates {@link FieldInstance}s for a {@link SetInstance} from a list of field definitions. It is instantiated once
 * and used multiple times as fields are generated.
 */
class SastFieldGenerator
{
    private UniqueIdGenerator idGen;

    private FieldDefinitionList fieldDefinitionList;

    private ValueFormat valueFormat;
    
    private Session session;

    /**
     * Cached after the first reflective lookup in callMethodMultiField, so later calls skip
     * Class.forName.
     */
    static Class setInstanceClass;

    static Class sessionClass;

    SastFieldGenerator(Session session, FieldDefinitionList fieldDefinitionList) throws PelteRoException
    {
        this.session = session;
        idGen = session.getUniqueIdGenerator();
        this.fieldDefinitionList = fieldDefinitionList;
        this.valueFormat = ValueFormat.getInstance();
    }

    /**
     * For each field definition, a format starting with "get" names a method called on the set instance; a PKList
     * result yields one field per element, any other non-null result a single field. Other formats are expanded with
     * {@link ValueFormat}.
     */
    public void generateFieldInstances(Session session, SetInstance setInstance) throws PelteRoException
    {
        for (Iterator defs = this.fieldDefinitionList.iterator(); defs.hasNext();)
        {
            FieldDefinition fieldDefinition = (FieldDefinition) defs.next();
            String format = fieldDefinition.getFormat();
            if (format.startsWith("get")) // --> This is a method call
            {
                // For example, the format "getDocumentList" on a SastClinicalEvent returns its
                // linked-report PKList, so the definition expands into one field per linked
                // document.
                Object obj = this.callMethod(setInstance, format);
                if (obj instanceof PKList)
                {
                    insertMultiField(session, setInstance, fieldDefinition, ((PKList) obj).iterator());
                }
                else
                {
                    // A null method result adds no field for this definition, unlike the
                    // ValueFormat branch, which always inserts one.
                    if (obj != null)
                    {
                        insertSingleField(session, setInstance, fieldDefinition, obj.toString(), null);
                    }
                }
            }
            else
            {
                // The ValueFormat result is passed on even if null; insertSingleField then leaves
                // the field's value unset.
                String value = valueFormat.format(setInstance, format);
                insertSingleField(session, setInstance, fieldDefinition, value, null);
            }
        }
    }

    private Object callMethodMultiField(Session session, SetInstance inst, Object obj, String methodName) throws PelteRoException
    {
        Object result = null;
        try
        {
            // getMethod finds only public methods whose declared parameters are exactly
            // (SetInstance, Session), such as SastClinicalEvent.getFieldValue and getFieldLabel.
            Method method = obj.getClass().getMethod(methodName,
                new Class[] { (setInstanceClass == null ? (setInstanceClass = classForName("com.peltero.datamodel.SetInstance")) : setInstanceClass),
                    (sessionClass == null ? (sessionClass = classForName("com.peltero.central.Session")) : sessionClass) });
            result = method.invoke(obj, new Object[] { inst, session });
        }
        catch (InvocationTargetException ex)
        {
            // Each reflection failure is wrapped with "class.method" as its message, so the caller
            // can see which element type and method failed.
            throw new PelteRoException(obj.getClass() + "." + methodName,  ex);
        }
        catch (NoSuchMethodException ex)
        {
            throw new PelteRoException(obj.getClass() + "." + methodName,  ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new PelteRoException(obj.getClass() + "." + methodName,  ex);
        }
        catch (IllegalArgumentException ex)
        {
            throw new PelteRoException(obj.getClass() + "." + methodName,  ex);
        }
        return result;
    }

    private Object callMethod(Object obj, String methodName) throws PelteRoException
    {
        Object result = null;

        try
        {
            // Only a public no-argument method matches, so a format naming a method that takes
            // parameters raises NoSuchMethodException, which is wrapped below.
            Method method = obj.getClass().getMethod(methodName, new Class[] {});
            result = method.invoke(obj, new Object[] {});
        }
        catch (InvocationTargetException ex)
        {
            throw new PelteRoException(obj.getClass() + "." + methodName,  ex);
        }
        catch (NoSuchMethodException ex)
        {
            throw new PelteRoException(obj.getClass() + "." + methodName,  ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new PelteRoException(obj.getClass() + "." + methodName,  ex);
        }
        catch (IllegalArgumentException ex)
        {
            throw new PelteRoException(obj.getClass() + "." + methodName,  ex);
        }
        return result;
    }

    /**
     * Inserts one field per object from the iterator, using each object's getFieldValue() and getFieldLabel(). If the
     * iterator is empty, a single empty field is inserted.
     */
    private void insertMultiField(Session session, SetInstance setInstance, FieldDefinition fieldDefinition, Iterator iter)
        throws PelteRoException
    {
        if (iter.hasNext())
        {
            String value;
            String label;
            for (; iter.hasNext();)
            {
                Object obj = iter.next();
                // Both results are cast to String, so the element's getFieldValue and
                // getFieldLabel must return String or null.
                value = (String) callMethodMultiField(session, setInstance, obj, "getFieldValue");
                label = (String) callMethodMultiField(session, setInstance, obj, "getFieldLabel");
                insertSingleField(session, setInstance, fieldDefinition, value, label);
            }
        }
        else
        {
            // An empty list still yields one blank field with an empty label, so the definition is
            // always represented.
            insertSingleField(session, setInstance, fieldDefinition, "", "");
        }
    }

    /**
     * General way to insert a single field. Values longer than the client platform's text limit are truncated.
     */
    private void insertSingleField(Session session, SetInstance setInstance, FieldDefinition fieldDefinition, String value, String label)
        throws PelteRoException
    {

        // The field is bound to the session's user, the target set instance and this definition
        // before its value is filled in.
        FieldInstance fieldInstance = new FieldInstance(session.getUser(), setInstance, fieldDefinition);

        if (value != null)
        {
            ClientType clientType = session.getClientType();
            int size = clientType.getPlatform().getTextLimit();
            int len = value.length();
            if (len > size)
            {
                StringBuffer buffer = new StringBuffer();
                // The kept prefix leaves room for the 51-character notice, so the result is the
                // limit minus 29 characters. For example, a limit of 1000 and a 1500-character
                // value give 920 characters plus the notice, which is 971 in all.
                buffer.append(value.substring(0, size - 80));
                buffer.append("... [Truncated. See desktop for rest of document.]");
                value = buffer.toString();
            }
            fieldInstance.setValue(value);
        }

        // Single-valued fields from generateFieldInstances get a null label; only insertMultiField
        // supplies labels.
        fieldInstance.setLabel(label);
        // The id is requested only after value and label are set, since the finished field
        // instance is passed to the generator.
        fieldInstance.setId(idGen.getUniqueId(session.getLog(), fieldInstance));

        setInstance.addField(fieldInstance);
    }

    /** Loads a class by name, turning a missing class into a NoClassDefFoundError. */
    static Class classForName(String theClass)
    {
        try
        {
            return Class.forName(theClass);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
