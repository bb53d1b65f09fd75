package de.lanritro.integration.adapter.wssecurity.parts;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

import java.io.IOException;
import java.io.Reader;

/**
 * Lexer of the parts definition for SimpleParser: a double-quoted value is QUOTETVALUE (its text
 * with the quotes, a backslash taking the next character as it is), ',' is FIELDSEP, ';' is SEP,
 * whitespace is skipped and the end gives EOF. Any other character is a TokenStreamException.
 */
public class SimpleLexer implements TokenStream, SimpleLexerTokenTypes {

	private final Reader input;

	public SimpleLexer(Reader input) {
		this.input = input;
	}

	@Override
	public Token nextToken() throws TokenStreamException {
		try {
			int c = input.read();
			while (c != -1 && Character.isWhitespace(c)) {
				c = input.read();
			}
			switch (c) {
			case -1:
				return new CommonToken(EOF, "<EOF>");
			case ',':
				return new CommonToken(FIELDSEP, ",");
			case ';':
				return new CommonToken(SEP, ";");
			case '"':
				return new CommonToken(QUOTETVALUE, quoted());
			default:
				throw new TokenStreamException("unexpected character '" + (char) c + "'");
			}
		} catch (IOException e) {
			throw new TokenStreamIOException(e);
		}
	}

	private String quoted() throws IOException, TokenStreamException {
		StringBuilder text = new StringBuilder("\"");
		for (int c = input.read(); c != '"'; c = input.read()) {
			if (c == '\\') {
				c = input.read();
			}
			if (c == -1) {
				throw new TokenStreamException("missing closing quote after " + text);
			}
			text.append((char) c);
		}
		return text.append('"').toString();
	}
}
