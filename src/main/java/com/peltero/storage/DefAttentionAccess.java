/*
 * Creates in-memory Attention objects tied to a user, drawing each id from a PAttentionClient
 * built once per access instance.
 */
package com.peltero.storage;

import com.peltero.accessmodel.AttentionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Attention;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PAttentionClient;
import com.peltero.repository.Transaction;

/**
 * Default implementation for Attention-based operations.
 */
public class DefAttentionAccess extends DefAccessBase implements AttentionAccess
{

    private PAttentionClient attentionClient;

    /**
     * Creates a new instance of DefAttentionAccess.
     *
     * @param theSession the current session
     */
    public DefAttentionAccess (Session theSession)
    {
        super(theSession);
        this.attentionClient = new PAttentionClient();
    }

    /**
     * The id comes from the client within the caller's transaction; the new attention is not
     * persisted here.
     */
    public Attention createAttentionForUser (Transaction t, PKPersonnel user) throws PelteRoException
    {
        Attention attention = new Attention();

        // Give it an ID
        attention.setId(attentionClient.getUniqueId(t));
        // Links the attention to the user by the user's id.
        attention.setSyncUserId(user.getId());

        return attention;
    }
}
