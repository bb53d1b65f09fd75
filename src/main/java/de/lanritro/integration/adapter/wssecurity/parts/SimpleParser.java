/*
 * Parses a configured list of message parts into Part objects. Entries of quoted values are
 * separated by SEP tokens and their fields by FIELDSEP tokens. parts() is the entry rule: it reads
 * entries through part() until end of input and collects them in a list that getParts copies out.
 */
package de.lanritro.integration.adapter.wssecurity.parts;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import java.util.List;
import java.util.Vector;

public class SimpleParser extends LLkParser       implements SimpleLexerTokenTypes
 {

	/**
	 * Accumulates across calls, so each parse needs a fresh parser.
	 */
	private final List<Part> parts = new Vector<>();

	/**
	 * Trims, then removes at most one leading and one trailing double quote; for example ` "Body"
	 * ` gives Body, and null gives an empty string.
	 */
	private static String withoutQuotation(String s) {
		if (s == null)
			return "";
		s = s.trim();
		if (s.startsWith("\"")) {
			s = s.substring(1, s.length());
		}
		if (s.endsWith("\"")) {
			s = s.substring(0, s.length() - 1 );
		}
		return s;
	}
	
	

	
	/**
	 * Returns a new array each call, so changing it does not affect the list.
	 */
	public Part[] getParts() {
		return parts.toArray(new Part[parts.size()]);
	}

	
/**
 * Token names are set so error reports show readable names instead of type numbers.
 */
protected SimpleParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = TOKEN_NAMES;
}

public SimpleParser(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

protected SimpleParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = TOKEN_NAMES;
}

public SimpleParser(TokenStream lexer) {
  this(lexer,1);
}

public SimpleParser(ParserSharedInputState state) {
  super(state,1);
  tokenNames = TOKEN_NAMES;
}

	/**
	 * Reads one entry of three quoted values, or of two where no third field follows the second.
	 * On a mismatch the error is reported and tokens are skipped until SEP or EOF, so this entry is
	 * dropped and the next can still be read.
	 */
	public final void part() throws TokenStreamException
	{
		
		Token  elementNameq = null;
		Token  namespaceq = null;
		Token  methodq = null;
		Token  elementName = null;
		Token  namespace = null;
		
		
		try {      // for error handling
			{
			// A FIELDSEP as fourth token means the sequence value, FIELDSEP, value, FIELDSEP,
			// value, so a third field follows; otherwise the two-field form is tried.
			if (LA(1)==QUOTETVALUE && LA(4)==FIELDSEP)
			{
				elementNameq = LT(1);
				match(QUOTETVALUE);
				match(FIELDSEP);
				namespaceq = LT(1);
				match(QUOTETVALUE);
				match(FIELDSEP);
				methodq = LT(1);
				match(QUOTETVALUE);
				parts.add(
					new Part(
						withoutQuotation(elementNameq.getText()), 
						withoutQuotation(namespaceq.getText()),
						withoutQuotation(methodq.getText()))
					);
			}
			else if (LA(1)==QUOTETVALUE)
			{
				elementName = LT(1);
				match(QUOTETVALUE);
				match(FIELDSEP);
				namespace = LT(1);
				match(QUOTETVALUE);
				// With two fields, the two-argument Part constructor stores the second value as
				// the encryption method and leaves the namespace null.
				parts.add(
					new Part(
						withoutQuotation(elementName.getText()), 
						withoutQuotation(namespace.getText()))
					);
			      
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			// Errors are reported and recovered inside the rule, so they do not reach parts() and
			// later entries are still read.
			reportError(ex);
			recover(ex,TOKENSET_0);
		}
	}
	
	/**
	 * Reads part (SEP part)* and then requires end of input.
	 */
	public final void parts() throws TokenStreamException
	{
		
		
		try {      // for error handling
			part();
			{
			partsLoop:
			do {
				if ((LA(1)==SEP)) {
					match(SEP);
					part();
				}
				else {
					break partsLoop;
				}
				
			} while (true);
			}
			// Leftover tokens after the last entry raise an error here, which is reported and then
			// recovered from using TOKENSET_1.
			match(Token.EOF_TYPE);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,TOKENSET_1);
		}
	}
	
	
	/**
	 * Indexed by token type, so the order must match SimpleLexerTokenTypes.
	 */
	public static final String[] TOKEN_NAMES = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"FIELDSEP",
		"SEP",
		"QUOT",
		"QUOTETVALUE",
		"ESCAPE",
		"WS"
	};
	
	/**
	 * These bit sets are the token sets that recovery skips to, TOKENSET_0 for part() and
	 * TOKENSET_1 for parts().
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 34L, 0L};
		return data;
	}
	public static final BitSet TOKENSET_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 2L, 0L};
		return data;
	}
	public static final BitSet TOKENSET_1 = new BitSet(mk_tokenSet_1());
	}
