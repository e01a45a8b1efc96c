/*
 * Builds a user that carries two user numbers. In testModifyPk it sends that user to the backend's
 * modifyUser for the default login session, printing the user before the call.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.Session;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a visual test case for "modifyUser".
 */
public class TestModifyUser extends MobilizerTestCase
{
    public TestModifyUser(String name)
    {
        super(name);
    }

    /**
     * No assertions follow, so only an exception from login, backend creation or modifyUser fails
     * this test.
     */
    public void testModifyPk() throws Exception
    {
        Session session = defaultLogin();
        Backend backend = 
            BERepository.getInstance().createBackend(session);

        	UserList userList = new UserList();
		User user = new User();
		user.setId(1L);
		user.setFirstName("Perry");
		user.setLastName("Kadmin");
		user.setUserName("pkadmingone");

		List userNumbers = new ArrayList();
		// Each number takes a type code, the string "UserNumber", a value and null.
		Personnel.UserNumber number = new Personnel.UserNumber("DOCUPIN", 
			"UserNumber", "12345", null);
		userNumbers.add(number);

		number = new Personnel.UserNumber("DOCNBR", 
			"UserNumber", "67890", null);
		userNumbers.add(number);		
		
		user.setAllUserNumbers(userNumbers);

		userList.add(user);
		// The display form is printed before the call, so the output shows what was sent even if
		// modifyUser fails.
		outputln("Modifying user " + user.toDisplayString());
		backend.modifyUser(session.getUser(), user, null,
			session.getLog().getStack());
    }

    public void testModifyUserNumbers() throws Exception
    {
        Session session = defaultLogin();
        BERepository.getInstance().createBackend(session);

        	UserList userList = new UserList();
		User user = new User();
		user.setId(1L);
		user.setFirstName("Perry");
		user.setLastName("Kadmin");
		user.setUserName("pkadmingone");

		List userNumbers = new ArrayList();
		Personnel.UserNumber number = new Personnel.UserNumber("DOCUPIN", 
			"UserNumber", "12345", null);
		userNumbers.add(number);

		number = new Personnel.UserNumber("DOCNBR", 
			"UserNumber", "67890", null);
		userNumbers.add(number);		
		
		user.setAllUserNumbers(userNumbers);

		userList.add(user);
    }


    /**
     * Starts this test class from the command line via MobilizerRunner.
     */
    public static void main(String[] args)
    {
        MobilizerRunner.run(args, TestModifyUser.class);
    }
}
