/*
 * Numbers the token types that SimpleParser matches and that index its TOKEN_NAMES.
 */
package de.lanritro.integration.adapter.wssecurity.parts;

public interface SimpleLexerTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int FIELDSEP = 4;
	int SEP = 5;
	int QUOT = 6;
	int QUOTETVALUE = 7;
	int ESCAPE = 8;
	int WS = 9;
}
