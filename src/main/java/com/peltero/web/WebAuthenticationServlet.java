/*
 * Handles web login. GET and POST both go to performTask, which refuses logins until the shared
 * cache is loaded and logs out any session already active for the request. It then creates a
 * WebSession for the typed name, authenticates it and looks up the matching personnel record.
 * Locked or unenrolled users are turned away before the backend login, which is followed by
 * starting the keep-alive timer. Each path ends in a redirect to the login form page, failures
 * adding a result code, and failed password attempts are counted so users are warned and then
 * locked out. At startup init initializes the Mobilizer singleton and builds the suppressed
 * service list.
 */
package com.peltero.web;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoCustomLoginException;
import com.peltero.central.PelteRoCustomPasswordException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoLoginException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.User;
import com.peltero.security.MultiAuth;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;
import com.peltero.web.services.Services;
import com.peltero.web.services.UserService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebAuthenticationServlet extends HttpServlet{

	public void doGet( HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		// Both HTTP methods share one routine, so credentials work whether posted or sent in the
		// query string.
		performTask( request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		performTask( request, response);
	}

	/**
	 * Runs once before any request; a Mobilizer initialization failure is printed and rethrown as
	 * ServletException, so the container does not put the servlet in service.
	 */
	public void init() throws ServletException {
		String backendName = null;
		try {
			Mobilizer.getInstance().initialize( getServletConfig());
			backendName = Mobilizer.getInstance().getBackendName();
		}
		catch (Throwable e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
		// add the backend specific suppressed services to the common ones
		String val = Configuration.WebSuppressed.getValue();
		// The common list is extended with the list for the backend name, matched ignoring case;
		// an unmatched name keeps only the common list, so common "a,b" plus backend "c" gives
		// "a,b,c".
		if ( "Cerner".equalsIgnoreCase(backendName) ) {
			val = val + "," + Configuration.WebSuppressedCerner.getValue();
		} else if ( "Wellogic".equalsIgnoreCase(backendName) ) {
			val = val + "," + Configuration.WebSuppressedWellogic.getValue();
		} else if ( "Duke".equalsIgnoreCase(backendName) ) {
			val = val + "," + Configuration.WebSuppressedWellogic.getValue();
		} else if ( "Siemens".equalsIgnoreCase(backendName) ) {
			val = val + "," + Configuration.WebSuppressedWellogic.getValue();
		} else if ( "Monaco".equalsIgnoreCase(backendName) ) {
			val = val + "," + Configuration.WebSuppressedMonaco.getValue();
		} else if ( "Codigent".equalsIgnoreCase(backendName) ) {
			val = val + "," + Configuration.WebSuppressedCodigent.getValue();
		} else if ( "Meditech".equalsIgnoreCase(backendName) ) {
			val = val + "," + Configuration.WebSuppressedMeditech.getValue();
        } else if ( "PCS".equalsIgnoreCase(backendName) ) {
            val = val + "," + Configuration.WebSuppressedPCS.getValue();
        }

		if ( val != null ) {
			// StringTokenizer already drops empty tokens between adjacent commas, so "a,,b" yields
			// a and b; entries are not trimmed, so "a, b" keeps " b" with its space.
			StringTokenizer tok = new StringTokenizer(val,",");
			ArrayList suppressed = new ArrayList();
			while ( tok.hasMoreElements() ) {
				String next = tok.nextToken();
				if ( next.length() > 0 )
					suppressed.add(next);
			}		
			// Set through a static method on Services, not on any one session's instance.
			Services.setSuppressed(suppressed);
		}
	}

	public void performTask(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException{

	    Services webServices = null;
	    // Services left in the HTTP session by an earlier request, if any; request.getSession()
	    // creates the HTTP session when none exists.
	    webServices = (Services) request.getSession().getAttribute("webServices");
	    UserService userService = new UserService();
		// Tracks whether a redirect was sent; the finally block redirects to the bare login form
		// only while this is false, which includes a successful login.
		boolean committed = false;
		WebSession loginSession = null;
		PKPersonnel attemptUser = null;
		String userName = null;
		String url;
		try {
			// get the user name and password from the request
			userName = request.getParameter("UserName");
			String passWord = request.getParameter("PassWord");
			
			// set the webServices to not new
			if(null != webServices){
				webServices.setNew(false);
				webServices.flushServices();
			}
			
			// check to make sure the cache is loaded
			boolean isCacheLoaded = Mobilizer.getInstance().isCacheLoaded();
			Throwable cacheThrowable = Mobilizer.getInstance().getCacheLoadingThrowable();
			// With no loading error the result is "notstarted", with one it is "troublecaching";
			// the return still runs the finally block, which sees committed true and sends nothing
			// more.
			if( !isCacheLoaded ) {
				if (cacheThrowable == null)
					dispatch( request, response, null, "notstarted");
				else 
					dispatch( request, response, null, "troublecaching");
				committed = true;
				return;
			}
			
			// check for currently logged in sessions
			loginSession = (WebSession) Mobilizer.getInstance().getSession( request);
			// An old login is ended first, so the new login never continues the previous session.
			if ( null != loginSession && loginSession.isLoggedIn() )
				loginSession.logout();

			// The session is created after this check, so a missing or empty name is not logged against
			// a session. It reaches the generic Exception handler and shows "nonpassword".
			if ( null == userName || userName.length() == 0 ) {
				throw new PelteRoException( "WebAuthenticationServlet: no User Name specified");
			}

			// start the session
			loginSession = (WebSession) Mobilizer.getInstance().createSession( request, WebSession.FACTORY, userName);
			if ( null != webServices )
				loginSession.setServices(webServices);
			request.getSession().setAttribute(Services.SESSION_KEY, loginSession.getServices());
			Log log = loginSession.getLog();
			log.setType("WEB");
			User authUser = new User(userName, passWord);
			MultiAuth.authenticate(authUser);
			// The name is read back from authUser after MultiAuth.authenticate and used for the
			// log and the personnel lookup, while the name typed into the form is still used for
			// login and redirects.
			String authUserName = authUser.getUserName();
			log.setUserName(authUserName);
			
			// use the user name to check for a PKPersonnel user in the database
			PKPersonnelAccess userAccess = Accessors.getInstance().getPKPersonnelAccess(loginSession); 
			attemptUser = userAccess.findPKPersonnelByUsername( authUserName,
																loginSession.getLog().getStack());
			
			log.debugln( Log.WEB, 3,
					     "WebAuthenticationServlet: attempting to login persisted user: " + attemptUser);
			// attemptUser stays null here, so the password handler shows "invaliduser" and counts
			// no attempt.
			if ( null == attemptUser ) {
				throw new PelteRoPasswordException("No persistent user found in the database");
			}

			// check if user is locked out or if they haven't finished enrolling
			if (checkLockedOut(loginSession, request, response, attemptUser, userName, false)) {
				committed = true;
				return;
			}
			else if(checkIncomplete(loginSession, request, response, attemptUser, userName)) {
				committed = true;
				return;
			}
			
			// log in and get the user object
			loginSession.login( userName, passWord,
								Mobilizer.getInstance().getDomain(),
								loginSession.getLog().getStack());
			loginSession.setType("WEB");
			log.setUser(loginSession.getUser());
			
			// Create a repository for the current activity
			BEData beData = BERepository.getInstance().createBEData( loginSession);
			// Each login gets its own backend data repository, attached to the session.
			loginSession.setBEData( beData);

			// make sure we have a valid user with an id
			User user = loginSession.getUser();
			// The logged-in user must carry a positive sync repository id.
			Logic.assertTrue(user.getSyncRepositoryId() > 0,"User not from db??");
			
			// add some info to the log - more than the regular session
			logInfo( request, log, user);

			// reset loginAttempts
			userService.resetLoginAttempts(loginSession, user);

			// start the timer that keeps the backend session alive
			loginSession.backendSessionKeepAlive();
		}
		catch ( PelteRoCustomPasswordException ce ) {
			// Caught before the general password handler, so the custom message is shown as is and
			// no failed attempt is counted.
			Log.rawDebugln( "Login (custom password) Exception: " + ce.getMessage());
			dispatch( request,
					response,
					userName,
					"custom",
					ce.getMessage());
			committed = true;
		}
		catch ( PelteRoPasswordException pe ) {
			// Wrong password: the count is increased, then the user goes to "justnowlocked" if now
			// locked, else "almostlocked" if one try remains, else "badpassword"; if incrementing
			// throws, nothing is dispatched and the finally block redirects to the bare form.
			Log.rawDebugln( "Password Login Exception: " + pe.getMessage());
			System.err.println( "Password Login Exception: " + pe.getMessage()+"\n"+Log.getCallStack(pe));
			if (null == attemptUser){
				dispatch( request, response, userName, "invaliduser");
				committed = true;
			}
			else if ( null != attemptUser && null != loginSession ){
				try {
					userService.incrementLoginAttempts( loginSession, attemptUser);
					
					Log.rawDebugln( "Increment failed attempts for " + userName);
					committed = checkLockedOut(loginSession, request, response, attemptUser, userName, true);						
					
					// if not the last chance, send to normal bad password page
					if (!committed)
						committed = checkLastChance(request, response, attemptUser, userName);
					
					if (!committed) {
						dispatch( request, response, userName, "badpassword");
						committed = true;
					}
				}
				catch ( PelteRoException e ) {
					Log.rawDebugln( "ERROR: WebAuthenticationServlet: error incrementing loginAttempts for: " + userName);
				}
			}
		}
		catch ( PelteRoCustomLoginException ce ) {
			// normal Backend login failure - extract message and redirect to login page.
			Log.rawDebugln( "Login (custom login / non-password) Exception: " + ce.getMessage());
			// The backend message travels to the form as the customMsg parameter.
			dispatch( request,
					  response,
					  userName,
					  "custom",
					  ce.getMessage());
			committed = true;
		}
		catch ( PelteRoLoginException le ) {
			// normal Backend login failure - redirect to login page.
			Log.rawDebugln( "Login (non-password) Exception: " + le.getMessage());
			dispatch(request, response, userName, "login" );
			committed = true;
		}
		catch ( Exception e ) {
			// unanticipated login failure
			Log.rawDebugln( "Login (non-password) failure: " + e.getMessage());
			// Any other exception, such as one from backend data setup or the log entries, shows
			// "nonpassword" with its stack written to standard error.
			System.err.println( "Login (non-password) failure: " + Log.getCallStack(e));
			dispatch( request, response, userName, "nonpassword");
			committed = true;
		}
		finally {
			if ( !committed ) {
				url = request.getContextPath() + "/login/form_login.jsp";
				response.sendRedirect(url);
			}
		}
	}

	/**
	 * Adds one entry per field to the session log; InetAddress.getLocalHost can throw before any
	 * entry is written, and browser fields come from optional request parameters, passed as null
	 * when absent.
	 */
	private void logInfo(HttpServletRequest request, Log log, User user ) throws UnknownHostException, PelteRoCriticalException, PelteRoInvalidIdException{
		InetAddress mobilizerAddress = InetAddress.getLocalHost();
		// add some info to the log - more than the regular session
		log.entry( "Login", user.getUserName());
	
		log.entry( "Type", log.getType());
	
		log.entry( "Mobilizer Address",
				   mobilizerAddress.getHostName() +", "+
				   mobilizerAddress.getHostAddress());

		log.entry( "Mobilizer Version", "MOBILIZER_2_4_6-20051101_2: 110531");

		log.entry( "Log Location", log.getFilename());
	
		log.entry( "Domain", Mobilizer.getInstance().getDomain());
	
		log.entry( "Backend URL", Configuration.BackendUrl.getValue());
	
		log.entry( "Persistent URL ", log.getPersistentUrl());
	
		log.entry( "Persistent Schema", log.getPersistentSchema());

		log.entry( "Client IP Address", request.getRemoteAddr().toString());

		log.entry( "UserID", Long.toString(user.getId()));

		log.entry( "Browser Type", request.getParameter("browserType"));

		log.entry( "Platform", request.getParameter("platformType"));

		log.entry( "Browser Version", request.getParameter("appVersion"));

		log.entry( "CPU Type", request.getParameter("cpuType"));

		log.entry( "Java Enabled", request.getParameter("javaEnabled"));

		log.entry( "Screen Height", request.getParameter("screenHeight"));

		log.entry( "Screen Width", request.getParameter("screenWidth"));

		log.entry( "Available Screen Height", request.getParameter("availScreenHeight"));

		log.entry( "Available Screen Width", request.getParameter("availScreenWidth"));
	}

	private void dispatch(HttpServletRequest request, HttpServletResponse response, String userName, String result) throws IOException{
		// The user name is URL-encoded with the platform default charset by the one-argument
		// URLEncoder.encode; a null name appears literally as userName=null, and result is
		// inserted without encoding.
		String url = request.getContextPath() + "/login/form_login.jsp?result="+result+"&userName="+(userName == null ? null : URLEncoder.encode(userName));
		response.sendRedirect(url);
	}
	
	private void dispatch(HttpServletRequest request, HttpServletResponse response, String userName, String result, String message) throws IOException{
		// Same as the shorter form, plus the encoded message as customMsg; message is expected to
		// be non-null.
		String url = request.getContextPath() + "/login/form_login.jsp?result="+result+"&userName="+(userName == null ? null : URLEncoder.encode(userName))+"&customMsg="+URLEncoder.encode(message);
		response.sendRedirect(url);
	}

	/**
	 * justNowLocked only picks the result code: true after a failed attempt gives "justnowlocked",
	 * false before login gives "locked"; returns true once it has redirected so the caller stops.
	 */
	private boolean checkLockedOut( Session loginSession, HttpServletRequest request, HttpServletResponse response, PKPersonnel attemptUser, String userName, boolean justNowLocked ) throws PelteRoException, PelteRoIllegalArgumentException, IOException {
		if (attemptUser.isWebLoginLocked()){
		    loginSession.getLog().debugln( Log.WEB, 4,
		    		"User: "+userName+" over max login attempts, locked out");
		    // send to locked user page
		    dispatch( request, response, userName, justNowLocked ? "justnowlocked" : "locked" );
		    return true;
		} else{
			// user is not locked out
			return false;
		}
	}

	private boolean checkLastChance( HttpServletRequest request, HttpServletResponse response, PKPersonnel attemptUser, String userName ) throws PelteRoException, IOException {
        PreferenceList prefs = attemptUser.getMergedPreferenceList();
        
		// Both values come from the merged preference list; with max 5 and 4 attempts, 4+1 equals
		// 5, so the user is sent to "almostlocked", while 3 attempts gives 4 and returns false.
		int max = prefs.getIntPreference( "WebMaxLoginRetries");
		int attempts = prefs.getIntPreference( "WebLoginAttempts");
		
		// if this is the last chance, send user to almostLocked page
		if ((attempts+1) == max){
			dispatch( request, response, userName, "almostlocked" );
			return true;
		} else {
			return false;
		}
	}
	
	private boolean checkIncomplete( Session loginSession, HttpServletRequest request, HttpServletResponse response, PKPersonnel attemptUser, String userName ) throws IOException, ServletException {
		// Returns true after redirecting to "incomplete", which ends the caller's login.
		if (!attemptUser.getComplete()){
			loginSession.getLog().debugln( Log.WEB, 4, "Invalid Login - User: " + userName + " is an incomplete user.");
			dispatch( request, response, userName, "incomplete" );
			return true;
		} else{
			// user is complete - normal
			return false;
		}
		
	}
}
