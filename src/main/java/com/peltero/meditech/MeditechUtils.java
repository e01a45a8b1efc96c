package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.UniqueIdGenerator;

import java.util.HashMap;
import java.util.StringTokenizer;

public class MeditechUtils
{

	/**
	 * cleanupXML uses these markers to find where ampersands must be left alone.
	 */
	public static final String CDATA_START = "<![CDATA[";
	public static final String CDATA_END = "]]>";

	/**
	 * Clean up a string from the NDS by replacing every & with &amp;.
	 */
	public static String removeIllegalAmpersands(String in)
	{
		// Delimiters are returned as tokens, so each & is replaced where it stands: "a&b" becomes
		// "a&amp;b". An existing "&amp;" is escaped again to "&amp;amp;".
		StringTokenizer st = new StringTokenizer(in, "&", true);
		StringBuffer ret = new StringBuffer(in.length());

		while (st.hasMoreTokens())
		{
			String next = st.nextToken();			
			if (next.equals("&"))
				ret.append("&amp;");
			else
				ret.append(next);
		}
		return ret.toString();


	}

	/**
	 * Clean up a string from the NDS.  Replace control characters with spaces and
	 * ampersands outside of CDATA sections with &amp;.
	 */
	public static String cleanupXML(String in, Log log, String logPrefix)
	{
		// Read down the character data looking for control characters (values below 32
		// other than tab, newline and carriage return, or above 126) and ampersands.
		// Ampersands inside a CDATA section are left alone, so we track whether we are
		// inside one.

		StringBuffer sb = new StringBuffer(in.length());
		// begin marks the start of input not yet copied, so untouched text is appended as one
		// substring per run.
		int begin = 0;                                    // where we are since we last edited
		String sub = null;                                // the next string to include
		int ctrlInstances = 0, firstCtrlInstance = 0;     // used for logging
		int ampInstances = 0, firstAmpInstance = 0;
		// The match counters hold how many characters of the CDATA start or end marker have been
		// seen in a row.
		int cdStartLength = CDATA_START.length(),         // CDATA start sequence
			cdEndLength = CDATA_END.length(),             // CDATA end sequence
			cdStartMatch = 0, cdEndMatch = 0;             // how far along the match we are
		boolean inCDATA = false;

		for (int from = 0; from < in.length(); from++)
		{
			char c = in.charAt(from);
			// Anything outside printable ASCII except tab, LF and CR counts here, so accented and
			// other non-ASCII characters also become spaces.
			if ((0x20 > c || 0x7e < c) && !(0x9 == c || 0xa == c || 0xd == c))
			{
				// It's a control character.  Replace with a space.
				sub = " ";
				++ctrlInstances;
				if (ctrlInstances == 1)
					firstCtrlInstance = from;
			}
			else if (!inCDATA && '&' == c)
			{
				// Ampersand outside of a CDATA block.
				sub = "&amp;";
				++ampInstances;
				if (ampInstances == 1)
					firstAmpInstance = from;
			}
			// A substitution breaks any marker being matched, so both counters restart.
			if (sub != null)
			{
				// We have a substitution to make.
				sb.append(in.substring(begin, from));
				// The replaced character is never copied. For "a&b", "a" is appended, then
				// "&amp;", and begin is left at 2 for "b".
				begin = from + 1;
				sb.append(sub);
				sub = null;
				cdStartMatch = cdEndMatch = 0;
			}
			else if (inCDATA)
			{
				// Hunt down end of CDATA.
				if (c == CDATA_END.charAt(cdEndMatch))
				{
					// The next character matches the expected character.
					// Only do something if we get a full match.
					if (++cdEndMatch == cdEndLength)
					{
						// We found the end of cdata.
						inCDATA = false;
						cdStartMatch = cdEndMatch = 0;
					}
				}
				else
				{
					// Starting over, unless a bracket keeps the last two characters a partial match.
					if (c != ']')
						cdStartMatch = cdEndMatch = 0;
				}
			}
			else
			{
				// Hunt down start of CDATA.
				if (c == CDATA_START.charAt(cdStartMatch))
				{
					// The next character matches the expected character.
					// Only do something if we get a full match.
					if (++cdStartMatch == cdStartLength)
					{
						// We found the beginning of cdata.
						inCDATA = true;
						cdStartMatch = cdEndMatch = 0;
					}
				}
				else
				{
					// Starting over.
					cdStartMatch = cdEndMatch = 0;
				}
			}
		}

		// Copy the tail after the last substitution. With no substitutions this is the whole
		// input.
		sb.append(in.substring(begin, in.length()));
		
		// Logging needs a non-null prefix. With a null log the message goes to standard output
		// without the prefix.
		if (null != logPrefix && ampInstances > 0)
		{
			String logString = new StringBuffer().append(ampInstances).append(" instances of ampersand replaced; ").append("first instance here: ").toString();
			// get the first instance's element & value
			int start = in.lastIndexOf("<", firstAmpInstance);
			// The snippet runs from the last '<' at or before the first hit to the next '>' after
			// it, widened to the string's ends when either is missing. For "<a>x&y</a>" with & at
			// 4 it is the whole "<a>x&y</a>".
			int end = in.indexOf(">", firstAmpInstance);
			if (start < 0)
				start = 0;
			if (end < 0)
				end = in.length() - 1;
			logString = new StringBuffer().append(logString).append(in.substring(start, end+1)).toString();

			if (null != log)
				log.debugln(Log.BACKEND, 2, new StringBuffer().append(logPrefix).append(" ").append(logString).toString());	
			else
				System.out.println(logString);
		}
		
		// Same snippet rule, applied to the first control character.
		if (null != logPrefix && ctrlInstances > 0)
		{
			String logString = new StringBuffer().append(ctrlInstances).append(" instances of control characters replaced; ").append("first instance here: ").toString();
			// get the first instance's element & value
			int start = in.lastIndexOf("<", firstCtrlInstance);
			int end = in.indexOf(">", firstCtrlInstance);
			if (start < 0)
				start = 0;
			if (end < 0)
				end = in.length() - 1;
			logString = new StringBuffer().append(logString).append(in.substring(start, end+1)).toString();
			
			if (null != log)
				log.debugln(Log.BACKEND, 2, new StringBuffer().append(logPrefix).append(" ").append(logString).toString());	
			else
				System.out.println(logString);		
		}		

		return sb.toString();
	}


	/**
	 * Clean up a string from the NDS.  Replace control characters other than tab,
	 * newline and carriage return, and characters above 126, with '?'.
	 */
	public static String removeStupidControlCodes(String in)
	{
		// Works on a copy, and the length never changes because every replacement is one
		// character.
		StringBuffer sb = new StringBuffer(in);
		for (int i = 0; i < sb.length(); i++)
		{
			char c = sb.charAt(i);
			// Unlike cleanupXML, the replacement is '?' and ampersands are left as they are.
			if ((0x20 <= c && 0x7e >= c) || (0x9 == c || 0xa == c || 0xd == c))
			{
				continue;
			}
			sb.setCharAt(i, '?');
		}
		return sb.toString();
	}


	// First kind of junk.
	static final String hackBegin = "<DyPropValue>";
	static final String hackEnd = "</DyPropValue>";

	/**
	 * Prints input and output of cleanupXML for four samples. The "!null" prefix only enables the
	 * standard-output report.
	 */
	static public void main(String[] args)
	{
		String test = 
				"<DynamicProperty><DyPropName>PrimaryInsurance.Guarantor</DyPropName><DyPropValue>63948</DyPropValue>"+
				"<DyPropId>59</DyPropId></DynamicProperty>"+
				"<DynamicProperty><DyPropName>PrimaryInsurance.GroupAuthorization</DyPropName>"+
				"<DyPropValue>NO PRCRT <23 HRS</DyPropValue>"+
				"<DyPropId>60</DyPropId></DynamicProperty><DynamicProperty><DyPropName>SecondaryInsurance.Company</DyPropName>"+
				"<DyPropValue></DyPropValue><DyPropId>70</DyPropId></DynamicProperty>";

		String test2 = 
			"<DynamicProperty><DyPropName>PrimaryInsurance.Guarantor</DyPropName><DyPropValue>63948</DyPropValue>"+
			"<DyPropId>59</DyPropId></DynamicProperty>"+
			"<DynamicProperty><DyPropName>PrimaryInsurance.GroupAuthorization</DyPropName>"+
			"<DyPropValue>NO PRCRT lt 23 HRS</DyPropValue>"+
			"<DyPropId>60</DyPropId></DynamicProperty><DynamicProperty><DyPropName>SecondaryInsurance.Company</DyPropName>"+
			"<DyPropValue></DyPropValue><DyPropId>70</DyPropId></DynamicProperty>";

		String test3 = "hello\r\nthere\tworld"; 

		String test4 = "<hello>here's an & ampersand!</hello><goodbye><![CDATA[here's another & ampersand!]]></goodbye>"+
		"and a tab\t and a ^X \u0018 and the end of the line.";

		String test5 = "<hello>here's an & ampersand!</hello><goodbye><![CDATA[here's another & ampersand!]]></goodbye>"+
		"and a tab\t and a ^X \u0018 and the end (oops - &!) of the line." ;

		String test6 = "<hello>here's an innocent string with no ampersand!</hello><goodbye><![CDATA[here's an & ampersand!]]></goodbye>"+
		"and a tab \t and the end of the line.";

		String test7 = "<hello>here's an & ampersand!</hello><goodbye><![CDATA[here's another & ampersand!]]></goodbye>"+
		"and a tab\t and a ^X \u0018 and the end of the line." +
 		"<hello>here's an & ampersand!</hello><goodbye><![CDATA[here's another & ampersand!]]></goodbye>"+
		"and a tab\t and a ^X \u0018 and the end of the line." ;


		System.out.println(new StringBuffer().append("Input: ").append(test4).toString());
		System.out.println(new StringBuffer().append("Output: ").append(cleanupXML(test4, null, "!null")).toString());
		System.out.println(new StringBuffer().append("\nInput: ").append(test5).toString());
		System.out.println(new StringBuffer().append("Output: ").append(cleanupXML(test5, null, "!null")).toString());
		System.out.println(new StringBuffer().append("\nInput: ").append(test6).toString());
		System.out.println(new StringBuffer().append("Output: ").append(cleanupXML(test6, null, "!null")).toString());
		System.out.println(new StringBuffer().append("\nInput: ").append(test7).toString());
		System.out.println(new StringBuffer().append("Output: ").append(cleanupXML(test7, null, "!null")).toString());

	} 

	/**
	 * Encode angle brackets, double quotes and apostrophes found inside
	 * DyPropValue elements.  Returns the input unchanged if nothing needed encoding.
	 */
	public static String hackEscapeJunk(String in)
	{
		// Stays null until some DyPropValue content changes, so unchanged input is returned as the
		// same object.
		StringBuffer output = null;
		int end = 0;
		int lastAppend = 0;
		int indexOf;
		// Each search resumes at the previous closing tag, so sections are handled left to right
		// and never overlap.
		while ((indexOf = in.indexOf(hackBegin, end)) != -1)
		{
			end = in.indexOf(hackEnd, indexOf + hackBegin.length());
			// An unclosed DyPropValue stops the scan. Text from lastAppend on is copied unchanged.
			if (end == -1)
			{
				System.out.println("no matching " + hackEnd);
				break;
			}
			// We found an interesting section.
			String content = in.substring(indexOf + hackBegin.length(), end);

			String newContent = patchContent(content);
			// Nothing to encode here. lastAppend stays put, so this section is copied later with
			// the surrounding text.
			if (newContent == null)
				continue;
			if (output == null)
				output = new StringBuffer(in.length()+100);
			output.append(in.substring(lastAppend, indexOf));
			output.append(hackBegin);
			output.append(newContent);

			// Points at the closing tag, so the next append copies "</DyPropValue>" and whatever
			// follows it.
			lastAppend = end;
		}
		if (output == null)
			return in;
		output.append(in.substring(lastAppend));
		return output.toString();
	}

	static String patchContent(String content)
	{
		// Returns null rather than a copy when no character needs encoding, which lets the caller
		// skip the section.
		if (!(content.indexOf('<') != -1
				|| content.indexOf('>') != -1
				|| content.indexOf('"') != -1
				|| content.indexOf('\'') != -1))
			return null;
		StringBuffer newContent = new StringBuffer();
		for (int i = 0; i < content.length(); i++)
		{
			char c = content.charAt(i);
			if (c == '<')
				newContent.append("&lt;");
			else
			if (c == '>')
				newContent.append("&gt;");
			else
			if (c == '"')
				newContent.append("&quot;");
			else
			if (c == '\'')
				newContent.append("&apos;");
			else
				newContent.append(c);
		}
		return newContent.toString();
	}

	/**
	 * The visit number takes precedence. Otherwise the account id is mapped through the global id
	 * generator, and a missing mapping throws.
	 */
	public static String getAccountMnemonic(Log log, Account account) throws PelteRoException
	{
		// Use the visit number already on the account if there is one.
		if (account.getVisitNumber() != null)
			return account.getVisitNumber();

		String visitNumber = null;
		visitNumber = UniqueIdGenerator.getGlobalInstance().mapToString(log, MeditechMnemonicHandler.remapType(account), account.getId());
		if (null == visitNumber)
			throw new PelteRoException("No visit number found for account: " + account);
		return visitNumber.trim();
	}

	/**
	 * Order: the patient's own visit number, then the current account's, then a lookup by the
	 * current account id. Throws when none is found.
	 */
	static String getCurrentVisitNumber(Log log, Patient pat) throws PelteRoException
	{
		String curVisit = pat.getCurrentVisitNumber();
		if (null == curVisit)
		{
			// Fall back to the current account.
			Account currAcct = pat.getCurrentAccount();
			if (currAcct != null && currAcct.getVisitNumber() != null)
				curVisit = currAcct.getVisitNumber();
			else
			{
				// Look the account up by its id.
				currAcct = new Account();
				currAcct.setId(pat.getCurrentAccountId());
			}
			// For an account carrying a visit number this returns that number. For the id-only
			// account it maps the id.
			curVisit = getAccountMnemonic(log, currAcct);
		}
		return curVisit.trim();
	}

	/**
	 * The user number takes precedence over the mapped id.
	 */
	static String getProviderMnemonic(Log log, Personnel personnel) throws PelteRoException
	{
		String consultMnemonic = personnel.getUserNumber();
		if (consultMnemonic == null)
			consultMnemonic = UniqueIdGenerator.getGlobalInstance().mapToString(log, MeditechMnemonicHandler.remapType(personnel), personnel.getId());
		if (null == consultMnemonic)
			throw new PelteRoException("No provider mnemonic found for: " + personnel);
		return consultMnemonic.trim();
	}

	/**
	 * Prefers the map held on the session cookie. When that is absent, the map is built from the
	 * user's personnel list on every call and is not stored back here.
	 */
	static HashMap getUserNumberMap(BackendSession bsess, SemanticStack ss) throws PelteRoException
	{
		MeditechCookie cookie = (MeditechCookie)bsess.getBackendCookie();
		HashMap userNumberMap = cookie.getUserNumberMap();
		if (null == userNumberMap)
		{
			PersonnelList personnelList = bsess.getSession().getBEData().getPersonnelIdList(
					bsess.getSession().getUser(), ss);
			userNumberMap = personnelList.getUserNumberMap();
		}

		return userNumberMap;
	}

	/**
	 * Returns null for a null user number, and also for one missing from the map.
	 */
	static Personnel getPersonnelFromUserNumber(HashMap userNumberMap, String userNumber)
	{
		if (userNumber == null)
			return null;

		return (Personnel)userNumberMap.get(userNumber);
	}


	/**
	 * Same lookup as the static getCurrentVisitNumber, with the parameters in the other order.
	 */
	protected String getCurrentVisitNumber(Patient pat, Log log) throws PelteRoException
	{
		String curVisit = pat.getCurrentVisitNumber();
		if (null == curVisit)
		{
			// Fall back to the current account.
			Account currAcct = pat.getCurrentAccount();
			if (currAcct != null && currAcct.getVisitNumber() != null)
				curVisit = currAcct.getVisitNumber();
			else
			{
				// Look the account up by its id.
				currAcct = new Account();
				currAcct.setId(pat.getCurrentAccountId());
			}
			curVisit = getAccountMnemonic(log, currAcct);
		}
		return curVisit.trim();
	}

    
    /**
     * Get the patient number of this patient.
     * @throws PelteRoException if there's no patient number and none can be mapped.
     */
    public static String getPatientNumber(Log log, Patient pat) throws PelteRoException
    {
        String prn = pat.getPatientNumber();
        if (null == prn)
        {
            // The patient's id is mapped through the global id generator only when the patient
            // carries no number.
            prn = UniqueIdGenerator.getGlobalInstance().mapToString(log, MeditechMnemonicHandler.remapType(pat), pat.getId());
            if (null == prn)
                throw new PelteRoException("No patient number found for: " + pat);
        }
        return prn.trim();
    }



	/**
	 * The reference value's own fields are never consulted. Only its id is mapped, and a missing
	 * mapping throws.
	 */
	static String getRefMnemonic(Log log, ReferenceDataValue refValue) throws PelteRoException
	{
		String mnem = null;
		mnem = UniqueIdGenerator.getGlobalInstance().mapToString(log, MeditechMnemonicHandler.remapType(refValue), refValue.getId());
			if (null == mnem)
				throw new PelteRoException("No mnemonic found for referencedatavlue: " + refValue);
		return mnem.trim();
	}

}
