package com.peltero.subhandlers;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AccountAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Token;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PTokenClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;
import com.peltero.utils.PKUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class to transfer an account token submitted from the handheld.
 */
public abstract class TokenHandlerBase extends SubmitHandler {
	/** Cache of personnel information */
	protected final Map personnelCache = new HashMap();

	/** Account access (taken from session) */
	private AccountAccess accountAccess;

	/** Send or save token */
	protected abstract void sendOrSaveToken(final Token token, final SemanticStack ss, final Transaction trans)
			throws PelteRoException;

	/**
	 * Looks up all receivers of unanswered requests in one call before the base batch processing
	 * runs, so later cache lookups usually hit.
	 */
	public void processBatch(final Transaction trans) 
	throws PelteRoException, InterruptedException {
		PKPersonnelList idList = new PKPersonnelList();

		for (Iterator requestIter = requests.iterator(); requestIter.hasNext();) {
			Request request = (Request) requestIter.next();
			// Requests that already have a response are skipped.
			if (request.getResponse() == null) {
				Token token = (Token) request.getSyncObject();
				// Each receiver id is requested once.
				if (!idList.contains(token.getReceiverId())) {
					PKPersonnel personnel = new PKPersonnel();
					personnel.setSyncId(token.getReceiverId());
					idList.add(personnel);
				}
			}
		}

		// If there are any personnel to retrieve, do one fromServer and place
		// the results in the cache.
		if (idList.size() > 0) {
			PKPersonnelAccess access = Accessors.getInstance().getPKPersonnelAccess(session);
			PKPersonnelList dataList = access.findPKPersonnelsInList(idList, ss);
			for (Iterator dataIter = dataList.iterator(); dataIter.hasNext();) {
				PKPersonnel personnel = (PKPersonnel) dataIter.next();
				// Keys are boxed sync ids, and lookups must use the same Long form.
				Long idLong = new Long(personnel.getSyncId());
				personnelCache.put(idLong, personnel);
			}
		}
		super.processBatch(trans);
	}

	public Response process(final Transaction trans,
	      final Request req, final SemanticStack ss)
			throws PelteRoException {
		Token token = (Token) req.getSyncObject();

		if (token == null) {
			return Response.SUBMISSION_FAILED;
		}

		// The handheld should not allow a user to transfer a token to themselves.
		// However, it is a possibility so we must look for it.
		if (token.getReceiverId() == token.getSenderId()) {
			String errMsg = "User attempted to send token to themselves.\nToken "
				+ token.getIdNoException() + " for user " + token.getSenderId();
			session.getLog().warning("TokenHandler", errMsg);

			// Tokens already known to the server are marked deleted.
			if (!PKUtils.isHandheldId(token.getSyncId())) {
				PTokenClient client = new PTokenClient();
				token.setStatus(Token.TOKEN_STATUS_PROCESSED);
				token.setDeleted(true);
				client.persistIt(trans, token);
			}

			addStatusForRequest("looped");
		} else {
			sendOrSaveToken(token, ss, trans);
		}

		// A self-transfer is also reported as SUBMITTED, with status "looped".
		return Response.SUBMITTED;
	}

	/**
	 * Save token and add status
	 */
	protected void saveToken(final SemanticStack ss, final Token token,
	      final Transaction trans, final User user)
			throws PelteRoException {
		// A token from the handheld must have repository id 0, otherwise this throws.
		if (token.getSyncRepositoryId() != 0) {
			throw new PelteRoException("Token sent from HH should not have repository id");
		}
		PKPersonnel receiveUser = getPKPersonnelFromLocalCache(token.getReceiverId(), ss);
		AccountAccess acctAccess = getAccountAccess();
		Token.SendStatus result = acctAccess.saveToken(trans, token, receiveUser, user);
		if (!result.equals(1)) {
			String errMsg = "Failed trying to save token " + token.getPatientName()
				+ " on account " + token.getAccountId() + ": " + result.getMessage();

			session.getLog().error(null, "SaveToken", errMsg);
		} else {
			addStatusForRequest("sent");
		}
	}

	protected PKPersonnel getPKPersonnelFromLocalCache(final long id, final SemanticStack ss)
			throws PelteRoException {
		Long idLong = new Long(id);
		PKPersonnel ret = null;

		// Reads and writes lock separately, so the backend lookup runs without holding the lock.
		synchronized (personnelCache) {
			ret = (PKPersonnel) personnelCache.get(idLong);
		}

		// A null result is not cached, so an unknown id is looked up again on every call.
		if (null == ret) {
			PKPersonnelAccess access = Accessors.getInstance().getPKPersonnelAccess(session);
			ret = access.findPKPersonnelById(id, ss);

			// Worst case, the same personnel is retrieved twice.
			if (null != ret) {
				synchronized (personnelCache) {
					personnelCache.put(idLong, ret);
				}
			}
		}
		return ret;
	}

	/**
	 * @return an account access for the session, creating the accessor if
	 *         necessary
	 */
	public synchronized AccountAccess getAccountAccess() {
		// Created on first use and reused for the life of this handler.
		if (null == accountAccess) {
			accountAccess = Accessors.getInstance().getAccountAccess(session);
		}
		return accountAccess;
	}

	/** Send token and add status to the request */
	protected void sendToken(final SemanticStack ss, final Token token,
	      final Transaction trans, final User user)
			throws PelteRoException {
		AccountAccess acctAccess = getAccountAccess();

		// Failures here are logged, not thrown, so one bad token does not stop the batch.
		try {
			PKPersonnel receiveUser = getPKPersonnelFromLocalCache(token.getReceiverId(), ss);
			Token.SendStatus result = acctAccess.sendToken(
					trans, token, user, receiveUser, token.getSenderId(), ss);

			if (!result.equals(1)) {
				String errMsg = "Failed trying to receive patient "
					+ token.getPatientName() + " on account " + token.getAccountId()
					+ ": " + result.getMessage();
				session.getLog().error(null, "SendToken", errMsg);
			}
		} catch (PelteRoException e) {
			String errMsg = "Failed trying to receive patient "
				+ token.getPatientName() + " on account " + token.getAccountId()
				+ ": " + e.getMessage();
			session.getLog().error(null, "SendToken", errMsg);
		}

		// Whatever the outcome, the token is marked as sent.
		token.setStatus(Token.TOKEN_STATUS_PROCESSED);
		addStatusForRequest("sent");
	}

	/** Send any alerts */
	public boolean end() throws PelteRoException {
		// Alerts are sent once, after all requests, and before the base class finishes.
		getAccountAccess().sendAlerts();

		return super.end();
	}
}
