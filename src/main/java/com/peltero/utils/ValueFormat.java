package com.peltero.utils;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.SetInstance;

import java.io.IOException;
import java.io.StringReader;

/**
 * Expands a format such as "Last: $(DOSE)\nFoo:" by putting the set instance's dynamic value in
 * place of each $(NAME). Backslash escapes as in EscapedTokenizer.
 */
public class ValueFormat
{
	private static ValueFormat instance = new ValueFormat();

	public static ValueFormat getInstance()
	{
		return instance;
	}

	public String format(SetInstance setInstance, String format) throws PelteRoException
	{
		StringBuffer buf = new StringBuffer();
		try
		{
			EscapedTokenizer et = new EscapedTokenizer(new StringReader(format), "$()");
			int token;
			while ((token = et.nextToken()) != EscapedTokenizer.TK_EOF)
			{
				if (token == EscapedTokenizer.TK_TEXT)
				{
					buf.append(et.getText());
				}
				else if (token == '$')
				{
					et.expect('(');
					et.expect(EscapedTokenizer.TK_TEXT);
					String value = setInstance.getDynamicValue(et.getText());
					et.expect(')');
					if (value != null)
					{
						buf.append(value);
					}
				}
				else
				{
					buf.append((char) token);
				}
			}
		}
		catch (IOException ex)
		{
			throw new PelteRoException("Bad format: " + format, ex);
		}
		return buf.toString();
	}
}
