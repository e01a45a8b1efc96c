/*
 * Logs in with the default session, gets that session's backend and asks it to add one fixed user
 * under the "Provider" role.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.Session;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

/**
 * This is a visual test case for "addUser".
 */
public class TestAddUser extends MobilizerTestCase
{
    public TestAddUser(String name)
    {
        super(name);
    }

    /**
     * There are no assertions, so the test fails only if a call throws.
     */
    public void testAdd() throws Exception
    {
        Session session = defaultLogin();
        Backend backend = 
            BERepository.getInstance().createBackend(session);

        	UserList userList = new UserList();
		User user = new User();
		user.setId(1L);
		user.setFirstName("Dana");
                user.setLastName("Sample");
		user.setPassword("123");
		user.setUserName("dsample");
		userList.add(user);
        
        	backend.addUser(session.getUser(), userList, "Provider", 
			session.getLog().getStack());
    }

    /**
     * Lets the test be started from the command line through MobilizerRunner.
     */
    public static void main(String[] args)
    {
        MobilizerRunner.run(args, TestAddUser.class);
    }
}
