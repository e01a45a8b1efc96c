/*
 * A process-wide singleton that connects the application to the backend. createInstance builds it,
 * and getInstance throws until that has succeeded. initialize reads configuration to choose the
 * transport class and the backend handler class, builds the backend URL, and finds a factory class
 * by reflection. Most public methods delegate to that factory or to the transport, so they rely on
 * initialization having run. getResponseToRequest fills in the configured URL when a request has
 * none before the transport sends it.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.User;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BERepository {

  private BECommunication transport;

  /**
   * Stays null until initialize succeeds; createInstance resets it to null on failure so a later
   * call can try again.
   */
  private static BERepository instance;

  private BackendFactory backendFactory;

  private String beUrl;
  private boolean useCookies = true;

  private BERepository() {
  }


  public synchronized void initialize(boolean support) throws PelteRoException {
    // The support flag chooses between two configured transport classes.
    Class beTransport = support ? Configuration.BackendTransport.getValue() : Configuration.BackendTransportBase.getValue();

    String host = Configuration.BackendUrl.getValue();
    String name = Configuration.BackendServletPK.getValue();
    beUrl = PKUtils.makeUrl(host, name);
    useCookies = Configuration.BackendCookie.getValue();

    try {
      // A missing transport class is reported as a PelteRoException that wraps a
      // ClassNotFoundException.
      if (beTransport == null) {
        Log.systemDebugln("Backend Transport: not found");
        throw new PelteRoException(new ClassNotFoundException("Backend Transport: not found"));
      } else {
        Log.systemDebugln("Backend Transport: " + beTransport.getName());
      }
      // The transport class needs an accessible no-argument constructor and must implement
      // BECommunication; a failed cast is a ClassCastException, which none of the catch blocks
      // here handle.
      transport = (BECommunication) beTransport.newInstance();

      Class beClass = Configuration.BackendHandler.getValue();
      backendFactory = makeFactory(beClass);

    }
    catch (InstantiationException ex) {
      throw new PelteRoException(ex);
    }
    catch (IllegalAccessException ex) {
      throw new PelteRoException(ex);
    }
    catch (InvocationTargetException ex) {
      throw new PelteRoException(ex);
    }
  }

  /**
   * Looks for a class named after the handler class plus "Factory", so a handler a.b.FooBackend
   * gives a.b.FooBackendFactory, and falls back to BackendFactory itself. Either class needs a
   * public constructor that takes a Class, and it receives the handler class.
   */
  private BackendFactory makeFactory(Class beClass) throws InstantiationException, IllegalAccessException, InvocationTargetException, PelteRoException {
    Class factory = null;
    try {
      factory = Class.forName(beClass.getName() + "Factory");
    } catch (ClassNotFoundException ex) {
      factory = backendFactoryClass == null ? (backendFactoryClass = classForName("com.peltero.backenddatahandler.BackendFactory")) : backendFactoryClass;
    }

    try {
      Constructor ctor = factory.getConstructor(classClass == null ? (classClass = classForName("java.lang.Class")) : classClass);
      return (BackendFactory) ctor.newInstance(beClass);
    }
    catch (NoSuchMethodException ex) {
      throw new PelteRoException("Factory has wrong constructor", ex);
    }
  }
  /**
   * Cached Class lookups used by makeFactory.
   */
  static Class backendFactoryClass;
  static Class classClass;

  public PKTimestamp parseDateTime(String val) {
    return backendFactory.parseDateTime(val);
  }

  public void personalizeAccountList(Session session,
                              AccountList accList,
                              BEData beData) throws PelteRoException {
    backendFactory.personalizeAccountList(session, accList, beData);
  }

  public void postprocessBackendAllergies(Session session, AllergyList alList) throws PelteRoException {
    backendFactory.postprocessBackendAllergies(session, alList);
  }

  public boolean useViewedStatusFromBackend() {
    return backendFactory.useViewedStatusFromBackend();
  }

  public String removePassword(String in, User user) {
    return backendFactory.removePassword(in, user);
  }

  public String removePassword(String in, String isid) {
    return backendFactory.removePassword(in, isid);
  }

  public BackendCookie createBackendCookie() {
      return transport.createCookie();
  }

  /**
   * Every failure, even a PelteRoException, is wrapped in a new PelteRoException. The
   * handler description returned by initialize is logged at BACKEND level 6.
   */
  public BEData createBEData(Session s) throws PelteRoException {
      try {
          BEData beData = (BEData) backendFactory.createBackend();
          String handlers = beData.initialize(s);
          s.getLog().debugln(Log.BACKEND, 6, handlers);
          return beData;
      }
      catch (Exception ex) {
          throw new PelteRoException(ex);
      }
  }

  public Backend createBackend(Session s) throws PelteRoException {
    return createBEData(s);
  }

  /**
   * Throws an unchecked exception when createInstance has not yet succeeded.
   */
  public static synchronized BERepository getInstance() {
    if (instance == null) {
      throw new RuntimeException("BERepository not yet created. Probable bad startup sequence in Mobilizer.initialize()");
    }
    return instance;
  }

  public static synchronized boolean instanceExists() {
      if (instance == null) {
          return false;
      } else {
          return true;
      }
  }

  /**
   * True when cl is the factory's backend class or one of its supertypes; it throws if the
   * repository has not been created.
   */
  public static boolean isBackendClass(Class cl) throws PelteRoException {
      return cl.isAssignableFrom(getInstance().backendFactory.getBackendClass());
  }

  /**
   * Once an instance exists, later calls return it and ignore the support argument. The finally
   * block clears a half-initialized instance.
   */
  public static synchronized BERepository createInstance(boolean support) throws PelteRoException {
    if (instance == null) {
      instance = new BERepository();
      boolean initialized = false;
      try {
        instance.initialize(support);
        initialized = true;
      } finally {
        if (!initialized) {
          instance = null;
        }
      }
    }
    return instance;
  }

  public boolean isUseCookies() {
      return this.useCookies;
  }

  public BackendResponse getResponseToRequest(BackendSession bsess, BackendRequest request) throws PelteRoException {

    // Modifies the caller's request by setting the URL on it, so the URL stays set after this
    // call.
    if (request.getUrl() == null)
      request.setUrl(getBEUrl());

    return transport.getResponseToRequest(bsess, request);
  }

  public final String getBEUrl() {
    return beUrl;
  }

  public final BECommunication getTransport() {
    return transport;
  }

  public BackendFactory getBackendFactory() {
      return backendFactory;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
