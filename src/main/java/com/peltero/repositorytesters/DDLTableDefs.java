package com.peltero.repositorytesters;

public class DDLTableDefs extends TableSet
{
	// class is resolved by name and cached in the static field below
	public static Class classes[] = {
										DDLTableDefs.ddlStateClass == null?DDLTableDefs.ddlStateClass = loadClass("com.peltero.repository.DDLState"):DDLTableDefs.ddlStateClass
								};

    static Class ddlStateClass;

    public DDLTableDefs()
    {
        super(classes);
    }

	static Class loadClass(String className)
	{
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}

}
