package com.peltero.utils;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.PelteRoException;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Class that maps between schema type names and Java type names, and converts string values into parameter types.
 * 
 */
public class DataMapping 
{
	private Map schemaMappings;

	private Map javaMappings;

	private static volatile DataMapping instance = null;

	private DataMapping()
	{
		schemaMappings = getSchemaMappings();

		javaMappings = getJavaMappings();
	}
	
	static Class dataMappingClass;
	
	/** Returns a static instance of DataMapping.
	 * 
	 * @return an instance of DataMapping
	 */
	public static DataMapping getInstance() {
		if (instance == null) {
			// Lazily creates the single instance, locking on the DataMapping class object the
			// first time.
			synchronized ((dataMappingClass==null)?(dataMappingClass = classForName("com.peltero.utils.DataMapping")):dataMappingClass) {
				if (instance == null) {
					instance = new DataMapping();
				}
			}
		}
		return instance;
	}
	
	/** Converts a string value into an object of the given parameter type.
	 * 
	 * @param m the method the parameter is for, used in error messages
	 * @param value the string value to convert
	 * @param paramType the type to convert to
	 * @return the converted value
	 * @throws PelteRoException if the value cannot be converted
	 */
	public static Object getParameter(Method m, String value, Class paramType) throws PelteRoException
	{
		Object ob = null;
		
		// Dispatches on the type name. A primitive and its wrapper share a branch, and any
		// unlisted type receives the raw string.
		String type = paramType.getName();
		try{
			if (type.equals("java.lang.String"))
			{
				ob = value;
			}
			else if (type.equals("int") || type.equals("java.lang.Integer"))
			{
				ob = Integer.valueOf(value);
			}
			else if (type.equals("long") || type.equals("java.lang.Long"))
			{
				ob = Long.valueOf(value);
			}
			else if (type.equals("float") || type.equals("java.lang.Float"))
			{
				ob = Float.valueOf(value);
			}
			else if (type.equals("double") || type.equals("java.lang.Double"))
			{
				ob = Double.valueOf(value);
			}
			else if (type.equals("boolean") || type.equals("java.lang.Boolean"))
			{
				// Never throws: anything other than "true", ignoring case, becomes false.
				ob = Boolean.valueOf(value);
			}
			else if (type.equals("java.util.Date"))
			{
				// Uses the default-locale date format, so which text parses depends on the JVM
				// locale.
				DateFormat d = DateFormat.getDateInstance();
				Date date = d.parse(value);
				ob = date;
			}
			else if (type.equals("com.peltero.utils.PKTimestamp"))
			{
				PKTimestamp cal = BERepository.getInstance().parseDateTime(value);
				ob = cal;
			}
			else
			{
				ob = value;
			}
		}catch(NumberFormatException nEx){
			if(type.equals("long") || type.equals("java.lang.Long")){
				ob = Long.valueOf(new BigDecimal(value).longValue());
			}else{
				throw new PelteRoException("Trouble casting " + value + " into type " + type + " for " + m, nEx);
			}
		}catch(ParseException pEx){
			throw new PelteRoException("DataMapping : getParameter : Error parsing the string.",pEx); 
		}catch (Exception e) {
			throw new PelteRoException("Trouble casting " + value + " into type " + type + " for " + m, e);
		}
		return ob;
		
	}
	
	public String getJavaType(String schemaType)
	{
		return (String)javaMappings.get(schemaType);
	}
	
	public String getSchemaType(String javaType)
	{
		return (String)schemaMappings.get(javaType);
	}


	private Map getSchemaMappings()
	{
		Map map = new HashMap();
		
		// Keys are Java type names. Only String and string differ, and only by case. Unmapped
		// names yield null.
		map.put("String","string");
		map.put("boolean","boolean");
		map.put("float","float");
		map.put("double","double");
		map.put("long","long");
		map.put("int","int");
		map.put("short","short");
		map.put("byte","byte");

		return map;
	}
	
	private Map getJavaMappings()
	{
		Map map = new HashMap();
		
		map.put("string","String");
		map.put("boolean","boolean");
		map.put("float","float");
		map.put("double","double");
		map.put("long","long");
		map.put("int","int");
		map.put("short","short");
		map.put("byte","byte");

		return map;
	}
	
	// Loads a class by name; a missing class becomes a NoClassDefFoundError
	static Class classForName(String str){
		try{
			return Class.forName(str);
		}catch(ClassNotFoundException cnfEx){
			throw new NoClassDefFoundError(cnfEx.getMessage());
		}			
	}
}
