package com.peltero.datamodel;

/**
 * The result of a successful authentication, holding the user who logged in.
 */
public class Login extends PKSyncObject
{
    private User user;

    public Login(User user)
    {
        this.user = user;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }
}
