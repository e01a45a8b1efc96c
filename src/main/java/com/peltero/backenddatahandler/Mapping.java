/*
 * Holds one record of two long ids, be and pk, plus a meaning string, with no behavior beyond
 * plain getters and setters.
 */
package com.peltero.backenddatahandler;

public class Mapping
{
    private long be;
    private long pk;
    private String meaning;

    public long getBe()
    {
        return be;
    }

    public void setBe(long be)
    {
        this.be = be;
    }

    public void setPk(long pk)
    {
        this.pk = pk;
    }

    public long getPk()
    {
        return pk;
    }

    public void setMeaning(String meaning)
    {
        this.meaning = meaning;
    }

    public String getMeaning()
    {
        return meaning;
    }
}
