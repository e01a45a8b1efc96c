package com.peltero.subhandlers;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.control.PKResponse;
import com.peltero.datamodel.PtObject;
import com.peltero.handheld.HHUpdateEmitter;
import com.peltero.passthrough.PtConfig;
import com.peltero.pthandlers.PtHandler;
import com.peltero.repository.Transaction;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;
import com.peltero.utils.PKUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handles the submissions for objects to pass through.
 */
public class PtObjectHandler extends SubmitHandler {

   /** The configuration for pass-through targets. */
   private static PtConfig classConfig = null;

   /** Holds objects' targets. */
   private final Map targets = new HashMap();
   
   /** Map objects to requests. */
   private final Map reverseMap = new HashMap();

   /**
    * Do we need a transaction for processing?
    *
    * @return Always false.
    */
   public boolean isTransactionRequired() {
      return false;
   }

   /**
    * Get the pass-through target configuration.
    *
    * @return The configuration for all pass-through targets.
    * @throws PelteRoException If the configuration can't be loaded.
    */
   private synchronized static PtConfig getConfig()
         throws PelteRoException {
      // The configuration is loaded once and shared by all instances. If loading throws, the field
      // stays null and the next call tries again.
      if (null == classConfig) {
         classConfig = PtConfig.loadFromConfigFile();
      }
      return classConfig;
   }

   /**
    * Processes a batch of request submissions to pass through, creating an
    * update emitter response to return to the handheld.
    * 
    * @param trans The current transaction.
    * @throws PelteRoException A fatal exception
    */
   public void processBatch(final Transaction trans)
         throws PelteRoException {

      Log log = session.getLog();
      log.debugln(Log.SYSTEM, 4, "Processing " + requests.size()
            + " pass-through objects.");

      
      // One emitter collects the response records of every target in this batch, so the handheld
      // gets a single combined response.
      HHUpdateEmitter emitter =
            new HHUpdateEmitter(1L, session,
                  false);

      for (final Iterator reqIter = requests.iterator(); reqIter.hasNext();) {
         Request req = (Request) reqIter.next();

         // Skip requests that already have a response.
         if (null != req.getResponse()) {
        	continue;
         }
         // Marks the request as failed before it is handed to a target. Only a non-null response
         // from the target replaces this.
         req.setResponse(Response.SUBMISSION_FAILED);
         PtObject obj = (PtObject) req.getSyncObject();
         String targetName = obj.getTarget();

         // An unknown target name throws here and ends the whole batch, including requests already
         // grouped.
         addRequestToTarget(req, targetName);
      }
      
      // Targets are run in HashMap order, not in the order the requests arrived.
      for (final Iterator targetIter = targets.keySet().iterator(); targetIter.hasNext(); ) {
         PtHandler target = (PtHandler) targets.get(targetIter.next());
         try {
            target.processTarget();
         }
         catch (PelteRoCriticalException e) {
            // Critical exceptions end the batch. Other exceptions are logged, and responses and
            // records are still collected from the target.
            throw e;
         }
         catch (PelteRoException e) {
        	
            log.error(e, "PtObjectHandler",
                  "problem processing objects.");
         }
         

         for (final Iterator objIter = target.getObjects().iterator(); objIter.hasNext(); )
         {
            PtObject obj = (PtObject) objIter.next();
            // Matches the object back to its request through the reverse map, so it relies on the
            // object's equals and hashCode.
            Request req = getRequestForObject(obj);
            Response resp = target.getResponseForObject(obj);

            // Without a response from the handler, the request keeps the
            // failed response set above.
            if (null != resp) {
               req.setResponse(target.getResponseForObject(obj));
            }
         }

         // Hand the target's response records to the update emitter.
         for (final Iterator recordIter = target.getResponseRecords().iterator();
               recordIter.hasNext(); )
         {
            PtHandler.PtResponseRecord rec = (PtHandler.PtResponseRecord) recordIter.next();
            HHUpdateEmitter.HHUpdateDatabase database =
                  emitter.getDbByDefinition(rec.getTableDefinition());
            // Every record is synced with id 0.
            database.syncRecord(0L, rec.getRecordBytes());
         }

      }

      // Built only after all targets have run. The response is stored on the session, not
      // returned.
      PKResponse resp = emitter.getResponse(session.getUpdateState(), false).getResponse();
      log.debugln(Log.CONTROL, 6,
            "Bytes in the emitter response: "
            + PKUtils.byteArrayToHexString(resp.getContent(), 16, true));

      session.setPtResponse(resp);
   }
   
   private Request getRequestForObject(final PtObject obj) {
      // Returns null for an object that was never added through addRequestToTarget.
      return (Request) this.reverseMap.get(obj);
   }

   /**
    * Adds a request to the correct target with an object.
    * 
    * @param req Request added.
    * @param targetName Name of target
    * @throws PelteRoException If something fails.
    */
   private void addRequestToTarget(final Request req, final String targetName)
         throws PelteRoException {
      // Each target name has one handler per PtObjectHandler instance, and all of that target's
      // objects in the batch share it.
      PtHandler handler = (PtHandler) this.targets.get(targetName);
      if (null == handler) {
         PtConfig.PtTargetConfig targetConfig =
               getConfig().getTargetForName(targetName);

         if (null == targetConfig) {
            throw new PelteRoException("Unknown pass through "
                  + "target: " + targetName);
         }

         try {
            // Created by reflection from the configured class name, so the class needs a public
            // no-argument constructor and must extend PtHandler.
            Class targetClass =
                  Class.forName(targetConfig.getHandlerClassName());
            handler = (PtHandler) targetClass.newInstance();
            handler.setSession(session);
            String msg =
                  "Loading target handler \""
                  + targetConfig.getHandlerClassName() + " for target "
                  + targetConfig.getName();
            session.getLog().debugln(Log.PASSTHROUGH, 5, msg);
         } catch (Exception e) {
            // Any failure while loading, creating or casting the class is reported with this same
            // message.
            throw new PelteRoException("Class not found: ", e);
         }
         
         // The handler is stored only after it was created successfully.
         this.targets.put(targetName, handler);
      }
      
      // An object is placed into a target handler for every request.
      PtObject obj = (PtObject) req.getSyncObject();
      
      handler.addObject(obj);
      // If a later request adds an equal object, it replaces the earlier mapping.
      this.reverseMap.put(obj, req);
   }

   /**
    * Not supported for pass-through objects; processBatch must be used
    * instead. Throws a critical exception whenever it is called.
    * 
    * @param trans The transaction.
    * @param req The request.
    * @param ss Semantic stack for logging.
    * @return Never returns.
    * @throws PelteRoException Always.
    */
   public Response process(final Transaction trans,
         final Request req, final SemanticStack ss)
         throws PelteRoException {
      throw new PelteRoCriticalException("Don't call process directly, "
            + "use processBatch for PtObjectHandler");
   }
}
