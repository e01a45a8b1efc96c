/*
 * When crypto is enabled, wraps the rest of the chain in two phases. Before handing on, it reads
 * four binary request files, decrypts the user's symmetric key and password with the server
 * cryptor, and puts the password into details so the later login segment can use it. After the
 * downstream segments return, the session holds a user, whose stored hex public key is used to
 * check two signatures. The blobs are kept in instance fields to bridge the two phases. Every
 * failure leaves as a PelteRoLoginException.
 */
package com.peltero.control;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLoginException;
import com.peltero.datamodel.User;
import com.peltero.security.CryptoServices;
import com.peltero.security.Cryptor;
import com.peltero.security.SecurityConfig;
import com.peltero.security.Verifier;
import com.peltero.utils.PKUtils;

/**
 * Handles cryptology parameters required for cryptology related actions
 * during a login.
 * <p>
 * <b>Implementation Notes</b>
 * <p>
 * The password is decrypted from the files sent with the request and
 * assigned to the {@link AuthenticationDetails} for subsequent use.
 */
class AuthenticationCrypto extends AuthenticationSegment
{
    /**
     * Names of the multipart request files looked up through request.getFile.
     */
    private static final String REQUEST_UBE_ENCRYPTED_NAME = "u_be_key.bin";
    private static final String REQUEST_USYM_MPBLOB_NAME = "usymkey.bin";
    static final String REQUEST_SIGNED_TOKEN_MPBLOB_NAME = "signed_token.bin";
    private static final String REQUEST_SIGNED_USYM_MPBLOB_NAME = "signed_usymkey.bin";

    /**
     * Filled by processCryptoParameters and read again by finishCryptoValidation once the rest of
     * the chain has run.
     */
    private byte[] signedTokenMPBlob = null;

    private byte[] uSymKeyMPBlob = null;
    private byte[] signedUSymMPBlob = null;
    
    /**
     * The order processCryptoParameters, invokeNext, finishCryptoValidation is required. The
     * password has to be decrypted before login needs it, and the verification needs the user that
     * login puts on the session. With crypto off, the chain simply continues.
     */
    public void invoke(PKRequest request, AuthenticationDetails details)
        throws PelteRoException
    {

        // If crypto is off then do nothing
        if (SecurityConfig.useCrypto()) {
            processCryptoParameters(request, details);
            invokeNext(request, details);
            finishCryptoValidation(details);
        }
        else {
            invokeNext(request, details);
        }

    }

    private void processCryptoParameters(PKRequest request,
                                         AuthenticationDetails details)
            throws PelteRoException
    {
            // PelteRoException is rethrown as is, so the specific login errors raised inside this
            // block are not replaced by the generic "Invalid data" message from the last catch.
            try
            {
                // Check to make sure no password sent in the clear.
                if (details.password != null && details.password.length() > 0)
                {
                    throw new PelteRoLoginException("Encryption is on. No password should be " +
                                                           "sent in the clear.");
                }
                byte[] uBepEncrypted = request.getFile(REQUEST_UBE_ENCRYPTED_NAME);
                uSymKeyMPBlob = request.getFile(REQUEST_USYM_MPBLOB_NAME);
                signedTokenMPBlob = request.getFile(REQUEST_SIGNED_TOKEN_MPBLOB_NAME);
                signedUSymMPBlob = request.getFile (REQUEST_SIGNED_USYM_MPBLOB_NAME);
                // Check for the four parameters that are needed.
                if (uBepEncrypted == null || uSymKeyMPBlob == null ||
                    signedTokenMPBlob == null || signedUSymMPBlob == null )
                {
                    throw new PelteRoLoginException("Missing security parameter during login.");
                }

                CryptoServices services = details.session.getCryptoServices();

                // Might be null if a pre Init has not been sent
                if (services == null)
                {
                    throw new PelteRoLoginException("PreInit request not sent");
                }

                Cryptor c = services.getServerPublicCryptor();

                // Decrypt the parts with the server's cryptor
                byte[] uSym = c.decryptMPBlob(uSymKeyMPBlob);
                byte[] uBep = c.decrypt(uBepEncrypted);

                // Converts the bytes with the platform default charset.
                details.password = new String(uBep);

                // These are the keys that the login will use.
                services.setUserSymmetricKey(uSym);
            }
            catch (PelteRoException e) { throw e; }
            catch (IllegalArgumentException e) {
                throw new PelteRoLoginException("Authentication failed. " +
                                        "(The security token was not recognized");
            }
            catch (Exception e) {
                throw new PelteRoLoginException("Invalid data received while authenticating.", e);
            }
    }

    /**
     * Needs details.session.getUser() to be set, which the login or relogin segment downstream
     * ensures before control comes back here.
     */
    private void finishCryptoValidation(AuthenticationDetails details)
            throws PelteRoException
    {
        try {
            // No public key in the backend for the user then throw exception
            User user = details.session.getUser();
            String publicKeyString = user.getPublicKey();
            if (publicKeyString == null)
            {
                throw new PelteRoLoginException ("No authentication keys have been " +
                                                       "established for this user. Please " +
                                                       "see a PelteRo representative.");
            }

            byte [] publicKey = PKUtils.byteArrayFromHexString(publicKeyString);

            CryptoServices services = details.session.getCryptoServices();
            services.setUserPublicKey(publicKey);
            Verifier v = services.getUserVerifier();

            // Check signing token
            byte[] token = details.session.getToken();
            if (token == null) {
                throw new PelteRoLoginException("Verification token missing");
            }
            // Two checks follow, both made with the user's verifier. The session token is checked
            // against the signed token blob, and then the encrypted symmetric key blob is checked
            // against its signature. Either mismatch ends the login.
            if (v.verifyMPBlob(details.session.getToken(), signedTokenMPBlob) == false)
            {
                throw new PelteRoLoginException("Unexpected token value. Perhaps the " +
                                                       "user has changed devices since the last " +
                                                       "full sync.");
            }

            // Check signing of symmetric key
            if (v.verifyMPBlob(uSymKeyMPBlob, signedUSymMPBlob) == false)
            {
                throw new PelteRoLoginException("Signature for user's encryption key " +
                                                        "does not match the key received.");
            }

            // The public key is logged only once both signatures have been accepted.
            details.session.getLog().entry("Public Key for session", publicKeyString.trim());
        } catch (PelteRoException e) { throw e; }
        catch (Exception e) {
            throw new PelteRoLoginException("Invalid data received while authenticating.", e);
        }
    }
}
